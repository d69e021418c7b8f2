package org.geometerplus.zlibrary.core.util;

/**
 * Stand-in of the FBReader engine (no renderer): an RGB colour.
 */
public final class ZLColor {
	private final int myRgb;

	public ZLColor(int rgb) {
		myRgb = rgb;
	}

	/**
	 * Gives the int as it was made, alpha bits included, while FBReader's ZLColor gives only the
	 * 24 RGB bits.
	 */
	public int intValue() {
		return myRgb;
	}
}
