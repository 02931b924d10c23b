package com.jaltalio.lolguide.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the item list when either the item-changed or the refresh broadcast arrives. Any other
 * action delivered here is ignored.
 */
class ItemListReceiver extends BroadcastReceiver {

    final ItemListActivity activity;

    ItemListReceiver(ItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.jaltalio.lolguide.client.broadcast.CHANGED_ITEM".equals(action) ||
                "com.jaltalio.lolguide.client.broadcast.REFRESH".equals(action)) {
            activity.refreshItems();
        }
    }
}
