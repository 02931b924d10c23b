package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SaleHistoryListActivityTest {

	@Test
	public void explore() {
		MainActivity main = TestApp.launchAndSync().get();
		main.onMenuItemClick(new RoboMenuItem(R.id.main_menu_more_sale_history));
		ActivityController<SaleHistoryListActivity> c = Robolectric.buildActivity(SaleHistoryListActivity.class, TestApp.waitForStart(SaleHistoryListActivity.class)).setup();
		SaleHistoryListActivity sales = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) sales.findViewById(R.id.sale_history_list);
		System.out.println("XX count " + list.getAdapter().getCount());
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			android.view.View v = list.getAdapter().getView(i, null, list);
			System.out.println("XX " + ((TextView) v.findViewById(R.id.sale_history_list_item_title_text)).getText() + " | " + ((TextView) v.findViewById(R.id.sale_history_list_item_datetime_text)).getText());
		}
	}
}
