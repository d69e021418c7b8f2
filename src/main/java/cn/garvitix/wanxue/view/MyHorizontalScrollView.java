/*
 * Horizontal scroller whose constructors add nothing to the platform's. setParam only gives the
 * label row a minimum width equal to the screen width, so a row with few labels still spans the
 * whole screen.
 */
package cn.garvitix.wanxue.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 顶部科目栏的横向滚动条；标签少时内容栏至少占满一屏
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param activity 所在界面
	 * @param content 栏目标签所在的布局
	 * @param screenWidth 屏幕宽度
	 */
	public void setParam(Activity activity, LinearLayout content, int screenWidth) {
		content.setMinimumWidth(screenWidth);
	}
}
