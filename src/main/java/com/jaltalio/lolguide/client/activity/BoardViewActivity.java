/*
 * Shows the community board in a JavaScript-enabled WebView under a title built from the board
 * label and the locale's display name, with buttons for the write screen and the nickname dialog.
 * The locale is kept across recreation through the instance state, and the page is reloaded
 * whenever a new intent reaches the activity. The back key walks the WebView history before
 * leaving, and refresh clears the cache and reloads.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.championdetail.NicknameDialogFragment;
import com.jaltalio.lolguide.client.championdetail.Refreshable;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client2.R;

public class BoardViewActivity extends ClearAllActivity implements View.OnClickListener, Refreshable {
	Context context = null;
	private Button writeButton = null, nicknameButton = null;
	private WebView webView = null;
	/**
	 * Used only to build the title; read from the saved state on recreation, otherwise from the
	 * saved app locale.
	 */
	String locale = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board_list);
		context = this;
		
		if (savedInstanceState != null) {
			locale = savedInstanceState.getString("mLocale");
		} else {
			locale = AppHelper.getSavedLocale(context);
		}
		TextView titleText = (TextView) findViewById(R.id.actionbar_title_text);
		String titlePrefix = getResources().getText(R.string.submenu_board).toString();
		// Maps the locale code to its display name via the paired code and value arrays; the title
		// reads as prefix, hyphen, name.
		String titleSuffix = StringArrayCache.translateString(context, R.array.setting_locale_code_arr, R.array.setting_locale_value_arr, locale);
		titleText.setText(titlePrefix + "-" + titleSuffix);
		
		writeButton = (Button) findViewById(R.id.board_list_write_btn);
		nicknameButton = (Button) findViewById(R.id.board_list_nickname_btn);
		webView = (WebView) findViewById(R.id.board_list_webview);
		
		// set listeners
		writeButton.setOnClickListener(this);
		nicknameButton.setOnClickListener(this);

		webView.getSettings().setJavaScriptEnabled(true); // enable javascript
		webView.setWebViewClient(new BoardWebViewClient(this));
		webView.setWebChromeClient(new BoardWebChromeClient(this));
		
		// load URL
		loadBoard();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("mLocale", locale);
	}
	
	private void loadBoard() {
		// The URL is fixed; the locale does not change it.
		String url = "http://guide.example/mobile/boardInit.jsp";
		webView.loadUrl(url);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.board_list_write_btn:
			Intent intent = new Intent(context, BoardWriteActivity.class);
			startActivity(intent);
			break;
		case R.id.board_list_nickname_btn:
			showNicknameDialog();
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadBoard();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history, and only when none is left does the key go to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showNicknameDialog() {
		Logger.debug("PerfectLolGuide", "Show Nickname Change Fragment");
		FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction ft = fragmentManager.beginTransaction();
	    // Removing any fragment already tagged "dialog" in the same transaction keeps a single
	    // nickname dialog on screen.
	    Fragment prev = fragmentManager.findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.add(NicknameDialogFragment.newInstance(), "dialog").commit();
	}

	@Override
	public void refresh() {
		// Passing true also clears the disk cache files, so the reload fetches fresh content
		// rather than cached pages.
		webView.clearCache(true);
		webView.reload();
	}

}
