/*
 * Marks a tag's span in the book model with one control code and an optional color taken from its
 * attributes. On start it finds a color, pushes the code as the current kind and opens the
 * control. On end it closes the control and pops the kind, so the start and end calls must pair
 * up.
 */
package org.geometerplus.fbreader.formats.xhtml;

import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.zlibrary.core.xml.ZLStringMap;

class XHTMLTagMYControlAction extends XHTMLTagAction {
	final byte myControl;

	XHTMLTagMYControlAction(final byte control) {
		myControl = control;
	}

	@Override
	protected void doAtStart(final XHTMLReader reader, final ZLStringMap xmlattributes) {
		String color = "";
		// take the value after the last "color" in the first attribute that mentions it
		if (xmlattributes != null && xmlattributes.getSize() > 0) {
			for (int i = 0; i < xmlattributes.getSize(); i++) {
				String key = xmlattributes.getKey(i);
				String value = xmlattributes.getValue(key);
				if (value.contains("color")) {
					String[] params = value.split("color", -1);
					color = params[params.length - 1];
					// For "color:red;x" the last piece is ":red;x", giving "red;x". A missing
					// colon makes indexOf return -1, which keeps the whole piece.
					color = color.substring(color.indexOf(":") + 1, color.length());
					// An empty result lets the loop try the next attribute.
					if (color != null && !"".equals(color)) {
						color = color.split(";", -1)[0];
						break;
					}
				}
			}
		}

		// Both branches push and open the control; with no color found it gets an empty string.
		if (color != null && !"".equals(color)) {
			final BookReader modelReader = reader.getModelReader();
			modelReader.pushKind(myControl);
			modelReader.addMYControl(myControl, true, color);
		} else {
			final BookReader modelReader = reader.getModelReader();
			modelReader.pushKind(myControl);
			modelReader.addMYControl(myControl, true, "");
		}
	}

	@Override
	protected void doAtEnd(final XHTMLReader reader) {
		final BookReader modelReader = reader.getModelReader();
		modelReader.addMYControl(myControl, false, "");
		// The pop comes after the close, undoing the start's push.
		modelReader.popKind();
	}
}
