/*
 * Finishes the ClearAllActivity it was created with when the clear-all action arrives, and ignores
 * every other action.
 */
package com.jaltalio.lolguide.client.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver used to close all open Activities.
 */
class ClearAllReceiver extends BroadcastReceiver {

    final ClearAllActivity activity;

    ClearAllReceiver(ClearAllActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Putting the constant first keeps an intent with a null action from throwing.
        if ("com.jaltalio.lolguide.client.broadcast.CLEAR_ALL_ACTIVITIES".equals(action)) {
            activity.finish();
        }
    }
}
