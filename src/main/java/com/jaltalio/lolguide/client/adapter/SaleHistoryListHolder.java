package com.jaltalio.lolguide.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.widget.NonScrollableGridView;

/**
 * Holds one sale-history list row's title, subtitle and top line image, plus an inner
 * non-scrolling grid with its SaleHistoryAdapter; owner is the creating list adapter.
 */
class SaleHistoryListHolder {
    final SaleHistoryListAdapter owner;
    public TextView title;
    public TextView subtitle;
    public NonScrollableGridView grid;
    public SaleHistoryAdapter gridAdapter;
    public ImageView lineTop;

    SaleHistoryListHolder(SaleHistoryListAdapter adapter) {
        this.owner = adapter;
    }
}
