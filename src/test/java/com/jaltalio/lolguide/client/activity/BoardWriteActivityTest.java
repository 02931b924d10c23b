/*
 * Tests the board write screen end to end. It covers a post with an image that must appear on the
 * server's board pages, text shared in through ACTION_SEND, required fields, a failing upload, the
 * back confirmation, and the attachment limit with removal. Gallery is registered under the
 * MediaStore authority and answers the screen's image query with the path carried in the picked
 * URI, so each pick resolves to a real PNG in the cache directory. write registers that provider
 * before building the screen. pick taps attach, checks the gallery intent and feeds a result back.
 */
package com.jaltalio.lolguide.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client2.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoardWriteActivityTest {

	/** The gallery's media provider: the picked row's DATA is the path given in the URI. */
	public static class Gallery extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The single row has one value, so the screen's query must ask for exactly one column;
			// MatrixCursor rejects a row whose width differs from the projection.
			MatrixCursor cursor = new MatrixCursor(projection);
			// getQueryParameter gives null when the URI has no path parameter, leaving a null DATA
			// cell.
			cursor.addRow(new Object[] {uri.getQueryParameter("path")});
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Writes a real 8x8 RGB PNG so the screen can decode a thumbnail; reusing a name overwrites
	 * the earlier file.
	 */
	static File image(String name) throws Exception {
		File file = new File(TestApp.app().getCacheDir(), name + ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Taps attach and returns the file from the gallery as the picked image. */
	static void pick(BoardWriteActivity write, File file) {
		write.findViewById(R.id.board_write_attach).performClick();
		// The attach tap must start the gallery for a result with ACTION_PICK on the external
		// images URI.
		ShadowActivity.IntentForResult gallery = shadowOf(write).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
		// The same intent also sits in the application's started-activity queue; reading it there
		// removes it before later checks of that queue.
		assertEquals(gallery.intent, shadowOf(TestApp.app()).getNextStartedActivity());
		// For example, a file cache/post.png gives EXTERNAL_CONTENT_URI/1?path=cache/post.png,
		// which Gallery answers with that path.
		Uri picked = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").appendQueryParameter("path", file.getPath()).build();
		shadowOf(write).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	static BoardWriteActivity write(Intent intent) {
		// The provider is registered before the activity is built, so the screen's image query
		// reaches Gallery; each call creates a new provider instance.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		return Robolectric.buildActivity(BoardWriteActivity.class, intent).setup().get();
	}

	static BoardWriteActivity share(String text) {
		// The screen is opened as the target of a text/plain share, with the shared text in
		// EXTRA_TEXT.
		return write(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
				.setClassName(TestApp.app(), BoardWriteActivity.class.getName()));
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void postWithImageShowsOnBoard() throws Exception {
		// The board is built first so that its write button produces the intent the write screen
		// is built from.
		BoardViewActivity board = Robolectric.buildActivity(BoardViewActivity.class, new Intent(TestApp.app(), BoardViewActivity.class)).setup().get();
		board.findViewById(R.id.board_list_write_btn).performClick();
		BoardWriteActivity write = write(TestApp.waitForStart(BoardWriteActivity.class));
		assertEquals("Board-English (US)", ((TextView) write.findViewById(R.id.actionbar_title_text)).getText().toString());

		// A random title lets the pattern below find this exact post on a board page that may hold
		// earlier posts.
		String title = "Post " + UUID.randomUUID();
		type(write, R.id.board_write_title, title);
		type(write, R.id.board_write_contents, "Hello board");
		pick(write, image("post"));
		// Each picked image adds one thumbnail view.
		assertEquals(1, ((ViewGroup) write.findViewById(R.id.board_write_thumbnails)).getChildCount());
		write.findViewById(R.id.board_write_submit_btn).performClick();

		Intent back = TestApp.waitForStart(BoardViewActivity.class);
		// The return to the board must carry exactly CLEAR_TOP | SINGLE_TOP, and the write screen
		// finishes.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		assertTrue(write.isFinishing());

		String page = TestApp.fetch("http://guide.example/mobile/boardInit.jsp");
		// The list entry must link to boardView.jsp with the post's seq and report one image; the
		// captured seq then selects the view page.
		Matcher entry = Pattern.compile("boardView\\.jsp\\?seq=(\\d+)\">" + title + "</a> by \\S+ \\(1 images\\)").matcher(page);
		assertTrue(page, entry.find());
		String view = TestApp.fetch("http://guide-server.example/mobile/boardView.jsp?seq=" + entry.group(1));
		// The "&amp;" is the HTML-escaped form of the link; idx=0 is the first attached image.
		assertTrue(view, view.contains("Hello board") && view.contains("boardImage.jsp?seq=" + entry.group(1) + "&amp;idx=0"));
	}

	@Test
	public void sharedTextFillsVideoOrContents() {
		// Each of these texts holds a video link with an 11-character id. The whole shared text
		// must go to the video field, while contents stay empty.
		String[] videos = {"https://www.youtube.com/watch?v=dQw4w9WgXcQ", "Look: http://youtu.be/dQw4w9WgXcQ", "https://m.youtube.com/embed/dQw4w9WgXcQ?t=1"};
		for (String text : videos) {
			BoardWriteActivity write = share(text);
			assertEquals(text, View.VISIBLE, write.findViewById(R.id.board_write_youtube_grp).getVisibility());
			assertEquals(text, ((TextView) write.findViewById(R.id.board_write_youtube_text)).getText().toString());
			assertEquals("", ((TextView) write.findViewById(R.id.board_write_contents)).getText().toString());
		}
		// A shorter id, another host and plain words are not taken as videos: the video group
		// stays GONE and the text goes to contents.
		String[] texts = {"https://www.youtube.com/watch?v=short", "http://vimeo.com/dQw4w9WgXcQ", "just words"};
		for (String text : texts) {
			BoardWriteActivity write = share(text);
			assertEquals(text, View.GONE, write.findViewById(R.id.board_write_youtube_grp).getVisibility());
			assertEquals(text, ((TextView) write.findViewById(R.id.board_write_contents)).getText().toString());
		}
	}

	@Test
	public void requiredFieldsFailedPostAndBackConfirm() throws Exception {
		BoardWriteActivity write = write(new Intent(TestApp.app(), BoardWriteActivity.class));
		// With nothing typed, the title is checked before the contents, so the title message comes
		// first.
		write.findViewById(R.id.board_write_submit_btn).performClick();
		assertEquals(write.getString(R.string.board_write_need_title), ShadowToast.getTextOfLatestToast());
		type(write, R.id.board_write_title, "Title only");
		write.findViewById(R.id.board_write_submit_btn).performClick();
		assertEquals(write.getString(R.string.board_write_need_contents), ShadowToast.getTextOfLatestToast());

		// an attachment gone before the post: the post fails and the screen stays
		type(write, R.id.board_write_contents, "Contents");
		File gone = image("gone");
		pick(write, gone);
		// The file exists when picked, so a thumbnail is made, and is deleted before the submit so
		// the upload fails.
		assertTrue(gone.delete());
		write.findViewById(R.id.board_write_submit_btn).performClick();
		// The error toast appears only after the submit's work ends, so the test polls for it.
		TestApp.waitUntil("the error", () -> write.getString(R.string.board_write_error).equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the submit button is enabled again and the screen stays open.
		assertTrue(write.findViewById(R.id.board_write_submit_btn).isEnabled());
		assertFalse(write.isFinishing());

		// back with input asks first
		write.onBackPressed();
		AlertDialog ask = TestApp.dialog();
		assertFalse(write.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the question finishes the screen and discards the input.
		assertTrue(write.isFinishing());

		BoardWriteActivity empty = write(new Intent(TestApp.app(), BoardWriteActivity.class));
		empty.onBackPressed();
		assertTrue(empty.isFinishing());
		// A screen with no input finishes on back at once and shows no new dialog: the latest
		// dialog is still the earlier question.
		assertTrue(ask == TestApp.dialog());
	}

	@Test
	public void attachLimitMissingFileAndRemove() throws Exception {
		BoardWriteActivity write = write(new Intent(TestApp.app(), BoardWriteActivity.class));
		ViewGroup thumbnails = write.findViewById(R.id.board_write_thumbnails);
		// A picked path with no file behind it gives the not-exist toast and adds no thumbnail.
		pick(write, new File(TestApp.app().getCacheDir(), "missing.png"));
		assertEquals(write.getString(R.string.board_write_attach_not_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(0, thumbnails.getChildCount());

		int limit = write.getResources().getInteger(R.integer.board_attach_number_limit);
		for (int i = 0; i < limit; i++) {
			// The attach button stays visible until the resource limit is reached, then turns
			// GONE.
			assertEquals(View.VISIBLE, write.findViewById(R.id.board_write_attach).getVisibility());
			pick(write, image("limit" + i));
		}
		assertEquals(limit, thumbnails.getChildCount());
		assertEquals(View.GONE, write.findViewById(R.id.board_write_attach).getVisibility());

		View second = thumbnails.getChildAt(1);
		// Tapping a thumbnail asks before removing it; the negative button keeps the count
		// unchanged.
		second.performClick();
		TestApp.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(limit, thumbnails.getChildCount());
		second.performClick();
		TestApp.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming removes that view from the strip and its tag from the attachments list, and
		// attach becomes visible again below the limit.
		assertEquals(limit - 1, thumbnails.getChildCount());
		assertEquals(-1, thumbnails.indexOfChild(second));
		assertFalse(write.attachments.contains(second.getTag()));
		assertEquals(View.VISIBLE, write.findViewById(R.id.board_write_attach).getVisibility());
	}
}
