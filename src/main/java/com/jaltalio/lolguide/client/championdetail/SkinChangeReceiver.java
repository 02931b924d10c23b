/*
 * Reloads the owning skin list when a skin price change, resource change or refresh action
 * arrives; any other action, or a null action, is ignored.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SkinChangeReceiver extends BroadcastReceiver {
    final ChampionSkinListFragment owner;

    SkinChangeReceiver(ChampionSkinListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(("com.jaltalio.lolguide.client.broadcast.CHANGED_CHAMPION_SKIN_PRICE".equals(action)) || ("com.jaltalio.lolguide.client.broadcast.CHANGED_RESOURCE".equals(action)) || ("com.jaltalio.lolguide.client.broadcast.REFRESH".equals(action))) {
            this.owner.reloadItems();
        }
    }
}
