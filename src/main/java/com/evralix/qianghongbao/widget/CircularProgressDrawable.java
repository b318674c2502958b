/*
 * Draws a circular progress indicator into its bounds: an outline circle, then a white pie wedge,
 * then a thinner ring-colored arc inset inside it. All three passes share one Paint, which each
 * pass reconfigures. setProgress reads its value according to the mode set by setIndeterminate, so
 * the mode must be chosen first. The nested Builder collects sizes and colors for the
 * package-private constructor.
 */
package com.evralix.qianghongbao.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircularProgressDrawable extends Drawable {
	/**
	 * Turns a 0..1 fraction into a sweep in degrees, and the negative sign runs it
	 * counterclockwise: 0.25 becomes -90.
	 */
	public static final int PROGRESS_FACTOR = -360;
	public static final String PROGRESS_PROPERTY = "progress";
	public static final String CIRCLE_SCALE_PROPERTY = "circleScale";
	public static final String RING_COLOR_PROPERTY ="ringColor";
	private static final String TAG = "[WIDGET-Progress]";
	protected int outlineStrokeWidth;
	protected int fgStrokeWidth;
	protected final RectF arcElements;
	/**
	 * Holds the scaled sweep in determinate mode, or the start angle of a fixed 90-degree arc in
	 * indeterminate mode.
	 */
	protected float progress = 0, circleScale;
	protected boolean indeterminate;
	protected int ringWidth, outlineColor, ringColor, centerColor;
	private final Paint paint;

	CircularProgressDrawable(int ringWidth, float circleScale, int outlineColor, int ringColor, int centerColor){
		super();
		this.outlineColor = outlineColor;
		this.ringColor = ringColor;
		this.centerColor = centerColor;

		paint = new Paint();
		paint.setAntiAlias(true);

		this.ringWidth = ringWidth;

		arcElements = new RectF();

		this.circleScale = circleScale;
		indeterminate = false;
	}

	@Override
	public void draw(Canvas canvas) {
		final Rect bounds = getBounds();

		final int minSize = Math.min(bounds.height(), bounds.width());

		// Sizes are taken from the smaller side. For 200x100 bounds with ringWidth 10 this gives
		// minSize 100, outerRadius 45, startX 55, startY 5, outline width 12 and ring width 6. The
		// integer divisions round down.
		final float outerRadius = minSize / 2 - ringWidth / 2;
		final float startX = (bounds.width() - 2 * outerRadius) / 2;
		final float startY = (bounds.height() - 2 * outerRadius) / 2;
		outlineStrokeWidth = minSize/8;
		fgStrokeWidth = minSize/16;
		//draw edge
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(outlineStrokeWidth);
		paint.setColor(outlineColor);

		// The radius is pulled in by half the stroke so that the stroke's outer edge stays at
		// outerRadius.
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), outerRadius - outlineStrokeWidth / 2, paint);
		//draw progress
		final int middle = ringWidth / 2;
		float left = startX + middle;
		float top = startY + middle;
		float right = startX + outerRadius * 2 - middle;
		float bottom = startY + outerRadius * 2 - middle;
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(outlineStrokeWidth);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		// Determinate sweeps start at 89 degrees, near the bottom, since canvas angles grow
		// clockwise from three o'clock.
		arcElements.set(left, top, right, bottom);
		if (indeterminate){
			canvas.drawArc(arcElements, progress, 90, true, paint);
		} else {
			canvas.drawArc(arcElements, 89, progress, true, paint);
		}
		// Style, width and cap are set again here because the paint still holds the wedge
		// settings.
		paint.setColor(ringColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(fgStrokeWidth);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		// The ring arc is inset by its own width on each side, which places it inside the wedge
		// edge.
		arcElements.set(left + fgStrokeWidth, top + fgStrokeWidth, right - fgStrokeWidth, bottom - fgStrokeWidth);
		if (indeterminate){
			canvas.drawArc(arcElements, progress, 90, true, paint);
		} else {
			// With useCenter false only the arc line is drawn, not a pie slice.
			canvas.drawArc(arcElements, 89, progress, false, paint);
		}
		}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public void setIndeterminate(boolean indeterminate){
		this.indeterminate = indeterminate;
	}

	/**
	 * A stored value is not rescaled if the mode changes later. invalidateSelf asks for a redraw.
	 */
	public void setProgress(float progress){
		if (indeterminate){
			this.progress = progress;
		} else {
			this.progress = PROGRESS_FACTOR * progress;
		}

		invalidateSelf();
	}

	public static class Builder{
		int ringWidth, outlineColor, ringColor, centerColor;
		float circleScale = 0.75f;

		public Builder setRingWidth(int ringWidth){
			this.ringWidth = ringWidth;
			return this;
		}

		public Builder setOutlineColor(int outlineColor){
			this.outlineColor = outlineColor;
			return this;
		}

		public Builder setRingColor(int fgColor){
			this.ringColor = fgColor;
			return this;
		}

		public Builder setCenterColor(int centerColor){
			this.centerColor = centerColor;
			return this;
		}

		public Builder setInnerCircleScale(float circleScale){
			this.circleScale = circleScale;
			return this;
		}

		public CircularProgressDrawable create(){
			return new CircularProgressDrawable(ringWidth, circleScale, outlineColor, ringColor, centerColor);
		}
	}
}
