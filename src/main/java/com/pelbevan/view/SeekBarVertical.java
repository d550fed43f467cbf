/*
 * Shows a stock SeekBar upright: measuring and sizing swap width and height, drawing rotates the
 * canvas a quarter turn, and touches map Y to progress with the top as maximum.
 */
package com.pelbevan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class SeekBarVertical extends SeekBar{
	public SeekBarVertical(Context context) {
		super(context);
	}

	public SeekBarVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekBarVertical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree turn, content would sit above the view, so shifting by the height
		// brings it back.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldw, oldh);
	}


	public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Example: max 100, height 200, touch at y 50 gives 100 - 25 = 75.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
		    onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		}
		return true;
	}


}
