/*
 * Records in the default shared preferences that the daily-user statistics call succeeded, storing
 * today's UTC date. On error nothing is written, so the previous date stays.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import com.jaltalio.lolguide.client.net.ApiListener;
import com.jaltalio.lolguide.client.support.DateUtils;

class DailyUserCallback implements ApiListener {

    final MainActivity activity;

    DailyUserCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String region, String locale, JSONObject data, String resMessage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.context);
        // commit() writes synchronously on the calling thread and replaces any date stored under
        // this key.
        preferences.edit()
                .putString("statistics_daily_user_date", DateUtils.formatTodayUtc())
                .commit();
    }

    @Override
    public void onError(String region, String locale, String resCode, String resMessage) {
        // ignore error
    }
}
