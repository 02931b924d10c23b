/*
 * Checks the home screen of the main activity: the free rotation, the sale champion and skin
 * grids, the hot champion grids, and the news list. The test also checks what each of them opens,
 * whether a detail screen, a sale history screen, a list screen or a browser page. It also covers
 * the sections staying hidden until data exists, a news request that fails and is retried, and
 * reloading on the CHANGED_HOME broadcast after the screen was stopped and restarted. News loads
 * in the background, so the tests poll with TestApp.waitUntil instead of only draining the looper.
 */
package com.jaltalio.lolguide.client.championdetail;

import static com.jaltalio.lolguide.client.championdetail.Screens.click;
import static com.jaltalio.lolguide.client.championdetail.Screens.clickItem;
import static com.jaltalio.lolguide.client.championdetail.Screens.openedUrl;
import static com.jaltalio.lolguide.client.championdetail.Screens.started;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.activity.ChampionDetailActivity;
import com.jaltalio.lolguide.client.activity.MainActivity;
import com.jaltalio.lolguide.client.activity.NewsListActivity;
import com.jaltalio.lolguide.client.activity.SaleHistoryDetailActivity;
import com.jaltalio.lolguide.client.activity.SaleHistoryListActivity;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Before
	public void freshProcess() {
		// Every test starts from a fresh process, so sync state, preferences and the database
		// don't carry over between tests.
		TestApp.freshProcess();
	}

	@Test
	public void homeShowsRotationSalesHotChampionsNewsAndOpensThem() {
		ActivityController<MainActivity> controller = TestApp.launchAndSync();
		MainActivity main = controller.get();
		ViewGroup news = main.findViewById(R.id.home_news_list);
		// News arrives in the background, so the test waits for the first child; it then clears
		// the starts recorded so far.
		TestApp.waitUntil("news", () -> news.getChildCount() > 0);
		Screens.forgetStarts();

		ViewGroup rotation = main.findViewById(R.id.home_free_rotation_group);
		assertEquals(5, rotation.getChildCount());
		// The third of the five rotation entries is Eron, and tapping its image opens his detail
		// screen.
		click(rotation.getChildAt(2).findViewById(R.id.home_free_rotation_item_image));
		assertEquals("Eron", started(ChampionDetailActivity.class).getStringExtra("id"));

		GridView saleChampions = main.findViewById(R.id.home_sale_champion_grid);
		GridView saleSkins = main.findViewById(R.id.home_sale_skin_grid);
		assertEquals(3, saleChampions.getAdapter().getCount());
		assertEquals(3, saleSkins.getAdapter().getCount());
		View kael = saleChampions.getAdapter().getView(0, null, saleChampions);
		assertEquals("Kael", Screens.text(kael, R.id.home_list_item_name_text));
		// The sale price is shown with its unit, and the original price, 880, is shown in a
		// separate text view.
		assertEquals("585 RP", Screens.text(kael, R.id.home_list_item_price_rp_text));
		assertEquals("880", Screens.text(kael, R.id.home_list_item_price_rp_oritin_text));
		clickItem(saleChampions, 0);
		// Sale cells open the sale history detail screen with the sale's "seq" extra: 5 for the
		// first champion and 4 for the third skin.
		assertEquals(5, started(SaleHistoryDetailActivity.class).getIntExtra("seq", 0));
		clickItem(saleSkins, 2);
		assertEquals(4, started(SaleHistoryDetailActivity.class).getIntExtra("seq", 0));
		click(main.findViewById(R.id.home_sale_history_btn_01));
		started(SaleHistoryListActivity.class);

		GridView pop = main.findViewById(R.id.home_hot_champion_pop_grid);
		GridView win = main.findViewById(R.id.home_hot_champion_win_grid);
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_hot_champion_pop_group).getVisibility());
		assertEquals(3, pop.getAdapter().getCount());
		assertEquals(3, win.getAdapter().getCount());
		clickItem(win, 0);
		assertEquals("Kael", started(ChampionDetailActivity.class).getStringExtra("id"));
		click(main.findViewById(R.id.home_hot_champion_pop_more));
		// The "more" link of the popular group opens a browser page for region na and type POP.
		assertEquals("http://guide.example/mobile/hot.jsp?region=na&type=POP", openedUrl());

		click(news.getChildAt(0));
		// The first news row opens its article by sequence number 125.
		assertEquals("http://guide.example/mobile/news.jsp?seq=125", openedUrl());
		click(main.findViewById(R.id.home_news_btn));
		started(NewsListActivity.class);

		// after another screen covered it, the home still reloads on CHANGED_HOME
		controller.pause().stop().restart().resume();
		// Deleting the WIN rows and sending CHANGED_HOME must leave the win grid empty.
		LolGuideDatabase.getInstance(main).getWritableDatabase().delete("hot_champion_item", "hot_champion_item_type=?", new String[] {"WIN"});
		TestApp.app().sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_HOME"));
		Screens.idle();
		assertEquals(0, win.getAdapter().getCount());
	}

	@Test
	public void sectionsWaitForDataAndNewsFailureOffersRetry() {
		// Launching without a sync means no data, so the sale and hot champion sections and the
		// win "more" link start hidden.
		MainActivity main = TestApp.launchToMain().get();
		View pop = main.findViewById(R.id.home_hot_champion_pop_group);
		View sales = main.findViewById(R.id.home_sale_champion_group);
		assertEquals(View.GONE, pop.getVisibility());
		assertEquals(View.GONE, sales.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.home_hot_champion_win_more).getVisibility());
		// Answers the open dialog with its positive button; the sync that follows is detected
		// through last_sync_timestamp.
		TestApp.answer(null, AlertDialog.BUTTON_POSITIVE);
		TestApp.waitUntil("data sync", () -> PreferenceManager.getDefaultSharedPreferences(main).getLong("last_sync_timestamp", 0) > 0);
		View list = main.findViewById(R.id.home_news_list);
		TestApp.waitUntil("the news that the sync's REFRESH loads", () -> list.getVisibility() == View.VISIBLE);
		// Another REFRESH is sent and drained, so the sections have reloaded with data before
		// their visibility is checked.
		TestApp.app().sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.REFRESH"));
		Screens.idle();
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals(View.VISIBLE, sales.getVisibility());
		assertEquals(5, ((ViewGroup) main.findViewById(R.id.home_free_rotation_group)).getChildCount());

		// a request the server refuses (blank locale) shows the retry; the retry loads the news
		View fail = main.findViewById(R.id.home_news_fail);
		// Waits until the news has loaded before it is broken, so the failure seen next comes from
		// the retry.
		TestApp.waitUntil("the news that REFRESH loads", () -> list.getVisibility() == View.VISIBLE);
		String key = main.getString(R.string.pref_locale);
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString(key, " ").commit();
		click(main.findViewById(R.id.home_news_retry));
		TestApp.waitUntil("news failure", () -> fail.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		// On failure both the list and the progress view are hidden, and only the fail view shows.
		assertEquals(View.GONE, main.findViewById(R.id.home_news_progress).getVisibility());
		// With a valid locale restored, the retry hides the fail view at once, and the list then
		// fills with five news rows.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString(key, "en_US").commit();
		click(main.findViewById(R.id.home_news_retry));
		assertEquals(View.GONE, fail.getVisibility());
		TestApp.waitUntil("news", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(5, ((ViewGroup) list).getChildCount());
	}
}
