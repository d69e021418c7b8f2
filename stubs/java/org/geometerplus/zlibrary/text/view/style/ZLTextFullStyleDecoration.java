package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

/**
 * Stand-in of the FBReader engine (no renderer): a style with paragraph settings.
 */
public class ZLTextFullStyleDecoration extends ZLTextStyleDecoration {
	/**
	 * Never set here, so it stays null, while FBReader creates it with the decoration.
	 */
	public ZLIntegerRangeOption FirstLineIndentDeltaOption;
}
