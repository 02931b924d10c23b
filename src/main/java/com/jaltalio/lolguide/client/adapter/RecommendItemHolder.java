package com.jaltalio.lolguide.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the image and count badge of one recommended-item cell, stored as the row's tag.
 */
class RecommendItemHolder {
    final RecommendItemAdapter owner;
    public ImageView image;
    public TextView countText;

    RecommendItemHolder(RecommendItemAdapter adapter) {
        this.owner = adapter;
    }

}
