package com.jaltalio.lolguide.client.provider;

import android.net.Uri;

public class ItemContract {
	/**
	 * Points at the item table under DBContract.CONTENT_URI.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DBContract.CONTENT_URI, "item");
}
