/*
 * Robolectric tests of the main screen. They cover the five bottom buttons (the first four swap
 * the fragment in main_contents, the fifth opens a popup menu whose entries start other screens)
 * and the press-back-twice exit. They also check the new-user and daily statistics pings, and push
 * registration, which pulls the server's sale alarms into local storage. Each test starts from
 * TestApp.freshProcess and must store its activity in main, because the @After step waits for push
 * registration with it.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.championdetail.ChampionListFragment;
import com.jaltalio.lolguide.client.championdetail.GameHistoryFragment;
import com.jaltalio.lolguide.client.championdetail.GameInfoFragment;
import com.jaltalio.lolguide.client.championdetail.HomeFragment;
import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DateUtils;
import com.jaltalio.lolguide.client.sync.SaleAlarm;
import com.jaltalio.lolguide.client.sync.SaleAlarmManager;
import com.jaltalio.lolguide.client2.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void newProcess() {
		// Runs before every test, so each one starts from the state freshProcess sets up rather
		// than whatever the previous test left.
		TestApp.freshProcess();
	}

	MainActivity main;		// held for the whole test, as the system holds a running activity

	@After
	public void settle() {
		// Every test assigns main before it ends, so this wait always has the activity it needs.
		TestApp.waitForPushRegistration(main);
	}


	/**
	 * Indexes 0 to 3 select the fragments checked in the first test; index 4 is the button that
	 * opens the popup menu.
	 */
	static final int[] TABS = {R.id.main_gnb_btn_01, R.id.main_gnb_btn_02, R.id.main_gnb_btn_03, R.id.main_gnb_btn_04, R.id.main_gnb_btn_05};

	@Test
	public void tabsSwitchTheFragmentInMainContents() {
		main = TestApp.launchToMain().get();
		assertTrue(content(main) instanceof HomeFragment);
		Class<?>[] shown = {HomeFragment.class, ChampionListFragment.class, GameHistoryFragment.class, GameInfoFragment.class};
		// The order 1, 2, 3, 0 makes every click change the fragment and ends back on home;
		// shown[tab] lines up with TABS[tab].
		for (int tab : new int[] {1, 2, 3, 0}) {
			click(main, TABS[tab]);
			assertEquals(shown[tab], content(main).getClass());
			// Exactly one button is selected at a time: the one just clicked.
			for (int t = 0; t < TABS.length; t++) assertEquals(t == tab, main.findViewById(TABS[t]).isSelected());
		}
	}

	@Test
	public void moreMenuItemsStartTheirScreensAndDismissReselectsTheTab() {
		main = TestApp.launchToMain().get();
		click(main, R.id.main_gnb_btn_02);
		Class<?>[] screens = {NewsListActivity.class, SaleHistoryListActivity.class, BoardViewActivity.class, SettingActivity.class, AppInfoActivity.class};
		for (int i = 0; i < screens.length; i++) {
			// Picking an entry dismisses the popup, so it is opened again on each round.
			click(main, R.id.main_gnb_btn_05);
			assertTrue(main.findViewById(R.id.main_gnb_btn_05).isSelected());
			ListView items = popupList();
			assertEquals(5, items.getCount());
			// Position i must start screens[i], so the popup's entry order has to match the array
			// above.
			items.performItemClick(null, i, items.getItemIdAtPosition(i));
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity consumes the intent, so each round sees only the screen its
			// own click started.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertTrue(main.findViewById(R.id.main_gnb_btn_02).isSelected());	// the dismiss re-selected the tab
			assertFalse(main.findViewById(R.id.main_gnb_btn_05).isSelected());
		}
		assertTrue(content(main) instanceof ChampionListFragment);
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		main = TestApp.launchToMain().get();
		// The first back press shows the toast and sets exitPending instead of finishing.
		main.onBackPressed();
		assertEquals(main.getString(R.string.global_back_again_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Waits until exitPending clears after the 2 s window, so the next press counts as a first
		// press again.
		TestApp.waitUntil("the 2 s to pass", () -> !main.exitPending);
		main.onBackPressed();			// more than 2 s later: asks again
		assertFalse(main.isFinishing());
		// This press comes right after the one before, inside the window, so the activity
		// finishes.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void statisticsPingsGoOncePerInstallAndOncePerUtcDay() throws Exception {
		ActivityController<MainActivity> controller = TestApp.launchToMain();
		main = controller.get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestApp.app());
		// The new-user ping is keyed by this install's uuid, and the daily ping by uuid:date,
		// where the date is today in UTC.
		String uuid = AppHelper.getStatisticsUuid(TestApp.app()), today = DateUtils.formatTodayUtc();
		TestApp.waitUntil("the pings", () -> prefs.getBoolean("statistics_new_user_sent", false)
				&& today.equals(prefs.getString("statistics_daily_user_date", null)));
		controller.pause().resume();	// same day: nothing is sent
		// An old stored date makes the next resume treat today as a new day.
		prefs.edit().putString("statistics_daily_user_date", "2000-01-01").commit();
		controller.pause().resume();	// another day: the daily ping again
		TestApp.waitUntil("the second daily ping", () -> today.equals(prefs.getString("statistics_daily_user_date", null)));
		JSONObject records = TestApp.records();
		assertEquals(1, pings(records.getJSONArray("newUsers"), uuid));
		// Expected counts: one new-user ping for the whole run, and two daily pings (the first
		// launch plus the resume after the forged date), both carrying today's date.
		assertEquals(2, pings(records.getJSONArray("dailyUsers"), uuid + ":" + today));
	}

	@Test
	public void pushRegistrationSyncsTheServersAlarmsAndStoresTheId() throws Exception {
		// A random id ensures the later checks cannot match a value left from another run.
		String regId = "test-" + UUID.randomUUID();
		// the Play services stand-in hands out the id kept in the app's files
		Files.write(new File(TestApp.app().getFilesDir(), "gcm_registration_id").toPath(), regId.getBytes("UTF-8"));
		// The server holds this alarm under the push key before the app starts; registration must
		// then copy it into the local alarms.
		JSONObject alarm = new JSONObject().put("SALE_REGION", "na").put("ID", "Brisa").put("PUSH_KEY", regId)
				.put("TSTAMP", 1704106800000L).put("TYPE", "Champion");
		// The post runs on its own thread and the test waits for it to end, so the alarm is stored
		// before the app launches.
		Thread post = new Thread(() -> ApiRequest.post(TestApp.app(), "http://api.example/api/saleAlarmReg.jsp",
				Collections.singletonMap("reg", new JSONArray().put(alarm).toString())));
		post.start();
		TestApp.waitUntil("the alarm posted", () -> !post.isAlive());

		main = TestApp.launchToMain().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// Registration stores the id under gcm_reg_id, and the current version code under
		// app_version.
		TestApp.waitUntil("the registration", () -> regId.equals(prefs.getString("gcm_reg_id", null)));
		assertEquals(AppHelper.getVersionCode(main), prefs.getInt("app_version", -1));
		// Takes the first alarm the query returns and expects it to be the server's alarm,
		// carrying the new push key.
		SaleAlarm local = SaleAlarmManager.queryAlarmsByType(main, 1).values().iterator().next();
		assertEquals("Brisa", local.id);
		assertEquals(regId, local.gcmRegId);
		TestApp.waitUntil("GCM_REGISTERED", () -> shadowOf(TestApp.app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.jaltalio.lolguide.client.broadcast.GCM_REGISTERED".equals(i.getAction())));
	}

	static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_contents);
	}

	/**
	 * Idling after the click runs the fragment transaction and selection changes that the click
	 * queued.
	 */
	static void click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list of the popup menu on screen. */
	static ListView popupList() {
		// The popup menu sits in its own window, not in the activity's view tree, so every window
		// root is searched.
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			ListView list = find(WindowManagerGlobal.getInstance().getRootView(name));
			if (list != null) return list;
		}
		throw new AssertionError("no popup menu on screen");
	}

	static ListView find(View view) {
		// Depth-first search; isShown skips hidden lists, so the first visible ListView is
		// returned.
		if (view instanceof ListView && view.isShown()) return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = find(((ViewGroup) view).getChildAt(i));
				if (list != null) return list;
			}
		}
		return null;
	}

	/**
	 * Counts the entries in the records array whose ID equals id.
	 */
	static int pings(JSONArray list, String id) throws Exception {
		int n = 0;
		for (int i = 0; i < list.length(); i++) if (id.equals(list.getJSONObject(i).getString("ID"))) n++;
		return n;
	}
}
