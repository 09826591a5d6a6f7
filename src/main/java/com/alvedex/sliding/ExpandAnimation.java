/*
 * Translate animation that starts itself in its constructor, so constructing one is what opens the
 * panel. While it runs, the panel keeps its old margin and is only drawn shifted. On end, the
 * shift is made permanent by setting the left margin to the width passed in.
 */
package com.alvedex.sliding;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Slides the panel aside to open the menu; when done, the panel's left margin keeps it there.
 */
public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {
	private View slidingLayout;
	private int panelWidth;

	public ExpandAnimation(View layout, int width, int fromXType, float fromXValue,
			int toXType, float toXValue, int fromYType, float fromYValue, int toYType,
			float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		slidingLayout = layout;
		panelWidth = width;
		setDuration(400);
		setAnimationListener(this);
		slidingLayout.startAnimation(this);
	}

	public void onAnimationEnd(Animation animation) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingLayout.getLayoutParams();
		params.leftMargin = panelWidth;
		// Clearing the animation and applying the new margin in the same callback keeps the panel
		// from snapping back to its old place between the two steps.
		slidingLayout.clearAnimation();
		slidingLayout.setLayoutParams(params);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
