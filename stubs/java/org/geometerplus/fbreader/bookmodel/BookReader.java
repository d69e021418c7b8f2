package org.geometerplus.fbreader.bookmodel;

import android.graphics.Color;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in of the FBReader engine (no renderer): fills a BookModel. Text is added with its
 * whitespace folded; a control opened with a colour colours the text added until it is closed.
 */
public class BookReader {
	public final BookModel Model;
	private final Deque<Byte> myKinds = new ArrayDeque<Byte>();
	private final Deque<int[]> myControls = new ArrayDeque<int[]>();
	private BookModel.Paragraph myParagraph;
	private boolean myChapterStart;
	private TOCTree myLastTopEntry;

	public BookReader(BookModel model) {
		Model = model;
	}

	public void pushKind(byte kind) {
		myKinds.push(kind);
	}

	public void popKind() {
		if (!myKinds.isEmpty()) {
			myKinds.pop();
		}
	}

	public void beginChapter() {
		myChapterStart = true;
		myLastTopEntry = null;
	}

	public void beginParagraph() {
		endParagraph();
		myParagraph = new BookModel.Paragraph();
	}

	public void addData(String text) {
		if (myParagraph == null) {
			if (text.trim().isEmpty()) {
				return;
			}
			beginParagraph();
		}
		final StringBuilder buffer = myParagraph.Text;
		String folded = text.replaceAll("\\s+", " ");
		if (folded.startsWith(" ") && (buffer.length() == 0 || buffer.charAt(buffer.length() - 1) == ' ')) {
			folded = folded.substring(1);
		}
		buffer.append(folded);
	}

	/** Adds the paragraph unless it is empty. */
	public void endParagraph() {
		if (myParagraph != null) {
			final String text = myParagraph.Text.toString().trim();
			if (!text.isEmpty()) {
				myParagraph.Text.setLength(text.length());
				for (int[] run : myParagraph.Colors) {
					run[1] = Math.min(text.length(), run[1]);
				}
				myParagraph.StartsChapter = myChapterStart;
				myChapterStart = false;
				Model.Paragraphs.add(myParagraph);
			}
			myParagraph = null;
		}
	}

	/** A title of the given level (1 or 2) that refers to the next paragraph added. */
	public void addTOCEntry(String title, int level) {
		final TOCTree parent = level > 1 && myLastTopEntry != null ? myLastTopEntry : Model.TOCTree;
		final TOCTree entry = new TOCTree(parent, title.trim().replaceAll("\\s+", " "), Model.Paragraphs.size());
		if (parent == Model.TOCTree) {
			myLastTopEntry = entry;
		}
	}

	public void addMYControl(byte kind, boolean start, String color) {
		final int offset = myParagraph == null ? 0 : myParagraph.Text.length();
		if (start) {
			int argb = 0;
			try {
				argb = Color.parseColor(color.trim());
			} catch (RuntimeException e) {
				// no colour, or one Android does not know: plain text
			}
			myControls.push(new int[] { offset, argb });
		} else if (!myControls.isEmpty()) {
			final int[] control = myControls.pop();
			if (control[1] != 0 && myParagraph != null && offset > control[0]) {
				myParagraph.Colors.add(new int[] { control[0], offset, control[1] });
			}
		}
	}
}
