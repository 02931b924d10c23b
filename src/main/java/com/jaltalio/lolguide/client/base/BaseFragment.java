package com.jaltalio.lolguide.client.base;

import android.support.v4.app.Fragment;

/**
 * Adds nothing to Fragment. The champion detail fragments extend this so they all share one
 * superclass.
 */
public class BaseFragment extends Fragment {

}
