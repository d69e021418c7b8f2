package org.geometerplus.zlibrary.text.view;

/**
 * Stand-in of the FBReader engine (no renderer): a place in the text (paragraph, word, letter).
 */
public class ZLTextPosition {
	/**
	 * There is no equals here, so two positions at the same place are unequal objects; FBReader's
	 * positions compare by their indices.
	 */
	public int ParagraphIndex;
	public int ElementIndex;
	public int CharIndex;

	public ZLTextPosition(int paragraphIndex, int elementIndex, int charIndex) {
		ParagraphIndex = paragraphIndex;
		ElementIndex = elementIndex;
		CharIndex = charIndex;
	}

	public int getParagraphIndex() {
		return ParagraphIndex;
	}
}
