/*
 * Data holder for a category with its id, name, logo and timestamps.
 */
package com.dranelor.tvgo.bean;

public class Category {
    public int id;
    public String name;
    public String logo;
    public String createTime;
    public String updateTime;
}
