/*
 * Exposes the content URI for banner rules: DBContract.CONTENT_URI with "banner_rule" appended.
 */
package com.jaltalio.lolguide.client.provider;

import android.net.Uri;

public class BannerRuleUri {
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DBContract.CONTENT_URI, "banner_rule");
}
