package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;

/**
 * Stand-in of the FBReader engine (no renderer): the table of contents. The root has no text; each
 * chapter title refers to the paragraph where it starts.
 */
public class TOCTree extends ZLTree<TOCTree> {
	private String myText;
	private Reference myReference;

	public static class Reference {
		public final int ParagraphIndex;

		public Reference(int paragraphIndex) {
			ParagraphIndex = paragraphIndex;
		}
	}

	public TOCTree() {
		super();
	}

	public TOCTree(TOCTree parent, String text, int paragraphIndex) {
		super(parent);
		myText = text;
		myReference = new Reference(paragraphIndex);
	}

	public String getText() {
		return myText;
	}

	public Reference getReference() {
		return myReference;
	}
}
