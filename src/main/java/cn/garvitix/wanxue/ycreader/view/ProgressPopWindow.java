/*
 * Bottom popup with a seek bar that jumps through the book by page and a label showing
 * "page/total" plus the current table-of-contents title. The bar is zero-based: progress p means
 * page p + 1, and max is total − 1. A user drag moves the text view immediately. update() copies
 * the text view's position back into the bar, except while a drag is in progress. createPopWindow
 * builds the window itself instead of calling the base version, and it must run first because it
 * binds the views.
 */
package cn.garvitix.wanxue.ycreader.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.garvitix.wanxue.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ProgressPopWindow extends BasePopWindow {

	private SeekBar seekBar;
	private TextView tv;
	/**
	 * Set by the touch callbacks and read by update. While a drag is in progress, update leaves
	 * the bar where the finger puts it.
	 */
	private volatile boolean myIsInProgress;

	private void initView() {
		tv = (TextView) contentView
				.findViewById(R.id.tv_progress);
		seekBar = (SeekBar) contentView
				.findViewById(R.id.seekbar_system_page_menu);
		seekBar.setOnSeekBarChangeListener(seekbarChangeListener);
	}

	private void initListener() {
	}

	public ProgressPopWindow(FBReader BaseActivity, FBReaderApp Reader) {
		super(BaseActivity, Reader, R.layout.sun_home_progress_page_menu);
	}

	private SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		private void gotoPage(int page) {
			final ZLTextView textView = Reader.getTextView();
			// Page 1 goes through gotoHome; every other page goes through gotoPage.
			if (page == 1) {
				textView.gotoHome();
			} else {
				textView.gotoPage(page);
			}
			Reader.getViewWidget().reset();
			Reader.getViewWidget().repaint();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			myIsInProgress = true;
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			myIsInProgress = false;
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Ignores programmatic changes, such as setProgress in update, so syncing the bar
			// never triggers a page jump.
			if (!fromUser) {
				return;
			}
			// For example, with max 119, progress 0 is page 1 of 120 and progress 119 is page 120.
			final int page = progress + 1;
			final int pagesNumber = seekBar.getMax() + 1;
			gotoPage(page);
			// The label is built after gotoPage, so the table-of-contents title belongs to the
			// page just reached.
			tv.setText(makeProgressText(page, pagesNumber));
		}

	};

	// "page/total" followed by the current TOC entry title, if any
	private String makeProgressText(final int page, final int pagesNumber) {
		StringBuilder sb = new StringBuilder();
		sb.append(page);
		sb.append("/");
		sb.append(pagesNumber);
		final TOCTree current = Reader.getCurrentTOCElement();
		if (null != current) {
			sb.append("  ");
			sb.append(current.getText());
		}
		return sb.toString();
	}

	public void createPopWindow(int width, int height) {
		// Sets the content, size, outside-touch dismissal and a background drawable. Older
		// PopupWindow versions need a background drawable before outside touches dismiss the
		// window.
		setContentView(contentView);
		setWidth(width);
		setHeight(height);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		initView();
		initListener();
	}

	public void update() {
		if (!myIsInProgress) {
			final ZLTextView textView = Reader.getTextView();
			final ZLTextView.PagePosition pagePosition = textView.pagePosition();
			// Writes only when the bar is out of step. For example, at page 3 of 120 it sets max
			// 119 and progress 2 and relabels the bar.
			if ((seekBar.getMax() != pagePosition.Total - 1)
					|| (seekBar.getProgress() != pagePosition.Current - 1)) {
				seekBar.setMax(pagePosition.Total - 1);
				seekBar.setProgress(pagePosition.Current - 1);
				tv.setText(makeProgressText(pagePosition.Current,
						pagePosition.Total));
			}
		}
	}

	public void showPopWindow() {
		// The position is refreshed before the window appears, so the bar opens at the current
		// page.
		update();
		super.showPopWindow(Gravity.BOTTOM, 0, 0);
	}
}
