package com.jaltalio.lolguide.client.activity;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * JS alert/confirm 을 다이얼로그로 처리하는 WebChromeClient
 */
public class BoardWebChromeClient extends WebChromeClient {
	
	final BoardViewActivity	activity;
	
	public BoardWebChromeClient(final BoardViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// The alert cannot be dismissed without OK, so the result is always confirmed.
		new AlertDialog.Builder(activity.context).setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsAlertConfirmListener(this, result)).setCancelable(false)
				.create().show();
		
		// Returning true tells the WebView this client shows the dialog, so the default one is
		// skipped.
		return true;
	}
	
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		// OK and Cancel map to confirm and cancel on the same JsResult. Back cannot dismiss it, so
		// one of them always answers the page.
		new AlertDialog.Builder(activity.context).setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result))
				.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this, result)).setCancelable(false)
				.create().show();
		return true;
	}
}
