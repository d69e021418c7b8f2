package cn.garvitix.wanxue.content;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.BigCategoryActivity;
import cn.garvitix.wanxue.activity.fragment.adapter.MainFragmentForLearnAdapter;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.db.SQLTools;
import cn.garvitix.wanxue.encryption.SessionKey;
import cn.garvitix.wanxue.server.ReplacementServer;
import cn.garvitix.wanxue.utils.download.DownLoadingService;
import cn.garvitix.wanxue.utils.FileUtil;
import cn.garvitix.wanxue.view.util.XListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

/** What the content tests share: the server, a signed-in user, the started download service, waiting. */
class ContentSupport {

	/** As LoginActivity does on success (the user stored and made current), then the download service that LoadingActivity starts. */
	static ServiceController<DownLoadingService> login(String username, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE);
		// Robolectric's storage reports no free space unless told
		ShadowStatFs.registerStats(FileUtil.getRootPath(), 100000, 100000, 100000);
		InfoApp.USER = null;
		SQLTools.mWithDatabase = null; // a database of an earlier test is closed
		Person p = new Person();
		p.setUsername(username);
		p.setPassword(SessionKey.encrypt(password));
		Result<Person> result = Person.Login(p, "test-device");
		Person user = result.getInfo();
		user.setPassword(p.getPassword());
		SQLTools.getInstance(app).put(user);
		InfoApp.USER = user;
		return Robolectric.buildService(DownLoadingService.class).create();
	}

	static BigCategoryActivity main() {
		return Robolectric.buildActivity(BigCategoryActivity.class, new Intent()).setup().get();
	}

	/** Chooses a tab of the main screen as a tap would. */
	static void tab(BigCategoryActivity act, int index) {
		((FragmentTabHost) act.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The indicator of a tab. */
	static View tabView(BigCategoryActivity act, int index) {
		return ((TabHost) act.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index);
	}

	/** Runs the main looper until the condition holds (background threads run for real). */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for a while, for an answer that shows nothing new. */
	static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("time", () -> System.currentTimeMillis() >= end);
	}

	/** The course list of the learn tab's page for the subject at index. */
	static XListView learnList(BigCategoryActivity act, int page) {
		ViewPager pager = (ViewPager) act.findViewById(R.id.mViewPager);
		waitFor("subject pages", () -> pager.getAdapter() != null);
		View v = ((MainFragmentForLearnAdapter) pager.getAdapter()).getItem(page).getView();
		return (XListView) v.findViewById(R.id.xListView_sun_big_category_layout11);
	}

	static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Clicks a list row as a tap would, with the row's view from its adapter. */
	static View click(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	/** A finger pulls the list down by 300 px and lets go. */
	static void pullDown(XListView list) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
	}
}
