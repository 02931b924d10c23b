/*
 * Clears SyncManager's syncing flag whenever the sync confirmation dialog closes, by either button
 * or otherwise, so a later requestSync can run again.
 */
package com.jaltalio.lolguide.client.support;

import android.content.DialogInterface;

class SyncDismissListener implements DialogInterface.OnDismissListener {
    final SyncResponseHandler handler;

    SyncDismissListener(SyncResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SyncManager.syncing = false;
    }
}
