package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * Stand-in of the FBReader engine (no renderer): a colour option.
 */
public class ZLColorOption {
	private ZLColor myValue;

	/**
	 * Kept in memory only, while FBReader reads and writes its options in its config.
	 */
	public ZLColorOption(ZLColor defaultValue) {
		myValue = defaultValue;
	}

	public ZLColor getValue() {
		return myValue;
	}

	public void setValue(ZLColor value) {
		myValue = value;
	}
}
