/*
 * Retry button handler that posts an empty message with what 0 to IntroActivity's handler, the
 * same signal other intro dialogs send.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

class IntroRetryDialogListener implements DialogInterface.OnClickListener {

    final IntroActivity activity;

    IntroRetryDialogListener(final IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.handler.sendEmptyMessage(0);
    }
}
