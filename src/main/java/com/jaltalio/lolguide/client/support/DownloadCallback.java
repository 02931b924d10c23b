/*
 * Reports the outcome of an AQuery file download to the user. On success it asks the media scanner
 * to index the new file and shows a completion toast; on failure it shows a failure toast.
 */
package com.jaltalio.lolguide.client.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.jaltalio.lolguide.client2.R;

import java.io.File;

class DownloadCallback extends com.androidquery.callback.AjaxCallback {
    private final Context context;

    DownloadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void callback(String url, Object object, com.androidquery.callback.AjaxStatus status) {
        // AQuery passes the downloaded file as the untyped result object, a File on success and
        // null on failure, and the null check in onFileDownloaded relies on that.
        onFileDownloaded(url, (File) object, status);
    }

    public void onFileDownloaded(String url, File file, com.androidquery.callback.AjaxStatus status) {
        Logger.debug("PerfectLolGuide", "status:" + status.getCode());

        if (file != null) {
            // Notify the media scanner.
            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + file.getAbsolutePath())
            );
            context.sendBroadcast(intent);

            AppHelper.showToast(context, R.string.download_completed, Toast.LENGTH_SHORT);
        } else {
            AppHelper.showToast(context, R.string.download_failed, Toast.LENGTH_SHORT);
        }
    }
}
