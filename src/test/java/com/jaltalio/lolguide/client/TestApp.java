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
		freshProcess();
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, launch).setup();
		waitUntil("the consent", () -> dialog() != null && dialog().isShowing());
		AlertDialog consent = dialog();
		answer(null, AlertDialog.BUTTON_POSITIVE);		// consent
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

	/** The body of a GET from the stand-in server (e.g. a board page or /admin/records.jsp). */
	public static String fetch(String url) {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Makes the next launch meet the app as a new process does: Robolectric keeps static fields
	 * from test to test, so the database helper (bound to an earlier test's files) and the sync
	 * state are dropped here. Call it before launching (e.g. in @Before).
	 */
	public static void freshProcess() {
		try {
			java.lang.reflect.Field db = com.jaltalio.lolguide.client.provider.LolGuideDatabase.class.getDeclaredField("instance");
			db.setAccessible(true);
			if (db.get(null) != null)
				((android.database.sqlite.SQLiteOpenHelper) db.get(null)).close();
			db.set(null, null);
			Class<?> sync = com.jaltalio.lolguide.client.support.SyncManager.class;
			for (String name : new String[] {"syncing", "syncTask", "listeners"}) {
				java.lang.reflect.Field f = sync.getDeclaredField(name);
				f.setAccessible(true);
				if (name.equals("syncing"))
					f.setBoolean(null, false);
				else if (name.equals("syncTask"))
					f.set(null, null);
				else
					((java.util.List<?>) f.get(null)).clear();
			}
			// AQuery's handler, cache folders and HTTP client belong to the earlier test too
			for (String name : new String[] {"handler", "cacheDir", "pcacheDir", "context"}) {
				java.lang.reflect.Field f = com.androidquery.util.AQUtility.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
			for (String name : new String[] {"client", "fetchExe"}) {
				java.lang.reflect.Field f = com.androidquery.callback.AbstractAjaxCallback.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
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
		try {
			return new org.json.JSONObject(fetch("http://guide.example/admin/records.jsp"));
		} catch (org.json.JSONException e) {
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
}
