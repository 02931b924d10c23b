package com.jaltalio.lolguide.client.championdetail;

import android.content.DialogInterface;

/**
 * Cancel button listener that does nothing. The button only gets the dialog's default dismissal.
 */
class NicknameCancelClickListener implements DialogInterface.OnClickListener {
    final NicknameDialogFragment owner;

    NicknameCancelClickListener(NicknameDialogFragment nicknameDialogFragment) {
        this.owner = nicknameDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
