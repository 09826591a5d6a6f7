/*
 * Custom view that draws a percentage as a grey full ring, a blue arc starting at twelve o'clock
 * and a centred label. setProgress clamps the value and invalidates the view. onDraw recomputes
 * the geometry from the current size on every draw, so the ring follows any resize.
 */
package com.alvedex.prograss;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with the progress drawn as an arc over it and the percent written in the middle.
 */
public class DonutProgress extends View {
	private int progress;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float stroke;

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// The stroke is 10 dp converted to pixels; for example, density 3 gives 30 px.
		stroke = 10 * density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(stroke);
		ringPaint.setColor(0xFFDDDDDD);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setColor(0xFF1E88E5);
		textPaint.setColor(0xFF212121);
		textPaint.setTextSize(28 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Clamped to 0–100, so 150 becomes 100 and -5 becomes 0. invalidate then schedules a
		// redraw.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = stroke / 2;
		float side = Math.min(getWidth(), getHeight());
		float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
		// The oval is inset by half the stroke because the stroke is centred on the path and must
		// stay inside the square. For example, a 300×200 view with a 30 px stroke gives side 200
		// and left 50, so the oval spans 65..235 across and 15..185 down.
		oval.set(left + half, top + half, left + side - half, top + side - half);
		canvas.drawOval(oval, ringPaint);
		// The arc starts at -90 degrees, which is the top, and sweeps clockwise 3.6 degrees per
		// percent, so 25 covers a quarter of the ring.
		canvas.drawArc(oval, -90, progress * 3.6f, false, arcPaint);
		// ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// until the text sits vertically centred.
		float y = getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(progress + "%", getWidth() / 2, y, textPaint);
	}
}
