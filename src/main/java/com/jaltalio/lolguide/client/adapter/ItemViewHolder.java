/*
 * Caches the child views of one item row so ItemListAdapter can rebind a recycled row without
 * looking them up again.
 */
package com.jaltalio.lolguide.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
    final ItemListAdapter owner;

    public TextView name;
    public TextView plaintext;
    public TextView goldTotal;
    public ImageView image;
    public ImageView lineTop;

    ItemViewHolder(ItemListAdapter owner) {
        this.owner = owner;
    }
}
