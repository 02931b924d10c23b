/*
 * Plain holder for one featured champion row: id, type, name and image.
 */
package com.jaltalio.lolguide.client.query;

public class HotChampion {
    public String championId;
    public String type;
    public String name;
    public String image;
}
