package com.jaltalio.lolguide.client.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted into the view that zooms with two fingers (up to 4x) and pans with one while
 * zoomed. Touches still reach ImageView, so click and long-click listeners keep working.
 */
public class ZoomableImageView extends ImageView {

	private Matrix matrix = new Matrix();
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
		gestureDetector = new GestureDetector(context, new ZoomPanListener(this));
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		// ImageView's constructor may set an image before this class's fields exist.
		if (matrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * Shows the whole image centred in the view, at zoom 1.
	 */
	void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}

		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, getWidth(), getHeight());
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		scale = 1f;
		setImageMatrix(matrix);
	}

	void zoom(float factor, float focusX, float focusY) {
		float newScale = Math.max(1f, Math.min(4f, scale * factor));

		// Back at zoom 1 the image returns to its fitted place.
		if (newScale == 1f) {
			fitImage();
			return;
		}

		matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
		scale = newScale;
		setImageMatrix(matrix);
	}

	void pan(float distanceX, float distanceY) {
		if (scale > 1f) {
			matrix.postTranslate(-distanceX, -distanceY);
			setImageMatrix(matrix);
		}
	}
}
