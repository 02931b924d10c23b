/*
 * Receiver that rebuilds the owning MasteryListFragment's grid when a mastery-changed or refresh
 * broadcast arrives; it keeps no state beyond that fragment reference.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 玩法/防御/策略 变更/刷新广播处理
 *
 */
class MasteryChangeReceiver extends BroadcastReceiver {
    final MasteryListFragment owner;

    MasteryChangeReceiver(MasteryListFragment masteryListFragment) {
        this.owner = masteryListFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.jaltalio.lolguide.client.broadcast.CHANGED_MASTERY".equals(action) || "com.jaltalio.lolguide.client.broadcast.REFRESH".equals(action)) {
            // The grid is rebuilt in full from stored data, not patched cell by cell.
            owner.populateGrid();
        }
    }
}
