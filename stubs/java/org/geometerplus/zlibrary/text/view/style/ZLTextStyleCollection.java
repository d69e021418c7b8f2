package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

/**
 * Stand-in of the FBReader engine (no renderer): the text styles. Only the base style (font size in
 * px, line spacing in tenths) is kept; no kind has a decoration of its own.
 */
public class ZLTextStyleCollection {
	private static final ZLTextStyleCollection ourInstance = new ZLTextStyleCollection();
	private final BaseStyle myBaseStyle = new BaseStyle();

	public static class BaseStyle {
		public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption(10, 60, 20);
		public final ZLIntegerRangeOption LineSpaceOption = new ZLIntegerRangeOption(5, 20, 12);
	}

	public static ZLTextStyleCollection Instance() {
		return ourInstance;
	}

	public BaseStyle getBaseStyle() {
		return myBaseStyle;
	}

	public ZLTextStyleDecoration getDecoration(byte kind) {
		// Always null here, while FBReader gives the decoration its styles define for the kind.
		return null;
	}
}
