/*
 * Exposes the content URI for counter rows: DBContract.CONTENT_URI with "counter" appended.
 */
package com.jaltalio.lolguide.client.provider;

import android.net.Uri;

public class CounterUri {
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DBContract.CONTENT_URI, "counter");
}
