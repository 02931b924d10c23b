package com.jaltalio.lolguide.client.activity;

import android.view.View;

import com.jaltalio.lolguide.client.support.AppHelper;

/**
 * Opens the link stored as the clicked view's tag through AppHelper.openUrl. The cast throws if
 * the tag is not a String.
 */
class NewsLinkClickListener implements View.OnClickListener {

    final NewsDetailActivity activity;

    NewsLinkClickListener(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String url = (String) v.getTag();
        AppHelper.openUrl(activity.context, url);
    }
}
