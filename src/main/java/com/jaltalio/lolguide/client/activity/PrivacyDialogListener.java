/*
 * Dialog button handler that opens a second, non-cancelable notice about privacy and advertising
 * terms, whose Confirm button goes to PrivacyNoticeConfirmListener to signal the intro handler.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jaltalio.lolguide.client2.R;

class PrivacyDialogListener implements DialogInterface.OnClickListener {

    final IntroActivity activity;

    PrivacyDialogListener(final IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity.context);
        // With cancel disabled and only one button, Back cannot close this dialog; Confirm is the
        // only way out.
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(R.string.privacy_policy_adverising_terms_title);
        alertBuilder.setMessage(R.string.privacy_policy_adverising_terms_confirm);

        alertBuilder.setPositiveButton(R.string.confirm, new PrivacyNoticeConfirmListener(PrivacyDialogListener.this));
        alertBuilder.show();
    }
}
