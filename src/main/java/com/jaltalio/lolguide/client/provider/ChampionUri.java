package com.jaltalio.lolguide.client.provider;

import android.net.Uri;

/**
 * 
 * Content URI of the champion table
 *
 */
public class ChampionUri {
	/**
	 * The path segment is the table name created by LolGuideDatabase.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DBContract.CONTENT_URI, "champion");
}
