package com.jaltalio.lolguide.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a sale cell's views. It is stored as the cell's tag.
 */
class HomeSaleViewHolder {

	/**
	 * Sale item image
	 */
	public ImageView imageView;
	/**
	 * Sale item name
	 */
	public TextView nameText;
	/**
	 * Sale item original price
	 */
	public TextView originalPriceText;
	/**
	 * Sale item sale price
	 */
	public TextView priceText;
}
