/*
 * Checks the nickname dialog of the board screen, which stores a nickname in the default shared
 * preferences under "board_nickname". The stored value fills the field when the dialog opens, and
 * the entry is trimmed before it is compared or saved. A new nickname is saved, registered on the
 * server against the statistics UUID, and makes the board's web view clear its cache and reload. A
 * blank entry keeps the dialog open with a toast, and an unchanged one just closes it.
 */
package com.jaltalio.lolguide.client.championdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.activity.BoardViewActivity;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client2.R;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NicknameDialogFragmentTest {

	static BoardViewActivity board() {
		// Builds and sets up the board screen from a plain intent with no extras.
		return Robolectric.buildActivity(BoardViewActivity.class, new Intent(TestApp.app(), BoardViewActivity.class)).setup().get();
	}

	/** Taps the board's nickname button and returns the dialog's nickname field. */
	static EditText open(BoardViewActivity board) {
		board.findViewById(R.id.board_list_nickname_btn).performClick();
		// The dialog appears asynchronously, so the helper waits until TestApp can see it showing.
		TestApp.waitUntil("nickname dialog", () -> TestApp.dialog() != null && TestApp.dialog().isShowing());
		return TestApp.dialog().findViewById(R.id.board_nickname_input);
	}

	/**
	 * Taps the dialog's positive button and drains the looper, so its handling has run before the
	 * asserts.
	 */
	static void ok() {
		TestApp.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nicknameChangeIsRegisteredAndReloadsBoard() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestApp.app());
		// A stored nickname is written before the board opens, so the dialog must prefill it.
		prefs.edit().putString("board_nickname", "Old name").commit();
		BoardViewActivity board = board();
		ShadowWebView web = shadowOf((WebView) board.findViewById(R.id.board_list_webview));
		EditText input = open(board);
		assertEquals("Old name", input.getText().toString());

		// A random nickname keeps this run's server record apart from earlier runs.
		String nickname = "N" + UUID.randomUUID().toString().substring(0, 8);
		// Surrounding spaces are added to show that the value is trimmed before it is saved.
		input.setText("  " + nickname + " ");
		AlertDialog dialog = TestApp.dialog();
		ok();
		TestApp.waitUntil("the nickname", () -> nickname.equals(prefs.getString("board_nickname", null)) && !dialog.isShowing());
		// A changed nickname reloads the board's web view once and clears its cache.
		assertEquals(1, web.getReloadInvocations());
		assertTrue(web.wasClearCacheCalled());
		// The dialog fragment, tagged "dialog", is removed once the dialog closes.
		assertNull(board.getSupportFragmentManager().findFragmentByTag("dialog"));
		String records = TestApp.fetch("http://guide.example/admin/records.jsp");
		// The server's records must map this device's statistics UUID to the new nickname.
		assertTrue(records, records.contains("\"" + AppHelper.getStatisticsUuid(board) + "\":\"" + nickname + "\""));
	}

	@Test
	public void blankStaysOpenAndUnchangedJustCloses() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestApp.app());
		prefs.edit().putString("board_nickname", "Same").commit();
		BoardViewActivity board = board();
		EditText input = open(board);
		AlertDialog dialog = TestApp.dialog();
		input.setText("   ");
		// A blank entry shows the required-nickname toast and keeps the dialog open.
		ok();
		assertEquals(board.getString(R.string.board_nickname_required), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// After trimming, "Same " equals the stored nickname, so the dialog closes and nothing is
		// sent to the server.
		input.setText("Same ");
		ok();
		assertFalse(dialog.isShowing());
		assertNull(board.getSupportFragmentManager().findFragmentByTag("dialog"));
		String records = TestApp.fetch("http://guide.example/admin/records.jsp");
		assertFalse(records, records.contains(AppHelper.getStatisticsUuid(board)));
	}
}
