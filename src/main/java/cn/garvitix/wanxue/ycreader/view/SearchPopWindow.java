package cn.garvitix.wanxue.ycreader.view;

import cn.garvitix.wanxue.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * The reader's search bar. Only its flag is used: the menu stays hidden while it shows.
 */
public class SearchPopWindow extends BasePopWindow {
	/**
	 * The flag is static, so one value serves every instance. Nothing here sets it; whoever shows
	 * or closes the bar must keep it current.
	 */
	public static boolean showing = false;

	public SearchPopWindow(FBReader activity, FBReaderApp reader) {
		super(activity, reader, R.layout.sun_home_search_page_menu);
	}
}
