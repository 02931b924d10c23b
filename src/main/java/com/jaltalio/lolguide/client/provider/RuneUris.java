package com.jaltalio.lolguide.client.provider;

import android.net.Uri;

public class RuneUris {
	/**
	 * Points at the rune table under DBContract.CONTENT_URI.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DBContract.CONTENT_URI, "rune");
}
