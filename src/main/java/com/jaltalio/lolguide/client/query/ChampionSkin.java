/*
 * Plain holder for one champion skin row: ids, name, prices and image file.
 */
package com.jaltalio.lolguide.client.query;

public class ChampionSkin {
    public String championId;
    public String skinId;
    public String name;
    public int priceRp;
    public int priceIp;
    public String imageFile;
}
