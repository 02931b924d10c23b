/*
 * Adapts an AQuery reply into ApiListener calls, carrying the region and locale captured when the
 * request was sent.
 */
package com.jaltalio.lolguide.client.net;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringUtils;

import org.json.JSONObject;

class ResponseCallback extends AjaxCallback {

	private final ApiListener listener;
	private final String region;
	private final String locale;

	ResponseCallback(ApiListener listener, String region, String locale) {
		this.listener = listener;
		this.region = region;
		this.locale = locale;
	}

	@Override
	public void callback(String url, Object object, AjaxStatus status) {
		// The reply is cast to JSONObject, matching the JSONObject type that postAsync requests.
		handleResponse(url, (JSONObject) object, status);
	}

	public void handleResponse(String url, JSONObject jobj, AjaxStatus status) {
		// With a null listener the reply is dropped.
		if (listener != null) {
			if (jobj == null) {
				listener.onError(region, locale, "9999", null);
			} else {
				try {
					String resCode = jobj.optString("resCode");
					String resMessage = jobj.optString("resMessage");
					// Code 9000 reports success with the parsed data string, or with null data
					// when that string is blank. Any other code goes to onError, and an empty code
					// is replaced by 9999.
					if ("9000".equals(resCode)) {
						String data = jobj.optString("data");
						JSONObject dataObj = StringUtils.isNotBlank(data) ? new JSONObject(data) : null;
						listener.onSuccess(region, locale, dataObj, resMessage);
					} else {
						resCode = StringUtils.isEmpty(resCode) ? "9999" : resCode;
						listener.onError(region, locale, resCode, resMessage);
					}
				} catch (Exception e) {
					Logger.error("PerfectLolGuide", e);
					listener.onError(region, locale, "9999", null);
				}
			}
		}
	}
}
