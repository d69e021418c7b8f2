package org.geometerplus.fbreader.book;

/**
 * Stand-in of the FBReader engine (no renderer): one page of a book's bookmarks, visible (notes) or
 * not.
 */
public class BookmarkQuery {
	public final Book Book;
	public final boolean Visible;
	public final int Limit;
	public final int Page;

	public BookmarkQuery(Book book, int limit) {
		this(book, true, limit);
	}

	public BookmarkQuery(Book book, boolean visible, int limit) {
		this(book, visible, limit, 0);
	}

	BookmarkQuery(Book book, boolean visible, int limit, int page) {
		Book = book;
		Visible = visible;
		Limit = limit;
		Page = page;
	}

	public BookmarkQuery next() {
		return new BookmarkQuery(Book, Visible, Limit, Page + 1);
	}
}
