/*
 * Turns a resource type and key into a content URL, then either downloads that URL into a file on
 * external storage or loads it into an ImageView through AQuery. A download goes to a uniquely
 * named file in the PerfectLolGuide folder and shows a horizontal progress dialog while AQuery
 * fetches it. It ends in DownloadCallback, which reports the result.
 */
package com.jaltalio.lolguide.client.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.jaltalio.lolguide.client2.R;

import java.io.File;

public class ResourceDownloader {
	
	public static boolean canDownload(Context ctx, int type, String imageKey) {
		return true;
	}
	
	/**
	 * Downloads the resource to the file
	 */
	public static void downloadResource(Context ctx, int type, String imageKey) {
		String url = buildUrl(type, imageKey);
		downloadFile(ctx, url);
	}
	
	public static void downloadFile(Context ctx, String url) {
		Logger.debug("PerfectLolGuide", "URL:" + url);

		// Check if the external storage is mounted.
		final String state = Environment.getExternalStorageState();
		// Without mounted storage there is nowhere to write, so the user gets a toast and no
		// request is made.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			AppHelper.showToast(ctx, R.string.external_storage_not_mounted, Toast.LENGTH_SHORT);
			return;
		}

		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath(), "PerfectLolGuide");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String filename = FilePathUtils.getFileName(url);
		File tempFile = new File(dir, filename);
		String savePath = AppHelper.makeUniqueFilename(tempFile.getAbsolutePath());
		File file = new File(dir, savePath);
		
		Logger.debug("PerfectLolGuide", "file:" + savePath);

		// The dialog is built with the caller's context, which must be able to show a window,
		// while AQuery gets the application context; AQuery drives the dialog's 0 to 100 progress.
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setMessage("Downloading...");
		dialog.setIndeterminate(false);
		dialog.setMax(100);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		
		AQuery aq = new AQuery(ctx.getApplicationContext());
		aq.progress(dialog).download(url, file, new DownloadCallback(ctx));
	}

	public static boolean isDownloadEnabled(Context ctx, int resType, String key) {
		return true;
	}

	public static void loadImageInto(Context ctx, AQuery aq,
			ImageView imageView, int type, String imageKey, int targetWidth) {
		String url = buildUrl(type, imageKey);
		BitmapAjaxCallback options = new BitmapAjaxCallback();
		// Images are cached in memory and on disk and expire after one day. targetWidth lets
		// AQuery scale the bitmap down, and the fade-in plays only when the image comes from the
		// network.
		options
				.url(url)
				.expire(DateUtils.DAY_IN_MILLIS)
				.memCache(true)
				.fileCache(true)
				.targetWidth(targetWidth)
				.animation(AQuery.FADE_IN_NETWORK);

		aq.id(imageView).image(options);
	}
	
	public static String buildUrl(int type, String imageKey) {
		// A key that is a whole url already (a resource with no stored file) is used as it is.
		if (imageKey != null && (imageKey.startsWith("http://") || imageKey.startsWith("https://"))) {
			return imageKey;
		}
		String url = null;
		switch (type) {
		case 1: // Icon
			url = "http://content.example/ddragon/latest/img/champion";
			break;
		case 2: // Passive
			url = "http://content.example/ddragon/latest/img/passive";
			break;
		case 3: // Summoner spells
			url = "http://content.example/ddragon/latest/img/spell";
			break;
		case 4: // Item
			url = "http://content.example/ddragon/latest/img/item";
			break;
		case 5:
			url = "http://content.example/ddragon/latest/img/spell";
			break;
		case 6:
			url = "http://content.example/ddragon/latest/img/mastery";
			break;
		case 7:
			url = "http://content.example/ddragon/latest/img/rune";
			break;
		case 8: // Skin
			url = "http://content.example/upload/resource/Champion/Skin";
			break;
		case 9: // Basic Skill
			url = "http://content.example/upload/resource/Champion/Basic";
			break;
		case 10: // Passive Skill
			url = "http://content.example/upload/resource/Champion/Passive";
			break;
		case 11: // Common Skill
			url = "http://content.example/upload/resource/Champion/Skill";
			break;
		}
		return url + "/" + imageKey;
	}     
}
