/*
 * Bottom-left popup menu with four entries: page settings, table of contents, reading progress and
 * sharing. A click on any entry first calls BaseActivity.showOrHide and then opens the matching
 * target. The page and progress popups are built on their first click and kept in public fields
 * for reuse. createPopWindow must run before showPopWindow, because it binds the entry views and
 * installs the dismiss listener that clears `showing`.
 */
package cn.garvitix.wanxue.ycreader.view;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.view.ViewUtils;
import cn.garvitix.wanxue.ycreader.activity.TocMyActivity;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class MenuPopWindow extends BasePopWindow {

	private View tv_page;
	public PagePopWindow pagePop;
	private View toc;
	private View progress;
	private View share;
	public ProgressPopWindow progressPop;
	/**
	 * True from a showPopWindow call that actually shows the menu until the next dismissal; other
	 * code reads it through getShowing.
	 */
	private boolean showing = false;

	public MenuPopWindow(FBReader BaseActivity, FBReaderApp Reader) {
		super(BaseActivity, Reader, R.layout.sun_home_menu);
	}

	public boolean getShowing() {
		return showing;
	}

	@Override
	public void createPopWindow(int width, int height) {
		super.createPopWindow(width, height);
		// Runs after the base window is built, so contentView already holds the inflated
		// sun_home_menu layout to search.
		init(height);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showing = false;
			}
		});
	}

	private void init(int height) {
		// One listener serves all four entries. onClick tells them apart by comparing the clicked
		// view with the stored fields.
		MyOnClickListener listener = new MyOnClickListener();
		tv_page = contentView.findViewById(R.id.page_textview_home_menu);
		tv_page.setOnClickListener(listener);
		toc = contentView.findViewById(R.id.mulu_textview_home_menu);
		toc.setOnClickListener(listener);
		progress = contentView
				.findViewById(R.id.progress_textview_home_menu);
		progress.setOnClickListener(listener);
		share = contentView.findViewById(R.id.share_textview_home_menu);
		share.setOnClickListener(listener);
	}

	public void showPopWindow() {
		// The menu does not appear while the search bar shows; then the call does nothing and
		// showing stays false.
		if (!SearchPopWindow.showing) {
			super.showPopWindow(Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			showing = true;
		}
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Runs for every click, before the entry-specific action.
			BaseActivity.showOrHide();
			if (v == tv_page) {
				// Built once at full width and wrap-content height. Later clicks show the same
				// instance again.
				if (pagePop == null) {
					pagePop = new PagePopWindow(BaseActivity, Reader);
					pagePop.createPopWindow(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
				}
				pagePop.showPopWindow(0, 0);
			} else if (v == toc) {
				Intent intent = new Intent(BaseActivity, TocMyActivity.class);
				// The table of contents opens through the activity's startBookmarksActivity, using
				// an intent for TocMyActivity.
				BaseActivity.startBookmarksActivity(intent);
			} else if (v == progress) {
				if (progressPop == null) {
					progressPop = new ProgressPopWindow(BaseActivity, Reader);
					progressPop.createPopWindow(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
				}
				progressPop.showPopWindow();
			} else if (v == share) {
				// Shares using the share_content string resource and the share_logo drawable.
				ViewUtils.ShareWeixin(
						BaseActivity,
						BaseActivity.getResources().getString(
								R.string.share_content), R.drawable.share_logo);
			}
		}

	}

}
