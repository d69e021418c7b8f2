package cn.garvitix.wanxue.ycreader.adapter;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * What the table of contents screen gives its three pages (catalog, bookmarks, notes).
 */
public interface TocPageListener {
	/**
	 * This is read by TocPageAdapter.getCount. Each position beyond 1 shows the notes page.
	 */
	int getPages();

	TOCTree getTOCTree();

	FBReaderApp getFBReaderApp();

	/** Bookmarks under their chapter titles: String entries are titles, Bookmark entries rows. */
	List<Object> calcListDatas(List<Bookmark> bookmarks, TreeMap<Integer, String> tocMap);

	/** Paragraph index to chapter title. */
	TreeMap<Integer, String> getTOCMap();

	/** How long ago, in words. */
	String clacTime(Date date);

	void gotoPosition(int paragraphIndex);
}
