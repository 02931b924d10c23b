/*
 * Cancel handler for the confirm dialog built by BoardWebChromeClient; it cancels the held
 * JsResult, so the page's JavaScript confirm call yields false.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * JS Confirm CANCEL 리스너
 */
class JsConfirmCancelListener implements DialogInterface.OnClickListener {
	
	final BoardWebChromeClient		owner;
	private final JsResult			result;
	
	JsConfirmCancelListener(final BoardWebChromeClient owner, final JsResult result) {
		this.owner	= owner;
		this.result	= result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
}
