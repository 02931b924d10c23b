/*
 * Holds the outcome of a synchronous API call. Region and locale are fixed at construction, while
 * the result code, message and data start null and are filled in by setters.
 */
package com.jaltalio.lolguide.client.net;

import org.json.JSONObject;

public class ApiResponse {
	private String region;
	private String locale;

	private String resCode;
	private String resMessage;
	/**
	 * Null unless the result code was 9000 and the data string parsed.
	 */
	private JSONObject data;

	public ApiResponse(String region, String locale) {
		this.region = region;
		this.locale = locale;
		this.resCode = null;
		this.resMessage = null;
		this.data = null;
	}

	public String getRegion() {
		return region;
	}

	public String getLocale() {
		return locale;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public void setResMessage(String resMessage) {
		this.resMessage = resMessage;
	}

	public String getResCode() {
		return resCode;
	}

	public String getResMessage() {
		return resMessage;
	}

	public JSONObject getData() {
		return data;
	}

}
