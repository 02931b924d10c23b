package com.jaltalio.lolguide.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a home cell's views. It is stored as the cell's tag.
 */
class HomeItemViewHolder {

	/**
	 * Item image
	 */
	public ImageView imageView;
	/**
	 * Item name
	 */
	public TextView nameText;
	/**
	 * Item original price
	 */
	public TextView originalPriceText;
	/**
	 * Item sale price
	 */
	public TextView priceText;
}
