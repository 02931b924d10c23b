/*
 * Robolectric tests of the rune list, opened from the game-info fragment. The tier spinner, name
 * field and type/effect check boxes filter the list, and tier and name come back after recreation.
 * A database delete followed by CHANGED_RUNE reloads the list. Effects combine with OR among
 * themselves; a checked type further narrows the result. The tests reuse ItemListActivityTest's
 * helpers.
 */
package com.jaltalio.lolguide.client.activity;

import static com.jaltalio.lolguide.client.activity.ItemListActivityTest.box;
import static com.jaltalio.lolguide.client.activity.ItemListActivityTest.idle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.championdetail.GameInfoFragmentTest;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RuneListActivityTest {

	/**
	 * Sorted copy, so the comparisons below ignore the order in which the list shows runes.
	 */
	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>(ItemListActivityTest.ids(list));
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void tierAndNameFilterSurviveRecreationAndTheListReloads() {
		ActivityController<RuneListActivity> controller = GameInfoFragmentTest.open(R.id.game_info_rune_btn, RuneListActivity.class);
		ListView list = controller.get().findViewById(R.id.rune_list_list);
		assertEquals(Arrays.asList("5001", "5002", "5003", "5004", "5005", "5006"), ids(list));	// first tier: 3
		// The unsorted index of 5004 plus the header count gives its adapter position, so getView
		// builds that rune's row.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + ItemListActivityTest.ids(list).indexOf("5004"), null, list);
		assertEquals("Core of Vitality", ItemDetailActivityTest.text(row, R.id.rune_list_item_name_text));
		assertEquals("+26 health", ItemDetailActivityTest.text(row, R.id.rune_list_item_desc_text));
		assertEquals("1025", ItemDetailActivityTest.text(row, R.id.rune_list_item_price_text));
		assertEquals("Tier 3", ItemDetailActivityTest.text(row, R.id.rune_list_item_tier_text));

		((Spinner) controller.get().findViewById(R.id.rune_list_search_header_tier_spin)).setSelection(2);	// Tier 1
		idle();
		// Tier 1 holds only 5007, and the name filter "lesser" keeps it, so the two filters
		// combine.
		assertEquals(Arrays.asList("5007"), ids(list));
		((EditText) controller.get().findViewById(R.id.rune_list_search_header_name_edit)).setText("lesser");
		idle();
		assertEquals(Arrays.asList("5007"), ids(list));

		controller.recreate();
		idle();
		list = controller.get().findViewById(R.id.rune_list_list);
		// The spinner comes back at position 2 after recreation, with the same filtered list.
		assertEquals(2, ((Spinner) controller.get().findViewById(R.id.rune_list_search_header_tier_spin)).getSelectedItemPosition());
		assertEquals(Arrays.asList("5007"), ids(list));

		// Deleting 5007 and broadcasting must empty the list, since the tier and name filters
		// still apply.
		LolGuideDatabase.getInstance(TestApp.app()).getWritableDatabase().delete("rune", "rune_id=?", new String[] {"5007"});
		TestApp.app().sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_RUNE"));
		idle();
		assertEquals(0, ids(list).size());
	}

	@Test
	public void typesAndEffectsNarrowTheTier() {
		RuneListActivity activity = GameInfoFragmentTest.open(R.id.game_info_rune_btn, RuneListActivity.class).get();
		ListView list = activity.findViewById(R.id.rune_list_list);
		ViewGroup panel = activity.findViewById(R.id.rune_list_search_header_filter_panel);
		assertEquals(0, panel.getHeight());	// collapsed after the first layout

		box(panel, R.string.rune_type_mark).performClick();
		// Mark alone gives 5001 and 5005; adding attack damage leaves 5001. Both are then
		// unchecked so the next case starts without filters.
		assertEquals(Arrays.asList("5001", "5005"), ids(list));
		box(panel, R.string.rune_effect_attack_damage).performClick();
		assertEquals(Arrays.asList("5001"), ids(list));
		box(panel, R.string.rune_type_mark).performClick();
		box(panel, R.string.rune_effect_attack_damage).performClick();

		// effects: any of them; types: one of them, and with the effects
		box(panel, R.string.rune_effect_health).performClick();
		box(panel, R.string.rune_effect_armor).performClick();
		// Health or armor gives 5002 and 5004; adding the seal type keeps only 5002.
		assertEquals(Arrays.asList("5002", "5004"), ids(list));
		box(panel, R.string.rune_type_seal).performClick();
		assertEquals(Arrays.asList("5002"), ids(list));
		box(panel, R.string.rune_effect_health).performClick();
		box(panel, R.string.rune_effect_armor).performClick();
		((Spinner) activity.findViewById(R.id.rune_list_search_header_tier_spin)).setSelection(1);	// Tier 2
		idle();
		assertEquals(Arrays.asList("5008"), ids(list));
	}
}
