/*
 * TextView whose drawing ignores its own text and super.onDraw, and instead paints a fixed literal
 * with a new default Paint at the origin.
 */
package cn.garvitix.wanxue.superword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class WordTextView extends TextView {

	public WordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onDraw(Canvas canvas) {

		String text = "hahaha\nadfasdgfasd";
		canvas.drawText(text, 0, 0, new Paint());

	}

}
