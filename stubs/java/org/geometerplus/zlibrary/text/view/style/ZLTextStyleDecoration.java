package org.geometerplus.zlibrary.text.view.style;

/**
 * Stand-in of the FBReader engine (no renderer): the style of one kind of text.
 */
public class ZLTextStyleDecoration {
}
