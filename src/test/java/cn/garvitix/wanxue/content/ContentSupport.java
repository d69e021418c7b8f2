package cn.garvitix.wanxue.content;

import static cn.garvitix.wanxue.AppTestSupport.grantManifestPermissions;
import static cn.garvitix.wanxue.AppTestSupport.idle;
import static cn.garvitix.wanxue.AppTestSupport.signIn;
import static cn.garvitix.wanxue.AppTestSupport.touch;
import static cn.garvitix.wanxue.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.BigCategoryActivity;
import cn.garvitix.wanxue.activity.fragment.adapter.MainFragmentForLearnAdapter;
import cn.garvitix.wanxue.db.SQLTools;
import cn.garvitix.wanxue.utils.download.DownLoadingService;
import cn.garvitix.wanxue.utils.FileUtil;
import cn.garvitix.wanxue.view.util.XListView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

/** What the content tests share: a signed-in user, the started download service, the main screen's tabs and lists. */
class ContentSupport {

	/** The manifest's permissions, room on the storage and no earlier session, then signed in as LoginActivity does. */
	static ServiceController<DownLoadingService> login(String username, String password) throws Exception {
		// Download and storage code would otherwise be refused at runtime.
		grantManifestPermissions();
		// Robolectric's storage reports no free space unless told
		ShadowStatFs.registerStats(FileUtil.getRootPath(), 100000, 100000, 100000);
		// No user from an earlier test, so signIn goes through the whole login.
		InfoApp.USER = null;
		SQLTools.mWithDatabase = null; // a database of an earlier test is closed
		// The running download service is returned so a test can destroy it to stop downloads.
		return signIn(username, password);
	}

	static BigCategoryActivity main() {
		// setup runs create, start, resume and visible, so the tabs and lists exist when this
		// returns.
		return Robolectric.buildActivity(BigCategoryActivity.class, new Intent()).setup().get();
	}

	/** Chooses a tab of the main screen as a tap would. */
	static void tab(BigCategoryActivity act, int index) {
		((FragmentTabHost) act.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// The tab switch posts fragment work; idle runs it before the caller looks up the tab's
		// views.
		idle();
	}

	/** The indicator of a tab. */
	static View tabView(BigCategoryActivity act, int index) {
		return ((TabHost) act.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index);
	}

	/** The course list of the learn tab's page for the subject at index. */
	static XListView learnList(BigCategoryActivity act, int page) {
		ViewPager pager = (ViewPager) act.findViewById(R.id.mViewPager);
		// The pager gets its adapter only after the subject tree has loaded.
		waitFor("subject pages", () -> pager.getAdapter() != null);
		View v = ((MainFragmentForLearnAdapter) pager.getAdapter()).getItem(page).getView();
		return (XListView) v.findViewById(R.id.xListView_sun_big_category_layout11);
	}

	static ListAdapter rows(ListView list) {
		// XListView wraps its rows with headers and a footer; the wrapped adapter holds only the
		// courses, so its indices have no header offset.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Clicks a list row as a tap would, with the row's view from its adapter. */
	static View click(ListView list, int position) {
		// With no convertView the adapter builds a fresh row; the same view goes to the click so
		// its holder is the one the listener updates.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	/** A finger on the row at position pulls the list down by 300 px and lets go. */
	static void pullDown(XListView list, int position) {
		// getChildAt counts from the first visible row, not from the start of the adapter.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The press starts at a quarter of the width and mid-height, moves 300 px down, and is
		// released there.
		float x = row.getWidth() / 4f, y = row.getTop() + row.getHeight() / 2f;
		touch(list, x, y, y + 300, y + 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the row's pressed state ends
	}
}
