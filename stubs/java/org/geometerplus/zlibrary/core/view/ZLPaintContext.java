package org.geometerplus.zlibrary.core.view;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * Stand-in of the FBReader engine (no renderer): draws the page footer's strings and dotted rule on
 * a Canvas.
 */
public class ZLPaintContext {
	/**
	 * In this stub the class is concrete and draws straight on a Canvas, whereas FBReader's
	 * ZLPaintContext is abstract and leaves drawing to an Android subclass.
	 */
	private final Canvas myCanvas;
	private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ZLPaintContext(Canvas canvas, int color) {
		myCanvas = canvas;
		myPaint.setColor(color);
		myPaint.setTextSize(20);
	}

	public int getStringWidth2(String text) {
		return (int) myPaint.measureText(text);
	}

	public void drawDottedline(int x0, int y0, int x1, int y1) {
		Paint dots = new Paint(myPaint);
		dots.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 0));
		myCanvas.drawLine(x0, y0, x1, y1, dots);
	}

	public void drawString2(int x, int y, float textSize, String text) {
		if (textSize > 0) {
			myPaint.setTextSize(textSize);
		}
		myCanvas.drawText(text, x, y, myPaint);
	}
}
