/*
 * Handles the confirm button of the data sync dialog by starting the sync task with the server's
 * timestamp reply; SyncManager ignores the request while an earlier sync task is still running.
 */
package com.jaltalio.lolguide.client.support;

import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

class SyncConfirmListener implements DialogInterface.OnClickListener {
    final SyncResponseHandler handler;
    private final Context context;
    private final JSONObject data;

    SyncConfirmListener(SyncResponseHandler handler, Context context, JSONObject data) {
        this.handler = handler;
        this.context = context;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SyncManager.startSyncTask(context, data);
    }
}
