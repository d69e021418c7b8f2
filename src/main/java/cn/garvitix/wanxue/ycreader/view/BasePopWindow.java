/*
 * Base class for popups over the reader. The constructor inflates the layout and keeps the
 * activity and the app. createPopWindow applies the content view, size, focus, outside touch and
 * animation. showPopWindow shows the popup anchored to the activity's decor view. Call
 * createPopWindow first, because the window has no content view until then.
 */
package cn.garvitix.wanxue.ycreader.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import cn.garvitix.wanxue.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Base of the reader's popups: holds the reader and the inflated content view, and shows it over
 * the reader's window.
 */
public class BasePopWindow extends PopupWindow {
	protected FBReader BaseActivity;
	protected FBReaderApp Reader;
	protected View contentView;

	public BasePopWindow(FBReader activity, FBReaderApp reader, int layoutId) {
		super(activity);
		BaseActivity = activity;
		Reader = reader;
		contentView = LayoutInflater.from(activity).inflate(layoutId, null);
	}

	public void createPopWindow(int width, int height) {
		setContentView(contentView);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		// An empty drawable is set because the platform's popup closes on an outside touch only
		// when it has a background.
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.Home_MenuAnimation);
	}

	public void showPopWindow(int gravity, int x, int y) {
		showAtLocation(BaseActivity.getWindow().getDecorView(), gravity, x, y);
	}
}
