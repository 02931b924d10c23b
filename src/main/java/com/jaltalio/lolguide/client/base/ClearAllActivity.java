/*
 * Base activity that registers a receiver for the clear-all broadcast action in onCreate, so every
 * open subclass finishes when that broadcast is sent, and unregisters it in onDestroy. When the
 * task's root activity is destroyed, it also starts an asynchronous cache cleanup.
 */
package com.jaltalio.lolguide.client.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.androidquery.util.AQUtility;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client2.R;

/**
 * Base activity for the client. Receives broadcast intents in order to clear all activities.
 */
public class ClearAllActivity extends FragmentActivity {

    /**
     * Built at construction with this activity so the receiver can call finish on it; the same
     * instance is registered and later unregistered.
     */
    private BroadcastReceiver clearAllReceiver = new ClearAllReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerClearReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterClearReceiver();

        // clean the cache when the root activity of the task is destroyed
        if (isTaskRoot()) {
            // Both size arguments come from the same resource, so the trigger size and the target
            // size of the cleanup are equal.
            AQUtility.cleanCacheAsync(
                    this,
                    getResources().getInteger(R.integer.cache_clean_trigger_size),
                    getResources().getInteger(R.integer.cache_clean_trigger_size));
        }

        super.onDestroy();
    }

    private void registerClearReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaltalio.lolguide.client.broadcast.CLEAR_ALL_ACTIVITIES");
        registerReceiver(clearAllReceiver, intentFilter);
    }

    private void unregisterClearReceiver() {
        // unregisterReceiver throws when the receiver is not registered; catching and logging lets
        // super.onDestroy still run.
        try {
            unregisterReceiver(clearAllReceiver);
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
    }
}
