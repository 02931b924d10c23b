/*
 * Robolectric tests for sale alarms on the sale history screen. Before each test the app starts
 * from a fresh process and syncs, the test waits until a push registration id is stored, and it
 * opens the sale history list from the main menu; the controller, the activity and the alarm icon
 * group are kept in fields. Alarms are added by driving the picker activity and handing its result
 * back to the list. Each added alarm is checked twice: by the icon count, and against the server's
 * alarm records fetched over HTTP and filtered by this install's push key. The tests cover adding,
 * opening and removing a champion alarm, retrying a skin alarm whose registration failed, and the
 * add button disappearing once twenty alarms exist.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.support.GcmRegistrar;
import com.jaltalio.lolguide.client.sync.SaleAlarm;
import com.jaltalio.lolguide.client.sync.SaleAlarmManager;
import com.jaltalio.lolguide.client2.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SaleAlarmTest {

	private ActivityController<SaleHistoryListActivity> controller;
	private SaleHistoryListActivity sales;
	/**
	 * Row of alarm icons, where the first child holds the add button, so one alarm shows as two
	 * children.
	 */
	private ViewGroup icons;

	@Before
	public void openSaleHistory() {
		TestApp.freshProcess();
		MainActivity main = TestApp.launchAndSync().get();
		// The second test reads this id back as the value expected after registering again, and
		// serverAlarms filters the server records by it.
		TestApp.waitUntil("registration id", () -> GcmRegistrar.getRegistrationId(main) != null);
		main.onMenuItemClick(new RoboMenuItem(R.id.main_menu_more_sale_history));
		// waitForStart yields the intent the main activity started, so the list is built with the
		// same extras the menu tap produced.
		controller = Robolectric.buildActivity(SaleHistoryListActivity.class, TestApp.waitForStart(SaleHistoryListActivity.class)).setup();
		sales = controller.get();
		icons = (ViewGroup) sales.findViewById(R.id.sale_history_search_header_alarm_item_group);
	}

	/** "TYPE ID" of each alarm the server keeps for this install's push key. */
	private String serverAlarms() throws Exception {
		// Only records whose PUSH_KEY equals this id count, so alarms made by other installs on
		// the same server do not change the result.
		String key = GcmRegistrar.getRegistrationId(sales);
		ArrayList<String> out = new ArrayList<>();
		try (InputStream in = new URL("http://guide.example/admin/records.jsp").openStream()) {
			// The whole response body is decoded as UTF-8 JSON, and the "saleAlarms" array is
			// taken from its top-level object.
			JSONArray alarms = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("saleAlarms");
			for (int i = 0; i < alarms.length(); i++) {
				JSONObject a = alarms.getJSONObject(i);
				if (key.equals(a.getString("PUSH_KEY"))) out.add(a.getString("TYPE") + " " + a.getString("ID"));
			}
		}
		// ArrayList.toString gives "[Champion Aldric]" for one champion alarm and "[]" when none
		// match.
		return out.toString();
	}

	/** Taps the add button, picks the first entry of the given tab and hands the pick back as the app does. */
	private void addAlarm(int tab, int grid) {
		sales.findViewById(R.id.sale_history_alarm_item_add_btn).performClick();
		// The list started the picker for a result; its intent is reused below as the request so
		// that the result is routed back to the same request.
		Intent setting = shadowOf(sales).getNextStartedActivityForResult().intent;
		SaleAlarmSettingActivity picker = Robolectric.buildActivity(SaleAlarmSettingActivity.class, setting).setup().get();
		picker.findViewById(tab).performClick();
		// Switching tabs posts work to the main looper, and the grid has no children until that
		// work runs.
		shadowOf(Looper.getMainLooper()).idle();
		GridView entries = (GridView) picker.findViewById(grid);
		entries.performItemClick(entries.getChildAt(0), 0, 0);
		ShadowActivity result = shadowOf(picker);
		// Picking an entry must finish the picker with a result; otherwise there is nothing to
		// hand back.
		assertTrue(picker.isFinishing());
		shadowOf(sales).receiveResult(setting, result.getResultCode(), result.getResultIntent());
	}

	private boolean visible(int id) {
		return sales.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void alarmIsAddedOpensItsChampionAndIsRemovedInEditMode() throws Exception {
		// The first tap on the filter button shows the alarm notice, and it is dismissed before
		// the panel is inspected.
		sales.findViewById(R.id.sale_history_search_header_filter_btn).performClick();
		assertEquals(sales.getString(R.string.sale_alarm_notice), shadowOf(TestApp.dialog()).getMessage().toString());
		TestApp.dialog().dismiss();
		// With a registration id stored, the normal alarm panel is the one shown.
		assertTrue(visible(R.id.sale_history_search_header_alarm_normal_panel));
		addAlarm(R.id.sale_alarm_setting_menu_01, R.id.champion_list_grid);
		// Two children means the add button plus the single new alarm.
		TestApp.waitUntil("alarm icon", () -> icons.getChildCount() == 2);
		assertEquals("[Champion Aldric]", serverAlarms());

		View icon = icons.getChildAt(1).findViewById(R.id.sale_history_alarm_item_image);
		// In normal mode, tapping the alarm icon opens that champion's detail.
		icon.performClick();
		assertEquals("Aldric", TestApp.waitForStart(ChampionDetailActivity.class).getStringExtra("id"));

		// A long press switches the icons into edit mode and shows each delete button; after that,
		// the same tap asks for confirmation instead of opening the champion.
		icon.performLongClick();
		assertTrue(icons.getChildAt(1).findViewById(R.id.sale_history_alarm_item_del_btn).getVisibility() == View.VISIBLE);
		icon.performClick();
		TestApp.answer(null, AlertDialog.BUTTON_POSITIVE);
		// Only the add button is left once the removal finishes, and the server record is gone
		// too.
		TestApp.waitUntil("alarm icon removed", () -> icons.getChildCount() == 1);
		assertEquals("[]", serverAlarms());
	}

	@Test
	public void skinAlarmFailedRegisterRetriesAndStartRegisterRefreshesThePanel() throws Exception {
		String regId = GcmRegistrar.getRegistrationId(sales);
		// Removing the stored id, then pausing and resuming, makes the screen treat the install as
		// unregistered and show the other panel.
		PreferenceManager.getDefaultSharedPreferences(sales).edit().remove("gcm_reg_id").commit();
		controller.pause().resume();
		assertTrue(visible(R.id.sale_history_search_header_alarm_not_registered_panel));
		assertFalse(visible(R.id.sale_history_search_header_alarm_normal_panel));

		addAlarm(R.id.sale_alarm_setting_menu_02, R.id.champion_skin_list_grid);
		AlertDialog failed = TestApp.waitForDialog(sales.getString(R.string.sale_alarm_registering_failed));
		// The failed registration leaves only the add button, so no alarm icon is added.
		assertEquals(1, icons.getChildCount());
		sales.findViewById(R.id.sale_history_search_header_alarm_start_register).performClick();
		TestApp.waitUntil("panel after registering", () -> visible(R.id.sale_history_search_header_alarm_normal_panel));
		// Registering again stores the same id that was removed.
		assertEquals(regId, GcmRegistrar.getRegistrationId(sales));

		// Confirming the failure dialog after registering retries the skin alarm, which then
		// appears as the second child.
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.waitUntil("skin alarm icon", () -> icons.getChildCount() == 2);
		// Skin ids are numeric, so the check matches any digits rather than one fixed id.
		assertTrue(serverAlarms().matches("\\[Skin \\d+\\]"));
	}

	@Test
	public void addButtonHidesAtTwentyAlarms() {
		// Nineteen alarms, eleven champions of type 1 and eight skins of type 2, inserted straight
		// into local storage without going through the server.
		String[][] ids = {{"1", "Aldric"}, {"1", "Brisa"}, {"1", "Corvin"}, {"1", "Daela"}, {"1", "Eron"}, {"1", "Fenna"},
				{"1", "Garrick"}, {"1", "Hild"}, {"1", "Ivo"}, {"1", "Juno"}, {"1", "Kael"}, {"2", "1001"}, {"2", "1002"},
				{"2", "2001"}, {"2", "3001"}, {"2", "4001"}, {"2", "5001"}, {"2", "6001"}, {"2", "7001"}};
		for (String[] id : ids) {
			SaleAlarm alarm = new SaleAlarm();
			alarm.region = "na";
			alarm.type = Integer.parseInt(id[0]);
			alarm.id = id[1];
			SaleAlarmManager.insertAlarm(sales, alarm);
		}
		sales.refreshAlarmItems();
		// Nineteen alarm icons plus the add button fill twenty slots, and the add button stays
		// first.
		assertEquals(20, icons.getChildCount());
		assertEquals(sales.findViewById(R.id.sale_history_alarm_item_add_btn), icons.getChildAt(0).findViewById(R.id.sale_history_alarm_item_add_btn));

		SaleAlarm last = new SaleAlarm();
		last.region = "na";
		last.type = 2;
		last.id = "8001";
		// A twentieth alarm fills every slot by itself, so the row still holds twenty children but
		// the add button is gone.
		SaleAlarmManager.insertAlarm(sales, last);
		sales.refreshAlarmItems();
		assertEquals(20, icons.getChildCount());
		assertEquals(null, icons.findViewById(R.id.sale_history_alarm_item_add_btn));
	}
}
