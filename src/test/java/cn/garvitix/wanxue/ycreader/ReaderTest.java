/*
 * Drives FBReader end to end under Robolectric on the served sample book. openSample writes the
 * book's bytes into the cache file that DownLoadFile gives the content, then starts the reader
 * from a plain host activity. The helpers act as a user would: tap and tapAt touch the page,
 * select long-presses a paragraph and presses a button of the selection popup, openToc reaches
 * TocMyActivity through the menu, and rows reads each list row as its visible text. Each step that
 * posts work is followed by idle, so its results are on screen before the assertions run. Before
 * every test, signIn sets a signed-in user, base font size 20 and line spacing 12, and the
 * download service. The handler keeps copies of the messages the reader posts back.
 */
package cn.garvitix.wanxue.ycreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.garvitix.wanxue.AppTestSupport;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.LoadingActivity;
import cn.garvitix.wanxue.bean.BookInfoBean;
import cn.garvitix.wanxue.bean.Content;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.db.BookInfoBeanDB;
import cn.garvitix.wanxue.db.BookPageInfoBeanDB;
import cn.garvitix.wanxue.server.SampleBook;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.utils.download.DownLoadingService;
import cn.garvitix.wanxue.ycreader.activity.LabelActivity;
import cn.garvitix.wanxue.ycreader.activity.TocMyActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The reader's jobs on the served sample book, from the reader activity. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends AppTestSupport {
	/**
	 * ID of the sample content. The reader reports it back in its closing message, and its records
	 * are kept under it.
	 */
	private static final int BOOK_ID = 7;
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The copy is needed because the looper recycles the original message once
			// handleMessage returns.
			messages.add(Message.obtain(msg));
		}
	};
	private Activity host;

	@Before
	public void signIn() {
		Person user = new Person();
		user.setUsername("student01");
		InfoApp.USER = user;
		// Known base values make the size checks exact: with a base of 20, two increases show 24,
		// one decrease then shows 22, and a single increase shows 22.
		ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(20);
		ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption.setValue(12);
		host = Robolectric.setupActivity(Activity.class);
		Robolectric.setupService(DownLoadingService.class);
	}

	@Test
	public void opensReadsAndReopensFromHistory() throws Exception {
		// started from the splash, which sets the footer's screen positions
		Robolectric.buildActivity(LoadingActivity.class).setup();
		next("the splash's next screen");
		FBReader reader = openSample();
		// The page container must have been laid out with a real height for the paging taps to
		// land.
		assertTrue(((View) reader.findViewById(R.id.main_view).getParent()).getHeight() > 0);
		assertTrue(page(reader).startsWith("第一章 学习的开始\n每天清晨"));
		CharSequence colored = paragraphs(reader).get(2).getText();
		ForegroundColorSpan[] spans = ((Spanned) colored).getSpans(0, colored.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(0xffff0000, spans[0].getForegroundColor());
		assertEquals("坚持比天赋更重要", colored.subSequence(((Spanned) colored).getSpanStart(spans[0]),
				((Spanned) colored).getSpanEnd(spans[0])).toString());

		// A tap at mid-width opens the menu popup, and a tap at 90% of the width turns to the next
		// page.
		tapAt(reader, 0.5f);
		assertTrue(latestPopup().isShowing());
		latestPopup().dismiss();
		tapAt(reader, 0.9f);
		assertTrue(page(reader).startsWith("第二章 方法"));
		reader.finish();
		idle();
		// On closing, the reader posts what 333, the book ID as obj, and as arg1 the 3 that
		// openSample passed to startSlef.
		assertEquals(333, messages.get(0).what);
		assertEquals(Long.valueOf(BOOK_ID), messages.get(0).obj);
		assertEquals(3, messages.get(0).arg1);
		BookInfoBean history = BookInfoBeanDB.getAllListBookInfoBean(host, "student01").get(0);
		// Closing on the second chapter saves the reading history at 66% for this user.
		assertEquals("66%", history.getPercent());

		// Reopening from the history entry has to come back to the saved page.
		FBReader.openBookActivity(host, history.getPath(), history, handler, 0);
		reader = startAndIdle(shadowOf(host).getNextStartedActivity());
		assertTrue(page(reader).startsWith("第二章 方法"));
	}

	@Test
	public void menuSetsPageStyleProgressAndShares() throws Exception {
		FBReader reader = openSample();
		tap(reader);
		PopupWindow menu = latestPopup();
		assertTrue(menu.isShowing());
		click(menu, R.id.page_textview_home_menu);
		assertFalse(menu.isShowing());
		PopupWindow style = latestPopup();
		click(style, R.id.increase_font_textview_page_menu);
		click(style, R.id.increase_font_textview_page_menu);
		assertEquals(24f, paragraphs(reader).get(0).getTextSize(), 0);
		// Changing the size stores a page-info record for this book, user and font size 24.
		assertNotNull(BookPageInfoBeanDB.getBookPageInfoBeanDB(reader, BOOK_ID, "student01", 24));
		Thread.sleep(1100); // the records' times count whole seconds
		click(style, R.id.decrease_font_textview_page_menu);
		assertEquals(22f, paragraphs(reader).get(0).getTextSize(), 0);
		click(style, R.id.rb_line_big);
		assertEquals(2f, paragraphs(reader).get(0).getLineSpacingMultiplier(), 0);
		click(style, R.id.iv4);
		// iv4 chooses the blue wallpaper, which is stored in the defaultLight colour profile.
		assertEquals("wallpapers/bg_blue.png", ColorProfile.get("defaultLight").WallpaperOption.getValue());
		SeekBar light = (SeekBar) style.getContentView().findViewById(R.id.seekbar_system_page_menu);
		shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 30, true);
		shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
		// Progress 30 on the brightness bar gives a window brightness of 0.3.
		assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001);
		style.dismiss();

		tap(reader);
		click(latestPopup(), R.id.progress_textview_home_menu);
		PopupWindow progress = latestPopup();
		SeekBar seek = (SeekBar) progress.getContentView().findViewById(R.id.seekbar_system_page_menu);
		int last = seek.getMax();
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, last, true);
		// At the last position the label reads (max+1)/(max+1), so positions count from 1,
		// followed by the title of the chapter there.
		assertEquals((last + 1) + "/" + (last + 1) + "  第三章 收获", text(progress.getContentView(), R.id.tv_progress));
		assertTrue(page(reader).contains("原来每天进步一点点"));
		progress.dismiss();

		tap(reader);
		click(latestPopup(), R.id.share_textview_home_menu);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_ib_person));

		reader.finish();
		ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(20);
		// The base size is set back to 20, yet the book reopens at 22, the size last chosen from
		// the menu.
		assertEquals(22f, paragraphs(openSample()).get(0).getTextSize(), 0);
	}

	@Test
	public void guestReadsAndSetsFontSize() throws Exception {
		InfoApp.USER = null;
		FBReader reader = openSample();
		tap(reader);
		click(latestPopup(), R.id.page_textview_home_menu);
		click(latestPopup(), R.id.increase_font_textview_page_menu);
		// A guest, with no user set, can change the font size too, and closing still posts the 333
		// message.
		assertEquals(22f, paragraphs(reader).get(0).getTextSize(), 0);
		reader.finish();
		idle();
		assertEquals(333, messages.get(0).what);
	}

	@Test
	public void tocJumpsListsAndDeletes() throws Exception {
		FBReader reader = openSample();
		bookmark(reader, 2);
		// Two volume-down presses move on, so the second bookmark and the note fall under 第三章 收获,
		// as the bookmark list shows later.
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		bookmark(reader, 1);
		note(reader, 2, "期末的感想");

		TocMyActivity toc = openToc(reader);
		// Each key is the paragraph index where that heading starts.
		assertEquals("{0=第一章 学习的开始, 4=第二章 方法, 6=一、做笔记, 8=二、常复习, 10=第三章 收获}", toc.getTOCMap().toString());
		ListView catalog = list(toc, 0);
		assertEquals(Arrays.asList("第一章 学习的开始", "第二章 方法", "一、做笔记", "二、常复习", "第三章 收获"), rows(catalog));
		TextView current = (TextView) catalog.getChildAt(4).findViewById(R.id.toc_tree_item_text);
		// The chapter that holds the current page is drawn in red_1.
		assertEquals(toc.getResources().getColor(R.color.red_1), current.getCurrentTextColor());
		catalog.performItemClick(catalog.getChildAt(1), 1, 1);
		assertTrue(toc.isFinishing());
		assertTrue(page(reader).startsWith("第二章 方法"));

		toc = openToc(reader);
		toc.findViewById(R.id.menu_2).performClick();
		ListView marks = list(toc, 1);
		// The tab's list fills in asynchronously, so the test waits for two headings plus two
		// bookmarks.
		waitFor(() -> rows(marks).size() == 4);
		assertEquals(Arrays.asList("第一章 学习的开始", "老师说过一句话：坚持比天赋更重要。小明把这句话写在了笔记本的第一页。",
				"第三章 收获", "一个学期过去了，小明的笔记本写满了三本。他读完了十二本书，也交到了几位爱读书的朋友。"), rows(marks));
		assertTrue(text(marks.getChildAt(1), R.id.mark_time_item).equals("刚刚"));
		// Deleting the only bookmark of the first chapter also removes that chapter's heading.
		longPressAndConfirm(marks, 1);
		assertEquals(Arrays.asList("第三章 收获", "一个学期过去了，小明的笔记本写满了三本。他读完了十二本书，也交到了几位爱读书的朋友。"), rows(marks));
		marks.performItemClick(marks.getChildAt(1), 1, 0);
		assertTrue(toc.isFinishing());
		assertTrue(page(reader).startsWith("第三章 收获"));

		toc = openToc(reader);
		TocMyActivity toc2 = toc;
		toc.findViewById(R.id.menu_3).performClick();
		waitFor(() -> list(toc2, 2) != null && rows(list(toc2, 2)).size() == 2);
		toc.findViewById(R.id.menu_1).performClick();
		// Going back to the first tab destroys the notes tab's view, so returning to it must build
		// and load the list again.
		waitFor(() -> list(toc2, 2) == null);
		toc.findViewById(R.id.menu_3).performClick();
		ListView notes = list(toc, 2);
		waitFor(() -> rows(notes).size() == 2);
		// A note is shown with 备注： put in front of it.
		assertEquals("备注：期末的感想", text(notes.getChildAt(1), R.id.mark_note_content));
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		notes.performItemClick(notes.getChildAt(1), 1, 0);
		assertTrue(page(reader).startsWith("第三章 收获"));
		longPressAndConfirm(notes, 1);
		// Deleting the only note also removes its heading, leaving the list empty.
		waitFor(() -> rows(notes).isEmpty());
	}

	@Test
	public void bookmarkTabListsEveryBookmarkBeforeAndAfterADeletion() throws Exception {
		FBReader reader = openSample();
		BookCollectionShadow collection = new BookCollectionShadow();
		collection.bindToService(host, null);
		for (int i = 0; i < 102; i++) {
			// All 102 bookmarks are saved straight into the collection at paragraph 1, so the tab
			// must show them under one heading: 103 rows.
			collection.saveBookmark(new Bookmark(new Book(BOOK_ID, null, null), "p" + i, null, new ZLTextPosition(1, 0, 0), false));
		}
		TocMyActivity toc = openToc(reader);
		toc.findViewById(R.id.menu_2).performClick();
		ListView marks = list(toc, 1);
		waitFor(() -> marks.getAdapter().getCount() == 103);
		// Laying the list out creates the row views that the long-press needs.
		rows(marks);
		longPressAndConfirm(marks, 1);
		assertEquals(102, marks.getAdapter().getCount());
	}

	@Test
	public void noteIsAddedEditedAndEmptyOneRefused() throws Exception {
		FBReader reader = openSample();
		LabelActivity label = startNote(reader, 1);
		assertEquals(paragraphs(reader).get(1).getText().toString(), text(label.getWindow().getDecorView(), R.id.tv_orginal));
		// Pressing OK with empty text closes the screen and adds no note.
		label.findViewById(R.id.btn_ok).performClick();
		assertTrue(label.isFinishing());
		assertEquals(0, noteRows(reader).size());

		note(reader, 1, "早晨适合记忆");
		assertEquals(Arrays.asList("第一章 学习的开始", "每天清晨，小明都会在窗前读半个小时的书。他发现，安静的早晨最适合记住新的知识。备注：早晨适合记忆"),
				noteRows(reader));

		label = startNote(reader, 1);
		EditText edit = (EditText) label.findViewById(R.id.et_content);
		// Opening a note on the same paragraph fills in its current text, and saving an edit
		// replaces that row instead of adding another.
		assertEquals("早晨适合记忆", edit.getText().toString());
		edit.setText("清晨读书半小时");
		label.findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals(Arrays.asList("第一章 学习的开始", "每天清晨，小明都会在窗前读半个小时的书。他发现，安静的早晨最适合记住新的知识。备注：清晨读书半小时"),
				noteRows(reader));
	}

	@Test
	public void noteFlaggedExistingWithoutItsBookmarkIsAddedOnTheSelection() throws Exception {
		FBReader reader = openSample();
		paragraphs(reader).get(1).performLongClick();
		latestPopup().dismiss();
		// existBookmark is set although the selection has no bookmark yet, and the test expects
		// the note to be added on the selected paragraph anyway.
		LabelActivity label = startAndIdle(new Intent(reader, LabelActivity.class).putExtra("existBookmark", true));
		((EditText) label.findViewById(R.id.et_content)).setText("早晨适合记忆");
		label.findViewById(R.id.btn_ok).performClick();
		idle();
		assertTrue(noteRows(reader).get(1).endsWith("备注：早晨适合记忆"));
	}

	/** The sample book fetched from the server into the catalog's cache and opened as a book item. */
	private FBReader openSample() throws Exception {
		Content content = new Content();
		content.setId(BOOK_ID);
		content.setName("学习的故事");
		content.setType(Content.MyFileType.BOOK.id);
		content.setIsBook(true);
		content.setUrl(SampleBook.url());
		// The cache path that DownLoadFile gives this content, where the reader finds the
		// already-downloaded book.
		File file = DownLoadFile.Instance(content).getCacheFile();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), served(SampleBook.url()));
		// 3 comes back as arg1 in the message the reader posts when it closes.
		FBReader.startSlef(host, content, InfoApp.USER, handler, 3);
		return startAndIdle(shadowOf(host).getNextStartedActivity());
	}

	private static <T extends Activity> T startAndIdle(Intent intent) throws Exception {
		T activity = start(intent);
		idle();
		return activity;
	}

	private static List<TextView> paragraphs(FBReader reader) {
		// Each child of main_view is one paragraph's TextView.
		ViewGroup page = (ViewGroup) reader.findViewById(R.id.main_view);
		List<TextView> list = new ArrayList<TextView>();
		for (int i = 0; i < page.getChildCount(); i++) {
			list.add((TextView) page.getChildAt(i));
		}
		return list;
	}

	private static String page(FBReader reader) {
		StringBuilder text = new StringBuilder();
		for (TextView paragraph : paragraphs(reader)) {
			text.append(paragraph.getText()).append('\n');
		}
		return text.toString();
	}

	/** A tap in the middle of the page. */
	private static void tap(FBReader reader) {
		paragraphs(reader).get(0).performClick();
		idle();
	}

	/** A finger's tap on the screen, halfway down, at the fraction of its width. */
	private static void tapAt(FBReader reader, float across) {
		View screen = reader.getWindow().getDecorView();
		touch(screen, screen.getWidth() * across, screen.getHeight() / 2f, screen.getHeight() / 2f);
		idle();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void click(PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
		idle();
	}

	/** A long press on the page's index-th paragraph, then a button of the selection popup. */
	private static void select(FBReader reader, int index, int button) {
		paragraphs(reader).get(index).performLongClick();
		click(latestPopup(), button);
	}

	private static void bookmark(FBReader reader, int index) {
		select(reader, index, R.id.book_button_sun_pop_note_appearance);
	}

	private static LabelActivity startNote(FBReader reader, int index) throws Exception {
		select(reader, index, R.id.note_button_sun_pop_note_appearance);
		return startAndIdle(shadowOf(reader).getNextStartedActivity());
	}

	private static void note(FBReader reader, int index, String note) throws Exception {
		LabelActivity label = startNote(reader, index);
		((EditText) label.findViewById(R.id.et_content)).setText(note);
		label.findViewById(R.id.btn_ok).performClick();
		idle();
	}

	private static TocMyActivity openToc(FBReader reader) throws Exception {
		tap(reader);
		click(latestPopup(), R.id.mulu_textview_home_menu);
		return startAndIdle(shadowOf(reader).getNextStartedActivity());
	}

	private static ListView list(TocMyActivity toc, int page) {
		idle();
		Fragment fragment = toc.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.toc_viewpager + ":" + page);
		// Fragments of a ViewPager are tagged "android:switcher:<pager id>:<position>" by
		// FragmentPagerAdapter. The result is null when the page's fragment or its view does not
		// exist.
		return fragment == null || fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.toc_list);
	}

	private List<String> noteRows(FBReader reader) throws Exception {
		TocMyActivity toc = openToc(reader);
		toc.findViewById(R.id.menu_3).performClick();
		ListView notes = list(toc, 2);
		View empty = ((View) notes.getParent()).findViewById(R.id.show_message);
		// Stops waiting when rows appear or when the empty message shows, so an empty notes list
		// also ends the wait.
		waitFor(() -> !rows(notes).isEmpty() || empty.getVisibility() == View.VISIBLE);
		List<String> rows = rows(notes);
		// Finishing the contents screen makes the next call open a new one.
		toc.finish();
		return rows;
	}

	/** The texts shown in each row of a list. */
	private static List<String> rows(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		// Nothing lays the list out in these tests, so measuring and laying it out at 480 by 3000
		// pixels creates its row views. Rows below 3000 pixels are not read.
		list.layout(0, 0, 480, 3000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(shown(list.getChildAt(i)));
		}
		return rows;
	}

	private static String shown(View view) {
		// Hidden views add nothing to the row text.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String child = shown(((ViewGroup) view).getChildAt(i));
			// Time labels, 刚刚 or any text ending in 前, are left out so rows compare the same
			// whenever the tests run. Any other child text ending in 前 would be dropped as well.
			if (!child.isEmpty() && !(child.equals("刚刚") || child.endsWith("前"))) {
				text.append(child);
			}
		}
		return text.toString();
	}

	private static void longPressAndConfirm(ListView list, int position) {
		// The long-click listener is called directly, and the delete is then confirmed with the
		// positive button of the latest dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
