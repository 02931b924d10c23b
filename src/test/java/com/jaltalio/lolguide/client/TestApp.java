package com.jaltalio.lolguide.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jaltalio.lolguide.client.activity.IntroActivity;
import com.jaltalio.lolguide.client.activity.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a user does under Robolectric, against the stand-in server (stubs/server).
 */
public final class TestApp {

	private TestApp() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, with background work going on, until the condition holds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The dialog on top now (AlertDialog of the app). */
	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Waits for an open dialog other than the given one and taps its button. */
	public static void answer(AlertDialog previous, int which) {
		waitUntil("a dialog", () -> dialog() != null && dialog() != previous && dialog().isShowing());
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app started, as the given class; fails when another one was started. */
	public static Intent waitForStart(Class<? extends Activity> type) {
		Intent[] next = new Intent[1];
		waitUntil("start of " + type.getSimpleName(), () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Starts the app from its launcher intent, accepts the consent and the download, and runs MainActivity. */
	public static ActivityController<MainActivity> launchToMain() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, launch).setup();
		answer(null, AlertDialog.BUTTON_POSITIVE);		// consent
		AlertDialog consent = dialog();
		answer(consent, AlertDialog.BUTTON_POSITIVE);	// download off Wi-Fi
		Intent main = waitForStart(MainActivity.class);
		java.lang.ref.Reference.reachabilityFence(intro);	// AQuery drops answers for an activity gone from memory
		return Robolectric.buildActivity(MainActivity.class, main).setup();
	}

	/** As launchToMain, then confirms the data sync that the main screen asks for and waits until it has run. */
	public static ActivityController<MainActivity> launchAndSync() {
		ActivityController<MainActivity> main = launchToMain();
		answer(null, AlertDialog.BUTTON_POSITIVE);
		waitUntil("data sync", () -> PreferenceManager.getDefaultSharedPreferences(app()).getLong("last_sync_timestamp", 0) > 0);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Waits until the dialog on top shows a message that starts with the given text, and returns it. */
	public static AlertDialog waitForDialog(String messageStart) {
		waitUntil("dialog \"" + messageStart + "\"", () -> dialog() != null && dialog().isShowing()
				&& String.valueOf(shadowOf(dialog()).getMessage()).startsWith(messageStart));
		return dialog();
	}

	/** Sets a string preference of the app, as its settings screen stores it (key given as a resource). */
	public static void setPref(int keyId, String value) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(app().getString(keyId), value).commit();
	}

	/** What the stand-in server keeps of the app's posts (GET /admin/records.jsp). */
	public static org.json.JSONObject records() {
		try (java.io.InputStream in = new java.net.URL("http://guide.example/admin/records.jsp").openStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits until the work the main screen starts has answered (push registration stored, statistics
	 * pings sent, sync check answered), keeping the screen in memory meanwhile. Answers that come later
	 * would reach the next test (e.g. a sync dialog shown over its intro), and AQuery drops the answers
	 * for an activity that was collected, leaving a blocking request to wait out its timeout.
	 */
	public static void waitForPushRegistration(Activity main) {
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		waitUntil("the main screen's start-up work", () -> prefs.getString("gcm_reg_id", null) != null
				&& prefs.getBoolean("statistics_new_user_sent", false) && prefs.getString("statistics_daily_user_date", null) != null
				&& (!syncing() || dialog() != null && dialog().isShowing()));
		java.lang.ref.Reference.reachabilityFence(main);
	}

	private static boolean syncing() {
		try {
			java.lang.reflect.Field f = com.jaltalio.lolguide.client.support.SyncManager.class.getDeclaredField("syncing");
			f.setAccessible(true);
			return f.getBoolean(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Begins a test as a new process of the app: Robolectric keeps static fields from one test to the
	 * next, so the per-process database helper (which would still point at the previous test's file),
	 * the sync state and AQuery's main-thread handler and folders are dropped.
	 */
	public static void newProcess() {
		try {
			java.lang.reflect.Field db = com.jaltalio.lolguide.client.provider.LolGuideDatabase.class.getDeclaredField("instance");
			db.setAccessible(true);
			db.set(null, null);
			java.lang.reflect.Field task = com.jaltalio.lolguide.client.support.SyncManager.class.getDeclaredField("syncTask");
			task.setAccessible(true);
			task.set(null, null);
			java.lang.reflect.Field syncing = com.jaltalio.lolguide.client.support.SyncManager.class.getDeclaredField("syncing");
			syncing.setAccessible(true);
			syncing.set(null, false);
			java.lang.reflect.Field listeners = com.jaltalio.lolguide.client.support.SyncManager.class.getDeclaredField("listeners");
			listeners.setAccessible(true);
			((java.util.List<?>) listeners.get(null)).clear();
			for (String name : new String[] {"handler", "context", "cacheDir", "pcacheDir"}) {	// AQuery's, made for the previous test
				java.lang.reflect.Field f = com.androidquery.util.AQUtility.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
