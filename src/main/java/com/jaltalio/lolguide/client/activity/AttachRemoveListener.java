/*
 * Handles a tap on an attachment thumbnail by storing its position in deleteIndex and asking for
 * confirmation; the removal itself happens in AttachRemoveConfirmListener.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.AlertDialog;
import android.view.View;

import com.jaltalio.lolguide.client2.R;

class AttachRemoveListener implements View.OnClickListener {

    final BoardWriteActivity activity;

    AttachRemoveListener(final BoardWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // 삭제 절차 예약
        activity.deleteIndex = activity.thumbnailContainer.indexOfChild(view);

        // 삭제 확인창
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity.context);
        alertBuilder.setTitle(R.string.delete);
        alertBuilder.setMessage(R.string.board_write_attach_remove_confirm);

        alertBuilder.setNegativeButton(R.string.cancel, null);
        // Cancel has no listener, so deleteIndex stays set but nothing is removed; a view not in
        // the container gives -1 from indexOfChild, which the confirm handler rejects.
        alertBuilder.setPositiveButton(R.string.confirm, new AttachRemoveConfirmListener(AttachRemoveListener.this));
        alertBuilder.show();
    }
}
