/*
 * Tests the detail screen for one sale, which is opened by its "seq" extra after a fresh process
 * and a sync. The first test checks the title, the champion and skin rows and their regular and
 * sale prices, then taps through to champion details and the origin page. The second checks that
 * an unknown seq shows the no-info dialog and closes the screen.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaleHistoryDetailActivityTest {

	@Before
	public void freshDatabase() {
		// Every test starts from a fresh process, so a sale opened here never carries state from
		// an earlier test.
		TestApp.freshProcess();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheSaleAndOpensItsItems() {
		TestApp.launchAndSync();
		// Seq 4 is the synced "Weekend sale", which has two champions and two skins.
		Intent intent = new Intent(TestApp.app(), SaleHistoryDetailActivity.class).putExtra("seq", 4);
		SaleHistoryDetailActivity sale = Robolectric.buildActivity(SaleHistoryDetailActivity.class, intent).setup().get();
		assertEquals("Weekend sale", text(sale.getWindow().getDecorView(), R.id.sale_history_detail_title_text));

		ViewGroup champions = (ViewGroup) sale.findViewById(R.id.sale_history_detail_sale_champion_list_layout);
		ViewGroup skins = (ViewGroup) sale.findViewById(R.id.sale_history_detail_sale_skin_list_layout);
		assertEquals(2, champions.getChildCount());
		assertEquals(2, skins.getChildCount());
		View paladin = null;
		// The skin row is found by its name rather than its position, so the check does not depend
		// on row order.
		for (int i = 0; i < skins.getChildCount(); i++) {
			if (text(skins.getChildAt(i), R.id.sale_history_detail_item_name_text).equals("Morning Paladin")) paladin = skins.getChildAt(i);
		}
		assertEquals("Morning Paladin", text(paladin, R.id.sale_history_detail_item_name_text));
		TextView regular = (TextView) paladin.findViewById(R.id.sale_history_detail_item_price_rp_oritin_text);
		assertEquals("975", regular.getText().toString());
		// The regular price carries the strike-through paint flag, and the sale price 487 is shown
		// beside it.
		assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("487", text(paladin, R.id.sale_history_detail_item_price_rp_text));
		View aldric = champions.getChildAt(0);
		// Name, title, tags, regular price and sale price are joined into one string, which gives
		// a single readable failure message.
		assertEquals("Aldric the Dawn Shield Fighter, Tank 260 130", text(aldric, R.id.sale_history_detail_item_name_text) + " "
				+ text(aldric, R.id.sale_history_detail_item_title_text) + " " + text(aldric, R.id.sale_history_detail_item_tag_text) + " "
				+ text(aldric, R.id.sale_history_detail_item_price_rp_oritin_text) + " " + text(aldric, R.id.sale_history_detail_item_price_rp_text));

		// A skin row opens its champion with the "skin" flag set to true; a champion row opens the
		// champion without any "skin" extra.
		paladin.performClick();
		Intent champion = TestApp.waitForStart(ChampionDetailActivity.class);
		assertEquals("Aldric", champion.getStringExtra("id"));
		assertTrue(champion.getBooleanExtra("skin", false));
		champions.getChildAt(1).performClick();
		champion = TestApp.waitForStart(ChampionDetailActivity.class);
		assertEquals("Daela", champion.getStringExtra("id"));
		assertEquals(false, champion.hasExtra("skin"));

		sale.findViewById(R.id.sale_history_detail_show_origin_btn).performClick();
		// The origin button starts an activity whose data is the sale's web page, with the same
		// seq.
		assertEquals("http://guide.example/mobile/sale.jsp?seq=4", shadowOf(sale).getNextStartedActivity().getDataString());
	}

	@Test
	public void unknownSaleShowsItsDialogAndCloses() {
		TestApp.launchAndSync();
		AlertDialog before = TestApp.dialog();
		// Seq 99 is not among the synced sales.
		Intent intent = new Intent(TestApp.app(), SaleHistoryDetailActivity.class).putExtra("seq", 99);
		SaleHistoryDetailActivity sale = Robolectric.buildActivity(SaleHistoryDetailActivity.class, intent).setup().get();
		assertEquals(sale.getString(R.string.champion_detail_noinfo), shadowOf(TestApp.dialog()).getMessage().toString());
		TestApp.answer(before, AlertDialog.BUTTON_POSITIVE);
		// Confirming the no-info dialog finishes the detail screen.
		assertTrue(sale.isFinishing());
	}
}
