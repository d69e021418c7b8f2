/*
 * Writes each message at error level under the tag WXLearn.
 */
package cn.garvitix.wanxue.utils;

import android.util.Log;

/** 日志 */
public class MyLog {
	private static final String TAG = "WXLearn";

	public static void writeLog(String msg) {
		Log.e(TAG, msg);
	}
}
