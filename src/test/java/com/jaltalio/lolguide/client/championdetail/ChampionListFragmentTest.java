/*
 * Checks the champion grid tab of the main screen and the same grid inside the sale alarm picker,
 * under Robolectric. Each test drives views through the Screens helpers, which tap a view and then
 * drain the main looper so posted work has run before the asserts. Grid contents are read through
 * the adapter rather than from laid-out children. The tests cover cell prices and icons, opening
 * the detail screen, bookmarking by long press, sorting, name and tag filters, the collapsible
 * filter panel, picking a champion for a sale alarm, and reloading on the REFRESH broadcast after
 * the screen was stopped and restarted.
 */
package com.jaltalio.lolguide.client.championdetail;

import static com.jaltalio.lolguide.client.championdetail.Screens.click;
import static com.jaltalio.lolguide.client.championdetail.Screens.clickItem;
import static com.jaltalio.lolguide.client.championdetail.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.activity.ChampionDetailActivity;
import com.jaltalio.lolguide.client.activity.MainActivity;
import com.jaltalio.lolguide.client.activity.SaleAlarmSettingActivity;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.sync.BookmarkDao;
import com.jaltalio.lolguide.client.sync.Champion;
import com.jaltalio.lolguide.client.sync.SaleAlarm;
import com.jaltalio.lolguide.client.sync.SaleAlarmManager;
import com.jaltalio.lolguide.client2.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChampionListFragmentTest {

	/**
	 * Runs before each test, so every test starts from TestApp.freshProcess and not from whatever
	 * an earlier test left behind.
	 */
	@Before
	public void freshProcess() {
		TestApp.freshProcess();
	}

	/**
	 * Taps the second bottom-bar button to show the champion tab, then looks up its grid; click
	 * idles the looper first, so the work the tap posted has run.
	 */
	private static GridView championTab(MainActivity main) {
		click(main.findViewById(R.id.main_gnb_btn_02));
		return main.findViewById(R.id.champion_list_grid);
	}

	/**
	 * Collects the championId of every adapter item in adapter order, which is the order that the
	 * current sort and filters produce; it uses the adapter count, so it does not depend on
	 * layout.
	 */
	private static List<String> ids(GridView grid) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			ids.add(((Champion) grid.getAdapter().getItem(i)).championId);
		return ids;
	}

	/**
	 * Asks the adapter for a new view with no view to recycle, so each call binds the item's
	 * current data at that position.
	 */
	private static View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void championTabShowsCellsOpensDetailAndBookmarksOnLongPress() {
		MainActivity main = TestApp.launchAndSync().get();
		GridView grid = championTab(main);
		// Eleven champions are present after the sync that launchAndSync performs.
		assertEquals(11, grid.getAdapter().getCount());
		// Drops the activity starts recorded during launch, so the later started call reads the
		// one caused by the tap on the grid.
		Screens.forgetStarts();

		// Aldric: 450 IP, 260 RP on sale for 130, free this week
		View aldric = cell(grid, 0);
		assertEquals("Aldric", text(aldric, R.id.champion_list_grid_item_name));
		assertEquals("450", text(aldric, R.id.champion_list_grid_item_price_ip));
		assertEquals("130", text(aldric, R.id.champion_list_grid_item_price_rp));
		assertEquals(View.VISIBLE, aldric.findViewById(R.id.champion_list_grid_item_icon_sale).getVisibility());
		assertEquals(View.VISIBLE, aldric.findViewById(R.id.champion_list_grid_item_icon_free).getVisibility());
		assertEquals(View.GONE, aldric.findViewById(R.id.champion_list_grid_item_icon_bookmark).getVisibility());
		// Brisa: no sale, not free
		View brisa = cell(grid, 1);
		assertEquals("3150", text(brisa, R.id.champion_list_grid_item_price_ip));
		assertEquals("790", text(brisa, R.id.champion_list_grid_item_price_rp));
		assertEquals(View.GONE, brisa.findViewById(R.id.champion_list_grid_item_icon_sale).getVisibility());
		assertEquals(View.GONE, brisa.findViewById(R.id.champion_list_grid_item_icon_free).getVisibility());

		// Tapping position 1 starts the detail screen, and its "id" extra is that champion's id.
		clickItem(grid, 1);
		assertEquals("Brisa", Screens.started(ChampionDetailActivity.class).getStringExtra("id"));

		// long-press adds the bookmark, the bookmark check keeps only it, a second long-press removes it
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3));
		Screens.idle();
		assertTrue(BookmarkDao.isBookmarked(main, "Champion", "Daela"));
		assertEquals(View.VISIBLE, cell(grid, 3).findViewById(R.id.champion_list_grid_item_icon_bookmark).getVisibility());
		((CheckBox) main.findViewById(R.id.champion_list_bookmark_chk)).setChecked(true);
		Screens.idle();
		assertEquals(List.of("Daela"), ids(grid));
		// With the filter on, Daela now sits at position 0, so this long press removes her
		// bookmark and the filtered list becomes empty.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		Screens.idle();
		assertFalse(BookmarkDao.isBookmarked(main, "Champion", "Daela"));
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void tabFollowsBookmarksAndRefreshesAfterAnotherScreenCoveredIt() {
		ActivityController<MainActivity> controller = TestApp.launchAndSync();
		GridView grid = championTab(controller.get());
		// Stopping the main screen stands in for another screen covering it, while the detail
		// screen bookmarks Daela.
		controller.pause().stop();
		click(Screens.detail("Daela").findViewById(R.id.champion_detail_basic_info_bookmark));
		// After restart and resume, cell 3 must show the bookmark that was added while the tab was
		// stopped.
		controller.restart().resume();
		Screens.idle();
		assertEquals(View.VISIBLE, cell(grid, 3).findViewById(R.id.champion_list_grid_item_icon_bookmark).getVisibility());

		// Removes Kael straight from the database; only the REFRESH broadcast that follows can
		// bring the grid down from 11 to 10.
		LolGuideDatabase.getInstance(grid.getContext()).getWritableDatabase().delete("champion", "champion_id=?", new String[] {"Kael"});
		TestApp.app().sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.REFRESH"));
		Screens.idle();
		assertEquals(10, grid.getAdapter().getCount());
	}

	@Test
	public void sortsByTheTappedColumnAndFiltersByNameAndTag() {
		MainActivity main = TestApp.launchAndSync().get();
		GridView grid = championTab(main);
		TextView ip = main.findViewById(R.id.champion_list_condition_sort_field_price_ip_text);
		TextView rp = main.findViewById(R.id.champion_list_condition_sort_field_price_rp_text);
		TextView name = main.findViewById(R.id.champion_list_condition_sort_field_name_text);
		// The enabled colour marks the active sort column, and the name column starts active.
		int enabled = main.getResources().getColor(R.color.search_filter_text_color);
		assertEquals(enabled, name.getCurrentTextColor());

		// The first tap on a column sorts ascending by it and makes only that column's text
		// enabled.
		click(rp);
		assertEquals(enabled, rp.getCurrentTextColor());
		assertTrue(enabled != ip.getCurrentTextColor() && enabled != name.getCurrentTextColor());
		assertEquals("Aldric", ids(grid).get(0));		// 260 RP
		assertEquals("Eron", ids(grid).get(1));			// 585 RP
		// A second tap on the same column reverses the order; three champions tie at 975 RP, so
		// any of them may come first.
		click(rp);
		assertTrue(List.of("Daela", "Ivo", "Juno").contains(ids(grid).get(0)));	// 975 RP, descending
		click(ip);
		assertEquals(enabled, ip.getCurrentTextColor());
		assertEquals(List.of("Aldric", "Eron"), ids(grid).subList(0, 2));	// 450, 1350 IP
		// Descending by IP puts Aldric, the cheapest at 450, last, at index 10 of 11.
		click(ip);
		assertEquals("Aldric", ids(grid).get(10));
		click(name);
		assertEquals("Aldric", ids(grid).get(0));

		((EditText) main.findViewById(R.id.champion_list_condition_name_edit)).setText("ae");
		Screens.idle();
		assertEquals(List.of("Daela", "Kael"), ids(grid));
		((EditText) main.findViewById(R.id.champion_list_condition_name_edit)).setText("");
		Spinner tags = main.findViewById(R.id.champion_list_condition_tag_spin);
		tags.setSelection(6);	// Tank, Aldric's second tag
		Screens.idle();
		assertEquals(List.of("Aldric", "Eron"), ids(grid));

		// the filter panel collapses after its first layout and the button opens it again
		View panel = main.findViewById(R.id.champion_list_search_filter_panel);
		// The panel height is 0 after the first layout, so the panel starts collapsed.
		assertEquals(0, panel.getLayoutParams().height);
		click(main.findViewById(R.id.champion_list_search_filter_btn));
		// Moves the looper clock ahead two seconds so the timed work started by the button has
		// finished before the height is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(panel.getLayoutParams().height > 0);
		click(main.findViewById(R.id.champion_list_search_filter_btn));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, panel.getLayoutParams().height);
	}

	@Test
	public void saleAlarmPickerReturnsTheTappedChampionUnlessItHasAnAlarm() {
		MainActivity main = TestApp.launchToMain().get();
		// An alarm of type 1 for Brisa in region "na" is stored before the picker opens, so her
		// cell must show the alarm icon.
		SaleAlarm alarm = new SaleAlarm();
		alarm.region = "na";
		alarm.type = 1;
		alarm.id = "Brisa";
		SaleAlarmManager.insertAlarm(main, alarm);
		Activity picker = Robolectric.buildActivity(SaleAlarmSettingActivity.class,
				new Intent(main, SaleAlarmSettingActivity.class)).setup().get();
		GridView grid = picker.findViewById(R.id.champion_list_grid);
		assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.champion_list_grid_item_icon_sale_alarm).getVisibility());
		// Tapping a champion that already has an alarm only shows a toast, and the picker stays
		// open.
		clickItem(grid, 1);
		assertEquals(main.getString(R.string.sale_alarm_already_added), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		// Tapping Aldric, who has no alarm, closes the picker with RESULT_OK, the alarm type and
		// the champion id; the default of 0 in getIntExtra keeps a missing type from passing.
		clickItem(grid, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("sale_alarm_type", 0));
		assertEquals("Aldric", shadowOf(picker).getResultIntent().getStringExtra("sale_alarm_id"));
	}

	@Test
	public void skinTabOfThePickerRefreshesAfterAnotherScreenCoveredIt() {
		TestApp.launchToMain();
		ActivityController<SaleAlarmSettingActivity> controller = Robolectric.buildActivity(SaleAlarmSettingActivity.class,
				new Intent(TestApp.app(), SaleAlarmSettingActivity.class)).setup();
		// The second menu button of the picker switches it to the skin grid.
		click(controller.get().findViewById(R.id.sale_alarm_setting_menu_02));
		GridView grid = controller.get().findViewById(R.id.champion_skin_list_grid);
		int skins = grid.getAdapter().getCount();
		// The lifecycle cycle runs before the data change, so the grid must still be listening
		// after a restart.
		controller.pause().stop().restart().resume();
		LolGuideDatabase.getInstance(grid.getContext()).getWritableDatabase().delete("champion_skin", "champion_skin_champion_id=?", new String[] {"Aldric"});
		TestApp.app().sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.REFRESH"));
		Screens.idle();
		// The test asserts only a drop, because it does not fix how many skins Aldric has.
		assertTrue(grid.getAdapter().getCount() < skins);
	}
}
