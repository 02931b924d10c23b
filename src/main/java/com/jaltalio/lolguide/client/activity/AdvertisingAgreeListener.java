/*
 * Records advertising consent from a dialog button: the flag is saved to preferences, copied to
 * IntroActivity's field, and an empty message with what 0 is posted to its handler.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

class AdvertisingAgreeListener implements DialogInterface.OnClickListener {

    final IntroActivity activity;

    AdvertisingAgreeListener(final IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // commit() writes synchronously, so the flag is stored before the handler is signalled.
        activity.prefs.edit().putBoolean("advertising_agreed", true).commit();
        activity.advertisingAgreed = true;
        activity.handler.sendEmptyMessage(0);
    }
}
