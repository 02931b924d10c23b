/*
 * Dialog button handler that marks the database initialized through AppHelper and then has
 * IntroActivity schedule the main screen.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

import com.jaltalio.lolguide.client.support.AppHelper;

class IntroClearCacheListener implements DialogInterface.OnClickListener {

    final IntroActivity activity;

    IntroClearCacheListener(final IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // 캐쉬 삭제 하지 않기로 결정. 세팅값을 원복시켜준다.
        AppHelper.setDatabaseInitialized(activity.context, true);
        // Runs after the flag is restored so the main screen starts with it set.
        activity.scheduleMainStart();
    }
}
