/*
 * Tests the settings screen's region and locale list preferences. choose drives a ListPreference
 * the way a user would, by tapping its row in the screen's list and then the value's row in its
 * dialog, and pref and strings are small lookup and conversion helpers. The first test opens
 * settings from the main screen, switches to region kr and locale ko_KR, confirms on back, and
 * checks that both screens finish, the sync timestamp is cleared, a REFRESH broadcast is sent, and
 * the intro screen installs a database with localized names. The second test checks that the
 * locale lists and the saved locale follow the region, that leaving for a pair without a database
 * asks first, and that ending on the starting values sends no refresh.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	static ListPreference pref(SettingActivity setting, int key) {
		// Preference keys are string resources, so the key is resolved through getString before
		// the lookup.
		return (ListPreference) setting.findPreference(setting.getString(key));
	}

	/** Taps the preference in the screen's list, then the value's row in its dialog. */
	static void choose(SettingActivity setting, int key, String value) {
		ListPreference pref = pref(setting, key);
		ListView list = setting.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by identity with the preference object; clicking that row opens the
			// preference's dialog.
			if (list.getAdapter().getItem(i) == pref)
				list.performItemClick(null, i, i);
		}
		// The dialog's rows follow the entry values, so the value's index is also its row
		// position.
		int index = pref.findIndexOfValue(value);
		AlertDialog dialog = (AlertDialog) pref.getDialog();
		dialog.getListView().performItemClick(null, index, index);
		dialog.dismiss();	// the dismissal the preference posts to the dialog's window, not attached here
		// Idling runs the change handling that the click posted, so the summaries and dependent
		// lists are current when the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String[] strings(CharSequence[] values) {
		// assertArrayEquals compares elements with equals, so the CharSequence entries are turned
		// into Strings first.
		String[] out = new String[values.length];
		for (int i = 0; i < values.length; i++)
			out[i] = values[i].toString();
		return out;
	}

	@Test
	public void regionChangeClearsScreensAndInstallsItsDatabase() {
		MainActivity main = TestApp.launchToMain().get();
		main.onMenuItemClick(new RoboMenuItem(R.id.main_menu_more_settings));
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, TestApp.waitForStart(SettingActivity.class)).setup();
		SettingActivity setting = controller.get();
		// The summary shows the entry name for the stored value, "North America" for na.
		assertEquals("North America", pref(setting, R.string.pref_region).getSummary());

		choose(setting, R.string.pref_region, "kr");
		assertEquals("Korea", pref(setting, R.string.pref_region).getSummary());
		// Region kr offers only Korean and English (US); en_US is among kr's values and stays
		// selected.
		assertArrayEquals(new String[] {"Korean", "English (US)"}, strings(pref(setting, R.string.pref_locale).getEntries()));
		assertEquals("en_US", pref(setting, R.string.pref_locale).getValue());
		choose(setting, R.string.pref_locale, "ko_KR");
		assertEquals("Korean", pref(setting, R.string.pref_locale).getSummary());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestApp.app());
		// The timestamp is stored here so that its removal can be observed after leaving.
		prefs.edit().putLong("last_sync_timestamp", System.currentTimeMillis()).commit();
		// Back after a region or locale change asks for confirmation; the positive answer applies
		// the change.
		setting.onBackPressed();
		AlertDialog ask = TestApp.dialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Applying the change closes the main screen and settings and starts the intro screen.
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
		Intent intro = TestApp.waitForStart(IntroActivity.class);
		// The timestamp removal and the refresh broadcast are checked only after settings is
		// destroyed.
		controller.pause().stop().destroy();
		assertFalse(prefs.contains("last_sync_timestamp"));
		assertTrue(shadowOf(TestApp.app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.jaltalio.lolguide.client.broadcast.REFRESH".equals(i.getAction())));

		Robolectric.buildActivity(IntroActivity.class, intro).setup();
		TestApp.answer(ask, AlertDialog.BUTTON_POSITIVE);	// download off Wi-Fi
		TestApp.waitForStart(MainActivity.class);
		// After the intro downloads and installs the database, the champion row for region kr and
		// locale ko_KR holds the Korean name.
		assertTrue(AppHelper.isDatabaseInitialized(TestApp.app()));
		SQLiteDatabase db = LolGuideDatabase.getInstance(TestApp.app()).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT champion_name FROM champion WHERE champion_region = ? AND champion_locale = ? AND champion_id = ?",
				new String[] {"kr", "ko_KR", "Aldric"});
		assertTrue(c.moveToFirst());
		assertEquals("알드릭", c.getString(0));
		c.close();
	}

	@Test
	public void localeListsFollowTheRegion() {
		// Settings is opened directly with nothing stored, so every value comes from the defaults.
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, new Intent(TestApp.app(), SettingActivity.class)).setup();
		SettingActivity setting = controller.get();
		// nothing stored: the detected region, its locale for the system language
		assertEquals(AppHelper.detectRegion(setting), pref(setting, R.string.pref_region).getValue());
		assertEquals("na", pref(setting, R.string.pref_region).getValue());
		// The default region na offers en_US and ko_KR, and its summary shows the system
		// language's entry.
		assertArrayEquals(new String[] {"en_US", "ko_KR"}, strings(pref(setting, R.string.pref_locale).getEntryValues()));
		assertEquals("English (US)", pref(setting, R.string.pref_locale).getSummary());

		choose(setting, R.string.pref_region, "euw");
		assertArrayEquals(new String[] {"en_GB", "de_DE", "es_ES", "fr_FR", "it_IT"}, strings(pref(setting, R.string.pref_locale).getEntryValues()));
		assertArrayEquals(new String[] {"English (UK)", "German", "Spanish (Spain)", "French", "Italian"}, strings(pref(setting, R.string.pref_locale).getEntries()));
		// en_US is not offered for euw, so the saved locale becomes en_GB, the first euw value.
		assertEquals("en_GB", AppHelper.getSavedLocale(setting));
		choose(setting, R.string.pref_locale, "fr_FR");
		choose(setting, R.string.pref_region, "na");
		// Going back to na drops fr_FR, which na does not offer, and the locale returns to en_US.
		assertEquals("en_US", AppHelper.getSavedLocale(setting));
		assertEquals("English (US)", pref(setting, R.string.pref_locale).getSummary());

		choose(setting, R.string.pref_sync_confirm, "0");
		// Sync confirm value "0" shows "Never" as its summary.
		assertEquals("Never", pref(setting, R.string.pref_sync_confirm).getSummary());

		// no database for this region-locale yet: back asks, cancel stays
		setting.onBackPressed();
		// Cancelling the question keeps settings open.
		TestApp.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(setting.isFinishing());
		// back where it started: leaving sends no refresh
		controller.pause().stop().destroy();
		// Region and locale end where they started, so no REFRESH broadcast is found after
		// destroy.
		assertFalse(shadowOf(TestApp.app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.jaltalio.lolguide.client.broadcast.REFRESH".equals(i.getAction())));
	}
}
