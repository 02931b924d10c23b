/*
 * Robolectric tests of the news detail screen, opened with a news seq after a launch and sync. A
 * known seq fills the title, loads the body into a WebView with a base URL, and makes the origin
 * button open the news page in the browser. An unknown seq shows the error toast and leaves json
 * null.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

	@Before
	public void freshDatabase() {
		TestApp.freshProcess();
	}

	/**
	 * setup() runs the activity through create, start and resume, so loading begins inside this
	 * call.
	 */
	private static NewsDetailActivity open(int seq) {
		TestApp.launchAndSync();
		Intent intent = new Intent(TestApp.app(), NewsDetailActivity.class).putExtra("seq", seq);
		return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
	}

	@Test
	public void detailShowsTheNewsAndItsOrigin() {
		NewsDetailActivity news = open(101);
		// Waits both for json to arrive and for the root to become visible, so the views read
		// below are filled.
		TestApp.waitUntil("news detail", () -> news.json != null && news.findViewById(R.id.news_detail_root).getVisibility() == View.VISIBLE);
		assertEquals("[Notice] Server maintenance 1", ((TextView) news.findViewById(R.id.news_detail_title_text)).getText().toString());
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) news.findViewById(R.id.news_detail_contents_webview)).getLastLoadDataWithBaseURL();
		// Relative links in the body resolve against this base URL.
		assertEquals("http://guide.example/admin/news/", page.baseUrl);
		assertTrue(page.data.contains("<body><p>Details for North America.</p><img src=\"http://content.example/upload/news/101.png\"></body>"));

		news.findViewById(R.id.news_detail_show_origin_btn).performClick();
		assertEquals("http://guide.example/mobile/news.jsp?seq=101", shadowOf(news).getNextStartedActivity().getDataString());
	}

	@Test
	public void unknownSeqShowsTheErrorToast() {
		NewsDetailActivity news = open(999);
		// Waits for any toast, then checks that it is the retrieve error.
		TestApp.waitUntil("error toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(news.getString(R.string.news_retrieve_error), ShadowToast.getTextOfLatestToast());
		assertNull(news.json);
	}
}
