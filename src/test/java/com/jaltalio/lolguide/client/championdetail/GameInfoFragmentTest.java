/*
 * Checks that the game info tab's four buttons each start their list screen. The open helper,
 * which other tests can call, goes through the same path: reset, launch with sync, show the fourth
 * tab, tap a button. It then takes the recorded start intent and builds that activity itself.
 */
package com.jaltalio.lolguide.client.championdetail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.activity.ItemListActivity;
import com.jaltalio.lolguide.client.activity.MainActivity;
import com.jaltalio.lolguide.client.activity.MasteryListActivity;
import com.jaltalio.lolguide.client.activity.RuneListActivity;
import com.jaltalio.lolguide.client.activity.SummonerSpellListActivity;
import com.jaltalio.lolguide.client2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameInfoFragmentTest {

	/** Starts and syncs the app, taps a button of the game-info tab and runs the activity it starts. */
	public static <T extends Activity> ActivityController<T> open(int button, Class<T> type) {
		// The process is reset here rather than in a @Before, so callers from other test classes
		// also get a fresh start.
		TestApp.freshProcess();
		MainActivity main = TestApp.launchAndSync().get();
		main.findViewById(R.id.main_gnb_btn_04).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(button).performClick();
		// Robolectric records activity starts instead of running them, so the screen is built from
		// the intent that waitForStart returns.
		return Robolectric.buildActivity(type, TestApp.waitForStart(type)).setup();
	}

	@Test
	public void buttonsOpenTheFourLists() {
		// Unlike open, this test launches without a sync; each tap is checked for its start before
		// the next button is pressed.
		TestApp.freshProcess();
		MainActivity main = TestApp.launchToMain().get();
		main.findViewById(R.id.main_gnb_btn_04).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.game_info_item_btn).performClick();
		TestApp.waitForStart(ItemListActivity.class);
		main.findViewById(R.id.game_info_rune_btn).performClick();
		TestApp.waitForStart(RuneListActivity.class);
		main.findViewById(R.id.game_info_mastery_btn).performClick();
		TestApp.waitForStart(MasteryListActivity.class);
		main.findViewById(R.id.game_info_summoner_spell_btn).performClick();
		TestApp.waitForStart(SummonerSpellListActivity.class);
	}
}
