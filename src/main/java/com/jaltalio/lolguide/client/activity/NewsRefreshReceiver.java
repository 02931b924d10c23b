package com.jaltalio.lolguide.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On the refresh broadcast, resets the paging state to what a first-page load expects and then
 * loads that page.
 */
class NewsRefreshReceiver extends BroadcastReceiver {

    final NewsListActivity activity;

    NewsRefreshReceiver(NewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String mAction = intent.getAction();
        if("com.jaltalio.lolguide.client.broadcast.REFRESH".equals(mAction)) {
            // clear data
            activity.items.clear();
            activity.loaded = false;
            // With minSeq null, the next load sends no SEQ, and hasMore true lets loading go on.
            activity.minSeq = null;
            activity.hasMore = true;

            // load first page
            activity.loadNextPage();
        }
    }
}
