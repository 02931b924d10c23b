/*
 * Checks the game history tab: the default site and region, the browser page a search opens, and
 * the site and region that are remembered between views of the tab. A search builds a VIEW intent
 * whose URL carries the site, the region code and the form-encoded name, so spaces become + and
 * non-ASCII characters become UTF-8 percent escapes. The chosen site and region code go to the
 * default shared preferences, and a rebuilt tab reads them back. Each test calls historyTab, which
 * resets the process itself.
 */
package com.jaltalio.lolguide.client.championdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.activity.MainActivity;
import com.jaltalio.lolguide.client2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameHistoryFragmentTest {

	/**
	 * Resets the process, opens the main screen, taps the third bottom-bar button and idles, so
	 * the tab's views exist before it returns.
	 */
	static MainActivity historyTab() {
		TestApp.freshProcess();
		MainActivity main = TestApp.launchToMain().get();
		main.findViewById(R.id.main_gnb_btn_03).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Returns the spinner's selected item object, which the tests compare with display strings
	 * such as "op.gg".
	 */
	static Object selected(MainActivity main, int spinner) {
		return ((Spinner) main.findViewById(spinner)).getSelectedItem();
	}

	/**
	 * Types the name and taps search without idling; the tests read the started activity right
	 * after the tap.
	 */
	static void search(MainActivity main, String name) {
		((EditText) main.findViewById(R.id.game_history_name_edit)).setText(name);
		main.findViewById(R.id.game_history_search_btn).performClick();
	}

	/**
	 * Takes the next recorded activity start, which must be a VIEW intent, and returns its URL.
	 */
	static String openedUrl() {
		Intent view = shadowOf(TestApp.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	@Test
	public void searchOpensTheHistoryPageAndRemembersSiteAndRegion() {
		MainActivity main = historyTab();
		assertEquals("op.gg", selected(main, R.id.game_history_site_spin));
		assertEquals("North America", selected(main, R.id.game_history_region_spin));

		search(main, "Jo Doe");
		// The space in "Jo Doe" is encoded as +.
		assertEquals("http://gamehistory.example/gameHistory.jsp?site=op.gg&region=na&name=Jo+Doe", openedUrl());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertEquals("op.gg", prefs.getString("game_history_recent_site", null));
		// The region is stored as its code "na" and not as its display name.
		assertEquals("na", prefs.getString("game_history_recent_region", null));

		((EditText) main.findViewById(R.id.game_history_name_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("http://gamehistory.example/gameHistory.jsp?site=op.gg&region=na&name=Jo+Doe", openedUrl());
	}

	@Test
	public void sitesRebuildRegionsBlankNamesToastAndNamesAreEncoded() {
		MainActivity main = historyTab();
		Spinner site = main.findViewById(R.id.game_history_site_spin);
		Spinner region = main.findViewById(R.id.game_history_region_spin);
		assertEquals(2, site.getCount());	// iplol.kr only for kr
		site.setSelection(1);	// LolKing: every region but Korea, the chosen one kept
		shadowOf(Looper.getMainLooper()).idle();
		// Switching to LolKing rebuilds the region list with nine regions and keeps North America
		// selected.
		assertEquals(9, region.getCount());
		assertEquals("North America", region.getSelectedItem());
		region.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Europe West", region.getSelectedItem());

		// A name of only spaces counts as blank: a toast is shown and no activity is started.
		search(main, "  ");
		assertEquals(main.getString(R.string.game_history_msg_invalid_summoner_name), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(TestApp.app()).getNextStartedActivity());

		search(main, "Élan 한");
		// É becomes %C3%89 and 한 becomes %ED%95%9C, their UTF-8 bytes escaped.
		assertEquals("http://gamehistory.example/gameHistory.jsp?site=lolking&region=euw&name=%C3%89lan+%ED%95%9C", openedUrl());

		// a new view of the tab starts from the remembered site and region
		main.findViewById(R.id.main_gnb_btn_04).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.main_gnb_btn_03).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LolKing", selected(main, R.id.game_history_site_spin));
		assertEquals("Europe West", selected(main, R.id.game_history_region_spin));
	}
}
