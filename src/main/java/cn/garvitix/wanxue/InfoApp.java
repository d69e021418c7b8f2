/*
 * Keeps process-wide screen metrics, conversion results and session values in static fields, and
 * converts between dp and pixels using the density of the given Context. initScreenInfo must run
 * before the bottom-relative conversions, because they subtract from SCREENT_H, which is 0 until
 * then. Several converters also store their last result in a static field, so interleaved callers
 * overwrite each other's value. time and key are filled by BigCategoryActivity.registTimer from
 * the decrypted session signature, and USER holds the logged-in person.
 */
package cn.garvitix.wanxue;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import cn.garvitix.wanxue.bean.Person;

public class InfoApp {
	public static DisplayMetrics myMetrics = new DisplayMetrics();
	public static int SCREENT_W; // 屏幕宽
	public static int SCREENT_H; // 屏幕高
	public static float DENSITY;
	public static int dipX;
	public static float textSize;
	public static int dipY;

	public static int dip_startX_head;
	public static int dip_endX_head;
	public static int dip_startY_head;
	public static int dip_endY_head;

	public static int dip_startX_main;
	public static int dip_endX_main;
	public static int dip_startY_main;
	public static int dip_endY_main;

	public static int dip_endX_content;
	public static int dip_endY_content;
	public static int dip_startX_content;
	public static int dip_startY_content;
	public static int dip_startX_time;
	public static int dip_startY_time;
	public static int topMargin;
	public static int bottomMargin;
	public static long time = 0;
	public static String key = null;
	public static Person USER = null;

	public static void initScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(myMetrics);
		SCREENT_W = myMetrics.widthPixels;
		SCREENT_H = myMetrics.heightPixels;
		DENSITY = myMetrics.density;
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 11dp at density 1.5 is 16.5,
	 * plus 0.5 is 17.0, cast to 17.
	 */
	public static int dip2pxY(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		dipY = (int) (dpValue * scale + 0.5f);
		return dipY;
	}

	public static int dip2pxX(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		dipX = (int) (dpValue * scale + 0.5f);
		return dipX;
	}

	/**
	 * Returns a y pixel measured up from the bottom of the screen: with SCREENT_H 800 and density
	 * 2, 20dp gives 800 - 40 = 760.
	 */
	public static int dip2pxY2(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return SCREENT_H - (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Unlike the int converters, the 0.5 stays in the float result instead of being used for
	 * rounding.
	 */
	public static float dip2pxTextSize(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		textSize = dpValue * scale + 0.5f;
		return textSize;
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Writes one of fourteen static bounds selected by type; even types are y values measured from
	 * the screen bottom as in dip2pxY2, odd types are plain x values, and any other type changes
	 * nothing.
	 */
	public static void dip2px2(Context context, float dpValue, int type) {
		final float scale = context.getResources().getDisplayMetrics().density;
		switch (type) {
		case 1:
			dip_startX_head = (int) (dpValue * scale + 0.5f);
			break;
		case 2:
			dip_startY_head = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;
		case 3:
			dip_endX_head = (int) (dpValue * scale + 0.5f);
			break;
		case 4:
			dip_endY_head = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;

		case 5:
			dip_startX_main = (int) (dpValue * scale + 0.5f);
			break;
		case 6:
			dip_startY_main = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;
		case 7:
			dip_endX_main = (int) (dpValue * scale + 0.5f);
			break;
		case 8:
			dip_endY_main = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;
		case 9:
			dip_startX_content = (int) (dpValue * scale + 0.5f);
			break;
		case 10:
			dip_startY_content = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;
		case 11:
			dip_endX_content = (int) (dpValue * scale + 0.5f);
			break;
		case 12:
			dip_endY_content = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;
		case 13:
			dip_startX_time = (int) (dpValue * scale + 0.5f);
			break;
		case 14:
			dip_startY_time = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;
		}
	}
}
