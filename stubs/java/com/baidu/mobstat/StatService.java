package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for Baidu's analytics SDK (not served by any registry): the app reports page views and
 * sets its channel here; this replacement records nothing.
 */
public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAppChannel(Context context, String channel, boolean withCmd) {
	}

	public static void setOn(Context context, int exceptionLog) {
	}

	public static void setDebugOn(boolean debug) {
	}
}
