/*
 * Confirm button of the privacy notice: it reaches IntroActivity through the parent
 * PrivacyDialogListener and posts an empty message with what 0.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

class PrivacyNoticeConfirmListener implements DialogInterface.OnClickListener {

    final PrivacyDialogListener parent;

    PrivacyNoticeConfirmListener(PrivacyDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        parent.activity.handler.sendEmptyMessage(0);
    }
}
