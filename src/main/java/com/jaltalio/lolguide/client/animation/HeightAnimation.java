/*
 * Animates a view's layout height linearly with the interpolated time: from zero up to
 * targetHeight when expanding, or from targetHeight down to zero when collapsing. Each frame
 * writes the new height into the view's layout params and requests a layout, and initialize fixes
 * the duration at 300 ms.
 */
package com.jaltalio.lolguide.client.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that makes the height of a view grow or shrink.
 */
public class HeightAnimation extends Animation {

    private int  targetHeight;
    private View view;
    private boolean expanding;

    public HeightAnimation(View view, int targetHeight, boolean expanding) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.expanding = expanding;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, Transformation transformation) {
        int newHeight;
        if (expanding) {
            // For example, with targetHeight 200 at interpolatedTime 0.25 this gives 50, while
            // collapsing gives 150; the int cast drops any fraction.
            newHeight = (int) (targetHeight * interpolatedTime);
        } else {
            newHeight = (int) (targetHeight * (1 - interpolatedTime));
        }

        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        setDuration(300);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
