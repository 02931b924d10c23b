/*
 * Checks how DbInitTask merges an init.db file into the installed app database. The file has a
 * column and a table the app lacks, plus NULL cells. After the task finishes, the file's rows must
 * replace the matching app rows and shared columns must be copied with NULLs kept. The file must
 * also be deleted and the main screen started.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client2.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbInitTaskTest {

	@Before
	public void newProcess() {
		// Each test starts from a fresh process state, so preferences and databases from other
		// tests do not leak in.
		TestApp.freshProcess();
	}

	@Test
	public void mergeCopiesSharedColumnsReplacesRowsAndKeepsNullCells() {
		// The na-en_US data is installed; the intro only waits to open the main screen.
		TestApp.setPref(R.string.pref_region, "na");
		TestApp.setPref(R.string.pref_locale, "en_US");
		PreferenceManager.getDefaultSharedPreferences(TestApp.app()).edit().putBoolean("advertising_agreed", true)
				.putString("initialized_databases", "|na-en_US|").commit();
		IntroActivity intro = IntroActivityTest.launch();
		SQLiteDatabase app = LolGuideDatabase.getInstance(intro).getWritableDatabase();
		// An app row with the same region, locale and id as a row in the file, so the merge has to
		// replace it rather than add a second one.
		app.execSQL("INSERT INTO champion (champion_region, champion_locale, champion_id, champion_name, champion_title) VALUES (?,?,?,?,?)",
				new Object[] {"kr", "ko_KR", "Aldric", "old", "old title"});

		// An init.db as the app's export makes it: a column the app lacks, a table it lacks, NULL cells.
		File init = new File(intro.getFilesDir(), "init.db");
		SQLiteDatabase file = SQLiteDatabase.openOrCreateDatabase(init, null);
		file.execSQL("CREATE TABLE champion (champion_region TEXT, champion_locale TEXT, champion_id TEXT, champion_name TEXT, champion_title TEXT, champion_price_rp INTEGER, gone TEXT)");
		file.execSQL("CREATE TABLE not_in_app (x TEXT)");
		// Aldric's title is NULL here, so the app's "old title" must become NULL, not be kept. The
		// gone column has no place in the app table.
		file.execSQL("INSERT INTO champion VALUES (?,?,?,?,?,?,?)", new Object[] {"kr", "ko_KR", "Aldric", "알드릭", null, 260, "x"});
		file.execSQL("INSERT INTO champion VALUES (?,?,?,?,?,?,?)", new Object[] {"kr", "ko_KR", "Brisa", "브리사", "t", null, null});
		file.close();

		DbInitTask task = new DbInitTask(intro);
		task.execute();
		// execute runs the merge off the main thread, so the test polls until the task's status
		// reaches FINISHED.
		TestApp.waitUntil("the merge", () -> task.getStatus() == AsyncTask.Status.FINISHED);

		Cursor c = app.rawQuery("SELECT champion_name, champion_title, champion_price_rp FROM champion WHERE champion_region=? ORDER BY champion_id",
				new String[] {"kr"});
		// Two kr rows: Aldric replaced, not duplicated, and Brisa added from the file.
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("알드릭", c.getString(0));
		assertNull(c.getString(1));
		assertEquals(260, c.getInt(2));
		c.moveToNext();
		assertEquals("브리사", c.getString(0));
		// Brisa's NULL price stays NULL instead of turning into 0.
		assertTrue(c.isNull(2));
		c.close();
		assertFalse(init.exists());
		TestApp.waitForStart(MainActivity.class);
	}
}
