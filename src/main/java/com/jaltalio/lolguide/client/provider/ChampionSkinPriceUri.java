/*
 * Exposes the content URI for skin prices: DBContract.CONTENT_URI with "champion_skin_price"
 * appended.
 */
package com.jaltalio.lolguide.client.provider;

import android.net.Uri;

public class ChampionSkinPriceUri {
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DBContract.CONTENT_URI, "champion_skin_price");
}
