/*
 * Draws a rotating arc without an animator. The constructors set up a single stroke paint, and
 * onMeasure supplies the default size. Each onDraw fits a square to the padded area, takes the
 * angle from the uptime clock and schedules the next frame, so the spin goes on only as long as
 * frames keep being drawn.
 */
package com.iu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.iu.cloudstv.R;

/**
 * Indeterminate spinner: a three-quarter arc in the primary colour that turns once a second while
 * the view is shown. Without a size from the layout it is 48dp square.
 */
public class ProgressWheel extends View {
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF bounds = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The stroke is 4dp in pixels: at density 2 it is 8px, so onDraw insets the arc by 4px.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps an exact layout size, caps the default at an AT_MOST bound, and uses
		// 48dp (96px at density 2) when the size is unspecified.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the stroke is inset so the round-capped line stays inside the square instead of
		// being clipped at its edges.
		float inset = paint.getStrokeWidth() / 2;
		// The largest square inside the padding, centred on the longer axis: a 100x60 content area
		// gives side 60 and a left offset of 20.
		float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2;
		bounds.set(left + inset, top + inset, left + side - inset, top + side - inset);
		// The angle comes from the clock rather than a counter, so the speed does not depend on
		// the frame rate: 250 ms into a second gives 90 degrees.
		float angle = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
		canvas.drawArc(bounds, angle, 270, false, paint);
		// Asking for a new frame only while shown ends the loop once this view or a parent is
		// hidden.
		if (isShown())
			postInvalidateOnAnimation();
	}
}
