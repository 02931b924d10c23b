/*
 * Holds one sale's number, title, start and end timestamps, link and item list; items starts as an
 * empty list.
 */
package com.jaltalio.lolguide.client.query;

import java.io.Serializable;
import java.util.ArrayList;

public class Sale implements Serializable {
    public int seq = 0;
    public String title = null;
    public long startTimestamp = 0;
    public long endTimestamp = 0;
    public String url = null;
    public ArrayList items = new ArrayList();
}
