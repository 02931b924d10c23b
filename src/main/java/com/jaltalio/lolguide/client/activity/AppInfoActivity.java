/*
 * Shows the app's name, version and a contact entry, and on an authorized device runs a debug
 * export that walks every region and locale pair. startExport fills exportQueue, and
 * exportNextRegion then pops one pair at a time and saves it as the current region and locale in
 * the default shared preferences. It then calls showExportProgress, which labels the progress
 * views and posts to the server with a DownloadCallback holding this activity. When the queue is
 * empty a success toast is shown and finishExport hides the progress group. clearDatabase,
 * showRetryDialog and startSync are package-visible or public, so the listener and callback
 * objects created here can reach them.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.RegionLocales;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.SyncListener;
import com.jaltalio.lolguide.client.support.SyncManager;
import com.jaltalio.lolguide.client2.R;

import java.util.Stack;

public class AppInfoActivity extends ClearAllActivity implements View.OnClickListener {
	/**
	 * Set to this activity in onCreate and used as the Context for preferences, toasts, database
	 * and network calls.
	 */
	Context context = null;
	
	private TextView progressText;
	private TextView regionLocaleText;
	private ProgressBar progressBar;
	private ViewGroup contactUsGroup;
	private View.OnClickListener contactUsListener = new ContactEmailClickListener(this);
	/**
	 * Holds Pair entries of region code and locale code; null until startExport runs, and emptied
	 * by finishExport.
	 */
	private Stack exportQueue = null;
	private SyncListener updateListener = new DatabaseResetCallback(this);
	private ViewGroup exportGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_info);
		
		context = this;
		((TextView) findViewById(R.id.actionbar_title_text)).setText(R.string.submenu_app_info);
		
		TextView appNameText = (TextView) findViewById(R.id.app_info_app_name_text);
		TextView versionText = (TextView) findViewById(R.id.app_info_version_text);
		contactUsGroup = (ViewGroup) findViewById(R.id.app_info_contact_us_grp);
		
		// If the package lookup fails, the version text is hidden rather than left showing its
		// layout default.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionText.setText(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("PerfectLolGuide", e);
			versionText.setVisibility(View.GONE);
		}
		
		// if authorized, appNameText can start the DB Export
		if (AppHelper.isMacAuthorized(context)) {
			appNameText.setOnClickListener(this);
		}
		
		// contact us
		contactUsGroup.setOnClickListener(contactUsListener);
		
		exportGroup = (ViewGroup) findViewById(R.id.app_info_db_export_group);
		regionLocaleText = (TextView) findViewById(R.id.app_info_db_export_region_locale_text);
		progressText = (TextView) findViewById(R.id.app_info_db_export_progress_text);
		progressBar = (ProgressBar) findViewById(R.id.app_info_db_export_progress);
	}
	
	/**
	 * Reached only from the app name text, which is wired up only on an authorized device; the
	 * export starts only after the user confirms, through DbExportListener.
	 */
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.debug_db_export_confirm);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm, new DbExportListener(this));
		builder.show();
	}
	
	/**
	 * Flattens RegionLocales.regionLocales, where each row holds a region code at index 0 followed
	 * by its locale codes, into one pair per locale, then starts the first step. For rows
	 * {"A","x","y"} and {"B","z"} it pushes (A,x), (A,y), (B,z); being a stack, (B,z) is exported
	 * first and (A,x) last.
	 */
	final void startExport() {
		// 모든 지역, 언어 쌍 pair를 queue에 저장한다.
		exportQueue = new Stack();
		for (int i=0; i<RegionLocales.regionLocales.length; i++) {
			// j starts at 1 because index 0 of each row is the region code, not a locale.
			for (int j=1; j<RegionLocales.regionLocales[i].length; j++) {
				Pair pair = new Pair(RegionLocales.regionLocales[i][0], RegionLocales.regionLocales[i][j]);
				exportQueue.add(pair);
			}
		}
		exportNextRegion();
	}
	
	/**
	 * Runs one export step; with no queue or an empty one it reports success and tears down the
	 * progress views instead.
	 */
	final void exportNextRegion() {
		if (exportQueue != null && exportQueue.size() > 0) {
			Pair pair = (Pair) exportQueue.pop();
			
			// change shared preferences
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			Resources resources = context.getResources();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(resources.getString(R.string.pref_region), (String) pair.first);
			editor.putString(resources.getString(R.string.pref_locale), (String) pair.second);
			// commit writes synchronously, so the new region and locale are stored before
			// showExportProgress reads them back through AppHelper to label the step.
			editor.commit();
			
			// notify to user and initial database
			showExportProgress();
		} else {
			AppHelper.showToast(context, R.string.debug_db_export_success, Toast.LENGTH_SHORT);
			finishExport();
		}
	}
	
	/**
	 * Clearing the queue ends the loop, since a later exportNextRegion would find it empty and
	 * take the success branch.
	 */
	final void finishExport() {
		if (exportQueue != null) {
			exportQueue.clear();
		}
		exportGroup.setVisibility(View.GONE);
	}
	
	private void showExportProgress() {
		exportGroup.setVisibility(View.VISIBLE);
		
		// show region&locale
		String region = StringArrayCache.translateString(context, R.array.setting_region_code_arr, R.array.setting_region_value_arr, AppHelper.getSavedRegion(context));
		String locale = StringArrayCache.translateString(context, R.array.setting_locale_code_arr, R.array.setting_locale_value_arr, AppHelper.getSavedLocale(context));
		regionLocaleText.setText(region + " - " + locale);
		// The progress text starts at the fetch-newest-database message; the request below runs
		// asynchronously and DownloadCallback receives its result.
		progressText.setText(R.string.initial_db_get_newest_db_info);
		
		// get database info from server
		ApiRequest.postAsync(context,
							 "http://guide.example/api/getNewestDB.jsp",
							 null,
							 new DownloadCallback(this));
	}
	
    /**
     * Deletes every row from each table listed in sqlite_master, skipping android_metadata and
     * sqlite_sequence, so the schema stays while the data is gone. Returns true on success and
     * false after logging any exception.
     */
    final boolean clearDatabase() {
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	try {
    		db = LolGuideDatabase.getInstance(context).getWritableDatabase();
			String query = "SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata', 'sqlite_sequence')";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
	            while (cursor.moveToNext()) {
	        		String tableName = cursor.getString(cursor.getColumnIndex("name"));
	        		db.delete(tableName, null, null);
	            }
            }
            cursor.close();
			db.close();
			return true;
		} catch (Exception e) {
			Logger.error("PerfectLolGuide", e);
			return false;
		} finally {
			// The finally block closes the database and cursor again in case an exception skipped
			// the closes above; any error from these extra closes is ignored.
			if (db != null) {
				try { db.close(); } catch (Exception ex) { }
			}
			if (cursor != null) {
				try { cursor.close(); } catch (Exception ex) { }
			}
		}
	}
	
	/**
	 * Not cancelable, so the user has to choose retry or cancel; each choice goes to a listener
	 * given this activity.
	 */
	final void showRetryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppInfoActivity.this);
		builder.setCancelable(false);
		builder.setTitle(R.string.error);
		builder.setMessage(R.string.initial_db_download_retry);
		builder.setPositiveButton(R.string.retry, new ExportRetryListener(AppInfoActivity.this));
		builder.setNegativeButton(R.string.cancel, new ExportCancelListener(AppInfoActivity.this));
		builder.show();
	}
	
	/**
	 * The timestamp is reset and updateListener registered before syncIfStale is called, so the
	 * listener is in place when the sync starts.
	 */
	public void startSync() {
		SyncManager.resetSyncTimestamp(context);
		SyncManager.addListener(updateListener);
		SyncManager.syncIfStale(context);
	}
	
}
