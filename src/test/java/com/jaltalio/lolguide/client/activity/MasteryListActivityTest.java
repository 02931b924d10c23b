/*
 * Robolectric tests of the mastery screen. It lays each tab's masteries out in grid rows with
 * left, centre and right slots. The test taps a mastery to open its dialog, switches to another
 * tab, and then stops and restarts the activity. Finally it deletes a mastery in the database and
 * broadcasts the change to check the grid redraws.
 */
package com.jaltalio.lolguide.client.activity;

import static com.jaltalio.lolguide.client.activity.ItemListActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.championdetail.GameInfoFragmentTest;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.sync.Mastery;
import com.jaltalio.lolguide.client2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MasteryListActivityTest {

	/**
	 * Returns the slot with the given id inside the given row of the grid.
	 */
	static ViewGroup slot(ViewGroup grid, int row, int slot) {
		return grid.getChildAt(row).findViewById(slot);
	}

	static String firstId(ViewGroup grid) {
		// The Mastery shown by a cell is kept in its image's tag; the first id is the one in the
		// left slot of row 0.
		return ((Mastery) slot(grid, 0, R.id.mastery_list_page_row_left).findViewById(R.id.mastery_list_page_item_image).getTag()).id;
	}

	@Test
	public void tabsLayOutRowsATapOpensTheDialogAndTheyRedraw() {
		ActivityController<MasteryListActivity> controller = GameInfoFragmentTest.open(R.id.game_info_mastery_btn, MasteryListActivity.class);
		MasteryListActivity activity = controller.get();
		idle();
		ViewGroup grid = activity.findViewById(R.id.mastery_list_page_grid);
		// ferocity: 6111 + 6114 in row 1 (left, right, empty centre), 6121 and 6131 alone
		assertEquals(3, grid.getChildCount());
		assertEquals("6111", firstId(grid));
		// Row 0 holds 6111 on the left and 6114 on the right; the centre slot is empty but stays
		// VISIBLE.
		assertEquals(1, slot(grid, 0, R.id.mastery_list_page_row_right).getChildCount());
		assertEquals(0, slot(grid, 0, R.id.mastery_list_page_row_center).getChildCount());
		assertEquals(View.VISIBLE, slot(grid, 0, R.id.mastery_list_page_row_center).getVisibility());
		assertEquals("0/5", ItemDetailActivityTest.text(slot(grid, 0, R.id.mastery_list_page_row_left), R.id.mastery_list_page_item_rank_text));
		// Row 1's left cell hides its rank text, unlike row 0, which shows "0/5".
		assertEquals(View.GONE, slot(grid, 1, R.id.mastery_list_page_row_left).findViewById(R.id.mastery_list_page_item_rank_text).getVisibility());

		slot(grid, 0, R.id.mastery_list_page_row_left).findViewById(R.id.mastery_list_page_item_image).performClick();
		idle();
		// The dialog is looked up by the tag "dialog"; the rank description below is trimmed
		// before comparing.
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(dialog.getDialog().isShowing());
		assertEquals("Fury", ItemDetailActivityTest.text(dialog.getView(), R.id.mastery_dialog_name_text));
		assertEquals("Rank 1: +1% effect\nRank 2: +2% effect\nRank 3: +3% effect\nRank 4: +4% effect\nRank 5: +5% effect",
				ItemDetailActivityTest.text(dialog.getView(), R.id.mastery_dialog_description_text).trim());
		// Dismissed so the dialog does not stay open over the next tab.
		dialog.dismiss();

		activity.findViewById(R.id.mastery_list_menu_02).performClick();
		idle();
		// The grid is looked up again after the tab switch before the cunning rows are read.
		grid = activity.findViewById(R.id.mastery_list_page_grid);
		assertEquals(3, grid.getChildCount());
		assertEquals("6311", firstId(grid));	// cunning

		controller.pause().stop().restart().resume();	// after another screen covered it
		// After the restart, deleting 6311 and broadcasting must redraw the grid object already
		// held, since it is not looked up again: 3 rows become 2, and 6321 moves to the front.
		LolGuideDatabase.getInstance(TestApp.app()).getWritableDatabase().delete("mastery", "mastery_id=?", new String[] {"6311"});
		TestApp.app().sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_MASTERY"));
		idle();
		assertEquals(2, grid.getChildCount());
		assertEquals("6321", firstId(grid));
	}
}
