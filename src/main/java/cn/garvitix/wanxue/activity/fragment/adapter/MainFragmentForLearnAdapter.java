/*
 * Pages a ViewPager over a list the caller builds: page n is fragments.get(n), and the page count
 * is the list's size.
 */
package cn.garvitix.wanxue.activity.fragment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, one page each.
 */
public class MainFragmentForLearnAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public MainFragmentForLearnAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is kept by reference, not copied, and positions index straight into it.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
