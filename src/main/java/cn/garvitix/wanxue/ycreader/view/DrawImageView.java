package cn.garvitix.wanxue.ycreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.garvitix.wanxue.R;

/**
 * A round swatch of its fillColor (styleable DrawImageView), with a grey rim.
 */
public class DrawImageView extends ImageView {
	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRim = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * This is the only constructor, the one used when the view is inflated from XML.
	 */
	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFill.setColor(fillColor(context, attrs));
		mRim.setColor(Color.GRAY);
		mRim.setStyle(Paint.Style.STROKE);
		mRim.setStrokeWidth(2);
	}

	/** The fillColor attribute of a view that reads the DrawImageView styleable; white if unset. */
	public static int fillColor(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawImageView);
		int color = a.getColor(R.styleable.DrawImageView_fillColor, Color.WHITE);
		a.recycle();
		return color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The 2 px rim is centred on the circle, so the inset keeps it from being clipped. A 40x30
		// view gives r = 13.
		float r = Math.min(getWidth(), getHeight()) / 2f - 2;
		// The fill is drawn after the image and before the rim, so the rim lies on top.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mFill);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mRim);
	}
}
