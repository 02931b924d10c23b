/*
 * Dialog button handler that finishes IntroActivity when its button is pressed.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

class IntroCancelListener implements DialogInterface.OnClickListener {

    final IntroActivity activity;

    IntroCancelListener(final IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
