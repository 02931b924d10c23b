/*
 * Re-sends the stored GCM registration ID to the sale alarm server on a background thread, skips
 * the call when no usable ID is stored, and logs any exception instead of letting it end the task.
 */
package com.jaltalio.lolguide.client.support;

import android.content.Context;
import android.os.AsyncTask;

class GcmRefreshTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    GcmRefreshTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String regId = GcmRegistrar.getRegistrationId(context);
            if (StringUtils.isNotBlank(regId)) {
                GcmRegistrar.sendRegistrationToServer(context, regId);
            }
        } catch (Exception ex) {
            Logger.error(GcmRegistrar.TAG, ex);
        }
        return null;
    }
}
