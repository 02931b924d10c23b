/*
 * A dialog button listener that finishes ItemDetailActivity whichever button was pressed, since
 * which is never read.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

class FinishOnClickListener implements android.content.DialogInterface.OnClickListener {

    final ItemDetailActivity activity;

    FinishOnClickListener(ItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
