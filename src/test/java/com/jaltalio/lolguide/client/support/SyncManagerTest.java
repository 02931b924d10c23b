/*
 * Robolectric tests of the data sync against the content server. They cover a full sync that fills
 * the champion and item tables, a second check that only stamps last_sync_timestamp, a champion
 * batch that reaches the server's stamp, a refused check, an update-required check, and a sync
 * with confirmation turned off. Each test stores the launched MainActivity in main so the @After
 * step can wait on it. The helpers read the default preferences, the broadcast actions and
 * single-number queries on LolGuideDatabase.
 */
package com.jaltalio.lolguide.client.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.activity.MainActivity;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.sync.Timestamps;
import com.jaltalio.lolguide.client2.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

	MainActivity main;		// held for the whole test, as the system holds a running activity

	@Before
	public void newProcess() {
		TestApp.freshProcess();
	}

	@After
	public void settle() {
		// JUnit runs this after every test, pass or fail, on a fresh instance, so if launching
		// threw, main is still null here.
		TestApp.waitForPushRegistration(main);
	}

	@Test
	public void syncFillsTheTablesAndASecondCheckSyncsNothing() {
		main = TestApp.launchAndSync().get();
		assertEquals(11, count("SELECT COUNT(*) FROM champion WHERE champion_region='na'"));
		assertEquals(11, count("SELECT COUNT(*) FROM item"));	// the twelfth is deleted on the server
		assertEquals(1704139200000L, Timestamps.getTimestamp(main, 1));
		assertTrue(broadcasts().contains("com.jaltalio.lolguide.client.broadcast.CHANGED_CHAMPION"));
		assertFalse(SyncManager.syncing);

		// The stamp is read before the request so the wait below passes on any later value rather
		// than a fixed one.
		long last = prefs().getLong("last_sync_timestamp", 0);
		SyncManager.requestSync(main);	// unchanged server: only the check is stamped
		TestApp.waitUntil("the second check", () -> prefs().getLong("last_sync_timestamp", 0) > last);
		// A check that finds nothing newer than the stored stamps must not ask the user.
		assertFalse(TestApp.dialog().isShowing());

		// one kind behind the server is enough to ask again
		Timestamps.saveTimestamp(LolGuideDatabase.getInstance(main).getWritableDatabase(), main, 9, 1);
		// Kind 9 now lags the server, so this check finds work and stops at the confirmation
		// dialog, which the next line declines.
		SyncManager.requestSync(main);
		TestApp.waitForDialog(main.getString(R.string.data_sync_confirm_nowifi)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work the click queued on the main thread before the test ends and @After
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aChampionBatchThatReachesTheServerStampReportsTheUpdate() {
		main = TestApp.launchToMain().get();
		// The launch check stops here for the user, so the stored champion stamp can be changed
		// before the sync that the positive button starts.
		AlertDialog confirm = TestApp.waitForDialog(main.getString(R.string.data_sync_confirm_nowifi));
		// ten champions are newer than the first one: one full batch that ends at the server's stamp
		Timestamps.saveTimestamp(LolGuideDatabase.getInstance(main).getWritableDatabase(), main, 1, 1704103200000L);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.waitUntil("data sync", () -> prefs().getLong("last_sync_timestamp", 0) > 0);
		assertEquals(11, count("SELECT COUNT(*) FROM champion WHERE champion_region='na'"));
		assertTrue(broadcasts().contains("com.jaltalio.lolguide.client.broadcast.CHANGED_CHAMPION"));
	}

	@Test
	public void failedOrUpdateRequiredCheckReleasesTheSyncAndTellsListeners() {
		main = TestApp.launchToMain().get();
		TestApp.waitForDialog(main.getString(R.string.data_sync_confirm_nowifi)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();	// the dismissal releases the sync
		int[] told = {0};
		// A one-element array lets the lambda count calls, since a local captured by a lambda must
		// be effectively final.
		SyncManager.addListener(() -> told[0]++);

		// ContentServer.api answers a blank locale with resCode 9200 instead of 9000.
		TestApp.setPref(R.string.pref_locale, " ");	// the server refuses the check
		SyncManager.requestSync(main);
		// The listener must run once for the refused check.
		TestApp.waitUntil("the error", () -> told[0] == 1);
		assertEquals(main.getString(R.string.data_sync_result_error), ShadowToast.getTextOfLatestToast());

		// an app version below the server's minimum: the update dialog, whose confirm opens the store
		TestApp.setPref(R.string.pref_locale, "en_US");
		// The app reads this version code from Robolectric's package info, so it now reports 0.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 0;
		SyncManager.requestSync(main);		// a later check goes out again
		AlertDialog update = TestApp.waitForDialog(main.getString(R.string.data_sync_require_update));
		// Both the refused check and the update-required check told the listener.
		assertEquals(2, told[0]);
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity takes the intent that the positive button started off
		// Robolectric's queue.
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());

		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 1;
		TestApp.setPref(R.string.pref_sync_confirm, "0");	// never ask: the sync runs at once
		SyncManager.requestSync(main);
		// The stamp must move from 0, so this wait passes only after this run has stamped a sync.
		TestApp.waitUntil("data sync", () -> prefs().getLong("last_sync_timestamp", 0) > 0);
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(TestApp.app());
	}

	List<String> broadcasts() {
		// Only the actions are kept, in the order Robolectric recorded them, so contains() shows
		// that a change was announced at least once.
		return shadowOf(TestApp.app()).getBroadcastIntents().stream().map(Intent::getAction).collect(java.util.stream.Collectors.toList());
	}

	int count(String sql) {
		// COUNT(*) always gives one row, so column 0 of the first row holds the answer; a query
		// with no rows would make getInt throw after moveToFirst returns false.
		android.database.Cursor c = LolGuideDatabase.getInstance(main).getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
