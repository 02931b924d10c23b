package com.jaltalio.lolguide.client.base;

import android.support.v4.app.k;

/**
 * Adds nothing to k. App activities extend this so they all share one superclass.
 */
public class BaseActivity extends k {

}
