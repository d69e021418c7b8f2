package org.geometerplus.zlibrary.core.options;

/**
 * Stand-in of the FBReader engine (no renderer): an integer option kept within [min, max].
 */
public class ZLIntegerRangeOption {
	public final int MinValue, MaxValue;
	private int myValue;

	/**
	 * Kept in memory only, while FBReader reads and writes its options in its config.
	 */
	public ZLIntegerRangeOption(int min, int max, int defaultValue) {
		MinValue = min;
		MaxValue = max;
		myValue = defaultValue;
	}

	public int getValue() {
		return myValue;
	}

	public void setValue(int value) {
		myValue = Math.max(MinValue, Math.min(MaxValue, value));
	}
}
