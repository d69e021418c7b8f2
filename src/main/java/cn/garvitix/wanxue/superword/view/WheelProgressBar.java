/*
 * TextView that paints a filled pie wedge behind its text and grows the wedge frame by frame up to
 * a target angle. setProgess sets the target and the step size, and restarts the sweep from zero.
 * onMeasure sizes a square oval to the measured height. Each onDraw advances the sweep and
 * invalidates again until the target is reached.
 */
package cn.garvitix.wanxue.superword.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class WheelProgressBar extends TextView {
	/**
	 * -1 means no color has been set, and onMeasure then leaves the paint's color alone.
	 */
	private int mColor = -1;
	private int mTargetSweep = 360;
	private Paint mPaint;
	private float SWEEP_INC = 5;
	private final int START_INC = -90;
	private float mStart;
	private int mSweep;
	private RectF mOval;

	public WheelProgressBar(Context context) {
		super(context);
		initLayout();
	}

	public WheelProgressBar(Context context, AttributeSet attr) {
		super(context, attr);
		initLayout();
	}

	public void setColor(int color) {
		mColor = color;
		mPaint.setColor(color);
		invalidate();
	}

	public void setProgess(int progress) {
		this.mTargetSweep = ((progress * 360) / 100);
		// The step scales with progress: 50 gives a 180° target with 3° steps, while 10 gives 36°
		// and a step of 0, which is raised to 1.
		this.SWEEP_INC = (progress * 6) / 100;
		if (this.SWEEP_INC < 1) {
			this.SWEEP_INC = 1;
		}
		mSweep = 0;
		invalidate();
	}

	private void initLayout() {
		// Starting at -90 puts the wedge's first edge at twelve o'clock, since canvas angles run
		// clockwise from three o'clock.
		mStart = START_INC;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mColor != -1) {
			mPaint.setColor(mColor);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The oval is a square with the view's measured height as its side.
		mOval = new RectF(0, 0, getMeasuredHeight(), getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mSweep < mTargetSweep) {
			mSweep += SWEEP_INC;
			invalidate();
		}
		drawArcs(canvas, mOval, true, mPaint);
		super.onDraw(canvas);
	}

	private void drawArcs(Canvas canvas, RectF oval, boolean useCenter,
			Paint paint) {

		canvas.drawArc(oval, mStart, mSweep, useCenter, paint);
	}
}
