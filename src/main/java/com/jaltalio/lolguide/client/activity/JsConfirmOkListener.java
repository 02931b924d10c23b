/*
 * OK handler for the confirm dialog built by BoardWebChromeClient; it confirms the held JsResult,
 * so the page's JavaScript confirm call yields true.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * JS Confirm OK 리스너
 */
class JsConfirmOkListener implements DialogInterface.OnClickListener {
	
	final BoardWebChromeClient		owner;
	private final JsResult			result;
	
	JsConfirmOkListener(final BoardWebChromeClient owner, final JsResult result) {
		this.owner	= owner;
		this.result	= result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
