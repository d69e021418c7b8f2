/*
 * Draws a progress ring whose colours, widths, maximum and style come from the RoundProgressBar
 * styleable. onDraw paints a full background circle, then an arc from the top whose size follows
 * progress/max, then the percent text. setProgress clamps the value and posts a redraw, so a
 * worker thread can drive the view. getProgress shares the same lock.
 */
package cn.garvitix.wanxue.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.garvitix.wanxue.R;

/**
 * 圆环进度条：一个圆环，进度画成弧，中间可显示百分比
 */
public class RoundProgressBar extends View {
	/**
	 * Values of the style attribute. STROKE draws the arc as a line with the percent in the
	 * middle. FILL draws a filled slice and no text.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The centre comes from the width alone and serves as both x and y, so the ring is sized
		// for a view at least as tall as it is wide.
		float centre = getWidth() / 2f;
		// Pulling the radius in by half the stroke keeps the stroke inside the view. For example,
		// width 100 and stroke 10 give centre 50 and radius 45, so the outer edge lands at 100.
		float radius = centre - roundWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setColor(roundProgressColor);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		paint.setStyle(style == FILL ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		// The sweep runs clockwise from -90 degrees, the top: progress 25 of max 100 gives 90
		// degrees. useCenter is true only for FILL, which closes the arc into a slice.
		canvas.drawArc(oval, -90, 360f * progress / max, style == FILL, paint);

		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// Integer division floors the percent, so progress 2 of max 3 shows 66%.
			String text = progress * 100 / max + "%";
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，超出 0..max 的值截到边界；可在任何线程调用
	 */
	public synchronized void setProgress(int progress) {
		// With max 100, -5 becomes 0 and 150 becomes 100. postInvalidate lets this run off the
		// main thread.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
