/*
 * RelativeLayout that, when asked, inserts a translucent circle centred behind its children and
 * animates it forever. The circle is created lazily on the first startRippleAnimation call, and
 * nothing here stops or removes it afterwards.
 */
package com.alvedex.ripple;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shows a circle behind its children, growing and fading over and over.
 */
public class RippleBackground extends RelativeLayout {
	private View rippleView;

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startRippleAnimation() {
		// A second call returns at once, so each layout ever holds only one circle and one
		// animation set.
		if (rippleView != null) {
			return;
		}
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(0x6633B5E5);
		// 120 dp converted to pixels; for example, density 2 gives 240 px.
		int size = (int) (120 * getResources().getDisplayMetrics().density);
		LayoutParams params = new LayoutParams(size, size);
		params.addRule(CENTER_IN_PARENT);
		rippleView = new View(getContext());
		rippleView.setBackground(circle);
		// Index 0 puts the circle first in child order, so it draws beneath every other child.
		addView(rippleView, 0, params);

		ObjectAnimator scaleX = ObjectAnimator.ofFloat(rippleView, "scaleX", 1f, 2.5f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(rippleView, "scaleY", 1f, 2.5f);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(rippleView, "alpha", 1f, 0f);
		// Repeat counts are set on each animator because AnimatorSet has no repeat count of its
		// own. Each cycle restarts from scale 1 and full alpha.
		scaleX.setRepeatCount(ValueAnimator.INFINITE);
		scaleY.setRepeatCount(ValueAnimator.INFINITE);
		alpha.setRepeatCount(ValueAnimator.INFINITE);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(scaleX, scaleY, alpha);
		// The set's duration applies to all three animators, so in every 2-second cycle a 120 dp
		// circle grows to 300 dp while fading out.
		set.setDuration(2000);
		set.start();
	}
}
