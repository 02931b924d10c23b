package com.jaltalio.lolguide.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a counter cell's views. It is stored as the cell's tag.
 */
class CounterViewHolder {

	/**
	 * Counter item image
	 */
	public ImageView imageView;
	/**
	 * Counter item name
	 */
	public TextView nameText;
}
