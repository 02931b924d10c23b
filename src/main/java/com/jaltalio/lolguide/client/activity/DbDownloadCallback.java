/*
 * Receives the result of a database file download made through AndroidQuery and routes it back to
 * IntroActivity: a null file opens the retry dialog, otherwise downloadCompleted is set and
 * verifyAndImport runs.
 */
package com.jaltalio.lolguide.client.activity;

import com.jaltalio.lolguide.client.support.Logger;

import java.io.File;

class DbDownloadCallback extends com.androidquery.callback.AjaxCallback {

    final IntroActivity activity;

    DbDownloadCallback(final IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(String url, Object file, com.androidquery.callback.AjaxStatus status) {
        // The untyped callback value is cast to File before handling.
        onFileDownloaded(url, (File) file, status);
    }

    public void onFileDownloaded(String url, File file, com.androidquery.callback.AjaxStatus status) {

        Logger.debug("PerfectLolGuide", "url:"+url);
        Logger.debug("PerfectLolGuide", "status:"+status.getCode());

        if(file == null) {
            // 다운로드 실패 재시도 여부
            activity.showRetryDialog();
        } else {
            // 종료시 전체 다운로드 완료 처리
            activity.downloadCompleted = true;

            activity.verifyAndImport();
        }
    }
}
