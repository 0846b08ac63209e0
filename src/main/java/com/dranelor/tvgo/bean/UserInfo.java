/*
 * Holds the user's uuid, which starts empty rather than null.
 */
package com.dranelor.tvgo.bean;

public class UserInfo {
    public String uuid="";
}
