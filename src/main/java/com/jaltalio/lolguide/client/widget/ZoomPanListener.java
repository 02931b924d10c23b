/*
 * Turns one-finger scroll gestures into ZoomableImageView.pan calls, which move the image only
 * while it is zoomed above 1x.
 */
package com.jaltalio.lolguide.client.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ZoomPanListener extends GestureDetector.SimpleOnGestureListener {

	final ZoomableImageView view;

	ZoomPanListener(ZoomableImageView view) {
		this.view = view;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		view.pan(distanceX, distanceY);
		return true;
	}
}
