/*
 * Tests the champion detail screen through the Screens helpers, which open a detail, click views
 * and grid items, and read the activities started. Each test begins from a fresh process with
 * external storage mounted, because downloads are written there and announced by a toast. The
 * basic info test covers prices, sale and free icons, the bookmark, link buttons, media, counters,
 * and downloading from the photo view. Other tests cover the voice clip dialog (playing,
 * downloading and releasing the player), the spells, skins, lore and tips tabs, and the dialog
 * that closes the screen for an unknown champion.
 */
package com.jaltalio.lolguide.client.championdetail;

import static com.jaltalio.lolguide.client.championdetail.Screens.click;
import static com.jaltalio.lolguide.client.championdetail.Screens.clickItem;
import static com.jaltalio.lolguide.client.championdetail.Screens.openedUrl;
import static com.jaltalio.lolguide.client.championdetail.Screens.started;
import static com.jaltalio.lolguide.client.championdetail.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaltalio.lolguide.client.TestApp;
import com.jaltalio.lolguide.client.activity.ChampionDetailActivity;
import com.jaltalio.lolguide.client.activity.ItemDetailActivity;
import com.jaltalio.lolguide.client.activity.PhotoViewActivity;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.sync.BookmarkDao;
import com.jaltalio.lolguide.client2.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChampionDetailActivityTest {

	@Before
	public void freshProcess() {
		TestApp.freshProcess();
		// Without a mounted state the download target directory under external storage is
		// unavailable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Two overloads, so a group can be found either in an activity or inside a row view.
	 */
	private static ViewGroup group(android.app.Activity activity, int id) {
		return activity.findViewById(id);
	}

	private static ViewGroup group(View root, int id) {
		return root.findViewById(id);
	}

	private static void waitForDownload(String name) {
		File file = new File(Environment.getExternalStorageDirectory(), "PerfectLolGuide/" + name);
		// Polls until the latest toast is the download-completed text; the file is then expected
		// to exist with content.
		TestApp.waitUntil("download of " + name, () -> TestApp.app().getString(R.string.download_completed).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(file.length() > 0);
	}

	@Test
	public void basicInfoShowsTheChampionAndOpensItsLinksMediaAndCounters() {
		TestApp.launchAndSync();
		ChampionDetailActivity detail = Screens.detail("Aldric");
		Screens.forgetStarts();
		assertEquals("Aldric", text(detail, R.id.champion_detail_title_text));
		assertEquals("the Dawn Shield", text(detail, R.id.champion_detail_basic_info_title));
		assertEquals("Fighter, Tank", text(detail, R.id.champion_detail_basic_info_tag));
		assertEquals("450", text(detail, R.id.champion_detail_basic_info_price_ip));
		// 130 is the sale price in RP and 260 is the struck-out original, which matches the sale
		// row for Aldric on the sale detail screen.
		assertEquals("130", text(detail, R.id.champion_detail_basic_info_price_rp));
		assertEquals("260", text(detail, R.id.champion_detail_basic_info_price_rp_origin));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.champion_detail_basic_info_sale_icon).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.champion_detail_basic_info_free_icon).getVisibility());
		assertEquals("610", text(detail, R.id.champion_detail_basic_info_stats_hp));

		CheckBox bookmark = detail.findViewById(R.id.champion_detail_basic_info_bookmark);
		click(bookmark);
		// Clicking the check box stores a bookmark keyed by type "Champion" and id "Aldric".
		assertTrue(BookmarkDao.isBookmarked(detail, "Champion", "Aldric"));

		// guide and statistics buttons open their pages
		ViewGroup links = group(detail, R.id.champion_detail_basic_info_additional_btn_group_1);
		assertEquals(2, links.getChildCount());
		// The second link button opens the statistics page for region na and this champion.
		click(links.getChildAt(1).findViewById(R.id.champion_detail_basic_info_additional_btn));
		assertEquals("http://guide.example/mobile/stats.jsp?region=na&id=Aldric", openedUrl());

		// media: image, YouTube, video; the image opens the photo view
		ViewGroup media = group(detail, R.id.champion_detail_basic_info_resources);
		assertEquals(3, media.getChildCount());
		click(media.getChildAt(0));
		Intent photo = started(PhotoViewActivity.class);
		// Tapping the image opens the photo view with the image's file name and a type extra.
		assertEquals("Aldric_basic.jpg", photo.getStringExtra("image"));
		assertEquals(9, photo.getIntExtra("type", 0));

		// counters: weak against Kael, Juno, Ivo; strong against Brisa, Corvin, Daela
		GridView weak = detail.findViewById(R.id.champion_detail_basic_info_counter_weak_grid);
		GridView strong = detail.findViewById(R.id.champion_detail_basic_info_counter_strong_grid);
		// Each counter grid holds three champions, and tapping one opens that champion's detail.
		assertEquals(3, weak.getAdapter().getCount());
		assertEquals(3, strong.getAdapter().getCount());
		clickItem(weak, 0);
		assertEquals("Kael", started(ChampionDetailActivity.class).getStringExtra("id"));
		clickItem(strong, 2);
		assertEquals("Daela", started(ChampionDetailActivity.class).getStringExtra("id"));
		click(detail.findViewById(R.id.champion_detail_basic_info_counter_weak_more_btn));
		// The weak-side more button opens the counter page for this champion.
		assertEquals("http://guide.example/mobile/counter.jsp?region=na&id=Aldric", openedUrl());

		// photo view: the image at screen width; long press opens the menu, whose item downloads it
		PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get();
		View image = view.findViewById(R.id.photo_view_image);
		// Polls until the image has a drawable, so the long press acts on a loaded photo.
		TestApp.waitUntil("photo", () -> ((android.widget.ImageView) image).getDrawable() != null);
		// performLongClick returns true only when a listener handled it, which here opens the
		// menu.
		assertTrue(image.performLongClick());
		assertTrue(shadowOf(view).clickMenuItem(R.id.image_share_menu_download));
		waitForDownload("Aldric_basic.jpg");
	}

	@Test
	public void voiceButtonOpensTheClipsWhichPlayAndDownload() {
		TestApp.launchAndSync();
		// a champion without voice rows has no voice button
		ChampionDetailActivity corvin = Screens.detail("Corvin");
		// Corvin has no voice rows, so the second button group stays empty.
		assertEquals(0, group(corvin, R.id.champion_detail_basic_info_additional_btn_group_2).getChildCount());

		ChampionDetailActivity detail = Screens.detail("Aldric");
		ViewGroup voices = group(detail, R.id.champion_detail_basic_info_additional_btn_group_2);
		assertEquals(1, voices.getChildCount());
		View button = voices.getChildAt(0).findViewById(R.id.champion_detail_basic_info_additional_btn);
		assertEquals("Aldric voices", ((android.widget.TextView) button).getText().toString());
		click(button);
		// The voice dialog is a support DialogFragment added under the tag "dialog".
		DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog");
		assertNotNull(dialog);
		assertTrue(dialog.getDialog().isShowing());
		ListView list = dialog.getDialog().findViewById(R.id.champion_voice_fragment_list);
		assertEquals(3, list.getAdapter().getCount());	// the skin's clips are not the champion's
		View first = list.getAdapter().getView(0, null, list);
		// Row 0 is the "Greeting" clip, and its play and download buttons are tested below.
		assertEquals("Greeting", text(first, R.id.champion_voice_list_item_title_text));

		String url = "http://content.example/upload/voice/Aldric_1.wav";
		// The clip's URL is registered with the shadow player, which cannot prepare a source it
		// has no media info for; with it, play raises no toast.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		click(first.findViewById(R.id.champion_voice_list_item_play_btn));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		click(first.findViewById(R.id.champion_voice_list_item_download_btn));
		waitForDownload("Aldric_1.wav");

		// closing the clips releases their player
		MediaPlayer player = ReflectionHelpers.getField(list.getAdapter(), "player");
		dialog.dismiss();
		Screens.idle();
		// END means the player was released when the dialog closed.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void otherTabsShowSpellsSkinsLoreAndTips() {
		TestApp.launchAndSync();
		// the first skin image is stored as a url only
		String url = "http://content.example/upload/resource/Champion/Skin/Aldric_0.jpg";
		ContentValues urlOnly = new ContentValues();
		urlOnly.put("resource_url", url);
		urlOnly.put("resource_filename", "");
		// Clearing the filename and setting a URL makes the first skin image load from that URL;
		// the photo intent then carries the URL instead of a file name.
		LolGuideDatabase.getInstance(TestApp.app()).getWritableDatabase().update("resource", urlOnly, "resource_filename=?", new String[] {"Aldric_0.jpg"});
		ChampionDetailActivity detail = Screens.detail("Aldric");
		Screens.forgetStarts();

		click(detail.findViewById(R.id.champion_detail_menu_02));
		ViewGroup spells = group(detail, R.id.champion_detail_spell_group);
		assertEquals(5, spells.getChildCount());		// passive + 4 spells
		View q = spells.getChildAt(1);
		assertEquals("Cost: 40 Mana", text(q, R.id.champion_detail_spell_item_cost_text));
		assertEquals("Deals 40/70/100 damage (+30% bonus attack damage).", text(q, R.id.champion_detail_spell_item_tooltip_text));
		assertEquals("Range: Self", text(spells.getChildAt(2), R.id.champion_detail_spell_item_attack_range_text));
		assertEquals(1, group(spells.getChildAt(0), R.id.champion_detail_spell_item_img_panel).getChildCount() - 1);
		click(spells.getChildAt(0).findViewById(R.id.champion_detail_spell_item_video_btn));
		// The passive's video button starts an activity whose data ends with the passive's mp4
		// path.
		assertTrue(openedUrlOrVideo().endsWith("/upload/resource/Champion/Passive/Aldric_P.mp4"));

		click(detail.findViewById(R.id.champion_detail_menu_03));
		ViewGroup skins = group(detail, R.id.champion_detail_skin_list);
		// Four skin rows; only rows with a visible header add to the string below.
		assertEquals(4, skins.getChildCount());
		StringBuilder headers = new StringBuilder();
		for (int i = 0; i < skins.getChildCount(); i++) {
			View row = skins.getChildAt(i);
			if (row.findViewById(R.id.champion_detail_skin_header_root).getVisibility() == View.VISIBLE)
				headers.append(text(row, R.id.champion_detail_skin_header_name_text)).append(' ')
						.append(text(row, R.id.champion_detail_skin_header_price_rp)).append(' ')
						.append(text(row, R.id.champion_detail_skin_header_price_rp_origin)).append('|');
		}
		// Default has empty prices, Morning Paladin shows 487 with 975 struck out, and Winter
		// Guard shows only 1350, so its original price is empty.
		assertEquals("Default  |Morning Paladin 487 975|Winter Guard 1350 |", headers.toString());
		click(skins.getChildAt(0).findViewById(R.id.champion_detail_skin_list_item_image));
		Intent photo = started(PhotoViewActivity.class);
		assertEquals(url, photo.getStringExtra("image"));
		// The URL-only skin image opens with a different type extra than the basic image's 9.
		assertEquals(8, photo.getIntExtra("type", 0));
		View image = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get().findViewById(R.id.photo_view_image);
		// The photo view must load the image from the URL before a drawable appears.
		TestApp.waitUntil("photo", () -> ((android.widget.ImageView) image).getDrawable() != null);

		click(detail.findViewById(R.id.champion_detail_menu_04));
		assertEquals("A knight from the northern hills who guards the first light of day.", text(detail, R.id.champion_detail_lore_text));

		click(detail.findViewById(R.id.champion_detail_menu_05));
		// Two ally tips, and two recommended item sets in the spinner.
		assertEquals(2, group(detail, R.id.champion_detail_tip_ally_tip_panel).getChildCount());
		Spinner sets = detail.findViewById(R.id.champion_detail_tip_recommend_item_spin);
		assertEquals(2, sets.getAdapter().getCount());
		ViewGroup blocks = group(detail, R.id.champion_detail_tip_recommend_item_panel);
		// The first set has two item blocks; selecting the second set, and idling, leaves one
		// block.
		assertEquals(2, blocks.getChildCount());
		GridView starting = blocks.getChildAt(0).findViewById(R.id.champion_detail_tip_recommend_item_block_grid);
		clickItem(starting, 1);
		Intent item = started(ItemDetailActivity.class);
		// The second item in the starting block opens item 2003 on map SR.
		assertEquals("2003", item.getStringExtra("id"));
		assertEquals("SR", item.getStringExtra("map"));
		sets.setSelection(1);
		Screens.idle();
		assertEquals(1, blocks.getChildCount());
	}

	private static String openedUrlOrVideo() {
		// The next activity started from the application context, whose data is the opened URL or
		// video.
		Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
		return next.getDataString();
	}

	@Test
	public void unknownChampionShowsItsDialogAndCloses() {
		// No sync runs in this test, so the champion cannot be found and the no-info dialog
		// appears.
		ChampionDetailActivity detail = Screens.detail("Nobody");
		AlertDialog dialog = TestApp.dialog();
		assertEquals(detail.getString(R.string.champion_detail_noinfo), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// Confirming the dialog and idling finishes the detail screen.
		assertTrue(detail.isFinishing());
	}
}
