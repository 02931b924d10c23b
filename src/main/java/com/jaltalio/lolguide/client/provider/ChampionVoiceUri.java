/*
 * Exposes the content URI for champion voices: DBContract.CONTENT_URI with "champion_voice"
 * appended.
 */
package com.jaltalio.lolguide.client.provider;

import android.net.Uri;

public class ChampionVoiceUri {
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DBContract.CONTENT_URI, "champion_voice");
}
