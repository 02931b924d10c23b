/*
 * Shows one news article: the title with a type prefix, the date, a button for the source link,
 * and the HTML body in a WebView. On a fresh start, loadDetail runs NewsDetailLoadTask, which is
 * handed this activity. After recreation, showNews parses the saved json string again instead of
 * loading. showNews is the single place that turns the json field into views, and the json is
 * saved in onSaveInstanceState, so a rotation needs no reload.
 */
package com.jaltalio.lolguide.client.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.support.DateUtils;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewsDetailActivity extends ClearAllActivity {

	Context context;
	
	private ViewGroup rootView;
	private TextView titleView;
	private TextView originButton;
	private TextView timestampView;
	private WebView contentsWebView;
	
	/**
	 * Article id from the launching intent; it is -1 when the extra is absent.
	 */
	int seq = -1;
	String json = null;

	private NewsDetailLoadTask loadTask = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_detail);
		
		context = this;

		TextView titleText = (TextView) findViewById(R.id.actionbar_title_text);
		titleText.setText(R.string.news);
		
		Intent intent = getIntent();
		seq = intent.getIntExtra("seq", -1);	
		
		rootView = (ViewGroup) findViewById(R.id.news_detail_root);
		titleView = (TextView) findViewById(R.id.news_detail_title_text);
		originButton = (TextView) findViewById(R.id.news_detail_show_origin_btn);
		timestampView = (TextView) findViewById(R.id.news_detail_timestamp_text);
		contentsWebView = (WebView) findViewById(R.id.news_detail_contents_webview);
		
		// A zero color is fully transparent, so the layout's background shows behind the page.
		contentsWebView.setBackgroundColor(0);
		contentsWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// A wide viewport with overview mode lets the page fit the screen width.
		contentsWebView.getSettings().setLoadWithOverviewMode(true);
		contentsWebView.getSettings().setUseWideViewPort(true);
		contentsWebView.getSettings().setJavaScriptEnabled(true);
		contentsWebView.getSettings().setDomStorageEnabled(true);
		contentsWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		contentsWebView.setScrollbarFadingEnabled(false);
		contentsWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        contentsWebView.setWebChromeClient(new NewsDetailChromeClient(this));
		
		if (savedInstanceState != null) {
			json = savedInstanceState.getString("mStrJson");
		}
		
		// Blank or missing saved json means nothing was loaded yet, so a load starts; otherwise
		// the views are rebuilt from the saved json.
		if (StringUtils.isBlank(json)) {
			loadDetail();
		} else {
			showNews();		
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("mStrJson", json);
	}
	
	/**
	 * Requires json to hold TYPE, TITLE, CONTENTS, URL and TSTAMP; getString and getLong throw on
	 * a missing key, which is logged and leaves the root view's visibility as the layout set it.
	 */
	final void showNews() {
		try {
			JSONObject data = new JSONObject(json);
			
			String typeCode = data.getString("TYPE");
			String typeString = null;
			String title = data.getString("TITLE");
			String contents = data.getString("CONTENTS");
			String url = data.getString("URL");
			long timestamp = data.getLong("TSTAMP");
			
			// Wraps the body in a page with a fixed-scale, device-width viewport, images stretched
			// to full width and iframes capped at it.
			contents = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, "
					+ "initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\" />"
					+ "<style type=\"text/css\">img {width:100%;}iframe {max-width: 100%; width:auto; height: auto;}"
					+ "</style></head>" + "<body>" + contents + "</body></html>";
			
			Resources res = getResources();
			
			// The type code is mapped through two parallel arrays to its label, which is then put
			// into the news_type_format string; a blank code gives no prefix.
			if (StringUtils.isNotBlank(typeCode)) {
				typeString = StringArrayCache.translateString(context, 
						R.array.news_type_code_arr, 
						R.array.news_type_value_arr, 
						typeCode);
				
				typeString = res.getString(R.string.news_type_format, typeString);
			}
			
			if (!StringUtils.isBlank(typeString)) {
				title = typeString + " " + title;
			}
			
			if (StringUtils.isNotBlank(title)) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			
			timestampView.setText(DateUtils.formatMediumDate(context, timestamp));
			
			if (StringUtils.isNotBlank(url)) {
				// The URL is kept in the button's tag for the click listener; a blank URL hides
				// the button.
				originButton.setTag(url);
				originButton.setOnClickListener(new NewsLinkClickListener(this));
				originButton.setVisibility(View.VISIBLE);
			} else {
				originButton.setVisibility(View.GONE);
			}

			if (StringUtils.isNotBlank(contents)) {
				// A base URL is given so relative links and images in the body resolve against the
				// site's news folder.
				contentsWebView.loadDataWithBaseURL("http://guide.example/admin/news/", contents, 
						"text/html", "UTF-8", null);
			}
			
			rootView.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			Logger.error("PerfectLolGuide", e);
		}
	}
	
	private void loadDetail() {
		// Starts a task only if none exists or the last one has finished, so repeated calls never
		// run two loads at once.
		if (loadTask == null || loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			loadTask = new NewsDetailLoadTask(this);
			loadTask.execute();
		}
	}
	
}
