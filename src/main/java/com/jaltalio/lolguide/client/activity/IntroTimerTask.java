/*
 * Timer job that opens MainActivity from the intro context and then finishes IntroActivity; run
 * executes on the Timer's thread, not the UI thread.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.Intent;

import java.util.TimerTask;

class IntroTimerTask extends TimerTask {

    final IntroActivity activity;

    IntroTimerTask(final IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.context.startActivity(new Intent(activity.context, MainActivity.class));
        activity.finish();
    }
}
