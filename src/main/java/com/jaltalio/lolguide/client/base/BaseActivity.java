package com.jaltalio.lolguide.client.base;

import android.support.v4.app.DialogFragment;

/**
 * Adds nothing to DialogFragment. App activities extend this so they all share one superclass.
 */
public class BaseActivity extends DialogFragment {

}
