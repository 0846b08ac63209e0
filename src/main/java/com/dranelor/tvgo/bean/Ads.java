/*
 * Holds one advertisement's image, size, placement and timing values.
 */
package com.dranelor.tvgo.bean;

public class Ads {
    public String imgUrl;
    public int location;
    public int imgWidth;
    public int imgHeight;
    public int displayTime;
    public int intervalTime;
}
