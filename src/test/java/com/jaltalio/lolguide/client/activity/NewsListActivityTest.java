/*
 * Robolectric tests of the paged news list, opened from the main screen's menu. A page holds 20
 * items; scrolling to the end loads the next page, and a shorter page turns hasMore off. A REFRESH
 * broadcast starts again from the top. Saved state restores items and minSeq, unless the region
 * preference has changed, in which case the other region's news is loaded.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.adapter.NewsItem;
import com.jaltalio.lolguide.client2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {

	@Before
	public void freshDatabase() {
		TestApp.freshProcess();
	}

	/**
	 * The menu click starts NewsListActivity; the captured intent is used to build it, and the
	 * helper returns once the first page of 20 is in.
	 */
	private static NewsListActivity openNews() {
		MainActivity main = TestApp.launchAndSync().get();
		main.onMenuItemClick(new RoboMenuItem(R.id.main_menu_more_news));
		NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, TestApp.waitForStart(NewsListActivity.class)).setup().get();
		TestApp.waitUntil("first news page", () -> news.items.size() == 20);
		return news;
	}

	/**
	 * Selecting the last row reaches the end of the list, and idling runs the scroll handling that
	 * asks for the next page.
	 */
	private static void scrollToEnd(NewsListActivity news) {
		ListView list = (ListView) news.findViewById(R.id.news_list_list);
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsPagesOnScrollAndOpensTheItemUrl() {
		NewsListActivity news = openNews();
		ListView list = (ListView) news.findViewById(R.id.news_list_list);
		TextView title = (TextView) list.getChildAt(0).findViewById(R.id.news_list_item_title_text);
		assertEquals("[Notice] Ranked season 25", title.getText().toString());
		// The first page runs from seq 125 down to 106 (125 - 106 + 1 = 20 items), and minSeq is
		// the lowest seq on it.
		assertEquals(106, (int) news.minSeq);

		scrollToEnd(news);
		TestApp.waitUntil("second news page", () -> news.items.size() == 25);
		// The second page, 105 down to 101, holds only 5 items, so the total is 25 and hasMore
		// turns false.
		assertEquals(101, ((NewsItem) news.items.get(24)).seq);
		assertFalse(news.hasMore);

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent view = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Row 0 is seq 125, and a tap opens its mobile news page with ACTION_VIEW.
		assertEquals("http://guide.example/mobile/news.jsp?seq=125", view.getDataString());
	}

	@Test
	public void pagingStopsAfterAShortPageAndRefreshStartsOver() {
		NewsListActivity news = openNews();
		scrollToEnd(news);
		TestApp.waitUntil("second news page", () -> news.items.size() == 25);
		scrollToEnd(news);
		// With hasMore false, reaching the end again loads nothing.
		assertEquals(25, news.items.size());

		((ListView) news.findViewById(R.id.news_list_list)).setSelection(0);
		news.sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.REFRESH"));
		// Refresh clears and refills the list, so the wait needs both a full first page and minSeq
		// set again.
		TestApp.waitUntil("first page again", () -> news.items.size() == 20 && news.minSeq != null);
		assertTrue(news.hasMore);
		assertEquals(125, ((NewsItem) news.items.get(0)).seq);
	}

	@Test
	public void itemsAndPagingSurviveRecreationUnlessTheRegionChanged() {
		NewsListActivity news = openNews();
		Bundle state = new Bundle();
		// State from a live instance is passed to a new one; items and minSeq must come back
		// without another request.
		news.onSaveInstanceState(state);
		ActivityController<NewsListActivity> again = Robolectric.buildActivity(NewsListActivity.class, news.getIntent()).setup(state);
		NewsListActivity restored = again.get();
		assertEquals(20, restored.items.size());
		assertEquals(106, (int) restored.minSeq);

		scrollToEnd(restored);
		TestApp.waitUntil("next page after recreation", () -> restored.items.size() == 25);

		// After the region and locale change, the same saved bundle must be discarded: the new
		// instance loads the three kr items, 203 down to 201.
		PreferenceManager.getDefaultSharedPreferences(news).edit().putString(news.getString(R.string.pref_region), "kr")
				.putString(news.getString(R.string.pref_locale), "ko_KR").commit();
		NewsListActivity otherRegion = Robolectric.buildActivity(NewsListActivity.class, news.getIntent()).setup(state).get();
		TestApp.waitUntil("the other region's news", () -> otherRegion.items.size() == 3);
		assertEquals(203, ((NewsItem) otherRegion.items.get(0)).seq);
		assertEquals(201, (int) otherRegion.minSeq);
	}
}
