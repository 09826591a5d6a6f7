/*
 * Draws a thin horizontal progress line with its percentage text in a gap at the end of the filled
 * part, and the unfilled rest after the text. setProgress only stores the value and invalidates.
 * onDraw then recomputes every position from the view's current size and density.
 */
package com.cyroza.engine.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar (0..100) that draws its number, e.g. "40%", at the end of the filled
 * part.
 */
public class NumberProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private int progress;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// The text size is 12 dp converted to pixels, e.g. 24 px at density 2.
		paint.setTextSize(12 * density);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float gap = 4 * density;
		float textWidth = paint.measureText(text);
		float middle = getHeight() / 2f;
		float half = 1.5f * density;
		// The text width and its two gaps are taken out of the track length, so the text still
		// fits at 100%. Example at density 2: width 300, text width 30 and gap 8 give (300 - 30 -
		// 16) * 40 / 100 = 101.6 px filled at 40%.
		float reached = (getWidth() - textWidth - 2 * gap) * progress / 100f;
		paint.setColor(0xff3f8fd2);
		canvas.drawRect(0, middle - half, reached, middle + half, paint);
		// Offsetting the baseline by half of descent plus ascent centres the text vertically on
		// the line.
		canvas.drawText(text, reached + gap, middle - (paint.descent() + paint.ascent()) / 2, paint);
		paint.setColor(0xffcccccc);
		// The grey rest starts after the text and both gaps and runs to the right edge.
		canvas.drawRect(reached + textWidth + 2 * gap, middle - half, getWidth(), middle + half, paint);
	}
}
