package com.jaltalio.lolguide.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled from the left to the given percent of the view's width.
 */
public class BarGraphView extends View {

	private long percent = 0;
	private Paint backPaint;
	private Paint barPaint;

	public BarGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);

		backPaint = new Paint();
		backPaint.setColor(Color.DKGRAY);
		barPaint = new Paint();
		barPaint.setColor(Color.rgb(0xE0, 0xB0, 0x40));
	}

	/**
	 * 0 to 100; values outside are drawn as 0 or 100.
	 */
	public void setPercent(long percent) {
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		canvas.drawRect(0, 0, width, height, backPaint);
		canvas.drawRect(0, 0, width * percent / 100f, height, barPaint);
	}
}
