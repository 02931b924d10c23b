/*
 * Passes each pinch step's relative scale factor and focus point to ZoomableImageView.zoom, which
 * keeps the total zoom between 1x and 4x.
 */
package com.jaltalio.lolguide.client.widget;

import android.view.ScaleGestureDetector;

class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	final ZoomableImageView view;

	ZoomScaleListener(ZoomableImageView view) {
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		view.zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		return true;
	}
}
