/*
 * Robolectric tests of three rules behind the course rows. A saved reading record's percent shows
 * on the matching course row and in the personal history, where "NaN%" reads as zero. Each content
 * type code maps to a cache folder, with unknown codes and null going to "other". An empty
 * download record file loads as no records.
 */
package cn.garvitix.wanxue.content;

import static cn.garvitix.wanxue.content.ContentSupport.learnList;
import static cn.garvitix.wanxue.content.ContentSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvitix.wanxue.AppTestSupport;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.BigCategoryActivity;
import cn.garvitix.wanxue.bean.BookInfoBean;
import cn.garvitix.wanxue.bean.Content;
import cn.garvitix.wanxue.bean.Content.MyFileType;
import cn.garvitix.wanxue.db.BookInfoBeanDB;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.utils.file.FileManager;
import cn.garvitix.wanxue.view.util.XListView;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the course rows rest on: reading percent per row, type to cache folder. */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest extends AppTestSupport {

	/**
	 * Runs before every test, so each one starts signed in with nothing left from an earlier
	 * session.
	 */
	@Before
	public void login() throws Exception {
		ContentSupport.login("student01", "wanxue123");
	}

	/**
	 * Two book records are saved for the test user: id 103 at "35%" and id 201 at "NaN%". The
	 * course row for 103 must then show its percent bar, and the history tab must show both
	 * records.
	 */
	@Test
	public void readingPercentOfTheHistoryShowsOnItsRowAndNaNShowsAsZero() {
		for (Object[] h : new Object[][] { { 103L, "35%" }, { 201L, "NaN%" } }) {
			BookInfoBean b = new BookInfoBean();
			// The id is written as a long literal, so the record holds a Long while the matching
			// course row's id is an Integer.
			b.setId((Long) h[0]);
			b.setPercent((String) h[1]);
			b.setType("book");
			b.setUsername("student01");
			// The records are saved before the main screen is built, so its first load can already
			// see them.
			BookInfoBeanDB.saveBookInfoBean(RuntimeEnvironment.getApplication(), b);
		}
		BigCategoryActivity act = ContentSupport.main();
		XListView list = learnList(act, 0);
		// The wrapped adapter counts only course rows, without header or footer, so 15 means the
		// whole first page has arrived.
		waitFor("first page", () -> rows(list).getCount() == 15);
		View book = list.getAdapter().getView(2 + 2, null, list); // content id 103, an Integer against the record's long id
		assertEquals(View.VISIBLE, book.findViewById(R.id.commom_list_bottom).getVisibility());
		assertEquals("35%", ((TextView) book.findViewById(R.id.person_tv_book_percent)).getText().toString());
		// Position 2 holds course index 0, which has no record, so its percent bar stays invisible
		// rather than gone.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.commom_list_bottom).getVisibility());

		// Tab 3 is the personal page that holds the history list.
		ContentSupport.tab(act, 3);
		ListView history = (ListView) act.findViewById(R.id.person_gv_histoty);
		StringBuilder shown = new StringBuilder();
		// The percent text of every history row is collected, so the check does not depend on the
		// order the records come back in.
		for (int i = 0; i < history.getAdapter().getCount(); i++) {
			shown.append(((TextView) history.getAdapter().getView(i, null, history).findViewById(R.id.person_tv_book_percent)).getText()).append(' ');
		}
		// The "NaN%" record must read as 完成0%. The message argument prints the collected texts if
		// the check fails.
		assertTrue(shown.toString(), shown.toString().contains("完成0%") && shown.toString().contains("完成35%"));
	}

	@Test
	public void typesGoToTheirCacheFoldersAndUnknownTypesAreOther() {
		// Each pair is {type code, expected folder}. "1" and "4" both go to books, while "5", "9"
		// and null all fall back to other.
		String[][] cases = { { "1", "books" }, { "2", "words" }, { "3", "music" }, { "4", "books" }, { "5", "other" },
				{ "9", "other" }, { null, "other" } };
		for (String[] c : cases) {
			Content content = new Content();
			content.setType(c[0]);
			// The url's last segment becomes the cache file name. For the null case the
			// concatenation gives "itemnull.zip".
			content.setUrl("http://127.0.0.1/files/content/item" + c[0] + ".zip");
			assertEquals(c[1], MyFileType.prase(c[0]).CacheDir);
			// The path ends in the app's cache folder, then the type's folder, then the file name.
			// For example, code "2" gives …/cn.garvitix.wanxue/cache/words/item2.zip.
			assertTrue(DownLoadFile.Instance(content).getCacheFilePath()
					.endsWith("/cn.garvitix.wanxue/cache/" + c[1] + "/item" + c[0] + ".zip"));
		}
	}

	@Test
	public void anEmptyRecordFileLoadsAsNoRecords() throws Exception {
		File record = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloadRecord.txt");
		// createNewFile leaves a zero-length file in the app's cache directory.
		record.createNewFile();
		// Both loaders must return an empty map for zero bytes. FileManager's loader fills the map
		// it is given, so it gets a fresh one.
		assertTrue(DownLoadFile.LoadingCacheToMap(record).isEmpty());
		assertTrue(FileManager.LoadingCacheToMap(new HashMap<>(), record).isEmpty());
	}
}
