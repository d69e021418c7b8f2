package org.geometerplus.zlibrary.core.view;

/**
 * Stand-in of the FBReader engine (no renderer): base of the text view.
 */
public abstract class ZLView {
	public enum PageIndex {
		previous, current, next
	}
}
