package com.jaltalio.lolguide.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalio.lolguide.client.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app as a user starts it (not a test; see README "Start"): IntroActivity from the launcher
 * intent, the consent accepted, the game data downloaded from the stand-in server and installed, then
 * MainActivity, whose title and visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

	@Test
	public void run() {
		TestApp.freshProcess();
		System.out.println("LoL Guide: launching " + TestApp.app().getPackageName() + " from its launcher intent");
		MainActivity main = TestApp.launchToMain().get();
		TestApp.waitForPushRegistration(main);
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder out = new StringBuilder("\n===== " + main.getTitle() + " (" + main.getClass().getSimpleName() + ") =====\n");
		texts(main.getWindow().getDecorView(), out);
		AlertDialog dialog = TestApp.dialog();
		if (dialog != null && dialog.isShowing())
			out.append("[dialog] ").append(shadowOf(dialog).getMessage()).append('\n');
		System.out.println(out.append("=====\n"));
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}
}
