/*
 * Runs the startup sequence: the user must first accept the advertising terms, then a local SQLite
 * database must be in place before a delayed hand-off on a timer. For the database, the activity
 * asks a server for a download URL and byte size, downloads the file into internal storage, and
 * validates it. It then either copies the file to the database path (first ever setup) or hands it
 * to a background DbInitTask. resumeFlow picks the stage from the boolean and download fields.
 * Those fields are saved in the instance state, so a recreated activity resumes at the same stage.
 * Dialog listeners and the download callback are built with this activity and can reach its
 * package-visible methods.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.net.ApiListener;
import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;

import org.json.JSONObject;

public class IntroActivity extends Activity implements ApiListener {
	Context context;
	SharedPreferences prefs;
	IntroHandler handler = null;	// 메인 액티비티를 실행하기 위한 핸들러
	/**
	 * Kept as a field so onBackPressed can cancel the scheduled task.
	 */
	private Timer timer = null;

	ViewGroup panel = null;
	TextView progressText = null;
	ProgressBar progressBar = null;

	boolean advertisingAgreed = false;
	private boolean databaseInitialized = false;	// 이미 초기화를 한 적이 있는가?
	private String initialDbUrl = null;		// DB 다운로드 URL
	/**
	 * Expected byte length of the downloaded file; 0 means no info yet, and downloadDb compares it
	 * with the file length to skip a download.
	 */
	private long initialDbSize = 0;			// DB 파일 사이즈
	boolean downloadCompleted = false;		// DB 다운로드가 끝났는가?
	boolean agreeToDownload = false;		// DB 다운로드 시작을 명시적으로 승낙했는가?
	private DbInitTask loadTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.intro);

	    context = this;
	    prefs = PreferenceManager.getDefaultSharedPreferences(context);

	    panel = (ViewGroup) findViewById(R.id.intro_progress_panel);
	    progressText = (TextView) findViewById(R.id.intro_progress_text);
	    progressBar = (ProgressBar) findViewById(R.id.intro_progress);

	    // Saved state wins over stored values, so a rotation mid-download keeps the URL, size and
	    // consent instead of asking the server again.
	    if (savedInstanceState != null) {
	    	advertisingAgreed = savedInstanceState.getBoolean("mBoolAdvertisingAgreed");
	    	databaseInitialized = savedInstanceState.getBoolean("mBoolDatabaseInitialized");
	    	initialDbUrl = savedInstanceState.getString("mStrInitialDBUrl");
	    	initialDbSize = savedInstanceState.getLong("mLongInitialDBSize");
	    	downloadCompleted = savedInstanceState.getBoolean("mBoolDownloadCompleted");
	    	agreeToDownload = savedInstanceState.getBoolean("mBoolAgreeToDownload");

	    } else {
	    	advertisingAgreed = prefs.getBoolean("advertising_agreed", false);
	    	databaseInitialized = AppHelper.isDatabaseInitialized(context);
	    }

	    handler = new IntroHandler(this);
		resumeFlow();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("mBoolAdvertisingAgreed", advertisingAgreed);
		outState.putBoolean("mBoolDatabaseInitialized", databaseInitialized);
		outState.putString("mStrInitialDBUrl", initialDbUrl);
		outState.putLong("mLongInitialDBSize", initialDbSize);
		outState.putBoolean("mBoolDownloadCompleted", downloadCompleted);
		outState.putBoolean("mBoolAgreeToDownload", agreeToDownload);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending messages so nothing posted to the handler runs after the activity is
		// gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does nothing until both the terms and the database are done; after that it cancels
		// the pending timer and opens MainActivity itself before finishing.
		if (!advertisingAgreed || !databaseInitialized) {
			return;
		}

		if (timer != null) {
			timer.cancel();
		}

		Intent intent = new Intent(context, MainActivity.class);
		startActivity(intent);

		super.onBackPressed();
	}

	/**
	 * Checks run in a fixed order: terms, then database, then hand-off. For example, agreed, not
	 * initialized, URL set, size 5000 and downloadCompleted false leads to startDownloadConfirm;
	 * with no URL or a zero size the server is asked first.
	 */
	final void resumeFlow() {
		if (!advertisingAgreed) {
			// 서비스 이용 동의를 시작한다.
			showAdPolicyDialog();

		} else if (!databaseInitialized) {
			// 앱 초기화가 되어있지 않다. 초기화를 진행한다.

			if (!StringUtils.isBlank(initialDbUrl) && initialDbSize != 0) {
				if (!downloadCompleted) {
					// 초기 DB 다운로드를 가져온다.
					startDownloadConfirm();

				} else {
					// 초기 DB를 설치한다.
					verifyAndImport();
				}

			} else {
				// DB 파일의 정보를 확인한다.
				requestNewestDbInfo();
			}

		} else {
			// 앱이 초기화되어 있다.
			scheduleMainStart();
		}
	}

	final void scheduleMainStart() {
		IntroTimerTask timerTask = new IntroTimerTask(this);

		timer = new Timer();
		// Runs the task once after a 700 ms delay on the timer's own thread.
		timer.schedule(timerTask, 700);
	}

	private void showAdPolicyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must pick accept or decline.
		builder.setCancelable(false);
		builder.setTitle(R.string.privacy_policy_adverising_terms_title);
		builder.setMessage(R.string.privacy_policy_adverising_terms_desc);
		builder.setNegativeButton(R.string.decline, new PrivacyDialogListener(this));
		builder.setPositiveButton(R.string.accept, new AdvertisingAgreeListener(this));
		builder.show();
	}

	private void requestNewestDbInfo() {
		panel.setVisibility(View.VISIBLE);
		progressText.setText(R.string.initial_db_get_newest_db_info);
		// This activity is the listener, so the reply arrives in onSuccess or onError.
		ApiRequest.postAsync(context, "http://api.example/api/getNewestDB.jsp", null, this);
	}

	@Override
	public void onSuccess(String region, String locale, JSONObject data, String resMessage) {
		// optString gives an empty string and optLong gives 0 when a key is missing, so an
		// incomplete reply falls into the else branch.
		initialDbUrl = data.optString("URL");
		initialDbSize = data.optLong("SIZE");

		if (StringUtils.isNotBlank(initialDbUrl) && initialDbSize > 0) {
			startDownloadConfirm();
		} else {
			// 다운로드할 DB 정보가 없는 예외 상황. 일단 기본 DB를 이용하도록 한다.
			AppHelper.setDatabaseInitialized(context, true);
			scheduleMainStart();
		}
	}

	@Override
	public void onError(String region, String locale, String resCode, String resMessage) {
		showRetryDialog();
	}

	final void showRetryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.error);
		builder.setMessage(R.string.initial_db_download_retry);
		builder.setPositiveButton(R.string.retry, new IntroRetryDialogListener(this));
		builder.setNegativeButton(R.string.cancel, new IntroCancelListener(this));
		builder.show();
	}

	private void startDownloadConfirm() {
		progressText.setText(R.string.initial_db_downloading);
		panel.setVisibility(View.VISIBLE);

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The download starts without a prompt if the user already agreed or Wi-Fi is connected;
		// otherwise a dialog shows the formatted size and asks first.
		boolean begin = (agreeToDownload || (wifi != null && wifi.isConnected()));

		if (begin) {
			downloadDb();

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(R.string.warning);
			builder.setMessage(getResources().getString(R.string.initial_db_download_confirm, AppHelper.formatFileSize(initialDbSize)));
			builder.setPositiveButton(R.string.confirm, new IntroStartListener(this));
			builder.setNegativeButton(R.string.cancel, new IntroExitListener(this));
			builder.show();
		}
	}

	final void downloadDb() {
		progressText.setText(R.string.initial_db_downloading);
		panel.setVisibility(View.VISIBLE);

		File targetFile = new File(context.getFilesDir(), "init.db");

		// File.length() is 0 for a missing file, so any size mismatch (for example 524288 on disk
		// against 1048576 expected) starts a fresh download, while an exact match counts as
		// already downloaded.
		if (targetFile.length() != initialDbSize) {
			AQuery loader = new AQuery(context);
		    // AQuery drives the progress bar during the download, and DbDownloadCallback receives
		    // the result.
		    loader.progress(progressBar).download(initialDbUrl, targetFile, new DbDownloadCallback(this));

		} else {
			downloadCompleted = true;
			verifyAndImport();
		}
	}

	final void verifyAndImport() {
		File targetFile = new File(context.getFilesDir(), "init.db");
		// On failure isDatabaseValid has already deleted the file and shown the error dialog, so
		// this method does nothing more.
		boolean ok = isDatabaseValid(context, targetFile);

		if (ok) {
			if (AppHelper.isDatabaseInitializedEver(context)) {
				// Starts a new task only if none exists or the last one finished, so repeated
				// calls never run two at once.
				if (loadTask == null || loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
					loadTask = new DbInitTask(IntroActivity.this);
					loadTask.execute();
				}

			} else {
				// DB를 복사한다.
				copyDbToAppStorage(context);
			}
		}
	}

    /**
     * 다운로드한 초기 DB 파일을 앱의 DB 경로로 복사한다.
     */
    public void copyDbToAppStorage(Context context) {
    	// The context argument is used only for the database path; init.db is found through the
    	// activity's own context.
    	try {
    		panel.setVisibility(View.GONE);

    		File newDbFile = new File(this.context.getFilesDir(), "init.db");

            FileInputStream fis = new FileInputStream(newDbFile);
            File dbFile = new File(LolGuideDatabase.getDatabasePath(context));
            if (!dbFile.exists()) {
            	// The parent folder may not exist before the first install, and FileOutputStream
            	// fails without it.
            	dbFile.getParentFile().mkdirs();
            }

            OutputStream os = new FileOutputStream(dbFile);
            byte[] buffer = new byte[1024];
            int len;

            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((len = fis.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }

            os.flush();
            os.close();

            fis.close();

            // Removing the source means a later downloadDb sees length 0 and downloads again
            // instead of reusing it.
            newDbFile.delete();

			// DB가 이상없는지 확인한다.
			boolean ok = isDatabaseValid(this.context, dbFile);

			if (ok) {
				AppHelper.setDatabaseInitialized(this.context, true);
				scheduleMainStart();
			}

		} catch (IOException e) {
			Logger.error("PerfectLolGuide", e);
			// Any I/O failure while copying lets the user retry or cancel.
			showRetryDialog();
		}
    }

	/**
	 * DB 파일이 정상인지 확인하는 것
	 *
	 * @param context 컨텍스트
	 * @param file DB 파일
	 * @return 성공/실패
	 */
	public boolean isDatabaseValid(Context context, File file) {
		// Used for both the downloaded init.db and the copied database file; a failed check
		// deletes whichever file was passed.
		boolean result = false;
		SQLiteDatabase db = null;

		Logger.debug("PerfectLolGuide", "-----------------------------");
		Logger.debug("PerfectLolGuide", "Database Check");

    	try {
    		String path = file.getAbsolutePath();
    		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);

    		// Reading sqlite_master forces SQLite to read the file, so a damaged file raises
    		// SQLiteDatabaseCorruptException; the table count is only logged.
    		Cursor c = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master", null);

    		if (c != null) {
    			Logger.debug("PerfectLolGuide", "Table Count:" + c.getCount());
    			c.close();
    		}
    		result = true;

        } catch (SQLiteDatabaseCorruptException e) {
    		Logger.error("PerfectLolGuide", e);
    		result = false;

        } finally {
        	if (db != null) {
        		try {
	        		// A failure on close is ignored so it cannot change the result already
	        		// reached.
	        		db.close();
        		} catch (Exception e) {
        		}
        	}
        }

    	// A bad file is removed so the next attempt downloads it again, and the dialog's only
    	// button goes to IntroClearCacheListener.
    	if (!result) {
    		boolean deleted = file.delete();
			Logger.debug("PerfectLolGuide", "delete:" + deleted);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(R.string.error);
			builder.setMessage(getResources().getString(R.string.initial_db_malformed, AppHelper.formatFileSize(initialDbSize)));
			builder.setPositiveButton(R.string.confirm, new IntroClearCacheListener(this));
			builder.show();
    	}

		Logger.debug("PerfectLolGuide", "-----------------------------");

    	return result;
	}
}
