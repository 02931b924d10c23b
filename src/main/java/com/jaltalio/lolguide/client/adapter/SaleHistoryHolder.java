package com.jaltalio.lolguide.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the image and name views of one sale-history cell, kept as its tag.
 */
class SaleHistoryHolder {
    final SaleHistoryAdapter owner;
    public ImageView image;
    public TextView name;

    SaleHistoryHolder(SaleHistoryAdapter adapter) {
        this.owner = adapter;
    }

}
