/*
 * Base content URI for the same authority DBProvider serves, and a null projection that makes
 * queries return all columns.
 */
package com.jaltalio.lolguide.client.provider;

import android.content.ContentResolver;
import android.net.Uri;

public class DBContract {
	public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://com.jaltalio.lolguide.client.dbprovider");
	public static final String[] DEFAULT_PROJECTION = null;
}
