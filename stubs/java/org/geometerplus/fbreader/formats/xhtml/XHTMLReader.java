package org.geometerplus.fbreader.formats.xhtml;

import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.zlibrary.core.xml.ZLStringMap;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in of the FBReader engine (no renderer): reads one XHTML chapter into the model. Block tags
 * make paragraphs, h1/h2 also table-of-contents entries; a span goes through the tag table to the
 * project's XHTMLTagMYControlAction, which passes the colour of its style on.
 */
public class XHTMLReader {
	/** The text kind of a span control. */
	public static final byte MY_CONTROL = 40;
	/**
	 * Only span has a tag action in this stub, whereas FBReader's own XHTMLReader registers
	 * actions for many XHTML tags, paragraphs and headings among them.
	 */
	private static final Map<String, XHTMLTagAction> ourTagActions = new HashMap<String, XHTMLTagAction>();
	static {
		ourTagActions.put("span", new XHTMLTagMYControlAction(MY_CONTROL));
	}
	private static final String BLOCKS = "p|div|li|blockquote|h[1-3]";

	private final BookReader myModelReader;

	public XHTMLReader(BookReader modelReader) {
		myModelReader = modelReader;
	}

	public BookReader getModelReader() {
		return myModelReader;
	}

	public void read(InputStream stream) throws Exception {
		final XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stream, "UTF-8");
		boolean inBody = false;
		StringBuilder title = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			final String tag = parser.getName() == null ? "" : parser.getName().toLowerCase();
			if (event == XmlPullParser.START_TAG) {
				inBody |= tag.equals("body");
				if (tag.matches(BLOCKS)) {
					myModelReader.beginParagraph();
					title = tag.matches("h[12]") ? new StringBuilder() : null;
				}
				final XHTMLTagAction action = ourTagActions.get(tag);
				if (action != null) {
					final ZLStringMap attributes = new ZLStringMap();
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					action.doAtStart(this, attributes);
				}
			} else if (event == XmlPullParser.TEXT && inBody) {
				myModelReader.addData(parser.getText());
				if (title != null) {
					title.append(parser.getText());
				}
			} else if (event == XmlPullParser.END_TAG) {
				final XHTMLTagAction action = ourTagActions.get(tag);
				if (action != null) {
					action.doAtEnd(this);
				}
				if (tag.matches(BLOCKS)) {
					if (title != null && title.toString().trim().length() > 0) {
						myModelReader.addTOCEntry(title.toString(), tag.equals("h1") ? 1 : 2);
					}
					title = null;
					myModelReader.endParagraph();
				}
			}
		}
		myModelReader.endParagraph();
	}
}
