/*
 * Marks the new-user statistics call as sent in the default shared preferences once it succeeds.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import com.jaltalio.lolguide.client.net.ApiListener;

class NewUserCallback implements ApiListener {

    final MainActivity activity;

    NewUserCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String region, String locale, JSONObject data, String resMessage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.context);
        // commit() persists synchronously before the callback returns.
        preferences.edit()
                .putBoolean("statistics_new_user_sent", true)
                .commit();
    }

    @Override
    public void onError(String region, String locale, String resCode, String resMessage) {
        // ignore error
    }
}
