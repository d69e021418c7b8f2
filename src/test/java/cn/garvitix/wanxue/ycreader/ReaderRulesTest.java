/*
 * Tests the rules below the reader screens without showing any screen. TocMyActivity.calcListDatas
 * groups bookmarks under chapter titles, TocMyActivity.clacTime describes how long ago a date was,
 * and XHTMLReader records coloured runs from span style attributes. group places bookmarks at
 * given paragraph indexes and turns each resulting row into the bookmark text or the chapter
 * title, so a whole list can be compared at once. colouredRuns parses a page into a BookModel and
 * writes each colour run of its first paragraph as "text=hex colour".
 */
package cn.garvitix.wanxue.ycreader;

import static org.junit.Assert.assertEquals;

import cn.garvitix.wanxue.ycreader.activity.TocMyActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.fbreader.formats.xhtml.XHTMLReader;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the reader's screens: bookmarks by chapter, relative times, span colours. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {
	private final TocMyActivity toc = new TocMyActivity();
	private final Book book = new Book(1, "书", null);

	/**
	 * The chapters map goes from a chapter's first paragraph index to its title.
	 */
	private List<Object> group(TreeMap<Integer, String> chapters, int... paragraphs) {
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		for (int p : paragraphs) {
			bookmarks.add(new Bookmark(book, "p" + p, null, new ZLTextPosition(p, 0, 0), false));
		}
		List<Object> rows = new ArrayList<Object>();
		for (Object row : toc.calcListDatas(bookmarks, chapters)) {
			rows.add(row instanceof Bookmark ? ((Bookmark) row).getText() : row);
		}
		return rows;
	}

	@Test
	public void bookmarksGroupUnderTheChapterThatHoldsThem() {
		TreeMap<Integer, String> chapters = new TreeMap<Integer, String>();
		chapters.put(2, "一");
		chapters.put(6, "二");
		chapters.put(9, "三");
		// Chapters start at 2, 6 and 9. Bookmark 0 comes before every chapter, so it is listed
		// first with no heading. Bookmarks 3 and 2 fall under 一 and keep the order they were given
		// in, not paragraph order. 6 falls under 二, and 12 falls under 三. A bookmark on a
		// chapter's own first paragraph belongs to that chapter.
		assertEquals(Arrays.asList("p0", "一", "p3", "p2", "二", "p6", "三", "p12"), group(chapters, 3, 12, 0, 2, 6));
		// With no chapters, the bookmarks are listed with no headings at all.
		assertEquals(Arrays.asList("p1", "p5"), group(new TreeMap<Integer, String>(), 1, 5));
	}

	@Test
	public void timesAreToldRelativeToNow() {
		long now = System.currentTimeMillis();
		String[] expected = { "刚刚", "刚刚", "1分钟前", "59分钟前", "2小时前", "3天前", "1月前" };
		// Under 60 seconds, including the future time of -30 seconds, reads as 刚刚. From 60 to 3599
		// seconds the time is given in whole minutes, with 3599 shown as 59. 40 days reads as one
		// month. The extra 5 seconds keep the hour and day cases off their exact boundaries while
		// the clock moves on.
		long[] agoSeconds = { -30, 59, 60, 3599, 2 * 3600 + 5, 3 * 86400 + 5, 40 * 86400 };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], toc.clacTime(new Date(now - agoSeconds[i] * 1000)));
		}
	}

	@Test
	public void spanColoursComeFromTheStyleAttribute() throws Exception {
		String xhtml = "<html><body><p>a<span style=\"color:red;font-weight:bold\">b</span>"
				+ "<span style=\"background-color:#ffff00; color: #0000ff\">c</span>"
				+ "<span style=\"font-size:2em\">d</span><span style=\"color:\">e</span>"
				+ "<span class=\"x\" style=\"color:green\">f<span>g</span></span>h</p></body></html>";
		// b is red and its font-weight adds nothing. c takes its colour from color rather than
		// background-color, with a space after the colon. d has no colour, and e has an empty
		// value, so neither gives a run. f and the nested g share the outer green as one run, the
		// class attribute makes no difference, and h lies outside every span.
		assertEquals(Arrays.asList("b=ffff0000", "c=ff0000ff", "fg=ff00ff00"), colouredRuns(xhtml, "abcdefgh"));
	}

	@Test
	public void attributesThatNameColourWithoutGivingOneAreSkipped() throws Exception {
		String xhtml = "<html><body><p><span class=\"color\" style=\"color:blue\">a</span>"
				+ "<span style=\"color:;\">b</span></p></body></html>";
		// A class whose value is "color" still lets the style colour a, while "color:;" gives no
		// value, so b has no run.
		assertEquals(Arrays.asList("a=ff0000ff"), colouredRuns(xhtml, "ab"));
	}

	/** The coloured runs of the only paragraph of the page, whose text is checked first. */
	private List<String> colouredRuns(String xhtml, String text) throws Exception {
		BookModel model = new BookModel(book);
		new XHTMLReader(new BookReader(model)).read(new ByteArrayInputStream(xhtml.getBytes(StandardCharsets.UTF_8)));
		BookModel.Paragraph paragraph = model.Paragraphs.get(0);
		assertEquals(text, paragraph.Text.toString());
		List<String> runs = new ArrayList<String>();
		// Each run is {start, end, ARGB colour}, with the end exclusive as substring takes it.
		for (int[] run : paragraph.Colors) {
			runs.add(paragraph.Text.substring(run[0], run[1]) + "=" + Integer.toHexString(run[2]));
		}
		return runs;
	}
}
