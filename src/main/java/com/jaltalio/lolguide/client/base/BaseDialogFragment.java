package com.jaltalio.lolguide.client.base;

import android.support.v4.app.DialogFragment;

/**
 * Adds nothing to DialogFragment. The app's dialog fragments extend this so they all share one
 * superclass.
 */
public class BaseDialogFragment extends DialogFragment {

}
