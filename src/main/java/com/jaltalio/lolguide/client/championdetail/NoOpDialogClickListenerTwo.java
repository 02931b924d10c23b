package com.jaltalio.lolguide.client.championdetail;

import android.content.DialogInterface;

/**
 * Second do-nothing dialog button listener. The button only gets the dialog's default dismissal.
 */
class NoOpDialogClickListenerTwo implements DialogInterface.OnClickListener {
    final NicknameDialogFragment owner;

    NoOpDialogClickListenerTwo(NicknameDialogFragment nicknameDialogFragment) {
        this.owner = nicknameDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
