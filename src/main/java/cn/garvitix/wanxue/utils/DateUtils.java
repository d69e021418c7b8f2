/*
 * Formats dates with a caller-given pattern in the China locale, returning null when a string
 * cannot be parsed.
 */
package cn.garvitix.wanxue.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	static SimpleDateFormat sdf = null;

	/**
	 * 格式化自定义日期格式
	 * 
	 * @param date
	 *            要格式化的日期
	 * @param formatString
	 *            要返回的格式
	 * @return
	 */
	public static String formatStringDate(String date, String formatString) {
		String d = null;
		try {
			// The static sdf field is replaced on every call, so each call uses its own pattern.
			sdf = new SimpleDateFormat(formatString, Locale.CHINA);
			// The string is parsed and then formatted with the same pattern, which normalizes it.
			// For example, with "HH:mm", the input "9:5" becomes "09:05".
			Date parsed = sdf.parse(date);
			d = sdf.format(parsed);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * 格式化自定义日期格式
	 * 
	 * @param date
	 *            要格式化的日期
	 * @param formatString
	 *            要返回的格式
	 * @return
	 */
	public static String formatDate(Date date, String formatString) {
		String d = null;
		try {
			sdf = new SimpleDateFormat(formatString, Locale.CHINA);
			d = sdf.format(date);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}

}
