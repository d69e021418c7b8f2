package org.geometerplus.zlibrary.core.view;

/**
 * Stand-in of the FBReader engine (no renderer): the screen of the text. reset() lays the pages out
 * again with the current options, repaint() shows the current page.
 */
public interface ZLViewWidget {
	void reset();

	void repaint();
}
