/*
 * Caches a news row's text views and its divider, header and footer images, which NewsListAdapter
 * toggles by row position.
 */
package com.jaltalio.lolguide.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class NewsViewHolder {
    final NewsListAdapter owner;

    public TextView title;
    public TextView timestamp;

    public ImageView divider;
    public ImageView header;
    public ImageView footer;

    NewsViewHolder(NewsListAdapter owner) {
        this.owner = owner;
    }

}
