/*
 * Start button handler that sets agreeToDownload on IntroActivity before calling downloadDb, so
 * the flag is true when the download begins.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

class IntroStartListener implements DialogInterface.OnClickListener {

    final IntroActivity activity;

    IntroStartListener(final IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.agreeToDownload = true;
        activity.downloadDb();
    }
}
