/*
 * Exposes the content URI for champion guides: DBContract.CONTENT_URI with "champion_guide"
 * appended.
 */
package com.jaltalio.lolguide.client.provider;

import android.net.Uri;

public class ChampionGuideUri {
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DBContract.CONTENT_URI, "champion_guide");
}
