package org.geometerplus.fbreader.formats.xhtml;

import org.geometerplus.zlibrary.core.xml.ZLStringMap;

/**
 * Stand-in of the FBReader engine (no renderer): what the XHTML reader does at a tag's start and
 * end.
 */
public abstract class XHTMLTagAction {
	protected abstract void doAtStart(XHTMLReader reader, ZLStringMap xmlattributes);

	protected abstract void doAtEnd(XHTMLReader reader);
}
