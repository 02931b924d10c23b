/*
 * Sends POST requests to the API through AQuery and turns the JSON reply into an outcome. Both
 * paths build the same form: the saved region and locale, the app version code, a fixed os_type,
 * and, when caller parameters exist, those parameters packed into one JSON object and passed
 * through Crypto.encrypt as the data field. postAsync hands the reply to a ResponseCallback that
 * calls the listener. postSync blocks and returns an ApiResponse instead.
 */
package com.jaltalio.lolguide.client.net;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Crypto;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {

	public static void postAsync(Context context, String urlPath, Map<String, ?> params, ApiListener listener) {
		AQuery query = new AQuery(context);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		String region = AppHelper.getSavedRegion(context);
		String locale = AppHelper.getSavedLocale(context);
		paramMap.put("region", region);
		paramMap.put("locale", locale);
		paramMap.put("version", String.valueOf(AppHelper.getVersionCode(context)));
		paramMap.put("os_type", "A");
		// With null or empty params no data field is sent. If building or encrypting the JSON
		// throws, the error is logged and the request still goes out without data.
		if (params != null && params.size() > 0) {
			try {
				JSONObject dataJson = new JSONObject();
				for (Map.Entry<String, ?> param : params.entrySet()) {
					dataJson.put(param.getKey(), param.getValue());
				}
				paramMap.put("data", Crypto.encrypt(dataJson.toString()));
			} catch (Exception e) {
				Logger.error("PerfectLolGuide", e);
			}
		}
		// The region and locale read above go to the callback, so the listener receives the values
		// this request used.
		query.ajax(urlPath, paramMap, JSONObject.class, new ResponseCallback(listener, region, locale));
	}

	public static ApiResponse post(Context context, String urlPath, Map<String, ?> params) {
		return postSync(context, urlPath, params, null);
	}

	@SuppressWarnings("deprecation")
	public static ApiResponse postSync(Context context, String urlPath, Map<String, ?> params, Map<String, ?> fileParam) {
		AQuery query = new AQuery(context);
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		String region = AppHelper.getSavedRegion(context);
		String locale = AppHelper.getSavedLocale(context);
		paramMap.put("region", region);
		paramMap.put("locale", locale);
		paramMap.put("version", String.valueOf(AppHelper.getVersionCode(context)));
		paramMap.put("os_type", "A");
		if (params != null && params.size() > 0) {
			try {
				JSONObject dataJson = new JSONObject();
				for (Map.Entry<String, ?> param : params.entrySet()) {
					dataJson.put(param.getKey(), param.getValue());
				}
				paramMap.put("data", Crypto.encrypt(dataJson.toString()));
			} catch (Exception e) {
				Logger.error("PerfectLolGuide", e);
			}
		}
		// File entries are added without encryption after the fixed fields, so a key that matches
		// one of those fields replaces it.
		if (fileParam != null && fileParam.size() > 0) {
			for (Map.Entry<String, ?> param : fileParam.entrySet()) {
				paramMap.put(param.getKey(), param.getValue());
			}
		}

		callback.url(urlPath).type(JSONObject.class).params(paramMap);

		query.sync(callback);
		ApiResponse response = new ApiResponse(region, locale);
		JSONObject jsonObject = callback.getResult();
		// When there is no parsed reply the code is set to 9999. Only code 9000 fills data, parsed
		// from the data string, and data stays null when that string is blank or cannot be parsed.
		if (jsonObject == null) {
			response.setResCode("9999");
		} else {
			String resCode = jsonObject.optString("resCode");
			String resMessage = jsonObject.optString("resMessage");
			response.setResCode(resCode);
			response.setResMessage(resMessage);
			if ("9000".equals(resCode)) {
				try {
					String data = jsonObject.optString("data");
					response.setData(StringUtils.isNotBlank(data) ? new JSONObject(data) : null);
				} catch (Exception e) {
					Logger.error("PerfectLolGuide", e);
				}
			}
		}
		return response;
	}
}
