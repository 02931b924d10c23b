/*
 * Opens the app-info screen through the main screen's menu and checks it in order: the version
 * text, then the contact row, then the app name. The contact row must start an ACTION_SENDTO
 * intent with a mailto URI addressed to the contact_email string. The app name must have no click
 * listener, open no dialog or activity, and the export group must stay GONE.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

	@Test
	public void versionContactAndDisabledExport() {
		MainActivity main = TestApp.launchToMain().get();
		main.onMenuItemClick(new RoboMenuItem(R.id.main_menu_more_app_info));
		// waitForStart hands back the intent that the menu click started, so the screen is built
		// with whatever extras the menu put on it.
		AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class, TestApp.waitForStart(AppInfoActivity.class)).setup().get();
		assertEquals("1.0", ((TextView) info.findViewById(R.id.app_info_version_text)).getText().toString());

		info.findViewById(R.id.app_info_contact_us_grp).performClick();
		// Reading the next started activity takes the mail intent off the application's queue, so
		// the null check after the app-name tap sees only what that tap starts.
		Intent mail = shadowOf(TestApp.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(info.getString(R.string.contact_email), mail.getData().getSchemeSpecificPart());

		// the export tool stays off on this device: the tap opens nothing
		ShadowDialog.reset();
		View appName = info.findViewById(R.id.app_info_app_name_text);
		assertFalse(appName.hasOnClickListeners());
		appName.performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
		assertEquals(View.GONE, info.findViewById(R.id.app_info_db_export_group).getVisibility());
	}
}
