/*
 * Tests the sale history list and the SaleLoader queries behind it, using synced data that holds
 * five sales. openSaleHistory opens the list from the main menu and idles the main looper so the
 * rows load. row renders one adapter position into "title: item, item", and sales formats loader
 * results as "seq names; ...". The tests cover keyword filtering, opening a sale's detail,
 * reloading after a database change broadcast, paged newest-first search with name and alias
 * matching, the currently running sales, and recycled rows keeping only their own grid items.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.query.SaleItem;
import com.jaltalio.lolguide.client.query.SaleLoader;
import com.jaltalio.lolguide.client.query.Sale;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SaleHistoryListActivityTest {

	@Before
	public void freshDatabase() {
		TestApp.freshProcess();
	}

	static SaleHistoryListActivity openSaleHistory() {
		MainActivity main = TestApp.launchAndSync().get();
		main.onMenuItemClick(new RoboMenuItem(R.id.main_menu_more_sale_history));
		SaleHistoryListActivity sales = Robolectric.buildActivity(SaleHistoryListActivity.class, TestApp.waitForStart(SaleHistoryListActivity.class)).setup().get();
		// Loading the list is posted to the main looper, and the adapter is empty until it runs.
		shadowOf(Looper.getMainLooper()).idle();
		return sales;
	}

	/** Title and grid names of the sale row at the given list position (0 is the search header). */
	private static String row(ListView list, int position) {
		// Passing a null convert view inflates a fresh row, so no recycled content leaks into the
		// text that is read.
		View view = list.getAdapter().getView(position, null, list);
		StringBuilder sb = new StringBuilder(((TextView) view.findViewById(R.id.sale_history_list_item_title_text)).getText());
		ListAdapter grid = ((GridView) view.findViewById(R.id.sale_history_list_item_grid)).getAdapter();
		for (int i = 0; i < grid.getCount(); i++) {
			// The first name follows ": " and each later one follows ", ", which gives for example
			// "Winter sale: Paper Lantern, Ivo".
			sb.append(i == 0 ? ": " : ", ").append(((SaleItem) grid.getItem(i)).name);
		}
		return sb.toString();
	}

	@Test
	public void listShowsSalesFindsByKeywordAndOpensTheDetail() {
		SaleHistoryListActivity sales = openSaleHistory();
		ListView list = (ListView) sales.findViewById(R.id.sale_history_list);
		// Six positions are the search header plus five sales, ordered newest first, so position 5
		// is the oldest sale.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Ember bundle: Blue Flame, Kael", row(list, 1));
		assertEquals("Weekend sale: Morning Paladin, Coral Queen, Aldric, Daela", row(list, 2));
		assertEquals("Winter sale: Paper Lantern, Ivo", row(list, 5));

		((EditText) sales.findViewById(R.id.sale_history_search_edit)).setText("Paladin");
		// Typing a keyword filters the list to the header plus the one matching sale, and that row
		// lists only its matching item.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Weekend sale: Morning Paladin", row(list, 1));

		// Position 1 is the first sale row after the header; here it is seq 4, which is passed to
		// the detail screen.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent detail = TestApp.waitForStart(SaleHistoryDetailActivity.class);
		assertEquals(4, detail.getIntExtra("seq", -1));

		((EditText) sales.findViewById(R.id.sale_history_search_edit)).setText("");
		// Sale 5 is deleted and the home-change broadcast is sent, so the list reloads: it now
		// holds the header plus four sales, and the Weekend sale moves up to row 1.
		LolGuideDatabase.getInstance(sales).getWritableDatabase().delete("sale_info", "sale_info_seq=?", new String[] {"5"});
		sales.sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_HOME"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Weekend sale: Morning Paladin, Coral Queen, Aldric, Daela", row(list, 1));
	}

	private static String sales(ArrayList found) {
		StringBuilder sb = new StringBuilder();
		for (Object o : found) {
			Sale sale = (Sale) o;
			sb.append(sb.length() == 0 ? "" : "; ").append(sale.seq);
			for (Object item : sale.items) sb.append(" ").append(((SaleItem) item).name);
		}
		return sb.toString();
	}

	@Test
	public void searchPagesNewestFirstMatchesNamesAndAliasesAndCurrentSalesAreRunningOnes() {
		MainActivity main = TestApp.launchAndSync().get();
		// The third argument bounds the seq from above, exclusive, and the fourth is the page
		// size: null gives 5 and 4, 4 gives 3 and 2, and 2 gives only 1.
		assertEquals("5 Blue Flame Kael; 4 Morning Paladin Coral Queen Aldric Daela", sales(SaleLoader.searchSales(main, null, null, 2)));
		assertEquals("3 Ghost Hunter Brisa Corvin; 2 Gilded Duelist Garrick", sales(SaleLoader.searchSales(main, null, 4, 2)));
		assertEquals("1 Paper Lantern Ivo", sales(SaleLoader.searchSales(main, null, 2, 2)));

		// A keyword keeps only the matching items within each sale, not the whole sale.
		assertEquals("4 Daela", sales(SaleLoader.searchSales(main, "Daela", null, 20)));
		assertEquals("4 Morning Paladin", sales(SaleLoader.searchSales(main, "Paladin", null, 20)));
		assertEquals("4 Coral Queen", sales(SaleLoader.searchSales(main, "queen", null, 20)));
		// "Sunrise" is not in any item name, yet it finds Morning Paladin, so matching also covers
		// an alias.
		assertEquals("4 Morning Paladin", sales(SaleLoader.searchSales(main, "Sunrise", null, 20)));
		// Combining the keyword with a bound of 4 excludes sale 4, which holds the only match, so
		// the result is empty.
		assertEquals("", sales(SaleLoader.searchSales(main, "Paladin", 4, 20)));

		TreeSet<String> now = new TreeSet<>();
		// The TreeSet sorts the entries, so the check ignores the order the loader returns; only
		// sales 4 and 5 count as running.
		for (Object o : SaleLoader.getCurrentSaleChampions(main)) now.add(((SaleItem) o).saleSeq + " " + ((SaleItem) o).name);
		for (Object o : SaleLoader.getCurrentSaleSkins(main)) now.add(((SaleItem) o).saleSeq + " " + ((SaleItem) o).name);
		assertEquals("[4 Aldric, 4 Coral Queen, 4 Daela, 4 Morning Paladin, 5 Blue Flame, 5 Kael]", now.toString());
	}

	@Test
	public void rowsReusedWhileScrollingShowOnlyTheirOwnItems() {
		ListView list = (ListView) openSaleHistory().findViewById(R.id.sale_history_list);
		// Jumping to the end, then the top, then the middle forces rows to be recycled for
		// different sales.
		for (int position : new int[] {5, 0, 3}) {
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < list.getChildCount(); c++) {
				GridView grid = list.getChildAt(c).findViewById(R.id.sale_history_list_item_grid);
				// The header row has no grid; every sale row must have exactly as many grid
				// children as its own adapter has items.
				if (grid != null) assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
			}
		}
	}
}
