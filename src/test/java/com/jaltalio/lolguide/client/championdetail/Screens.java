package com.jaltalio.lolguide.client.championdetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.activity.ChampionDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Small steps shared by the champion screen tests of this package. */
final class Screens {

	private Screens() {
	}

	/** Starts the detail screen with the intent a tapped champion cell sends. */
	static ChampionDetailActivity detail(String id) {
		Intent intent = new Intent(TestApp.app(), ChampionDetailActivity.class);
		intent.putExtra("id", id);
		ActivityController<ChampionDetailActivity> c = Robolectric.buildActivity(ChampionDetailActivity.class, intent).setup();
		idle();
		return c.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	static void clickItem(AdapterView<?> grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		idle();
	}

	/** Forgets the activities started so far. */
	static void forgetStarts() {
		while (shadowOf(TestApp.app()).getNextStartedActivity() != null) {
		}
	}

	/** The activity started since the last call: its class (or action) and the given extra. */
	static Intent started(Class<? extends Activity> type) {
		Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The browser page opened since the last call. */
	static String openedUrl() {
		Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		return next.getDataString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
