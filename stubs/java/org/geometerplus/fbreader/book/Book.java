package org.geometerplus.fbreader.book;

/**
 * Stand-in of the FBReader engine (no renderer): a book by id, title and file.
 */
public class Book {
	private final long myId;
	private final String myTitle;
	private final String myPath;

	public Book(long id, String title, String path) {
		myId = id;
		myTitle = title;
		myPath = path;
	}

	public long getId() {
		return myId;
	}

	public String getTitle() {
		return myTitle;
	}

	public String getPath() {
		return myPath;
	}
}
