/*
 * Bottom popup for reading appearance: font size steps, line spacing, background wallpaper, screen
 * brightness and first-line indent. Each choice writes straight into FBReader option objects.
 * These are the base text style's font-size and line-space options, and the text-colour and
 * wallpaper options of one colour profile. After every click, the listener clears the reader's
 * text caches and then resets and repaints the view widget, so the page lays out again with the
 * new values. createPopWindow must run before showing: it calls initView (which calls initData
 * first) and then initListener. Font-size changes are also recorded per book and user through
 * BookPageInfoBeanDB.
 */
package cn.garvitix.wanxue.ycreader.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.BookPageInfoBean;
import cn.garvitix.wanxue.db.BookPageInfoBeanDB;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.style.ZLTextFullStyleDecoration;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleDecoration;

public class PagePopWindow extends BasePopWindow {

	/**
	 * Public and static, so its value is shared by all instances. It is true from showPopWindow
	 * until the dismiss listener clears it.
	 */
	public static boolean showing = false;
	/* 1 是普通字体大小 2是大字体大小 */
	private View tv_increase_font;
	private View tv_decrease_font;

	/* ColorProfile */
	private ColorProfile base = ColorProfile.get("defaultLight");
	/**
	 * Both options come from the same profile, fetched when the instance is built. The listener
	 * writes text colour and wallpaper through them.
	 */
	private ZLColorOption regularTextOption = base.RegularTextOption;
	private ZLStringOption wallpaperOption = base.WallpaperOption;
	private SeekBar seekBar;
	/* 第一种字体颜色 */
	private ImageButton ib_yellow;
	/* 第二种字体颜色 */
	private ImageButton ib_grey;
	/* 第三种字体颜色 */
	private ImageButton ib_green;
	/* 行距 */
	private ZLIntegerRangeOption lineSpaceOption = ZLTextStyleCollection
			.Instance().getBaseStyle().LineSpaceOption;
	private RadioButton rb_small;
	private RadioButton rb_middle;
	private RadioButton rb_big;

	/* 增量行首缩进 */
	private ZLIntegerRangeOption FirstLineIndentDeltaOption;
	/**
	 * Value written to the indent option. changeFirst toggles it between 0 and 2.
	 */
	private int first;
	/**
	 * Left holding the last style that initData's loop examined, or null if that style was not a
	 * full decoration.
	 */
	private ZLTextFullStyleDecoration fullDecoration;

	private View ib_retract;
	private ImageView iv;
	private DrawImageView iv1;
	private DrawImageView iv2;
	private DrawImageView iv3;
	private DrawImageView iv4;

	public void initData() {
		// If no style yields an indent option, the field stays null and the scan repeats on the
		// next call.
		if (FirstLineIndentDeltaOption == null) {
			ZLTextStyleCollection stylesCollection = ZLTextStyleCollection
					.Instance();
			// Style ids are checked in array order. Each full decoration with an indent option
			// overwrites the earlier match, so the last such id in styles wins and sets first.
			for (int i = 0; i < styles.length; i++) {
				ZLTextStyleDecoration style = stylesCollection
						.getDecoration(styles[i]);
				if (style == null) {
					continue;
				}
				fullDecoration = style instanceof ZLTextFullStyleDecoration ? (ZLTextFullStyleDecoration) style
						: null;
				if (fullDecoration != null) {
					if (fullDecoration.FirstLineIndentDeltaOption != null) {
						FirstLineIndentDeltaOption = fullDecoration.FirstLineIndentDeltaOption;
						first = FirstLineIndentDeltaOption.getValue();
					}
				}
			}
		}
	}

	private void changeFirst() {
		// Toggle worked example: 0 becomes 2 and shows the unselected image; any other value
		// becomes 0 and shows the selected image.
		if (first == 0) {
			first = 2;
			iv.setImageResource(R.drawable.retract_unselected);
		} else {
			first = 0;
			iv.setImageResource(R.drawable.retract_selected);
		}
		// This needs the option that initData found; otherwise this line throws a
		// NullPointerException.
		FirstLineIndentDeltaOption.setValue(first);
	}

	private String prefix = "wallpapers/";
	private String suffix = ".jpg";
	private String suffix1 = ".png";
	/**
	 * Every entry uses the .png suffix. switchFontColorChoice2(n) picks index n − 1. The three
	 * round buttons ib_yellow, ib_grey and ib_green use indices 0, 1 and 2 in that order.
	 */
	private String[] wallPapers = { prefix + "bg_white" + suffix1,
			prefix + "bg_yellow" + suffix1, prefix + "bg_green" + suffix1,
			prefix + "bg_blue" + suffix1 };

	private LinearLayout ll_decrease;
	private LinearLayout ll_increase;

	private void initView() {
		// initData runs before any view lookup, so the indent option is resolved first. The ids
		// must exist in the sun_home_menu_page_menu layout, or the casts and listener calls fail.
		initData();
		tv_increase_font = contentView
				.findViewById(R.id.increase_font_textview_page_menu);
		tv_decrease_font = contentView
				.findViewById(R.id.decrease_font_textview_page_menu);
		seekBar = (SeekBar) contentView.findViewById(R.id.seekbar_system_page_menu);
		ll_decrease = (LinearLayout) contentView.findViewById(R.id.ll_decrease);
		ll_increase = (LinearLayout) contentView.findViewById(R.id.ll_increase);
		ib_yellow = (ImageButton) contentView.findViewById(R.id.ib_yellow);
		ib_grey = (ImageButton) contentView.findViewById(R.id.ib_grey);
		ib_green = (ImageButton) contentView.findViewById(R.id.ib_green);
		// The brightness bar gets its own listener here; all clickable views share `listener` in
		// initListener.
		seekBar.setOnSeekBarChangeListener(seekbarChangeListener);
		rb_small = (RadioButton) contentView.findViewById(R.id.rb_line_small);
		rb_middle = (RadioButton) contentView.findViewById(R.id.rb_line_middle);
		rb_big = (RadioButton) contentView.findViewById(R.id.rb_line_big);

		iv1 = (DrawImageView) contentView.findViewById(R.id.iv1);
		iv2 = (DrawImageView) contentView.findViewById(R.id.iv2);
		iv3 = (DrawImageView) contentView.findViewById(R.id.iv3);
		iv4 = (DrawImageView) contentView.findViewById(R.id.iv4);
	}

	private void initListener() {
		tv_increase_font.setOnClickListener(listener);
		tv_decrease_font.setOnClickListener(listener);
		ib_yellow.setOnClickListener(listener);
		ib_grey.setOnClickListener(listener);
		ib_green.setOnClickListener(listener);
		rb_small.setOnClickListener(listener);
		rb_middle.setOnClickListener(listener);
		rb_big.setOnClickListener(listener);

		iv1.setOnClickListener(listener);
		iv2.setOnClickListener(listener);
		iv3.setOnClickListener(listener);
		iv4.setOnClickListener(listener);
	}

	/**
	 * Static, so the last dragged level carries over to later instances. It starts at 50.
	 */
	private static int brightness = 50;

	private SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Brightness is applied only once per drag, when the finger lifts.
			BaseActivity.setScreenBrightness(brightness);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only stores the value while dragging.
			brightness = progress;
		}
	};

	public static enum LineSpaceOption {
		/**
		 * Codes written into the base style's line-space option; for example, line_middle writes
		 * 15.
		 */
		line_small(10), line_middle(15), line_big(20);

		private Integer code;

		LineSpaceOption(Integer code) {
			this.code = code;
		}

		public Integer getCode() {
			return code;
		}

		/**
		 * Enum constants are single shared objects, so setCode changes the code for every user of
		 * that constant.
		 */
		public void setCode(Integer code) {
			this.code = code;
		}
	}

	/**
	 * Style ids handed to getDecoration by initData. The order matters because the last match
	 * wins.
	 */
	byte[] styles = { 0, 1, 2, 4, 31, 32, 33, 34, 35, 36, 5, 6, 13, 3, 7, 8,
			12, 15, 37, 16, 27, 17, 28, 18, 29, 30, 9, 21 };

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click, including line-space and wallpaper ones, first resets the regular text
			// colour to black.
			regularTextOption.setValue(new ZLColor(Color.parseColor("#000000")));
			ZLIntegerRangeOption FontSizeOption = ZLTextStyleCollection
					.Instance().getBaseStyle().FontSizeOption;
			int fontSize;
			// Each click moves the size by 2; for example, 18 becomes 20 on increase or 16 on
			// decrease. updateBookPageInfo gets this computed sum, not a value read back from the
			// option.
			int delta = 2;
			switch (v.getId()) {
			case R.id.increase_font_textview_page_menu:
				switchFontSizeChoice(2);
				fontSize = FontSizeOption.getValue();
				fontSize += delta;
				FontSizeOption.setValue(fontSize);
				updateBookPageInfo(fontSize);
				break;
			case R.id.decrease_font_textview_page_menu:
				delta = -2;
				switchFontSizeChoice(1);
				fontSize = FontSizeOption.getValue();
				fontSize += delta;
				FontSizeOption.setValue(fontSize);
				updateBookPageInfo(fontSize);
				break;
			case R.id.rb_line_small:
				// The radio button is checked explicitly before its enum code is written to the
				// option.
				rb_small.setChecked(true);
				lineSpaceOption.setValue(LineSpaceOption.line_small.getCode());
				break;
			case R.id.rb_line_middle:
				rb_middle.setChecked(true);
				lineSpaceOption
						.setValue(LineSpaceOption.line_middle.getCode());
				break;
			case R.id.rb_line_big:
				rb_big.setChecked(true);
				lineSpaceOption.setValue(LineSpaceOption.line_big.getCode());
				break;
			case R.id.ib_yellow:
				// Each of the three buttons pairs its highlight with the wallpaper at index
				// selection − 1.
				switchFontColorChoice(1);
				wallpaperOption.setValue(wallPapers[0]);
				break;
			case R.id.ib_grey:
				switchFontColorChoice(2);
				wallpaperOption.setValue(wallPapers[1]);
				break;
			case R.id.ib_green:
				switchFontColorChoice(3);
				wallpaperOption.setValue(wallPapers[2]);
				break;
			case R.id.iv1:
				switchFontColorChoice2(1);
				break;
			case R.id.iv2:
				switchFontColorChoice2(2);
				break;
			case R.id.iv3:
				switchFontColorChoice2(3);
				break;
			case R.id.iv4:
				switchFontColorChoice2(4);
				break;
			}
			// Runs after every case, and also for an id that no case matches. Cached text is
			// dropped before the widget resets and repaints, so size, spacing and wallpaper
			// changes show at once.
			Reader.clearTextCaches();
			Reader.getViewWidget().reset();
			Reader.getViewWidget().repaint();
		}

	};

	public PagePopWindow(FBReader BaseActivity, FBReaderApp Reader) {
		super(BaseActivity, Reader, R.layout.sun_home_menu_page_menu);
	}

	public void switchFontSizeChoice(int selection) {
	}

	public void switchFontColorChoice2(int selection) {
		// selection is 1-based: 1 to 4 pick wallPapers[0] to [3]. Any other value throws
		// ArrayIndexOutOfBoundsException.
		wallpaperOption.setValue(wallPapers[selection - 1]);
	}

	public void switchFontColorChoice(int selection) {
		// Exactly one button gets ct2 and the rest get ct. Any selection other than 1 or 2
		// highlights the third button.
		switch (selection) {
		case 1:
			ib_yellow.setBackgroundResource(R.drawable.ct2);
			ib_grey.setBackgroundResource(R.drawable.ct);
			ib_green.setBackgroundResource(R.drawable.ct);
			break;
		case 2:
			ib_yellow.setBackgroundResource(R.drawable.ct);
			ib_grey.setBackgroundResource(R.drawable.ct2);
			ib_green.setBackgroundResource(R.drawable.ct);
			break;
		default:
			ib_yellow.setBackgroundResource(R.drawable.ct);
			ib_grey.setBackgroundResource(R.drawable.ct);
			ib_green.setBackgroundResource(R.drawable.ct2);
			break;
		}
	}

	/**
	 * 更新BookPageInfo
	 * 
	 * @param fontSize
	 */
	private void updateBookPageInfo(int fontSize) {
		// Keeps one record per book, user and font size; saving stamps it with the time, so the
		// newest record holds the size last chosen. A guest keeps none.
		if (InfoApp.USER == null) {
			return;
		}
		// Reads the open book from the static FBReader.mBean, which must be set whenever a
		// logged-in user changes font size.
		long bookId = FBReader.mBean.getId();
		String userId = InfoApp.USER.getUsername();
		String bookTitle = FBReader.mBean.getTitle();

		// Looks up a record by book, user and size. A found record is saved again; otherwise a new
		// one is built from the same keys plus the book title.
		BookPageInfoBean bean = BookPageInfoBeanDB.getBookPageInfoBeanDB(
				BaseActivity, bookId, userId, fontSize);
		System.out
				.println("#############################updateBookPageInfo####### bean:"
						+ bean);
		if (bean == null) {
			bean = new BookPageInfoBean(bookId, userId, bookTitle, fontSize);
		}
		BookPageInfoBeanDB.saveBookPageInfoBeanDB(BaseActivity, bean);
	}

	@Override
	public void createPopWindow(int width, int height) {
		super.createPopWindow(width, height);
		// Views are bound before listeners are attached, and the dismiss listener is added last to
		// clear the static flag.
		initView();
		initListener();
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showing = false;
			}
		});
	}

	public void showPopWindow(int x, int y) {
		// The window is shown at the bottom with the given offsets, and then the static flag is
		// set.
		super.showPopWindow(Gravity.BOTTOM, x, y);
		showing = true;
	}

}
