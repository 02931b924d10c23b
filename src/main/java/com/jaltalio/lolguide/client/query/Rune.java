package com.jaltalio.lolguide.client.query;

/**
 * One rune row of the rune list, with its IP price, as read by RuneQuery.
 */
public class Rune {
    public String region;
    public String locale;
    public String id;
    public String name;
    public String tier;
    public String type;
    public String description;
    public String tag;
    public String stats;
    public String image;
    public int priceIp;
    public long timestamp;
}
