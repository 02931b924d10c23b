/*
 * Registers the device with GCM off the UI thread and links the new ID to the app's sale alarms.
 * An optional indeterminate, non-cancelable progress dialog is shown in onPreExecute and dismissed
 * in onPostExecute, both on the UI thread, while doInBackground does the network work. Any
 * exception in the background steps turns the result into false.
 */
package com.jaltalio.lolguide.client.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jaltalio.lolguide.client2.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

class GcmRegisterTask extends AsyncTask<Boolean, Void, Boolean> {
    private final boolean showProgress;
    private final Context context;
    ProgressDialog progressDialog = null;

    GcmRegisterTask(boolean showProgress, Context context) {
        super();
        this.showProgress = showProgress;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            // Any failure while creating or showing the dialog is logged, and registration
            // continues without it.
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(context.getResources().getString(R.string.gcm_registering));
                progressDialog.show();
            } catch (Exception ex) {
                Logger.error(GcmRegistrar.TAG, ex);
            }
        }
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        boolean result = true;
        // The steps run in a fixed order. The ID is stored only after both server calls return, so
        // if either throws, nothing is saved and the next checkAndRegister finds no ID and
        // registers again. The broadcast is sent only when every step succeeded.
        try {
            // Create a GCM instance
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

            // Register with Google GCM servers and get the registration ID.
            String regId = gcm.register(GcmRegistrar.VALUE_SENDER_ID);

            // Remove the existing sale alarm registration.
            GcmRegistrar.removeRegistrationFromServer(context, regId);

            // Send the registration ID to our server as well.
            GcmRegistrar.sendRegistrationToServer(context, regId);

            // Save the registration ID.
            GcmRegistrar.storeRegistrationId(context, regId);

            // Broadcast the successful registration for the notifications.
            context.sendBroadcast(new Intent(GcmRegistrar.BROADCAST_GCM_REGISTERED));
        } catch (Exception ex) {
            Logger.error(GcmRegistrar.TAG, ex);
            result = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishRegistration(result);
    }

    /**
     * The dialog is dismissed and failure is reported only when a dialog was requested; with
     * showProgress false, a failed registration leaves only the log entry.
     */
    protected void finishRegistration(Boolean result) {
        if (showProgress) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception ex) {
                Logger.error(GcmRegistrar.TAG, ex);
            }

            if (!result) {
                AppHelper.showToast(context, R.string.gcm_register_failed, Toast.LENGTH_SHORT);
            }
        }
        super.onPostExecute(result);
    }
}
