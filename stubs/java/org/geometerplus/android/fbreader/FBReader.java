package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.BookInfoBean;
import cn.garvitix.wanxue.bean.BookPageInfoBean;
import cn.garvitix.wanxue.bean.Content;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.db.BookInfoBeanDB;
import cn.garvitix.wanxue.db.BookPageInfoBeanDB;
import cn.garvitix.wanxue.encryption.FileEncryption;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.ycreader.BaseReaderActivity;
import cn.garvitix.wanxue.ycreader.activity.LabelActivity;
import cn.garvitix.wanxue.ycreader.view.FootView;
import cn.garvitix.wanxue.ycreader.view.MenuPopWindow;

import java.io.File;
import java.io.InputStream;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.SerializerUtil;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * Stand-in of the FBReader engine (no renderer): the reader activity. It decrypts the book file
 * (FileEncryption.decryptZip), reads its XHTML chapters and shows the current page's paragraphs as
 * text in the options' font size, line spacing, colour and wallpaper, with the page footer below.
 * A tap on the left or right third of the page (or a volume key) turns the page, one in the middle
 * shows or hides the menu (MenuPopWindow); a long press selects a paragraph and offers a note
 * (LabelActivity, editing the paragraph's note if it has one) or a bookmark. On close it writes the
 * reading percent back (BookInfoBeanDB) before BaseReaderActivity tells the opener.
 */
public class FBReader extends BaseReaderActivity implements ZLViewWidget, View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener {
	static final String BOOK_PATH = "fbreader.path";
	/** The book being read; set by startSlef and openBookActivity. */
	public static BookInfoBean mBean;

	private final BookCollectionShadow myCollection = new BookCollectionShadow();
	private FBReaderApp myFBReaderApp;
	private MenuPopWindow myMenu;
	private PopupWindow mySelectionPopup;
	private LinearLayout myPageView;
	private View myFooter;
	private int myBrightness = 50;
	private float myTouchX = -1;

	/** Opens a downloaded book of a catalog, recording it in the reading history. */
	public static void startSlef(Context context, Content content, Person person, Handler handler, int position) {
		final File file = DownLoadFile.Instance(content).getCacheFile();
		if (!file.isFile() || file.length() <= 0) {
			return;
		}
		final String username = person == null ? null : person.getUsername();
		BookInfoBean bean = username == null ? null : BookInfoBeanDB.getBookInfoBean(context, content.getId(), username);
		if (bean == null) {
			bean = new BookInfoBean();
			bean.setPath(file.getAbsolutePath());
			bean.setTitle(content.getName());
			bean.setCover(content.getCover());
			bean.setId(content.getId());
			bean.setType("book");
			bean.setUsername(username);
			if (username != null) {
				BookInfoBeanDB.saveBookInfoBean(context, bean);
			}
		}
		openBookActivity(context, file.getAbsolutePath(), bean, handler, position);
	}

	/** Opens a book file; on close the handler gets message 333 with the book id and position. */
	public static void openBookActivity(Context context, String path, BookInfoBean bean, Handler handler, int position) {
		mBean = bean;
		setHandler(handler, bean.getId(), position);
		final Intent intent = new Intent(context, FBReader.class).putExtra(BOOK_PATH, path);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		myCollection.bindToService(this, null);
		myFBReaderApp = new FBReaderApp(myCollection);
		myFBReaderApp.setViewWidget(this);
		FootView.setFBReaderApp(myFBReaderApp);
		final String path = getIntent().getStringExtra(BOOK_PATH);
		try {
			final File zip = new File(getCacheDir(), "book.zip");
			FileEncryption.decryptZip(path, zip.getPath());
			myFBReaderApp.openBook(BookModel.createModel(new Book(mBean.getId(), mBean.getTitle(), path), zip));
			zip.delete();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开这本书", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		restoreState();

		myPageView = (LinearLayout) findViewById(R.id.main_view);
		myPageView.setOnClickListener(this);
		myPageView.setOnTouchListener(this);
		myFooter = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				// FootView draws at screen y values: the clock's baseline lands 24 px into the footer
				canvas.translate(0, 24 - InfoApp.dip_startY_time);
				FootView.drawFoot(new ZLPaintContext(canvas, textColor()), null, ZLView.PageIndex.current,
						myFBReaderApp, myFBReaderApp.BookTextView.pagePosition(), 10, getWidth() - 10);
			}
		};
		((LinearLayout) findViewById(R.id.root_view)).addView(myFooter, LayoutParams.MATCH_PARENT, 40);

		myMenu = new MenuPopWindow(this, myFBReaderApp);
		myMenu.createPopWindow(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		repaint();
	}

	/** The font size saved for this book and the page of the saved percent. */
	private void restoreState() {
		final String username = mBean.getUsername();
		if (username != null) {
			final BookPageInfoBean page = BookPageInfoBeanDB.getBookPageInfoBeanDB(this, mBean.getId(), username, 0);
			if (page != null) {
				ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(page.getFontSize());
				myFBReaderApp.clearTextCaches();
			}
		}
		final String percent = mBean.getPercent();
		if (percent != null && percent.matches("\\d+%")) {
			final FBView view = myFBReaderApp.BookTextView;
			view.gotoPage((Integer.parseInt(percent.substring(0, percent.length() - 1)) * view.pagePosition().Total + 99) / 100);
		}
	}

	private int textColor() {
		return ColorProfile.get("defaultLight").RegularTextOption.getValue().intValue();
	}

	public void reset() {
		myFBReaderApp.clearTextCaches();
	}

	/** Shows the current page. */
	public void repaint() {
		if (myPageView == null) {
			return;
		}
		final FBView view = myFBReaderApp.BookTextView;
		final ZLTextStyleCollection.BaseStyle style = ZLTextStyleCollection.Instance().getBaseStyle();
		myPageView.removeAllViews();
		for (int i = view.getStartParagraph(); i < view.getEndParagraph(); ++i) {
			final BookModel.Paragraph paragraph = myFBReaderApp.Model.Paragraphs.get(i);
			final SpannableString text = new SpannableString(paragraph.Text);
			for (int[] run : paragraph.Colors) {
				text.setSpan(new ForegroundColorSpan(run[2]), run[0], run[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			final TextView textView = new TextView(this);
			textView.setText(text);
			textView.setTag(i);
			textView.setTextColor(textColor());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.FontSizeOption.getValue());
			textView.setLineSpacing(0, style.LineSpaceOption.getValue() / 10f);
			textView.setPadding(0, 0, 0, style.FontSizeOption.getValue() / 2);
			if (view.getSelectionStartPosition() != null && view.getSelectionStartPosition().ParagraphIndex == i) {
				textView.setBackgroundColor(0x6633b5e5);
			}
			textView.setOnClickListener(this);
			textView.setOnLongClickListener(this);
			textView.setOnTouchListener(this);
			myPageView.addView(textView);
		}
		try {
			final InputStream wallpaper = getAssets().open(ColorProfile.get("defaultLight").WallpaperOption.getValue());
			findViewById(R.id.root_view).setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(wallpaper)));
			wallpaper.close();
		} catch (Exception e) {
			findViewById(R.id.root_view).setBackgroundColor(0xffffffff);
		}
		myFooter.invalidate();
	}

	public boolean onTouch(View v, MotionEvent event) {
		myTouchX = event.getX();
		return false;
	}

	public void onClick(View v) {
		final int width = myPageView.getWidth();
		if (myTouchX >= 0 && width > 0 && (myTouchX < width / 3 || myTouchX > width * 2 / 3)) {
			turnPage(myTouchX > width * 2 / 3);
		} else {
			showOrHide();
		}
		myTouchX = -1;
	}

	public boolean onLongClick(View v) {
		myFBReaderApp.BookTextView.selectParagraph((Integer) v.getTag());
		repaint();
		if (mySelectionPopup == null) {
			final View popup = getLayoutInflater().inflate(R.layout.sun_pop_note_appearance, null);
			popup.findViewById(R.id.note_button_sun_pop_note_appearance).setOnClickListener(mySelectionListener);
			popup.findViewById(R.id.book_button_sun_pop_note_appearance).setOnClickListener(mySelectionListener);
			popup.findViewById(R.id.clear_button_sun_pop_note_appearance).setOnClickListener(mySelectionListener);
			mySelectionPopup = new PopupWindow(popup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mySelectionPopup.setBackgroundDrawable(new BitmapDrawable());
			mySelectionPopup.setOutsideTouchable(true);
		}
		mySelectionPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		return true;
	}

	private final View.OnClickListener mySelectionListener = new View.OnClickListener() {
		public void onClick(View v) {
			mySelectionPopup.dismiss();
			final FBView view = myFBReaderApp.BookTextView;
			if (v.getId() == R.id.note_button_sun_pop_note_appearance) {
				final Intent intent = new Intent(FBReader.this, LabelActivity.class);
				for (Bookmark note : myFBReaderApp.getVisibleBookmarks()) {
					if (note.ParagraphIndex == view.getSelectionStartPosition().ParagraphIndex) {
						intent.putExtra("existBookmark", true).putExtra("fbreader.bookmark", SerializerUtil.serialize(note));
					}
				}
				startActivity(intent);
				return;
			}
			if (v.getId() == R.id.book_button_sun_pop_note_appearance) {
				myFBReaderApp.addInvisibleBookmark();
			}
			view.clearSelection();
			repaint();
		}
	};

	private void turnPage(boolean forward) {
		if (myFBReaderApp.BookTextView.turnPage(forward)) {
			repaint();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			turnPage(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Shows the menu, or hides it if it shows. */
	public void showOrHide() {
		if (myMenu.getShowing()) {
			myMenu.dismiss();
		} else {
			myMenu.showPopWindow();
		}
	}

	/** Starts the table of contents with the book, its title and the screen brightness. */
	public void startBookmarksActivity(Intent intent) {
		intent.putExtra("fbreader.book", SerializerUtil.serialize(myFBReaderApp.Model.Book));
		intent.putExtra("fbreader.bookinfo", mBean.getTitle());
		intent.putExtra("fbreader.screen.brightness", myBrightness);
		startActivity(intent);
	}

	public void setScreenBrightness(int percent) {
		myBrightness = Math.max(1, Math.min(100, percent));
		final WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.screenBrightness = myBrightness / 100f;
		getWindow().setAttributes(attributes);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myFBReaderApp != null) {
			myFBReaderApp.BookTextView.clearSelection();
		}
		repaint();
	}

	@Override
	public void finish() {
		if (myFBReaderApp != null && myFBReaderApp.Model != null && mBean != null) {
			final ZLTextView.PagePosition position = myFBReaderApp.BookTextView.pagePosition();
			mBean.setPercent(position.Current * 100 / position.Total + "%");
			if (mBean.getUsername() != null) {
				BookInfoBeanDB.updateBookInfoBean(this, mBean);
			}
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (myMenu != null) {
			for (PopupWindow popup : new PopupWindow[] { myMenu, myMenu.pagePop, myMenu.progressPop }) {
				if (popup != null) {
					popup.dismiss();
				}
			}
		}
		if (mySelectionPopup != null) {
			mySelectionPopup.dismiss();
		}
		myCollection.unbind();
		super.onDestroy();
	}
}
