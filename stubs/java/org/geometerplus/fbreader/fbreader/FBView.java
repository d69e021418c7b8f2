package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.text.view.ZLTextView;

/**
 * Stand-in of the FBReader engine (no renderer): the view of the open book's text.
 */
public class FBView extends ZLTextView {
	final FBReaderApp myReader;

	FBView(FBReaderApp reader) {
		myReader = reader;
	}
}
