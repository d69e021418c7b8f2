package org.geometerplus.fbreader.fbreader;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * Stand-in of the FBReader engine (no renderer): a named set of colours and the wallpaper (an
 * asset path).
 */
public class ColorProfile {
	private static final Map<String, ColorProfile> ourProfiles = new HashMap<String, ColorProfile>();
	public final ZLColorOption RegularTextOption = new ZLColorOption(new ZLColor(0xff000000));
	public final ZLStringOption WallpaperOption = new ZLStringOption("wallpapers/bg_white.png");

	public static synchronized ColorProfile get(String name) {
		ColorProfile profile = ourProfiles.get(name);
		if (profile == null) {
			profile = new ColorProfile();
			ourProfiles.put(name, profile);
		}
		return profile;
	}
}
