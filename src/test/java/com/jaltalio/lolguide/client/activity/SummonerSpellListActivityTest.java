/*
 * Opens the summoner spell list from the game info screen through GameInfoFragmentTest.open and
 * checks each row's level, range and modes text, including the "Self" range and single-mode
 * spells. It then deletes one spell from the database and sends the summoner spell change
 * broadcast, so the list reloads without that spell. rows keys each row's text by spell name,
 * which makes the checks independent of row order.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.championdetail.GameInfoFragmentTest;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client2.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SummonerSpellListActivityTest {

	/** Each shown spell's name, to "level / range / modes" of its row. */
	static Map<String, String> rows(ListView list) {
		// Keyed by name, so rows with the same spell name would collapse into one entry.
		Map<String, String> rows = new HashMap<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convert view inflates each row fresh, so no recycled row text is read.
			View row = list.getAdapter().getView(i, null, list);
			rows.put(ItemDetailActivityTest.text(row, R.id.summoner_spell_list_item_name_text),
					ItemDetailActivityTest.text(row, R.id.summoner_spell_list_item_summoner_level) + " / "
					+ ItemDetailActivityTest.text(row, R.id.summoner_spell_list_item_range) + " / "
					+ ItemDetailActivityTest.text(row, R.id.summoner_spell_list_item_modes));
		}
		return rows;
	}

	@Test
	public void rowsShowTranslatedRangeAndModesAndReload() {
		SummonerSpellListActivity activity = GameInfoFragmentTest.open(R.id.game_info_summoner_spell_btn, SummonerSpellListActivity.class).get();
		ListView list = activity.findViewById(R.id.summoner_spell_list_list);
		Map<String, String> rows = rows(list);
		// Five synced spells are shown.
		assertEquals(5, rows.size());
		assertEquals("8 / 425 / Classic, ARAM", rows.get("Blink"));
		assertEquals("4 / Self / Classic, ARAM", rows.get("Ward"));
		// Snowball is limited to ARAM, so its modes hold a single name.
		assertEquals("1 / 1600 / ARAM", rows.get("Snowball"));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Moves you a short distance at once.", ItemDetailActivityTest.text(first, R.id.summoner_spell_list_item_description_text));

		// Deleting Snowball and then broadcasting the change makes the list reload from the
		// database.
		LolGuideDatabase.getInstance(TestApp.app()).getWritableDatabase().delete("summoner_spell", "summoner_id=?", new String[] {"SpellSnowball"});
		TestApp.app().sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_SUMMONER_SPELL"));
		// The reload runs through the main looper, so the count is read only after idling.
		ItemListActivityTest.idle();
		assertEquals(4, list.getAdapter().getCount());
	}
}
