package cn.garvitix.wanxue.utils;

/** 标注 */
public class PointUtils {
	/** ends the note of a bookmark that carries no text of the user's (a highlight only) */
	public static final String suffix = "#point#";
}
