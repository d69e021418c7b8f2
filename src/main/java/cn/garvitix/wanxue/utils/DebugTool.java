/*
 * Prints debug lines to standard output as a class name, an arrow, and a message.
 */
package cn.garvitix.wanxue.utils;

/**
 * 调试使用的工具类 用于输出
 */
@SuppressWarnings("rawtypes")
public class DebugTool {
	public static void syso(String className, String msg) {
		System.out.println(className + "---------------->" + msg);
	}

	public static void syso(Class className, String msg) {
			System.out.println(className.getName() + "---------------->" + msg);
	}
}
