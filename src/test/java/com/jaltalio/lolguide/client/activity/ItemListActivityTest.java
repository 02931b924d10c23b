/*
 * Robolectric tests of the item list screen, which is opened from the game-info fragment and
 * filled from the app database. The first test filters by name, opens the detail screen, and
 * checks that the filter survives recreation. It then deletes a row directly in the database and
 * broadcasts a change to make the list reload. The second test opens the filter panel, combines
 * tag check boxes (every checked tag must match) and switches the map spinner. The static helpers
 * idle, ids and box are also imported by the mastery and rune list tests.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.animation.HeightAnimation;
import com.jaltalio.lolguide.client.championdetail.GameInfoFragmentTest;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.sync.GameItem;
import com.jaltalio.lolguide.client2.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {

	/**
	 * Runs every task queued on the main looper, so that work posted by a text change, click or
	 * broadcast has landed before the next assertion reads the list.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The ids of the items (GameItem) or runes the list shows, in order. */
	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		// List positions include the header views, so counting starts after them and the search
		// header is never read as a data row.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			// Any row that is not a GameItem is cast to Rune, which lets the rune list tests reuse
			// this helper; a row of any other type throws ClassCastException.
			ids.add(row instanceof GameItem ? ((GameItem) row).id : ((com.jaltalio.lolguide.client.query.Rune) row).id);
		}
		return ids;
	}

	/** The check box labelled with the given string. */
	static CheckBox box(View root, int label) {
		String text = root.getResources().getString(label);
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT also matches views whose text merely contains the label, ignoring
		// case, so the loop below keeps only a CheckBox whose text equals the label exactly.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v instanceof CheckBox && text.equals(((CheckBox) v).getText().toString()))
				return (CheckBox) v;
		// Fails the test with the label's text rather than returning null and failing later on a
		// click.
		throw new AssertionError("no check box " + text);
	}

	@Test
	public void searchOpensDetailKeepsConditionsAndReloads() {
		ActivityController<ItemListActivity> controller = GameInfoFragmentTest.open(R.id.game_info_item_btn, ItemListActivity.class);
		ListView list = controller.get().findViewById(R.id.item_list_list);
		// map 11 (first of map_code_arr); 9999 was deleted by the sync; ordered by gold
		assertEquals(Arrays.asList("3340", "2003", "1001", "1042", "1036", "1028", "1052", "3200", "3006", "3071", "3089"), ids(list));

		((EditText) controller.get().findViewById(R.id.item_list_search_header_name_edit)).setText("greaves");
		idle();
		assertEquals(Arrays.asList("3006"), ids(list));
		// The header takes position 0, so position 1 is the single remaining row, 3006.
		list.performItemClick(list.getChildAt(1), 1, 0);
		// The detail intent carries the item id and the map code; "11" is the map selected when
		// the screen opens.
		Intent detail = TestApp.waitForStart(ItemDetailActivity.class);
		assertEquals("3006", detail.getStringExtra("id"));
		assertEquals("11", detail.getStringExtra("map"));

		// Recreation destroys and rebuilds the activity, so the list view has to be looked up
		// again, and both the typed name and the filtered result must come back.
		controller.recreate();
		idle();
		list = controller.get().findViewById(R.id.item_list_list);
		assertEquals("greaves", ((EditText) controller.get().findViewById(R.id.item_list_search_header_name_edit)).getText().toString());
		assertEquals(Arrays.asList("3006"), ids(list));

		// The row is removed behind the activity's back, so only the broadcast on the next line
		// makes it reload; the filter "greaves" then matches nothing and the list is empty.
		LolGuideDatabase.getInstance(TestApp.app()).getWritableDatabase().delete("item", "item_id=?", new String[] {"3006"});
		TestApp.app().sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_ITEM"));
		idle();
		assertEquals(0, ids(list).size());
	}

	@Test
	public void tagsMustAllMatchAndTheMapDropsItsUnusableItems() {
		ActivityController<ItemListActivity> controller = GameInfoFragmentTest.open(R.id.game_info_item_btn, ItemListActivity.class);
		ItemListActivity activity = controller.get();
		ListView list = activity.findViewById(R.id.item_list_list);
		ViewGroup panel = activity.findViewById(R.id.item_list_search_header_filter_panel);

		// collapsed after the first layout; the button opens it to the measured height
		assertEquals(0, panel.getHeight());
		// filterPanelHeight is measured before the panel is collapsed, so it is the height that
		// the open animation has to reach.
		assertTrue(activity.filterPanelHeight > 0);
		activity.findViewById(R.id.item_list_search_header_filter_btn).performClick();
		assertTrue(panel.getAnimation() instanceof HeightAnimation);
		// Advances the main looper's clock by 500 ms so that the HeightAnimation can run to its
		// end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(activity.filterPanelHeight, panel.getHeight());

		// Tags combine with AND: boots alone gives 1001 and 3006, boots plus attack speed leaves
		// 3006, and attack speed alone gives 1042 and 3006.
		box(panel, R.string.item_tag_boots).performClick();
		assertEquals(Arrays.asList("1001", "3006"), ids(list));
		box(panel, R.string.item_tag_attack_speed).performClick();
		assertEquals(Arrays.asList("3006"), ids(list));
		box(panel, R.string.item_tag_boots).performClick();
		assertEquals(Arrays.asList("1042", "3006"), ids(list));
		// Unchecks attack speed so that no tag filter is left when the map changes.
		box(panel, R.string.item_tag_attack_speed).performClick();

		((Spinner) activity.findViewById(R.id.item_list_search_header_map_spin)).setSelection(1);	// ARAM, map 12
		idle();
		assertEquals("12", activity.mapCode);
		assertTrue(ids(list).contains("1052"));
		// 3089 and 3340 were listed on map 11 but are gone on map 12, while 1052 stays.
		assertTrue(!ids(list).contains("3089") && !ids(list).contains("3340"));
	}
}
