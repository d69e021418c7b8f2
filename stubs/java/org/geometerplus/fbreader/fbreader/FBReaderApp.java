package org.geometerplus.fbreader.fbreader;

import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * Stand-in of the FBReader engine (no renderer): the reader of one open book, with its bookmarks in
 * the collection's store.
 */
public class FBReaderApp extends ZLApplication {
	public BookModel Model;
	public final FBView BookTextView = new FBView(this);
	private final BookCollectionShadow myCollection;

	public FBReaderApp(BookCollectionShadow collection) {
		myCollection = collection;
	}

	public void openBook(BookModel model) {
		Model = model;
		BookTextView.setModel(model);
	}

	public FBView getTextView() {
		return BookTextView;
	}

	public void showBookTextView() {
		final ZLViewWidget widget = getViewWidget();
		if (widget != null) {
			widget.reset();
			widget.repaint();
		}
	}

	public void clearTextCaches() {
		BookTextView.clearCaches();
	}

	/** The last entry, in reading order, that starts at or before the current page. */
	public TOCTree getCurrentTOCElement() {
		TOCTree current = null;
		if (Model != null) {
			final int paragraph = BookTextView.getStartParagraph();
			for (TOCTree entry : Model.TOCTree.allSubTrees(Integer.MAX_VALUE)) {
				if (entry.getReference() != null && entry.getReference().ParagraphIndex <= paragraph) {
					current = entry;
				}
			}
		}
		return current;
	}

	/** A note (a visible bookmark) on the selection. */
	public void addSelectionBookmark2(String text, String note, ZLTextPosition start, ZLTextPosition end) {
		myCollection.saveBookmark(new Bookmark(Model.Book, text, note, start, true));
		BookTextView.clearSelection();
	}

	/** A plain (invisible) bookmark on the selection. */
	public void addInvisibleBookmark() {
		myCollection.saveBookmark(new Bookmark(Model.Book, BookTextView.getSelectedText(), null,
				BookTextView.getSelectionStartPosition(), false));
		BookTextView.clearSelection();
	}

	public void deleteInvisibleBookmark(Bookmark bookmark) {
		myCollection.deleteBookmark(bookmark);
	}

	public List<Bookmark> getInvisibleBookmark(int limit) {
		return myCollection.bookmarks(new BookmarkQuery(Model.Book, false, limit));
	}

	public List<Bookmark> getVisibleBookmarks() {
		return myCollection.bookmarks(new BookmarkQuery(Model.Book, true, Integer.MAX_VALUE));
	}
}
