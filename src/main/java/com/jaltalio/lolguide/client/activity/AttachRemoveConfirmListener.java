/*
 * Carries out the attachment removal that AttachRemoveListener set up, using the deleteIndex it
 * stored on BoardWriteActivity to drop both the thumbnail view and the matching attachments entry.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;
import android.view.View;

class AttachRemoveConfirmListener implements DialogInterface.OnClickListener {

    final AttachRemoveListener parent;

    AttachRemoveConfirmListener(AttachRemoveListener attachRemoveListener) {
        this.parent = attachRemoveListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // 삭제 절차
        if(parent.activity.deleteIndex >= 0 && parent.activity.thumbnailContainer.getChildAt(parent.activity.deleteIndex) != null && parent.activity.deleteIndex < parent.activity.attachments.size()) {
            // Runs only when the index is non-negative, a child exists there and the index is
            // inside attachments, so thumbnails and attachments stay aligned by position.
            parent.activity.thumbnailContainer.removeViewAt(parent.activity.deleteIndex);
            parent.activity.attachments.remove(parent.activity.deleteIndex);

            // Removing any attachment makes the attach button visible again.
            parent.activity.attachButton.setVisibility(View.VISIBLE);
        }
    }
}
