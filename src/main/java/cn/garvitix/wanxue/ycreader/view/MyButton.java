/*
 * Button that passes its context and XML attributes to DrawImageView.fillColor when inflated, and
 * otherwise draws exactly like a Button.
 */
package cn.garvitix.wanxue.ycreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class MyButton extends Button {

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		DrawImageView.fillColor(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
