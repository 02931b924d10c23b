/*
 * Receives asynchronous API outcomes, each tagged with the region and locale the request used.
 */
package com.jaltalio.lolguide.client.net;

import org.json.JSONObject;

public interface ApiListener {
	void onSuccess(String region, String locale, JSONObject data, String resMessage);
	void onError(String region, String locale, String resCode, String resMessage);
}
