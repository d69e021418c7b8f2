/*
 * Robolectric tests of downloading course files from the learn list and opening them. An html
 * course downloads with progress, then opens unpacked in HtmlActivity and leaves a reading record.
 * A download paused by destroying DownLoadingService resumes from its offset. A reused row view
 * shows none of another course's progress. Rows without privilege, or of link type, do not
 * download, while other types open their own screens. Two tests drive DownLoadTools directly
 * against a local HttpServer that sends no length or ignores ranges.
 */
package cn.garvitix.wanxue.content;

import static cn.garvitix.wanxue.content.ContentSupport.click;
import static cn.garvitix.wanxue.content.ContentSupport.learnList;
import static cn.garvitix.wanxue.content.ContentSupport.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.garvitix.wanxue.AppTestSupport;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.BigCategoryActivity;
import cn.garvitix.wanxue.activity.HtmlActivity;
import cn.garvitix.wanxue.activity.fragment.adapter.CatalogAdapter.ViewHolder;
import cn.garvitix.wanxue.bean.BookInfoBean;
import cn.garvitix.wanxue.bean.Content;
import cn.garvitix.wanxue.db.BookInfoBeanDB;
import cn.garvitix.wanxue.server.ReplacementServer;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.utils.download.DownLoadFile.DownLoadState;
import cn.garvitix.wanxue.utils.download.DownLoadTools;
import cn.garvitix.wanxue.utils.download.DownLoadingService;
import cn.garvitix.wanxue.utils.file.FileManager;
import cn.garvitix.wanxue.view.util.XListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Course rows download with progress, pause and resume, then open by type. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestSupport {
	/**
	 * The controller returned by login. Tests destroy it to make running downloads pause.
	 */
	private ServiceController<DownLoadingService> service;
	private BigCategoryActivity act;
	/**
	 * The course list of subject page 0, ready with its first 15 rows once openList has run.
	 */
	private XListView list;

	@Before
	public void openList() throws Exception {
		service = ContentSupport.login("student01", "wanxue123");
		act = ContentSupport.main();
		list = learnList(act, 0);
		waitFor("first page", () -> rows(list).getCount() == 15);
	}

	/**
	 * Course index k sits at list position 2 + k, because two header rows come first. This helper
	 * reads the wrapped adapter, so it takes the index rather than the position.
	 */
	private Content row(int index) {
		return (Content) rows(list).getItem(index);
	}

	/**
	 * True only when no running download is registered for the url, a local record exists, and
	 * that record is complete.
	 */
	private static boolean downloaded(String url) {
		DownLoadFile f = FileManager.getLocalFile(url);
		return DownLoadTools.getDownLoadingFile(url) == null && f != null && f.getState() == DownLoadState.complete;
	}

	@Test
	public void htmlCourseDownloadsWithProgressThenOpensUnpackedAndDecrypted() throws Exception {
		Content course = row(0);
		// Position 2 is course index 0. The returned view's tag is the holder whose progress bar
		// the test watches.
		ViewHolder holder = (ViewHolder) click(list, 2).getTag();
		waitFor("download", () -> downloaded(course.getUrl()));
		assertEquals(100, holder.roundProgressBar.getProgress());
		// A finished download leaves the bar at 100 and hidden.
		assertEquals(View.GONE, holder.roundProgressBar.getVisibility());
		File zip = DownLoadFile.Instance(course).getCacheFile();
		// The file must match the course's declared size and be byte for byte what the server
		// serves for that url.
		assertEquals(course.getSize(), zip.length());
		assertArrayEquals(served(course.getUrl()), Files.readAllBytes(zip.toPath()));

		// A second click on a downloaded row opens it instead of downloading again.
		click(list, 2);
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
		HtmlActivity html = start(intent);
		WebView web = (WebView) html.findViewById(R.id.html_wv);
		waitFor("page", () -> shadowOf(web).getLastLoadedUrl() != null);
		// The zip unpacks into a lesson101 folder beside the zip itself.
		File folder = new File(zip.getParentFile(), "lesson101");
		assertEquals("file:///" + folder + "/index_tmp.htm", shadowOf(web).getLastLoadedUrl());
		assertEquals("英语语法第一课", ((TextView) html.findViewById(R.id.register_tv_one)).getText().toString());

		// unzip decrypts the picture; pages stay encrypted on disk and only the shown copy is plain
		byte[] plainIndex = Files.readAllBytes(ReplacementServer.data("content/course/index.htm").toPath());
		assertArrayEquals(plainIndex, Files.readAllBytes(new File(folder, "index_tmp.htm").toPath()));
		assertFalse(java.util.Arrays.equals(plainIndex, Files.readAllBytes(new File(folder, "index.htm").toPath())));
		assertArrayEquals(Files.readAllBytes(ReplacementServer.data("content/course/pic.png").toPath()),
				Files.readAllBytes(new File(folder, "pic.png").toPath()));

		// Opening the course records history under id 101 with type "html". The stored path is the
		// encrypted index.htm, not the plain copy.
		BookInfoBean history = BookInfoBeanDB.getBookInfoBean(html, 101L, "student01");
		assertEquals("html", history.getType());
		assertEquals(new File(folder, "index.htm").getAbsolutePath(), history.getPath());

		html.findViewById(R.id.sun_html_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Back deletes the plain copy before the activity finishes.
		html.findViewById(R.id.back).performClick();
		assertFalse(new File(folder, "index_tmp.htm").exists());
		assertTrue(html.isFinishing());
	}

	@Test
	public void downloadPausesWhenTheServiceStopsAndResumesWhereItStopped() throws Exception {
		// Course index 6 is large enough that stopping the service leaves it partway through.
		Content big = row(6);
		service.destroy(); // the app is left: running downloads stop after their current chunk
		click(list, 2 + 6);
		waitFor("pause", () -> DownLoadTools.getDownLoadingFile(big.getUrl()) != null
				&& DownLoadTools.getDownLoadingFile(big.getUrl()).getState() == DownLoadState.pause);
		// A last position strictly between 0 and the size shows the download stopped mid-file.
		long stoppedAt = DownLoadTools.getDownLoadingFile(big.getUrl()).getLastPos();
		assertTrue("stopped at " + stoppedAt, stoppedAt > 0 && stoppedAt < big.getSize());
		// A fresh view for the same position shows the pause image.
		ViewHolder paused = (ViewHolder) list.getAdapter().getView(2 + 6, null, list).getTag();
		assertEquals(View.VISIBLE, paused.stopImage.getVisibility());

		// A new service instance is built, since the destroyed controller is not reused.
		Robolectric.buildService(DownLoadingService.class).create(); // started again
		click(list, 2 + 6);
		waitFor("resumed download", () -> downloaded(big.getUrl()));
		File file = DownLoadFile.Instance(big).getCacheFile();
		// a resume that ignored the offset would leave a longer or a different file
		assertArrayEquals(served(big.getUrl()), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void rowReusedForAnotherCourseWhileDownloadingShowsNoneOfThatProgress() throws Exception {
		Content big = row(6);
		// The download starts on course index 6, whose view is then rebound below.
		View row = click(list, 2 + 6);
		// scrolled: the row's view now shows the first course
		ViewHolder holder = (ViewHolder) list.getAdapter().getView(2, row, list).getTag();
		waitFor("download", () -> downloaded(big.getUrl()));
		// The holder now bound to course index 0 must stay at 0 while course 6 finishes.
		assertEquals(0, holder.roundProgressBar.getProgress());
	}

	@Test
	public void rowsOpenByTypeAndRefuseWithoutPrivilege() throws Exception {
		click(list, 2 + 4); // 进阶语法 needs AppBase
		// Course index 4 requires a higher tier, so only a toast follows.
		assertEquals(act.getString(R.string.no_permissions), ShadowToast.getTextOfLatestToast());
		click(list, 2 + 5); // a link: its address is shown, nothing downloads
		assertEquals(row(5).getUrl(), ShadowToast.getTextOfLatestToast());
		// The link row shows its address in a toast and leaves no cache file.
		assertFalse(DownLoadFile.Instance(row(5)).getCacheFile().exists());

		// These are the screens expected to open course indexes 1 and 2, in that order.
		String[] opens = { "cn.garvitix.wanxue.superword.SuperWordMainActivity",
				"org.geometerplus.android.fbreader.FBReader" };
		for (int i = 1; i <= 2; i++) { // the word pack, then the book
			Content item = row(i);
			click(list, 2 + i);
			waitFor(item.getName(), () -> downloaded(item.getUrl()));
			assertTrue(DownLoadFile.Instance(item).getCacheFile().length() > 0);
			click(list, 2 + i);
			// The second click on each downloaded row starts the screen for that type.
			assertEquals(opens[i - 1], shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** A server that answers a range with the whole file, as some do; without its length it sends the file in chunks. */
	private static HttpServer plainServer(byte[] body, boolean length) throws Exception {
		// Port 0 lets the system pick a free port, read back in course().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Every request gets 200 whatever its Range header. A length of 0 makes the JDK server
			// send the body chunked with no Content-Length, while true sends Content-Length
			// 100000.
			ex.sendResponseHeaders(200, length ? body.length : 0);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/**
	 * The course has type "1", so it caches under books. A size of 0 gives a course whose size is
	 * unknown.
	 */
	private static DownLoadFile course(HttpServer server, String name, long size) {
		Content c = new Content();
		c.setType("1");
		c.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name);
		c.setSize(size);
		return DownLoadFile.Instance(c);
	}

	private static byte[] body() {
		byte[] body = new byte[100000];
		for (int i = 0; i < body.length; i++) {
			// The value i / 256 breaks the byte pattern's repeat: i = 0 gives 0, but i = 256 gives
			// (7936 + 1) mod 256 = 1. A file stitched from a wrong offset therefore differs.
			body[i] = (byte) (i * 31 + i / 256);
		}
		return body;
	}

	@Test
	public void courseOfUnknownSizeFromAServerThatGivesNoLengthDownloads() throws Exception {
		byte[] body = body();
		HttpServer server = plainServer(body, false);
		try {
			DownLoadFile file = course(server, "nolength.zip", 0);
			DownLoadTools.getInstance().downLoad(file, act);
			// The test waits only until the state leaves downloading, so a failed download shows
			// as a wrong state rather than a timeout.
			waitFor("download", () -> file.getState() != DownLoadState.downloading);
			assertEquals(DownLoadState.complete, file.getState());
			assertArrayEquals(body, Files.readAllBytes(file.getCacheFile().toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void resumeFromAServerThatIgnoresTheRangeKeepsTheFileWhole() throws Exception {
		byte[] body = body();
		HttpServer server = plainServer(body, true);
		try {
			DownLoadFile file = course(server, "norange.zip", body.length);
			service.destroy(); // stops after the first chunk
			DownLoadTools.getInstance().downLoad(file, act);
			// The test waits for a paused state with some bytes already written, so the resume
			// really starts from an offset.
			waitFor("pause after a chunk", () -> file.getState() == DownLoadState.pause && file.getLastPos() > 0);
			Robolectric.buildService(DownLoadingService.class).create();
			// The resume asks for the rest, but the server answers with the whole file again. The
			// assertion below demands exactly the body, not the body appended to the bytes already
			// written.
			DownLoadTools.getInstance().continueDownLoad(file, act);
			waitFor("resumed download", () -> file.getState() != DownLoadState.downloading);
			assertEquals(DownLoadState.complete, file.getState());
			assertArrayEquals(body, Files.readAllBytes(file.getCacheFile().toPath()));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
