package org.geometerplus.zlibrary.core.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the FBReader engine (no renderer): the attributes of an XML tag, in order.
 */
public final class ZLStringMap {
	private final List<String> myKeys = new ArrayList<String>();
	private final List<String> myValues = new ArrayList<String>();

	public void put(String key, String value) {
		myKeys.add(key);
		myValues.add(value);
	}

	public int getSize() {
		return myKeys.size();
	}

	public String getKey(int index) {
		return myKeys.get(index);
	}

	public String getValue(String key) {
		int i = myKeys.indexOf(key);
		return i < 0 ? null : myValues.get(i);
	}
}
