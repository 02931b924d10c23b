package com.jaltalio.lolguide.client.championdetail;

import android.content.DialogInterface;

/**
 * OK button listener that does nothing. The button simply leaves the dialog's default
 * dismissal in effect.
 */
class NicknameOkClickListener implements DialogInterface.OnClickListener {
    final NicknameDialogFragment owner;

    NicknameOkClickListener(NicknameDialogFragment nicknameDialogFragment) {
        this.owner = nicknameDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
