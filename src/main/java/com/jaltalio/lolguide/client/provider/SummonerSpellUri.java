package com.jaltalio.lolguide.client.provider;

import android.net.Uri;

public class SummonerSpellUri {
	/**
	 * Points at the summoner_spell table under DBContract.CONTENT_URI.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DBContract.CONTENT_URI, "summoner_spell");
}
