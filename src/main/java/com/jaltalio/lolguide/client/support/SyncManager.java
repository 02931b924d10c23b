package com.jaltalio.lolguide.client.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.jaltalio.lolguide.client.net.ApiRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SyncManager {
    /**
     * Listeners are held strongly until removed. The list is not synchronized, so use it from one
     * thread.
     */
    private static ArrayList listeners = new ArrayList();
    static boolean syncing = false;
    private static DataSyncTask syncTask = null;

    /**
     * Adds a sync listener if it's not added already.
     */
    public static void addListener(SyncListener listener) {
        // Remove-then-add keeps at most one copy and moves the listener to the end of the notify
        // order.
        removeListener(listener);
        listeners.add(listener);
    }

    /**
     * Removes the sync listener.
     */
    public static void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }

    /**
     * Notifies all sync listeners.
     */
    public static void notifyListeners() {
        // Listeners must not add or remove listeners from onComplete, or the iterator throws
        // ConcurrentModificationException.
        Iterator itr = listeners.iterator();
        while (itr.hasNext()) {
            SyncListener listener = (SyncListener) itr.next();
            listener.onComplete();
        }
    }

    /**
     * Checks the last sync timestamp and triggers a sync in background if its
     * stale (1 hour period).
     */
    public static void syncIfStale(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        long timestamp = prefs.getLong("last_sync_timestamp", 0);

        long currentTimestamp = System.currentTimeMillis();
        // Syncs when the last sync is more than an hour old, or lies in the future after a clock
        // change. A missing key reads as 0 and always syncs. Last sync at 10:00 with now 11:01
        // triggers a sync.
        if (timestamp > currentTimestamp || timestamp + DateUtils.HOUR_IN_MILLIS < currentTimestamp) {
            requestSync(context);
        }
    }

    /**
     * Resets the last sync timestamp. It will force a sync at the next time the
     * data is fetched.
     */
    public static void resetSyncTimestamp(Context context) {
        context = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove("last_sync_timestamp").commit();
        // Clearing the flag lets the next requestSync go out even if an earlier request has not
        // answered.
        syncing = false;
    }

    /**
     * Interacts with the server to check if the champion data has updated since
     * the last sync.
     */
    public static void requestSync(Context context) {
        // The flag allows only one timestamp request at a time. It is cleared by the up-to-date,
        // update-required and error paths, the confirm dialog's dismissal, or resetSyncTimestamp.
        if (!syncing) {
            syncing = true;
            ApiRequest.postAsync(
                    context,
                    "http://content.example/api/getTimestamp.jsp",
                    null,
                    new SyncResponseHandler(context)
            );
        }
    }

    static void startSyncTask(Context context, JSONObject data) {
        // A new task starts only if none exists or the previous one finished. A request arriving
        // while one is pending or running is dropped.
        if (syncTask == null || syncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            syncTask = new DataSyncTask(context);
            syncTask.execute(data);
        }
    }
}
