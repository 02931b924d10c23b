package com.jaltalio.lolguide.client.championdetail;

import android.view.View;

/**
 * Forwards a click on the view to the owning dialog's submit().
 */
class ButtonClickListener implements View.OnClickListener {
    final NicknameDialogFragment owner;

    ButtonClickListener(NicknameDialogFragment nicknameDialogFragment) {
        this.owner = nicknameDialogFragment;
    }

    @Override
    public void onClick(View v) {
        owner.submit();
    }
}
