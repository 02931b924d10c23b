/*
 * Tests the item detail screen, opened from the item list or from item images inside another
 * detail. It checks the name, gold, description and map rows, the build tree with its branches,
 * and the items an item builds into. It also checks filtering by the list's selected map, a
 * component missing from the item table and an id that no longer exists. tapRow clicks a list row
 * by item id and tap clicks an image; both build the next detail from the intent the click
 * started, so a chain of details can be followed.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.championdetail.GameInfoFragmentTest;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.widget.ItemTreeLine;
import com.jaltalio.lolguide.client2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailActivityTest {

	/** Taps the list row of the item and runs the detail screen it opens. */
	static ItemDetailActivity tapRow(ItemListActivity list, String id) {
		ListView view = list.findViewById(R.id.item_list_list);
		// Header rows come before the adapter rows, so the id's index is shifted by the header
		// count; e.g. index 2 with one header gives position 3.
		int position = view.getHeaderViewsCount() + ItemListActivityTest.ids(view).indexOf(id);
		view.performItemClick(null, position, 0);
		return Robolectric.buildActivity(ItemDetailActivity.class, TestApp.waitForStart(ItemDetailActivity.class)).setup().get();
	}

	/** Taps the view and runs the detail screen it opens. */
	static ItemDetailActivity tap(View image, String id) {
		image.performClick();
		Intent intent = TestApp.waitForStart(ItemDetailActivity.class);
		// The opened detail's id extra must be the id of the tapped image.
		assertEquals(id, intent.getStringExtra("id"));
		return Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
	}

	static String text(android.app.Activity activity, int id) {
		// Searches the whole window through its decor view so any view id on the screen can be
		// read.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheItemItsTreeAndOpensEveryItemImage() {
		ItemListActivity list = GameInfoFragmentTest.open(R.id.game_info_item_btn, ItemListActivity.class).get();
		ItemDetailActivity detail = tapRow(list, "3089");
		assertEquals("Grand Tome", text(detail, R.id.item_detail_name));
		assertEquals("3600", text(detail, R.id.item_detail_gold));
		assertEquals("Much more ability power", text(detail, R.id.item_detail_description).trim());
		// 3089 shows its unusable-map panel and builds into nothing.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.item_detail_unusable_map_panel).getVisibility());
		assertEquals("Abyss (ARAM)", text(detail, R.id.item_detail_unusable_map));
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.item_detail_to_item_group)).getChildCount());

		// built from 1052 twice: one root with two branches
		ViewGroup tree = detail.findViewById(R.id.item_detail_from_item_group);
		assertEquals(1, tree.getChildCount());
		assertTrue(tree.findViewById(R.id.item_detail_from_item_line) instanceof ItemTreeLine);
		ViewGroup sub = tree.getChildAt(0).findViewById(R.id.item_detail_from_item_sub);
		assertEquals(2, sub.getChildCount());
		assertEquals("435", text(sub.getChildAt(1), R.id.item_detail_from_item_gold));
		// Branch images are laid out narrower than the root image.
		assertTrue(sub.getChildAt(1).findViewById(R.id.item_detail_from_item_image).getLayoutParams().width
				< tree.getChildAt(0).findViewById(R.id.item_detail_from_item_image).getLayoutParams().width);

		// The second branch opens 1052, whose into-list holds 3200 and then 3089.
		ItemDetailActivity tome = tap(sub.getChildAt(1).findViewById(R.id.item_detail_from_item_image), "1052");
		ViewGroup into = tome.findViewById(R.id.item_detail_to_item_group);
		assertEquals(2, into.getChildCount());	// 3200 (800) then 3089 (3600)
		ItemDetailActivity gear = tap(into.getChildAt(0).findViewById(R.id.item_detail_to_item_image), "3200");
		// 3200 shows a required champion and its own unusable map.
		assertEquals(View.VISIBLE, gear.findViewById(R.id.item_detail_required_champion_panel).getVisibility());
		assertEquals("Ivo", text(gear, R.id.item_detail_required_champion));
		assertEquals("Treeline (3v3)", text(gear, R.id.item_detail_unusable_map));
	}

	@Test
	public void theMapHidesUnusableBuildsAndAnUnknownItemCloses() {
		ItemListActivity list = GameInfoFragmentTest.open(R.id.game_info_item_btn, ItemListActivity.class).get();
		((Spinner) list.findViewById(R.id.item_list_search_header_map_spin)).setSelection(1);	// ARAM, map 12
		// Idling lets the list reload for the new map before a row is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		ItemDetailActivity tome = tapRow(list, "1052");
		// The selected map reaches the detail as the string extra "12".
		assertEquals("12", tome.getIntent().getStringExtra("map"));
		ViewGroup into = tome.findViewById(R.id.item_detail_to_item_group);
		// On map 12, 3089 is dropped because it is unusable there, so only 3200 remains; the
		// image's tag holds that item id.
		assertEquals(1, into.getChildCount());
		assertEquals("3200", into.getChildAt(0).findViewById(R.id.item_detail_to_item_image).getTag());

		// a component missing from the item table: the tree shows the item alone
		LolGuideDatabase.getInstance(list).getWritableDatabase().delete("item", "item_id=?", new String[] {"1052"});
		Intent tome2 = new Intent(list, ItemDetailActivity.class).putExtra("id", "3089").putExtra("map", "11");
		ViewGroup tree = Robolectric.buildActivity(ItemDetailActivity.class, tome2).setup().get().findViewById(R.id.item_detail_from_item_group);
		// With 1052 gone from the item table, the root has no branches.
		assertEquals(0, ((ViewGroup) tree.getChildAt(0).findViewById(R.id.item_detail_from_item_sub)).getChildCount());

		// an id the list no longer has (deleted by the sync), as the list row would send it
		Intent gone = new Intent(list, ItemDetailActivity.class).putExtra("id", "9999").putExtra("map", "11");
		ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class, gone).setup().get();
		AlertDialog dialog = TestApp.dialog();
		// An unknown id shows the no-info dialog, and confirming it finishes the screen.
		assertEquals(detail.getString(R.string.item_detail_noinfo), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(detail.isFinishing());
	}
}
