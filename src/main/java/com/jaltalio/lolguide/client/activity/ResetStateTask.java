package com.jaltalio.lolguide.client.activity;

import java.util.TimerTask;

/**
 * Runs on the Timer's own thread when its delay elapses, clearing exitPending and the exitTimer
 * reference.
 */
class ResetStateTask extends TimerTask {

    final MainActivity activity;

    ResetStateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitTimer = null;
        activity.exitPending = false;
    }
}
