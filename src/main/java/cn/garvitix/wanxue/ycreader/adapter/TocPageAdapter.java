/*
 * Supplies the fragments for the table of contents pager. The page count comes from the listener
 * on every call. Position 0 gives the catalog, 1 the bookmarks, and any later position the notes
 * page.
 */
package cn.garvitix.wanxue.ycreader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.garvitix.wanxue.ycreader.activity.fragment.TocBookMarkFragment;
import cn.garvitix.wanxue.ycreader.activity.fragment.TocCatalogFragment;
import cn.garvitix.wanxue.ycreader.activity.fragment.TocNoteFragment;

/**
 * The pages of the table of contents screen in the order of its buttons: catalog, bookmarks, notes.
 */
public class TocPageAdapter extends FragmentPagerAdapter {
	private final TocPageListener mListener;

	public TocPageAdapter(FragmentManager fm, TocPageListener listener) {
		super(fm);
		mListener = listener;
	}

	@Override
	public int getCount() {
		// Read from the listener each time the pager asks, rather than fixed here.
		return mListener.getPages();
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return TocCatalogFragment.getInstance(position);
		case 1:
			return TocBookMarkFragment.getInstance(position);
		default:
			return TocNoteFragment.getInstance(position);
		}
	}
}
