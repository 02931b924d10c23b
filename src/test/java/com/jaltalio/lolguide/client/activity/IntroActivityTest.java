/*
 * Drives the first-run intro screen through advertising consent, the database download dialog,
 * retries after a server error, a malformed downloaded file and a second region-locale merged into
 * the installed database. Each test starts from TestApp.freshProcess. launch builds the screen
 * from the package's launch intent. Dialogs are found by their message text, and buttons are
 * clicked with the main looper idled so queued work runs before the next check.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client2.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Before
	public void newProcess() {
		TestApp.freshProcess();
	}

	@Test
	public void launchInstallsTheDatabaseAndOpensMain() {
		MainActivity main = TestApp.launchToMain().get();
		assertTrue(AppHelper.isDatabaseInitialized(main));
		// A completed install holds 8 champions for region na.
		assertEquals(8, count(main, "SELECT COUNT(*) FROM champion WHERE champion_region='na'"));
		TestApp.waitForPushRegistration(main);
	}

	@Test
	public void withoutWifiTheDownloadAndTheSyncAsk() {
		ConnectivityManager cm = (ConnectivityManager) TestApp.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);	// a device with no Wi-Fi
		MainActivity main = TestApp.launchToMain().get();
		// With Wi-Fi absent, the main screen asks before syncing; declining still lets push
		// registration finish.
		click(TestApp.waitForDialog(main.getString(R.string.data_sync_confirm_nowifi)), AlertDialog.BUTTON_NEGATIVE);
		TestApp.waitForPushRegistration(main);
	}

	@Test
	public void declineShowsTheNoticeAndAsksAgainAndBackWaitsForBoth() {
		IntroActivity intro = launch();
		// Declining consent shows a notice; confirming it brings back the consent question.
		click(TestApp.waitForDialog(TestApp.app().getString(R.string.privacy_policy_adverising_terms_desc)), AlertDialog.BUTTON_NEGATIVE);
		click(TestApp.waitForDialog(TestApp.app().getString(R.string.privacy_policy_adverising_terms_confirm)), AlertDialog.BUTTON_POSITIVE);
		intro.onBackPressed();		// not agreed yet: back stays
		assertFalse(intro.isFinishing());
		click(TestApp.waitForDialog(TestApp.app().getString(R.string.privacy_policy_adverising_terms_desc)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(intro).getBoolean("advertising_agreed", false));
		// Agreeing leads to the download dialog, which stays unanswered while back is pressed.
		downloadDialog();
		intro.onBackPressed();		// agreed, database not installed yet: back stays
		assertFalse(intro.isFinishing());
		assertTrue(shadowOf(TestApp.app()).getNextStartedActivity() == null);
	}

	@Test
	public void serverErrorOffersRetryAndCancelFinishes() {
		TestApp.setPref(R.string.pref_region, "na");
		TestApp.setPref(R.string.pref_locale, " ");	// the server refuses a blank locale
		IntroActivity intro = launch();
		TestApp.answer(null, AlertDialog.BUTTON_POSITIVE);	// consent
		AlertDialog retry = TestApp.waitForDialog(TestApp.app().getString(R.string.initial_db_download_retry));
		// The locale is fixed before the retry, so the retry succeeds and the download dialog
		// appears; cancelling it finishes the screen.
		TestApp.setPref(R.string.pref_locale, "en_US");
		click(retry, AlertDialog.BUTTON_POSITIVE);
		click(downloadDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(intro.isFinishing());

		TestApp.setPref(R.string.pref_locale, " ");
		intro = launch();
		// Cancelling the retry finishes the screen and leaves the database never marked as
		// initialized.
		click(TestApp.waitForDialog(TestApp.app().getString(R.string.initial_db_download_retry)), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(intro.isFinishing());
		assertFalse(AppHelper.isDatabaseInitializedEver(intro));
	}

	@Test
	public void malformedFileShowsItsDialogAndGoesOn() throws Exception {
		long[] size = new long[1];
		// The server's reported SIZE is fetched on a separate thread, and the test polls until
		// that thread ends before reading the result.
		Thread ask = new Thread(() -> size[0] = ApiRequest.post(TestApp.app(), "http://api.example/api/getNewestDB.jsp", null).getData().optLong("SIZE"));
		ask.start();
		TestApp.waitUntil("the database size", () -> !ask.isAlive());
		File init = new File(TestApp.app().getFilesDir(), "init.db");
		Files.write(init.toPath(), new byte[(int) size[0]]);	// as long as the server's file, but no database
		IntroActivity intro = launch();
		TestApp.answer(null, AlertDialog.BUTTON_POSITIVE);	// consent
		click(downloadDialog(), AlertDialog.BUTTON_POSITIVE);
		// The malformed message includes the formatted file size; confirming it goes on to the
		// main screen, deletes init.db and leaves the database initialized.
		click(TestApp.waitForDialog(TestApp.app().getString(R.string.initial_db_malformed, AppHelper.formatFileSize(size[0]))), AlertDialog.BUTTON_POSITIVE);
		TestApp.waitForStart(MainActivity.class);
		// Keeps the intro screen reachable until the main screen has started, so it is not
		// collected while the test waits.
		java.lang.ref.Reference.reachabilityFence(intro);
		assertFalse(init.exists());
		assertTrue(AppHelper.isDatabaseInitialized(TestApp.app()));
	}

	@Test
	public void secondRegionLocaleIsMergedIntoTheInstalledDatabase() {
		MainActivity main = TestApp.launchToMain().get();
		click(TestApp.waitForDialog(main.getString(R.string.data_sync_confirm_nowifi)), AlertDialog.BUTTON_NEGATIVE);
		TestApp.setPref(R.string.pref_region, "kr");
		TestApp.setPref(R.string.pref_locale, "ko_KR");
		// Relaunching with kr-ko_KR set makes the intro offer a download for that pair.
		IntroActivity intro = launch();
		click(downloadDialog(), AlertDialog.BUTTON_POSITIVE);
		TestApp.waitForStart(MainActivity.class);
		java.lang.ref.Reference.reachabilityFence(intro);
		assertTrue(AppHelper.isDatabaseInitialized(main));
		// The na rows stay at 8 while the kr rows are added: 3 champions and 3 voice rows.
		assertEquals(8, count(main, "SELECT COUNT(*) FROM champion WHERE champion_region='na'"));
		assertEquals(3, count(main, "SELECT COUNT(*) FROM champion WHERE champion_region='kr' AND champion_locale='ko_KR'"));
		assertEquals(3, count(main, "SELECT COUNT(*) FROM champion_voice WHERE champion_voice_region='kr'"));
		assertFalse(new File(main.getFilesDir(), "init.db").exists());
		TestApp.waitForPushRegistration(main);
	}

	static IntroActivity launch() {
		Intent launch = TestApp.app().getPackageManager().getLaunchIntentForPackage(TestApp.app().getPackageName());
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
		// The main looper is idled after setup so startup work posted by the screen runs before
		// the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
		return intro;
	}

	static AlertDialog downloadDialog() {
		// The message is formatted with an empty argument, cut at its first "(", and "(" is added
		// back, leaving out whatever the argument would fill.
		return TestApp.waitForDialog(TestApp.app().getString(R.string.initial_db_download_confirm, "").split("\\(")[0] + "(");
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs the click's posted dismissal and any work its handler queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int count(android.content.Context context, String sql) {
		// Opens its own read-only connection, so the count reflects what is on disk. sql must
		// return one row whose first column is an integer.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(LolGuideDatabase.getDatabasePath(context), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}
}
