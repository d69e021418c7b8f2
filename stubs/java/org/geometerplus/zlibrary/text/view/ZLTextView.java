package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * Stand-in of the FBReader engine (no renderer): the book's paragraphs cut into pages. A page is a
 * run of whole paragraphs that fits a page area of PageWidth x PageHeight px at the base style's font
 * size and line spacing; every chapter starts a page. One paragraph at a time can be selected.
 */
public abstract class ZLTextView extends ZLView {
	public static int PageWidth = 480, PageHeight = 720;

	public static class PagePosition {
		public final int Current;
		public final int Total;

		public PagePosition(int current, int total) {
			Current = current;
			Total = total;
		}
	}

	protected BookModel myModel;
	private final List<Integer> myPageStarts = new ArrayList<Integer>();
	private int myPage;
	private int mySelection = -1;

	public void setModel(BookModel model) {
		myModel = model;
		myPage = 0;
		clearCaches();
	}

	/** Lays the pages out again, staying on the page that holds the current start paragraph. */
	public void clearCaches() {
		final int start = getStartParagraph();
		myPageStarts.clear();
		if (myModel == null) {
			return;
		}
		final ZLTextStyleCollection.BaseStyle style = ZLTextStyleCollection.Instance().getBaseStyle();
		final int font = style.FontSizeOption.getValue();
		final int cols = Math.max(1, PageWidth / font);
		final int budget = cols * Math.max(1, PageHeight * 10 / (font * style.LineSpaceOption.getValue()));
		int used = 0;
		for (int i = 0; i < myModel.Paragraphs.size(); ++i) {
			final BookModel.Paragraph p = myModel.Paragraphs.get(i);
			final int cost = ((p.Text.length() + cols - 1) / cols + 1) * cols;
			if (i == 0 || p.StartsChapter || (used > 0 && used + cost > budget)) {
				myPageStarts.add(i);
				used = 0;
			}
			used += cost;
		}
		gotoPosition(start, 0, 0);
	}

	public int getStartParagraph() {
		return myPageStarts.isEmpty() ? 0 : myPageStarts.get(myPage);
	}

	/** The paragraph after the current page's last. */
	public int getEndParagraph() {
		return myPage + 1 < myPageStarts.size() ? myPageStarts.get(myPage + 1)
				: myModel == null ? 0 : myModel.Paragraphs.size();
	}

	public ZLTextPosition getStartCursor() {
		// Always a paragraph's start here, while FBReader's start cursor can point inside a
		// paragraph.
		return new ZLTextPosition(getStartParagraph(), 0, 0);
	}

	public void gotoHome() {
		myPage = 0;
	}

	/** page counts from 1 */
	public void gotoPage(int page) {
		myPage = Math.max(0, Math.min(myPageStarts.size() - 1, page - 1));
	}

	public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		// elementIndex and charIndex are ignored here, while FBReader goes to that word and
		// letter.
		myPage = 0;
		while (myPage + 1 < myPageStarts.size() && myPageStarts.get(myPage + 1) <= paragraphIndex) {
			++myPage;
		}
	}

	/** false when there is no page that way */
	public boolean turnPage(boolean forward) {
		final int page = myPage + (forward ? 1 : -1);
		if (page < 0 || page >= myPageStarts.size()) {
			return false;
		}
		myPage = page;
		return true;
	}

	public PagePosition pagePosition() {
		return new PagePosition(myPage + 1, Math.max(1, myPageStarts.size()));
	}

	public void selectParagraph(int paragraphIndex) {
		mySelection = paragraphIndex;
	}

	public void clearSelection() {
		mySelection = -1;
	}

	public String getSelectedText() {
		return mySelection < 0 ? "" : myModel.Paragraphs.get(mySelection).Text.toString();
	}

	public ZLTextPosition getSelectionStartPosition() {
		return mySelection < 0 ? null : new ZLTextPosition(mySelection, 0, 0);
	}

	public ZLTextPosition getSelectionEndPosition() {
		return mySelection < 0 ? null : new ZLTextPosition(mySelection, 0, getSelectedText().length());
	}
}
