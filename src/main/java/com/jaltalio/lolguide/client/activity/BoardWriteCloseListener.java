/*
 * Dialog button handler that finishes BoardWriteActivity when pressed.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

class BoardWriteCloseListener implements DialogInterface.OnClickListener {

    final BoardWriteActivity activity;

    BoardWriteCloseListener(final BoardWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
