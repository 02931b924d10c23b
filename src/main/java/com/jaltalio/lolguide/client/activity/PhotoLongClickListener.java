package com.jaltalio.lolguide.client.activity;

import android.view.View;

/**
 * A long press opens the activity's options menu. Returning true consumes the event, so no click
 * follows.
 */
class PhotoLongClickListener implements View.OnLongClickListener {

    final PhotoViewActivity activity;

    PhotoLongClickListener(PhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.openOptionsMenu();
        return true;
    }
}
