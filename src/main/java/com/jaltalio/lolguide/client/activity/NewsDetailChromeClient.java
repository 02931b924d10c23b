package com.jaltalio.lolguide.client.activity;

import android.webkit.WebChromeClient;

/**
 * A WebChromeClient with default behaviour that keeps a reference to the news detail activity.
 */
class NewsDetailChromeClient extends WebChromeClient {

    final NewsDetailActivity activity;

    NewsDetailChromeClient(NewsDetailActivity activity) {
        this.activity = activity;
    }
}
