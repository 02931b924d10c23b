package com.jaltalio.lolguide.client.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Any message, whatever its content, resumes the intro flow. The weak reference lets the activity
 * be collected, and then the message is dropped.
 */
public class IntroHandler extends Handler {

    private final WeakReference activityRef;

    public IntroHandler(IntroActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        IntroActivity activity = (IntroActivity) activityRef.get();
        if(activity != null) {
            activity.resumeFlow();
        }
    }
}
