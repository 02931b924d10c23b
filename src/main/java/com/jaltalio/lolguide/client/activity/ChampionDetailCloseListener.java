/*
 * Dialog button handler that finishes ChampionDetailActivity when its button is pressed.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

class ChampionDetailCloseListener implements DialogInterface.OnClickListener {

    final ChampionDetailActivity activity;

    ChampionDetailCloseListener(final ChampionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
