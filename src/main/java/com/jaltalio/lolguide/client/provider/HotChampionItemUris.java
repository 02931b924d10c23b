package com.jaltalio.lolguide.client.provider;

import android.net.Uri;

public class HotChampionItemUris {
	/**
	 * Points at the hot_champion_item table under DBContract.CONTENT_URI.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DBContract.CONTENT_URI, "hot_champion_item");
}
