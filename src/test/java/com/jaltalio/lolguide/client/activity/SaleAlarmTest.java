package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.support.GcmRegistrar;
import com.jaltalio.lolguide.client2.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SaleAlarmTest {

	static String records() throws Exception {
		try (InputStream in = new URL("http://guide.example/admin/records.jsp").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void explore() throws Exception {
		MainActivity main = TestApp.launchAndSync().get();
		System.out.println("XX regid after main " + GcmRegistrar.getRegistrationId(main));
		main.onMenuItemClick(new RoboMenuItem(R.id.main_menu_more_sale_history));
		ActivityController<SaleHistoryListActivity> c = Robolectric.buildActivity(SaleHistoryListActivity.class, TestApp.waitForStart(SaleHistoryListActivity.class)).setup();
		SaleHistoryListActivity sales = c.get();
		TestApp.waitUntil("reg", () -> GcmRegistrar.getRegistrationId(main) != null);
		String regId = GcmRegistrar.getRegistrationId(main);
		System.out.println("XX regid " + regId);
		ViewGroup group = (ViewGroup) sales.findViewById(R.id.sale_history_search_header_alarm_item_group);
		System.out.println("XX group " + group.getChildCount());
		sales.findViewById(R.id.sale_history_alarm_item_add_btn).performClick();
		Intent setting = shadowOf(sales).getNextStartedActivityForResult().intent;
		ActivityController<SaleAlarmSettingActivity> sc = Robolectric.buildActivity(SaleAlarmSettingActivity.class, setting).setup();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) sc.get().findViewById(R.id.champion_list_grid);
		System.out.println("XX grid " + grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowActivity ss = shadowOf(sc.get());
		System.out.println("XX finishing " + sc.get().isFinishing() + " " + ss.getResultCode());
		shadowOf(sales).receiveResult(setting, ss.getResultCode(), ss.getResultIntent());
		TestApp.waitUntil("icon", () -> group.getChildCount() == 2);
		System.out.println("XX " + records());
		View icon = group.getChildAt(1).findViewById(R.id.sale_history_alarm_item_image);
		icon.performLongClick();
		icon.performClick();
		TestApp.answer(null, AlertDialog.BUTTON_POSITIVE);
		TestApp.waitUntil("icon gone", () -> group.getChildCount() == 1);
		System.out.println("XX " + records());
	}
}
