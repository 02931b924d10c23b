package com.jaltalio.lolguide.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The lines under an item of the "built from" tree: one line down from the item, a bar across,
 * and one line down to each sub item. The sub items sit side by side with layout weights, so each
 * branch is drawn at the centre of its weighted share of the width (1 unless the sub item sets
 * another through its TreeLineListener).
 */
public class ItemTreeLine extends View {

	private ArrayList<Float> weights = new ArrayList<Float>();
	private Paint paint;

	public ItemTreeLine(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void addBranch() {
		weights.add(1.0f);
		invalidate();
	}

	public TreeLineListener getBranchListener(int index) {
		return new BranchLineListener(this, index);
	}

	void setBranchWeight(int index, float weight) {
		weights.set(index, weight);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Without branches nothing is drawn.
		if (weights.isEmpty()) {
			return;
		}

		float total = 0;
		for (Float weight : weights) {
			total += weight;
		}

		float width = getWidth();
		float height = getHeight();
		float middle = height / 2;

		canvas.drawLine(width / 2, 0, width / 2, middle, paint);

		float start = 0;
		float firstX = 0;
		float lastX = 0;
		for (int i = 0; i < weights.size(); i++) {
			float x = (start + weights.get(i) / 2) / total * width;
			canvas.drawLine(x, middle, x, height, paint);

			if (i == 0) {
				firstX = x;
			}
			lastX = x;
			start += weights.get(i);
		}

		canvas.drawLine(firstX, middle, lastX, middle, paint);
	}
}
