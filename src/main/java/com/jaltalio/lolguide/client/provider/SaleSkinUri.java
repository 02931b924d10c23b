package com.jaltalio.lolguide.client.provider;

import android.net.Uri;

public class SaleSkinUri {
	/**
	 * Points at the sale_skin table under DBContract.CONTENT_URI.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DBContract.CONTENT_URI, "sale_skin");
}
