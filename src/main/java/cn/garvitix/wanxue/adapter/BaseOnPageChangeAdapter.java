package cn.garvitix.wanxue.adapter;

import android.support.v4.view.ViewPager;

/**
 * 	这是一个ViewPager的滚动监听器Adapter的封装<br>
 *  用法与一般的ViewPager的滚动监听器的用法一致<br>
 *  只是重写时只需要重写自己需要用到的方法<br>
 *  没必要重写里面的方法
 */
public abstract  class BaseOnPageChangeAdapter implements ViewPager.OnPageChangeListener {

	/**  滚动状态改变时调用   */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** 滚动时调用  */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

}
