/*
 * OK handler for the alert dialog that BoardWebChromeClient builds; confirming the held JsResult
 * lets the page's JavaScript alert call return.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * JS Alert 확인 리스너
 */
class JsAlertConfirmListener implements DialogInterface.OnClickListener {
	
	final BoardWebChromeClient		owner;
	private final JsResult			result;
	
	JsAlertConfirmListener(final BoardWebChromeClient owner, final JsResult result) {
		this.owner	= owner;
		this.result	= result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
