/*
 * Reloads the champion grid when a broadcast arrives whose action is either the champion-changed
 * action or the refresh action; ChampionListFragment registers it for these two actions while its
 * view exists.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChampionChangeReceiver extends BroadcastReceiver {
    ChampionChangeReceiver(ChampionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored, which matters only if this receiver is registered with a
        // wider filter than the one in ChampionListFragment.
        if ("com.jaltalio.lolguide.client.broadcast.CHANGED_CHAMPION".equals(action)
                || "com.jaltalio.lolguide.client.broadcast.REFRESH".equals(action)) {
            fragment.reloadChampions();
        }
    }

    final ChampionListFragment fragment;
}
