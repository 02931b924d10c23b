package com.jaltalio.lolguide.client.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page, so the user can install the version the remote data needs.
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final SyncResponseHandler handler;
    private final Context context;

    UpdateConfirmListener(SyncResponseHandler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));

        context.startActivity(intent);
    }
}
