/*
 * Exposes the content URI for statistics links: DBContract.CONTENT_URI with
 * "champion_statistics_url" appended.
 */
package com.jaltalio.lolguide.client.provider;

import android.net.Uri;

public class ChampionStatisticsUrlUri {
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DBContract.CONTENT_URI, "champion_statistics_url");
}
