/*
 * Translate animation that starts itself in its constructor, so creating one is what closes the
 * panel. The left margin is reset before the animation begins, so the caller's from and to values
 * must carry the panel from the open offset back to zero. At the end only the animation is
 * cleared, and the panel stays at margin 0.
 */
package com.alvedex.sliding;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Slides the panel back to close the menu. Its left margin goes back to 0 as the slide starts,
 * since the slide runs from where the open panel stands.
 */
public class CollapseAnimation extends TranslateAnimation implements Animation.AnimationListener {
	private View slidingLayout;

	public CollapseAnimation(View layout, int width, int fromXType, float fromXValue,
			int toXType, float toXValue, int fromYType, float fromYValue, int toYType,
			float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		slidingLayout = layout;
		// All slides run for 400 ms.
		setDuration(400);
		setAnimationListener(this);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingLayout.getLayoutParams();
		// The margin is reset before the slide starts, so when the animation is cleared the panel
		// is already laid out in its closed place and does not jump.
		params.leftMargin = 0;
		slidingLayout.setLayoutParams(params);
		slidingLayout.startAnimation(this);
	}

	public void onAnimationEnd(Animation animation) {
		slidingLayout.clearAnimation();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
