package org.geometerplus.zlibrary.text.view;

/**
 * Stand-in of the FBReader engine (no renderer): a laid-out page; only a type here.
 */
public class ZLTextPage {
}
