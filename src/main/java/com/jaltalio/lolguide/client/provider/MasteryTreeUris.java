package com.jaltalio.lolguide.client.provider;

import android.net.Uri;

public class MasteryTreeUris {
	/**
	 * Points at the mastery_tree table under DBContract.CONTENT_URI.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DBContract.CONTENT_URI, "mastery_tree");
}
