/*
 * Robolectric tests of the main screen after sign-in against the replacement server. They cover
 * the four tabs and the unread notice badge, and the learn tab's subject strip, headline, paging
 * both ways and offline cache. They also cover the catalog and headline pages, the timetable tab,
 * the notice list and its stored counter, and the personal page with history, upgrade and logout.
 * The last tests check that loading ends on a refused, empty or unreachable subject tree, and that
 * answers arriving after the screen closed are dropped. Tests that change UrlUtils.BASEURL,
 * ContentRoutes.rows or a server route put them back in finally blocks.
 */
package cn.garvitix.wanxue.content;

import static cn.garvitix.wanxue.content.ContentSupport.click;
import static cn.garvitix.wanxue.content.ContentSupport.learnList;
import static cn.garvitix.wanxue.content.ContentSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.garvitix.wanxue.AppTestSupport;
import cn.garvitix.wanxue.FBReaderApplication;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.ActivaActivity;
import cn.garvitix.wanxue.activity.BigCategoryActivity;
import cn.garvitix.wanxue.activity.CatalogActivity;
import cn.garvitix.wanxue.activity.HtmlActivity;
import cn.garvitix.wanxue.activity.LoginActivity;
import cn.garvitix.wanxue.activity.VerticalHtmlActivity;
import cn.garvitix.wanxue.activity.fragment.adapter.MainFragmentForLearnAdapter;
import cn.garvitix.wanxue.activity.fragment.fragment.MainFragmentForLearn;
import cn.garvitix.wanxue.bean.BookInfoBean;
import cn.garvitix.wanxue.bean.Content;
import cn.garvitix.wanxue.bean.HeadLine;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.db.BookInfoBeanDB;
import cn.garvitix.wanxue.db.SQLTools;
import cn.garvitix.wanxue.server.ContentRoutes;
import cn.garvitix.wanxue.server.ReplacementServer;
import cn.garvitix.wanxue.utils.FileUtil;
import cn.garvitix.wanxue.utils.UrlUtils;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.utils.download.DownLoadFile.DownLoadState;
import cn.garvitix.wanxue.view.util.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen and its four tabs, the catalog and the headline page, after login. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

	/**
	 * Runs before every test, which also clears InfoApp.USER left behind by the tests that null
	 * it.
	 */
	@Before
	public void login() throws Exception {
		ContentSupport.login("student01", "wanxue123");
	}

	@Test
	public void mainScreenShowsFourTabsAndTheUnreadNoticeCount() {
		BigCategoryActivity act = ContentSupport.main();
		TabHost host = (TabHost) act.findViewById(android.R.id.tabhost);
		assertEquals(4, host.getTabWidget().getTabCount());
		// The tab labels, expected in this order.
		String[] names = { "学习", "课程", "公告", "我的" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], text(ContentSupport.tabView(act, i), R.id.tv_sun_big_category_tab_item_layout));
		}
		TextView badge = (TextView) ContentSupport.tabView(act, 2).findViewById(R.id.notice_tv_number);
		// The badge appears only after the unread count arrives, so the test waits for it.
		waitFor("notice badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("13", badge.getText().toString());
		ContentSupport.tab(act, 2);
		// Choosing the notice tab hides the badge.
		assertEquals(View.GONE, badge.getVisibility());
		ImageView icon = (ImageView) ContentSupport.tabView(act, 2).findViewById(R.id.iv_sun_big_category_tab_item_layout);
		// The chosen tab's icon switches to its selected drawable.
		assertEquals(R.drawable.main_ask_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void learnTabShowsSubjectsHeadlineAndPagesUpAndDown() {
		BigCategoryActivity act = ContentSupport.main();
		LinearLayout strip = (LinearLayout) act.findViewById(R.id.ll_hs_sun_big_category_layout01);
		// The strip fills with one child per subject, three here.
		waitFor("subject tabs", () -> strip.getChildCount() == 3);
		assertEquals("英语", text(strip.getChildAt(0), R.id.main_tv_title));
		assertEquals("课程", text(strip.getChildAt(2), R.id.main_tv_title));

		XListView list = learnList(act, 0);
		waitFor("first page", () -> rows(list).getCount() == 15);
		assertEquals("英语语法第一课", ((Content) rows(list).getItem(0)).getName());
		// Position 1 is the headline row. It stays hidden until the headline arrives.
		View head = list.getAdapter().getView(1, null, list);
		waitFor("headline", () -> head.getVisibility() == View.VISIBLE);
		assertEquals("本周头条：英语语法系列开课", text(head, R.id.tv_head));

		// load more: the footer asks for the rows below the last one's sort
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// 17 is the 15 rows already shown plus 2 more from the next page.
		waitFor("second page", () -> rows(list).getCount() == 17);
		assertEquals("考试冲刺", ((Content) rows(list).getItem(16)).getName());

		// a course published since: pulling down asks for the rows above the first one's sort
		JSONObject row = new JSONObject();
		// A new row for the same subject. Its sort value is meant to fall above the first row's,
		// so a pull down fetches it.
		row.put("id", 118); row.put("subjectId", 38); row.put("sort", 1018); row.put("type", "4");
		row.put("isBook", true); row.put("privilege", "AppFree"); row.put("file", "content/lesson101.zip");
		row.put("name", "新课：英语口语");
		// The row is added to the server's list for this pull only, and removed in finally so
		// later tests never see it.
		ContentRoutes.rows.add(row);
		Content under = (Content) rows(list).getItem(0);
		DownLoadState state = DownLoadFile.Instance(under).getState(); // complete, with no file here, if a test before downloaded it
		try {
			ContentSupport.pullDown(list, 2); // over the first course: a pull is no tap
			// 18 is the 17 rows shown plus the new one.
			waitFor("refreshed page", () -> rows(list).getCount() == 18);
		} finally {
			ContentRoutes.rows.remove(row);
		}
		// The pull began over course index 0, but no screen opened, the download state did not
		// change and no file was cached.
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals(state, DownLoadFile.Instance(under).getState()); // not downloading
		assertFalse(DownLoadFile.Instance(under).getCacheFile().exists()); // nor downloaded
		assertEquals("新课：英语口语", ((Content) rows(list).getItem(0)).getName());
		assertEquals("英语语法第一课", ((Content) rows(list).getItem(1)).getName());

		// server down: a new main screen shows the subjects and rows cached above
		String base = UrlUtils.BASEURL;
		// Nothing is expected to answer on port 1 of loopback, so every request fails.
		UrlUtils.BASEURL = "http://127.0.0.1:1/data1/rest/";
		try {
			BigCategoryActivity offline = ContentSupport.main();
			XListView cached = learnList(offline, 0);
			// The new screen must show the same 18 rows from its cache, along with the three
			// subjects and a network error toast.
			waitFor("cached rows", () -> rows(cached).getCount() == 18);
			assertEquals(3, ((LinearLayout) offline.findViewById(R.id.ll_hs_sun_big_category_layout01)).getChildCount());
			assertEquals(act.getString(R.string.hint_net_error), ShadowToast.getTextOfLatestToast());
		} finally {
			UrlUtils.BASEURL = base;
		}
	}

	@Test
	public void catalogRowOpensItsChildrenAndHeadlineOpensItsPage() throws Exception {
		BigCategoryActivity act = ContentSupport.main();
		XListView list = learnList(act, 0);
		waitFor("first page", () -> rows(list).getCount() == 15);
		click(list, 2 + 3); // 英语读物合集: a catalog
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(CatalogActivity.class.getName(), intent.getComponent().getClassName());
		// The parent id is passed as a string extra.
		assertEquals("104", intent.getStringExtra(CatalogActivity.PARENTID));

		CatalogActivity catalog = start(intent);
		assertEquals("英语读物合集", text(catalog.getWindow().getDecorView(), R.id.common_title_name));
		XListView children = (XListView) catalog.findViewById(R.id.learn_xlv);
		// The catalog's children load into its own list: two rows, the second of them a catalog
		// itself.
		waitFor("children", () -> rows(children).getCount() == 2);
		click(children, 2 + 1); // 合集：课程, a catalog inside
		Intent inner = shadowOf(catalog).getNextStartedActivity();
		// The nested catalog gets the id of the row clicked.
		assertEquals("202", inner.getStringExtra(CatalogActivity.PARENTID));
		CatalogActivity second = start(inner);
		XListView grandChildren = (XListView) second.findViewById(R.id.learn_xlv);
		waitFor("grandchildren", () -> rows(grandChildren).getCount() == 1);
		assertEquals("合集课程一", ((Content) rows(grandChildren).getItem(0)).getName());

		click(list, 1); // the headline row
		Intent page = shadowOf(act).getNextStartedActivity();
		assertEquals(VerticalHtmlActivity.class.getName(), page.getComponent().getClassName());
		VerticalHtmlActivity html = start(page);
		// The headline page loads exactly the url its intent carries.
		assertEquals(page.getStringExtra("url"), shadowOf((WebView) html.findViewById(R.id.html_wv)).getLastLoadedUrl());
	}

	@Test
	public void courseTabLoadsTheTimetablePage() {
		BigCategoryActivity act = ContentSupport.main();
		ContentSupport.tab(act, 1);
		WebView web = (WebView) act.findViewById(R.id.html_wv);
		waitFor("timetable", () -> shadowOf(web).getLastLoadedUrl() != null);
		// The course tab's WebView loads the timetable from the server's file url, under the title
		// 课程.
		assertEquals(ReplacementServer.fileUrl("content/course.html"), shadowOf(web).getLastLoadedUrl());
		assertEquals("课程", text(act.getWindow().getDecorView(), R.id.common_title_name));
	}

	@Test
	public void noticesPageBothWaysWithDayHeadersAndKeepTheBadgeCounter() {
		BigCategoryActivity act = ContentSupport.main();
		ContentSupport.tab(act, 2);
		XListView list = (XListView) act.findViewById(R.id.notice_xlv);
		// The first request brings the ten newest notices.
		waitFor("newest notices", () -> rows(list).getCount() == 10);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("新增阅读材料十篇", text(first, R.id.notice_tv_content));
		// The first notice of a day shows its date header.
		assertEquals(View.VISIBLE, first.findViewById(R.id.notice_tv_time).getVisibility());
		// the second notice of the same day has no header
		assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.notice_tv_time).getVisibility());
		// The newest notice id is stored in shared preferences as the counter for later badge
		// checks.
		assertEquals("13", FileUtil.getSharedPreferencesMsg(act, "notice"));

		ContentSupport.pullDown(list, 1); // older ones, before the first
		// 13 is the first 10 plus 3 older ones.
		waitFor("older notices", () -> rows(list).getCount() == 13);
		assertEquals("欢迎使用万学", text(list.getAdapter().getView(1, null, list), R.id.notice_tv_content));
		list.findViewById(R.id.xlistview_footer_content).performClick(); // none newer
		waitFor("end of notices", () -> "没有更多公告了".equals(ShadowToast.getTextOfLatestToast()));
		// Asking for newer notices only toasts and adds no rows.
		assertEquals(13, rows(list).getCount());

		// all read: the next main screen shows no badge
		int asked = ReplacementServer.log.size();
		BigCategoryActivity again = ContentSupport.main();
		View badge = ContentSupport.tabView(again, 2).findViewById(R.id.notice_tv_number);
		// The new screen asks for the unread count, sending the stored counter 13 as its id.
		waitFor("badge count", () -> ReplacementServer.log.subList(asked, ReplacementServer.log.size()).stream()
				.anyMatch(r -> r.path.equals("notice/inner/getNextCount") && "13".equals(r.param("id"))));
		// A pause of 500 ms gives a late answer time to show the badge before the test checks that
		// it is gone.
		settleFor(500);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void personPageShowsTheUserOpensAndDeletesHistoryUpgradesAndLogsOut() {
		BigCategoryActivity act = ContentSupport.main();
		// The html record has a null percent, while the book record has 35%.
		BookInfoBean html = history(101, "英语语法第一课", "html", "/sdcard/course/index.htm", null);
		BookInfoBean book = history(103, "英语短篇读物", "book", "/sdcard/books/sample_book.ssr", "35%");
		BookInfoBeanDB.saveBookInfoBean(act, html);
		BookInfoBeanDB.saveBookInfoBean(act, book);
		ContentSupport.tab(act, 3);
		View root = act.getWindow().getDecorView();
		assertEquals("student01", text(root, R.id.person_tv_personName));
		assertEquals("北京", text(root, R.id.person_tv_area));
		assertEquals("初一", text(root, R.id.person_tv_year));
		assertEquals("体验版", text(root, R.id.person_tv_personVip));

		// own tier greyed, the ones above open the activation screen
		Button free = (Button) act.findViewById(R.id.person_bnt_avative_free);
		Button base = (Button) act.findViewById(R.id.person_bnt_avative_base);
		// The user's own tier is greyed out and does not take clicks.
		assertFalse(free.isClickable());
		// performClick returns true once a click listener has run.
		assertTrue(base.performClick());
		Intent activa = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivaActivity.class.getName(), activa.getComponent().getClassName());
		// The activation screen gets "show" set to false.
		assertFalse(activa.getBooleanExtra("show", true));

		ListView history = (ListView) act.findViewById(R.id.person_gv_histoty);
		assertEquals(2, history.getAdapter().getCount());
		// The history's order is not fixed, so the test finds the book's row by its type.
		int bookRow = "book".equals(((BookInfoBean) history.getAdapter().getItem(0)).getType()) ? 0 : 1;
		View bookView = history.getAdapter().getView(bookRow, null, history);
		assertEquals("完成35%", text(bookView, R.id.person_tv_book_percent));
		// A record without a percent hides the percent text.
		assertEquals(View.INVISIBLE, history.getAdapter().getView(1 - bookRow, null, history)
				.findViewById(R.id.person_tv_book_percent).getVisibility());

		click(history, 1 - bookRow);
		Intent opened = shadowOf(act).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), opened.getComponent().getClassName());
		// The html row opens HtmlActivity with the record's stored path as "url".
		assertEquals("/sdcard/course/index.htm", opened.getStringExtra("url"));
		click(history, bookRow);
		assertEquals("org.geometerplus.android.fbreader.FBReader",
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// long press, confirm: the row and its record are gone
		history.getOnItemLongClickListener().onItemLongClick(history, bookView, bookRow, bookRow);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is the one that confirms deletion on this dialog.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("row removed", () -> history.getAdapter().getCount() == 1);
		// Confirming removes both the row and the stored record.
		assertNull(BookInfoBeanDB.getBookInfoBean(act, 103L, "student01"));

		act.findViewById(R.id.person_tv_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Logging out opens LoginActivity, clears the user and the stored Person rows, and
		// finishes the main screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertNull(InfoApp.USER);
		assertEquals(0, SQLTools.getInstance(act).query(Person.class).list().size());
		assertTrue(act.isFinishing());
	}

	@Test
	public void personPageOfTheStoredUserTakesTheReadersProgressAndDeletesItsHistory() {
		BigCategoryActivity act = ContentSupport.main();
		BookInfoBean book = history(103, "英语短篇读物", "book", "/sdcard/books/sample_book.ssr", "35%");
		BookInfoBeanDB.saveBookInfoBean(act, book);
		// A pause of 500 ms lets work started by the save settle before the user is cleared.
		settleFor(500);
		InfoApp.USER = null; // the app was restarted on this screen: the user is only in the database
		ContentSupport.tab(act, 3);
		assertEquals("student01", text(act.getWindow().getDecorView(), R.id.person_tv_personName));
		ListView history = (ListView) act.findViewById(R.id.person_gv_histoty);
		// The only history row is the book.
		click(history, 0);
		Intent opened = shadowOf(act).getNextStartedActivity();
		book.setPercent("50%"); // what the reader stores, then it closes
		BookInfoBeanDB.saveBookInfoBean(act, book);
		// Closing the reader screen is what makes the history refresh, here to 50%.
		Robolectric.buildActivity(FBReader.class, opened).get().finish();
		idle();
		assertEquals("完成50%", text(history.getAdapter().getView(0, null, history), R.id.person_tv_book_percent));

		// No view is passed, so the listener must not need one.
		history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("row removed", () -> history.getAdapter().getCount() == 0);
		assertNull(BookInfoBeanDB.getBookInfoBean(act, 103L, "student01"));
	}

	@Test
	public void closedMainScreenLeavesTheAppsListOfScreens() {
		ActivityController<BigCategoryActivity> main = Robolectric.buildActivity(BigCategoryActivity.class, new Intent()).setup();
		FBReaderApplication app = (FBReaderApplication) main.get().getApplication();
		// A built main screen registers itself in the application's screen list, and destroying it
		// removes it.
		assertTrue(app.getActivities().contains(main.get()));
		main.pause().stop().destroy();
		assertFalse(app.getActivities().contains(main.get()));
	}

	@Test
	public void subjectTreeThatIsRefusedEmptyOrUnreachableEndsTheLoading() {
		// The route path of the subject tree, replaced below to answer in different ways.
		String tree = "self/inner/getSubjectsTree";
		String base = UrlUtils.BASEURL;
		UrlUtils.BASEURL = "http://127.0.0.1:1/data1/rest/";
		try { // a first start with no server and nothing cached
			BigCategoryActivity offline = ContentSupport.main();
			waitFor("network error", () -> offline.getString(R.string.hint_net_error).equals(ShadowToast.getTextOfLatestToast()));
			// Even with nothing cached, the loading view is hidden after the error.
			assertEquals(View.GONE, offline.findViewById(R.id.category_ll_loading).getVisibility());
		} finally {
			UrlUtils.BASEURL = base;
		}
		try {
			// The route answers with a failure code and a message, and the screen toasts that
			// message.
			ReplacementServer.route(tree, r -> ReplacementServer.fail(ReplacementServer.FAIL, "科目暂不可用"));
			BigCategoryActivity refused = ContentSupport.main();
			waitFor("server's message", () -> "科目暂不可用".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, refused.findViewById(R.id.category_ll_loading).getVisibility());

			// A single root with no children gives zero subject tabs, and the loading view still
			// ends.
			ReplacementServer.route(tree, r -> ReplacementServer.okList(JSON.parseArray("[{\"id\": 1, \"name\": \"全部\", \"children\": []}]")));
			BigCategoryActivity empty = ContentSupport.main();
			waitFor("no subjects", () -> empty.findViewById(R.id.category_ll_loading).getVisibility() == View.GONE);
			assertEquals(0, ((LinearLayout) empty.findViewById(R.id.ll_hs_sun_big_category_layout01)).getChildCount());
		} finally {
			// The route goes back to the normal subject list from subjects.json.
			ReplacementServer.route(tree, r -> ReplacementServer.okList(JSON.parseArray(ReplacementServer.dataText("content/subjects.json"))));
		}
	}

	@Test
	public void answersArrivingAfterTheMainScreenClosedAreDropped() throws Exception {
		ActivityController<BigCategoryActivity> main = Robolectric.buildActivity(BigCategoryActivity.class, new Intent()).setup();
		XListView list = learnList(main.get(), 0);
		waitFor("first page", () -> rows(list).getCount() == 15);
		String base = UrlUtils.BASEURL;
		// This socket accepts connections but never answers. Its backlog of 10 holds all four
		// requests.
		try (ServerSocket slow = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
			// Each accept gives up after 20 s, so the test cannot hang.
			slow.setSoTimeout(20000);
			UrlUtils.BASEURL = "http://127.0.0.1:" + slow.getLocalPort() + "/data1/rest/";
			ContentSupport.pullDown(list, 2); // newer courses
			ContentSupport.tab(main.get(), 2); // the first notices
			ActivityController<BigCategoryActivity> second = Robolectric.buildActivity(BigCategoryActivity.class, new Intent()).setup(); // subjects, unread count
			// Accepting four times holds the pull down, the notices, and the second screen's
			// subject and count requests open together.
			Socket[] asked = { slow.accept(), slow.accept(), slow.accept(), slow.accept() };
			main.pause().stop().destroy(); // the user leaves while all wait
			second.pause().stop().destroy();
			// Closing the sockets makes every waiting request fail after both screens are
			// destroyed.
			for (Socket s : asked) {
				s.close();
			}
		} finally {
			UrlUtils.BASEURL = base;
		}
		// The test passes if nothing throws while those failures are handled.
		settleFor(1000); // the failures arrive
	}

	@Test
	public void headlineArrivingAfterTheSubjectPageWasRebuiltShowsOnItsRow() {
		BigCategoryActivity act = ContentSupport.main();
		XListView list = learnList(act, 0);
		waitFor("first page", () -> rows(list).getCount() == 15);
		ViewPager pager = (ViewPager) act.findViewById(R.id.mViewPager);
		pager.setCurrentItem(2, false); // the first page's view is destroyed, then made again
		idle();
		pager.setCurrentItem(0, false);
		idle();
		HeadLine head = new HeadLine();
		head.setRemark("本周头条：口语课开课");
		MainFragmentForLearn page = (MainFragmentForLearn) ((MainFragmentForLearnAdapter) pager.getAdapter()).getItem(0);
		// The headline message is sent straight to the page's handler, as a headline answer would
		// arrive.
		page.handler.obtainMessage(MainFragmentForLearn.IMAGELOAD, head).sendToTarget();
		idle();
		// learnList is called again because the rebuilt page has a new list view. The headline
		// must show on that list's row 1.
		assertEquals("本周头条：口语课开课", text(learnList(act, 0).getAdapter().getView(1, null, list), R.id.tv_head));
	}

	/**
	 * Builds a history record for the test user. The percent may be null.
	 */
	private static BookInfoBean history(long id, String title, String type, String path, String percent) {
		BookInfoBean b = new BookInfoBean();
		b.setId(id);
		b.setTitle(title);
		b.setType(type);
		b.setPath(path);
		b.setPercent(percent);
		b.setUsername("student01");
		return b;
	}
}
