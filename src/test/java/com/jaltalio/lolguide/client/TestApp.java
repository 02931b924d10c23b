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

	/**
	 * Robolectric runs the tests of a class (and classes of one configuration) in one class loader,
	 * so the app's per-process singletons outlive a test: the database helper still opens the former
	 * test's synced file and the sync manager keeps its flags. A device starts a new process instead;
	 * call this before launching the app a second time in the same JVM (e.g. from @Before).
	 */
	public static void newProcess() {
		try {
			java.lang.reflect.Field db = com.jaltalio.lolguide.client.provider.LolGuideDatabase.class.getDeclaredField("instance");
			db.setAccessible(true);
			db.set(null, null);
			Class<?> sync = com.jaltalio.lolguide.client.support.SyncManager.class;
			for (String name : new String[] {"syncing", "syncTask", "listeners"}) {
				java.lang.reflect.Field f = sync.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, name.equals("syncing") ? (Object) false : name.equals("listeners") ? new java.util.ArrayList<Object>() : null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * As launchAndSync, but takes the consent dialog before tapping it: when getNewestDB.jsp answers
	 * within the idle that follows the tap, the download dialog is already the latest one when
	 * launchToMain reads "consent", and it then waits for a further dialog that never comes.
	 */
	public static ActivityController<MainActivity> launchAndSyncSafely() {
		return sync(launchToMainSafely());
	}

	/** As launchToMain, with the consent dialog taken before it is tapped (see launchAndSyncSafely). */
	public static ActivityController<MainActivity> launchToMainSafely() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Robolectric.buildActivity(IntroActivity.class, launch).setup();
		waitUntil("consent", () -> dialog() != null && dialog().isShowing());
		AlertDialog consent = dialog();
		answer(null, AlertDialog.BUTTON_POSITIVE);		// consent
		answer(consent, AlertDialog.BUTTON_POSITIVE);	// download off Wi-Fi
		Intent main = waitForStart(MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, main).setup();
	}

	private static ActivityController<MainActivity> sync(ActivityController<MainActivity> main) {
		answer(null, AlertDialog.BUTTON_POSITIVE);
		waitUntil("data sync", () -> PreferenceManager.getDefaultSharedPreferences(app()).getLong("last_sync_timestamp", 0) > 0);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
