package org.geometerplus.zlibrary.core.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the FBReader engine (no renderer): the engine's own texts, looked up by key path.
 */
public class ZLResource {
	private static final Map<String, String> VALUES = new HashMap<String, String>();
	static {
		VALUES.put("tocView/collapseTree", "收起");
		VALUES.put("tocView/expandTree", "展开");
		VALUES.put("tocView/readText", "阅读");
	}
	private final String myKey;

	private ZLResource(String key) {
		myKey = key;
	}

	public static ZLResource resource(String key) {
		return new ZLResource(key);
	}

	public ZLResource getResource(String key) {
		return new ZLResource(myKey + "/" + key);
	}

	/**
	 * Any key but the three above gives "???" here, while FBReader looks its texts up in its
	 * resource files.
	 */
	public String getValue() {
		String value = VALUES.get(myKey);
		return value != null ? value : "???";
	}
}
