/*
 * Caches a rune row's child views, filled once when RuneListAdapter inflates the row and reused
 * each time it is recycled.
 */
package com.jaltalio.lolguide.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class RuneViewHolder {
    final RuneListAdapter owner;

    public TextView name;
    public TextView tier;
    public TextView price;
    public TextView description;
    public ImageView image;
    public ImageView lineTop;

    RuneViewHolder(RuneListAdapter owner) {
        this.owner = owner;
    }
}
