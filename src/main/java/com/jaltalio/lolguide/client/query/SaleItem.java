package com.jaltalio.lolguide.client.query;

import java.io.Serializable;

/**
 * One champion or skin of a sale, or a free-rotation champion, as read by SaleLoader. type is 1
 * for a rotation champion, 2 for a sale champion and 3 for a sale skin. It travels inside
 * Sale, so it is Serializable too.
 */
public class SaleItem implements Serializable {
    public String championId;
    public int type;
    public int saleSeq;
    public String itemId;
    public String name;
    public String title;
    public int priceRp;
    public int price;
    public int salePrice;
    public String image;
    public String tags;
}
