package org.geometerplus.android.fbreader;

import android.app.Activity;

/**
 * Stand-in for the reader activity (an FBReader fork), only so that utils.StringUtils compiles in
 * the superword branch; the reader part's fuller stand-in replaces it.
 */
public class FBReader extends Activity {
}
