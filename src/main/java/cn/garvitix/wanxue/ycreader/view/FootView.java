/*
 * Draws the footer of a reader page inside the horizontal span startX to endX. It draws a dotted
 * rule across the span, the page position as "current/total" against the right edge, and the clock
 * time as HH:mm at the left edge. Both strings share one baseline from InfoApp. setFBReaderApp
 * must be called before drawFoot, because drawFoot reads the static app reference.
 */
package cn.garvitix.wanxue.ycreader.view;

import android.graphics.Color;
import android.graphics.Paint;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.utils.DateUtils;
import cn.garvitix.wanxue.ycreader.activity.InfoGarviTix;

import java.util.Date;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class FootView {

	private final static String tag = "cn.garvitix.wanxue.ycreader.view.FootView";
	/**
	 * Static and shared by every drawFoot call; it holds whatever setFBReaderApp last stored.
	 */
	private static FBReaderApp mFBReaderApp;

	public static void setFBReaderApp(FBReaderApp app) {
		mFBReaderApp = app;
	}

	public static void drawFoot(ZLPaintContext c, final ZLTextPage Page,
			final ZLView.PageIndex pageIndex, final ZLApplication Application,
			final ZLTextView.PagePosition pagePosition, int startX, int endX) {
		final Paint paintDot = new Paint();
		paintDot.setColor(Color.BLACK);

		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);

		Paint paint2 = new Paint();
		paint2.setColor(Color.BLUE);

		// This call fails with a NullPointerException if setFBReaderApp has not run yet.
		int batteryLevel = mFBReaderApp.getBatteryLevel();

		// page number text, e.g. "3/120 "
		StringBuilder builder = new StringBuilder();
		builder.append(pagePosition.Current);
		builder.append("/");
		builder.append(pagePosition.Total);
		// The trailing space is counted in the measured width, so the last digit ends one
		// space-width before endX.
		builder.append(" ");
		final String pageText = builder.toString();
		// Subtracting this width from endX right-aligns the text. For example, endX 700 and width
		// 60 give x 640.
		int strWidth = c.getStringWidth2(pageText);
		int dottedY = InfoGarviTix.dip_dotted_startY;
		int drawAreaStartX = startX;
		int drawAreaEndX = endX;

		// The rule's y comes from InfoGarviTix, which is separate from the text baseline
		// InfoApp.dip_startY_time.
		c.drawDottedline(drawAreaStartX, dottedY, drawAreaEndX, dottedY);

		// page number aligned to the right edge
		int posX = drawAreaEndX - strWidth;
		int posY;
		posY = InfoApp.dip_startY_time;
		c.drawString2(posX, posY, InfoApp.textSize, pageText);

		// current time on the left edge
		String ctnTime = DateUtils.formatDate(
				new Date(System.currentTimeMillis()), "HH:mm");
		// The time starts exactly at startX and uses the same posY as the page number, so both sit
		// on one line.
		posX = startX;
		posY = InfoApp.dip_startY_time;
		c.drawString2(posX, posY, InfoApp.textSize, ctnTime);
	}
}
