package com.jaltalio.lolguide.client.championdetail;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing. The button simply leaves the dialog's default
 * dismissal in effect.
 */
class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final NicknameDialogFragment owner;

    NoOpDialogClickListener(NicknameDialogFragment nicknameDialogFragment) {
        this.owner = nicknameDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
