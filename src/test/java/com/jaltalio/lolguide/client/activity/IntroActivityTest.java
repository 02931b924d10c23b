package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Test
	public void launchInstallsTheDatabaseAndOpensMain() {
		MainActivity main = TestApp.launchToMain().get();
		assertTrue(AppHelper.isDatabaseInitialized(main));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(LolGuideDatabase.getDatabasePath(main), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM champion", null);
		c.moveToFirst();
		assertTrue(c.getInt(0) >= 8);
		c.close();
		db.close();
	}

}
