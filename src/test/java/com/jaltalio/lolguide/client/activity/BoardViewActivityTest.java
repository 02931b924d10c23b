/*
 * Exercises the board screen's WebView through Robolectric's shadows. It covers the first page
 * load, the write and nickname buttons, how the WebViewClient rewrites or sends out links, the
 * back link and back key, and the chrome client's JavaScript dialogs. openBoard reaches the screen
 * the way the main menu does, while the other two tests build it from a plain explicit intent.
 * Each assertion reads the shadow's last loaded URL or its go-back counter, so every step relies
 * on the state the step before it left behind.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.championdetail.NicknameDialogFragment;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BoardViewActivityTest {

	/**
	 * The board view page whose links the client keeps inside the WebView; the expected URLs below
	 * are built by appending to it.
	 */
	static final String VIEW = "http://guide-server.example/mobile/boardView.jsp";

	/** Opens the board as the main screen's menu does. */
	static BoardViewActivity openBoard() {
		MainActivity main = TestApp.launchToMain().get();
		main.onMenuItemClick(new RoboMenuItem(R.id.main_menu_more_board));
		return Robolectric.buildActivity(BoardViewActivity.class, TestApp.waitForStart(BoardViewActivity.class)).setup().get();
	}

	@Test
	public void boardLoadsPageAndOpensWriteAndNickname() {
		BoardViewActivity board = openBoard();
		assertEquals("Board-English (US)", ((TextView) board.findViewById(R.id.actionbar_title_text)).getText().toString());
		ShadowWebView web = shadowOf((WebView) board.findViewById(R.id.board_list_webview));
		assertEquals("http://guide.example/mobile/boardInit.jsp", web.getLastLoadedUrl());

		board.findViewById(R.id.board_list_write_btn).performClick();
		// Only the write screen's start intent is awaited; the test does not build that activity.
		TestApp.waitForStart(BoardWriteActivity.class);

		board.findViewById(R.id.board_list_nickname_btn).performClick();
		// The test polls until the fragment found under the "dialog" tag is a
		// NicknameDialogFragment, because a fragment transaction may not have run yet when the
		// click returns.
		TestApp.waitUntil("nickname dialog", () -> board.getSupportFragmentManager().findFragmentByTag("dialog") instanceof NicknameDialogFragment);
	}

	@Test
	public void linksAreRewrittenKeptOrSentOut() {
		BoardViewActivity board = Robolectric.buildActivity(BoardViewActivity.class, new Intent(TestApp.app(), BoardViewActivity.class)).setup().get();
		WebView view = board.findViewById(R.id.board_list_webview);
		ShadowWebView web = shadowOf(view);
		// The device's statistics id, which the client appends to board links as the uuid
		// parameter.
		String uuid = AppHelper.getStatisticsUuid(board);

		// A bare view link is taken over (true is returned) and reloaded with both parameters
		// added, e.g. VIEW becomes VIEW?locale=en_US&uuid=<id>.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, VIEW));
		assertEquals(VIEW + "?locale=en_US&uuid=" + uuid, web.getLastLoadedUrl());
		// Parameters already in the link are kept and only the missing ones are appended, so
		// "?seq=2" gains locale and uuid, "?locale=ko_KR&seq=3" gains only uuid, and a link
		// carrying both is loaded unchanged.
		web.getWebViewClient().shouldOverrideUrlLoading(view, VIEW + "?seq=2");
		assertEquals(VIEW + "?seq=2&locale=en_US&uuid=" + uuid, web.getLastLoadedUrl());
		web.getWebViewClient().shouldOverrideUrlLoading(view, VIEW + "?locale=ko_KR&seq=3");
		assertEquals(VIEW + "?locale=ko_KR&seq=3&uuid=" + uuid, web.getLastLoadedUrl());
		web.getWebViewClient().shouldOverrideUrlLoading(view, VIEW + "?uuid=u1&locale=ko_KR");
		assertEquals(VIEW + "?uuid=u1&locale=ko_KR", web.getLastLoadedUrl());

		// other hosts go to the browser, not into the WebView
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://guide.example/mobile/other.jsp"));
		// The link goes out as an ACTION_VIEW intent carrying the same URL, and the WebView's last
		// loaded URL stays on the previous page.
		Intent browser = shadowOf(TestApp.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://guide.example/mobile/other.jsp", browser.getDataString());
		assertEquals(VIEW + "?uuid=u1&locale=ko_KR", web.getLastLoadedUrl());

		// the page's back link goes back with a cleared cache
		web.pushEntryToHistory("http://guide.example/mobile/boardInit.jsp");
		web.pushEntryToHistory(VIEW + "?seq=2");
		web.pushEntryToHistory(VIEW + "?seq=3");
		// This scheme is a command, not a page: it causes one goBack together with a cache clear
		// instead of a load.
		web.getWebViewClient().shouldOverrideUrlLoading(view, "lolguide://backAndReload");
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(web.wasClearCacheCalled());

		// the back key walks the history while there is one
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// While history remains, the key press goes back (the counter rises to 2) and the screen
		// keeps running.
		assertEquals(2, web.getGoBackInvocations());
		assertFalse(board.isFinishing());
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Once no history is left, the next press and release finish the screen without another
		// goBack.
		assertEquals(2, web.getGoBackInvocations());
		assertTrue(board.isFinishing());
	}

	@Test
	public void jsAlertAndConfirmBecomeDialogs() {
		BoardViewActivity board = Robolectric.buildActivity(BoardViewActivity.class, new Intent(TestApp.app(), BoardViewActivity.class)).setup().get();
		WebView view = board.findViewById(R.id.board_list_webview);
		// A one-slot array so the alert's callback lambda can store the result it receives.
		Boolean[] answer = new Boolean[1];
		// The confirm's callback does nothing; the cancel is read from the shadow instead.
		JsResult confirm = new JsResult(r -> { });
		assertTrue(shadowOf(view).getWebChromeClient().onJsConfirm(view, VIEW, "Delete?", confirm));
		AlertDialog dialog = TestApp.dialog();
		dialog.onBackPressed();		// back leaves the page's question open
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Button clicks post their work to the main looper, so it is idled before the result and
		// the dialog state are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(confirm).wasCancelled());
		assertFalse(dialog.isShowing());

		// The callback records the result, so pressing the positive button must deliver TRUE.
		JsResult alert = new JsResult(r -> answer[0] = r.getResult());
		assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, VIEW, "Saved", alert));
		assertNotNull(TestApp.dialog());
		TestApp.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Boolean.TRUE, answer[0]);
	}
}
