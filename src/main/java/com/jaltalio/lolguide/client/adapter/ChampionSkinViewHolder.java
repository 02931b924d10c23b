package com.jaltalio.lolguide.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the views of one skin cell so recycled cells skip the lookups. It is stored as the cell's
 * tag.
 */
class ChampionSkinViewHolder {

    /**
     * Skin name
     */
    public TextView nameText;
    /**
     * Skin image
     */
    public ImageView imageView;
    /**
     * This icon displays if the skin is on sale
     */
    public ImageView saleIcon;
    /**
     * This icon displays if you are waiting for the alarm for the skin sale notification
     */
    public ImageView alarmIcon;
    /**
     * If the skin is on sale, the price display be the sale price
     */
    public TextView priceText;
}
