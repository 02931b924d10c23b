/*
 * Forwards any click on the view it is attached to to the owner's submit, whichever view was
 * clicked.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.view.View;

class NicknameSubmitClickListener implements View.OnClickListener {
    final NicknameDialogFragment owner;

    NicknameSubmitClickListener(NicknameDialogFragment nicknameDialogFragment) {
        this.owner = nicknameDialogFragment;
    }

    @Override
    public void onClick(View v) {
        owner.submit();
    }
}
