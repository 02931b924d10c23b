/*
 * Sets up process-wide services when the app starts: Logger is initialized, then ACRA crash
 * reporting, which is switched off again when AppHelper.isMacAuthorized accepts the application
 * context. On a low-memory signal it empties the AQuery bitmap cache.
 */
package com.jaltalio.lolguide.client;

import android.app.Application;

import com.androidquery.callback.BitmapAjaxCallback;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        formKey = "",
        formUri = "http://crash-reports.example/api/crashLog.jsp"

)
public class LolGuideApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.init();

        // The following line triggers the initialization of ACRA.
        ACRA.init(this);

        // 단말기가 인증되었으면 ACRA비활성화 시켜버림.
        if (AppHelper.isMacAuthorized(this.getApplicationContext())) {
            ACRA.getErrorReporter().setEnabled(false);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Cached bitmaps are dropped, so images have to load again when next shown.
        BitmapAjaxCallback.clearCache();
    }

}
