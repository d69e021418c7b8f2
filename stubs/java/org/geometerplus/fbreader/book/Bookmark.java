package org.geometerplus.fbreader.book;

import java.util.Date;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * Stand-in of the FBReader engine (no renderer): a place in a book with its text. A visible one is
 * a note (its note text never null), an invisible one a plain bookmark. The id is -1 until the
 * collection saves it.
 */
public class Bookmark extends ZLTextPosition {
	public enum DateType {
		Creation, Modification
	}

	long myId = -1;
	final long BookId;
	final String myText;
	private String myNote;
	final Date myCreationDate;
	Date myModificationDate;
	public final boolean IsVisible;

	Bookmark(long id, long bookId, String text, String note, ZLTextPosition position, Date created,
			Date modified, boolean visible) {
		super(position.ParagraphIndex, position.ElementIndex, position.CharIndex);
		myId = id;
		BookId = bookId;
		myText = text;
		myNote = note == null ? "" : note;
		myCreationDate = created;
		myModificationDate = modified;
		IsVisible = visible;
	}

	public Bookmark(Book book, String text, String note, ZLTextPosition position, boolean visible) {
		this(-1, book.getId(), text, note, position, new Date(), null, visible);
	}

	public long getId() {
		return myId;
	}

	public void setId(long id) {
		myId = id;
	}

	public long getBookId() {
		return BookId;
	}

	public String getText() {
		return myText;
	}

	public String getNote() {
		return myNote;
	}

	public void setNote(String note) {
		myNote = note == null ? "" : note;
		myModificationDate = new Date();
	}

	public Date getDate(DateType type) {
		return type == DateType.Modification && myModificationDate != null ? myModificationDate : myCreationDate;
	}
}
