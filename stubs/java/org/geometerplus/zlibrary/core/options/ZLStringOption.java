package org.geometerplus.zlibrary.core.options;

/**
 * Stand-in of the FBReader engine (no renderer): a string option.
 */
public class ZLStringOption {
	private String myValue;

	/**
	 * Kept in memory only, while FBReader reads and writes its options in its config.
	 */
	public ZLStringOption(String defaultValue) {
		myValue = defaultValue;
	}

	public String getValue() {
		return myValue;
	}

	public void setValue(String value) {
		myValue = value;
	}
}
