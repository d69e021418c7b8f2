package org.geometerplus.fbreader.bookmodel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.formats.xhtml.XHTMLReader;

/**
 * Stand-in of the FBReader engine (no renderer): a book read from a zip of XHTML chapters (taken in
 * the order of their names), as a table of contents and a plain list of paragraphs.
 */
public class BookModel {
	public final Book Book;
	public final TOCTree TOCTree = new TOCTree();
	public final List<Paragraph> Paragraphs = new ArrayList<Paragraph>();

	/** A paragraph's text and its coloured runs {start, end, argb}. */
	public static class Paragraph {
		public final StringBuilder Text = new StringBuilder();
		public final List<int[]> Colors = new ArrayList<int[]>();
		public boolean StartsChapter;
	}

	public BookModel(Book book) {
		Book = book;
	}

	public static BookModel createModel(Book book, File zip) throws Exception {
		final BookModel model = new BookModel(book);
		final BookReader reader = new BookReader(model);
		final ZipFile zipFile = new ZipFile(zip);
		try {
			final List<String> names = new ArrayList<String>();
			for (ZipEntry entry : Collections.list(zipFile.entries())) {
				if (entry.getName().matches("(?i).*\\.x?html?")) {
					names.add(entry.getName());
				}
			}
			Collections.sort(names);
			for (String name : names) {
				reader.beginChapter();
				final InputStream stream = zipFile.getInputStream(zipFile.getEntry(name));
				new XHTMLReader(reader).read(stream);
				stream.close();
			}
		} finally {
			zipFile.close();
		}
		return model;
	}
}
