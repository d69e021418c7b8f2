/*
 * Starts LoadingActivity again and again under different stored state and checks where it sends
 * the app, read from the next started activity and its "code" extra: 201 when no user is stored,
 * 200 after a stored user logs in again, and 500 when that login is refused or the server is out
 * of reach. Whether the guide has been seen (NavigaActivity.KEY in shared preferences) and which
 * Person store() put in the database decide the route. Other tests cover the guide's pages, an
 * update the server marks as deprecated, and the move of old book files that the splash runs when
 * the stored DataVersion is older.
 */
package cn.garvitix.wanxue.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.garvitix.wanxue.AppTestSupport;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.BigCategoryActivity;
import cn.garvitix.wanxue.activity.LoadingActivity;
import cn.garvitix.wanxue.activity.LoginActivity;
import cn.garvitix.wanxue.activity.NavigaActivity;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.Version;
import cn.garvitix.wanxue.db.SQLTools;
import cn.garvitix.wanxue.encryption.SessionKey;
import cn.garvitix.wanxue.server.ReplacementServer;
import cn.garvitix.wanxue.server.ShellRoutes;
import cn.garvitix.wanxue.update.DataVersion;
import cn.garvitix.wanxue.utils.FileUtil;
import cn.garvitix.wanxue.utils.UrlUtils;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.utils.file.FileManager;
import cn.garvitix.wanxue.view.ViewUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The splash and its routing, the first-run guide, the forced update and the data migration at start. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestSupport {
	/**
	 * Each call builds and runs a new splash, so one test can start it several times with
	 * different stored state.
	 */
	private static LoadingActivity splash() {
		return Robolectric.buildActivity(LoadingActivity.class).setup().get();
	}

	/**
	 * The password is stored in the SessionKey.encrypt form that a login stores, which the splash
	 * uses to log the user in again.
	 */
	private static void store(Application app, String password) {
		Person p = new Person();
		p.setUsername("student01");
		p.setRegionID("110000");
		p.setPassword(SessionKey.encrypt(password));
		SQLTools.getInstance(app).put(p);
	}

	@Test
	public void firstStartOpensTheGuideThenLoginAndKeepsTheSplashImage() throws Exception {
		Application app = AccountSupport.app();
		LoadingActivity first = splash();
		assertEquals(ViewUtils.getVersion(app), ((TextView) first.findViewById(R.id.loading_version)).getText().toString());
		Intent guide = next("the guide");
		assertEquals(NavigaActivity.class.getName(), guide.getComponent().getClassName());
		// No stored user and no guide seen yet: the guide opens with code 201 and the server's
		// version "1.0.2".
		assertEquals(201, guide.getIntExtra("code", 0));
		assertEquals("1.0.2", ((Version) guide.getSerializableExtra("version")).getAppVerson());

		// the server's splash image is kept and shown at the next start
		waitFor("the splash image", () -> FileUtil.getSharedPreferencesMsg(app, LoadingActivity.LOADING) != null);
		File image = new File(FileUtil.getSharedPreferencesMsg(app, LoadingActivity.LOADING));
		// The same length as the server's file shows the image was stored completely.
		assertEquals(ReplacementServer.data("shell/splash.png").length(), image.length());
		// Marking the guide as seen sends the second start to login instead.
		FileUtil.addSharedPreferencesMsg(app, NavigaActivity.KEY, "1");
		LoadingActivity second = splash();
		// The second splash now shows the stored image as a bitmap background.
		assertTrue(second.findViewById(R.id.main_rl_loading).getBackground() instanceof BitmapDrawable);
		Intent login = next("login");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(201, login.getIntExtra("code", 0));
	}

	@Test
	public void storedUserLogsInAgainIsSentToLoginWhenRefusedAndRunsOfflineWithoutServer() throws Exception {
		Application app = AccountSupport.app();
		FileUtil.addSharedPreferencesMsg(app, NavigaActivity.KEY, "1");
		// Guide seen and a user stored: the splash logs that user in by itself.
		store(app, "wanxue123");
		splash();
		Intent main = next("the main screen");
		assertEquals(BigCategoryActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(200, main.getIntExtra("code", 0));
		assertNotNull(InfoApp.USER.getSig());
		assertEquals(SessionKey.encrypt("wanxue123"), InfoApp.USER.getPassword());
		ReplacementServer.Request login = null;
		// The loop keeps the last login request in the log, the one this splash just made.
		for (ReplacementServer.Request r : ReplacementServer.log) {
			login = "wanxue/outer/login".equals(r.path) ? r : login;
		}
		assertNotNull("the device is named at login", login.headers.get("deviceid"));

		// The old row is deleted first so the database holds exactly one Person, now with a
		// password the server does not know.
		SQLTools.getInstance(app).delete(Person.class, null);
		store(app, "changed-elsewhere");
		splash();
		Intent refused = next("login");
		assertEquals(LoginActivity.class.getName(), refused.getComponent().getClassName());
		assertEquals(500, refused.getIntExtra("code", 0));

		SQLTools.getInstance(app).delete(Person.class, null);
		store(app, "wanxue123");
		// Points the app at an address where no server answers, so the login fails and the app
		// continues offline with code 500.
		UrlUtils.BASEURL = "http://127.0.0.1:1/data1/rest/";
		try {
			splash();
			Intent offline = next("the offline main screen");
			assertEquals(BigCategoryActivity.class.getName(), offline.getComponent().getClassName());
			assertEquals(500, offline.getIntExtra("code", 0));
			assertEquals("student01", InfoApp.USER.getUsername());
			assertFalse(InfoApp.USER.getIsOnline());
		} finally {
			// Both the base URL and the URL cache are reset, so later code builds its addresses
			// from the replacement server again.
			UrlUtils.BASEURL = ReplacementServer.baseUrl();
			UrlUtils.urls = null;
		}
	}

	@Test
	public void guideHasThreePagesAndItsButtonFollowsTheStartCode() throws Exception {
		Application app = AccountSupport.app();
		Version version = new Version();
		version.setAppVerson("1.0.2");
		NavigaActivity guide = start(new Intent(app, NavigaActivity.class).putExtra("code", 201).putExtra("version", version));
		// Opening the guide marks it as seen at once, before any button is pressed.
		assertEquals("1", FileUtil.getSharedPreferencesMsg(app, NavigaActivity.KEY));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// The pager builds pages only around the current one; waiting for at least two children
		// makes sure the last page exists.
		waitFor("the last page", () -> pager.getChildCount() >= 2);
		View ok = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.naviga_bnt_ok);
			if (b.getVisibility() == View.VISIBLE) {
				// The loop fails if more than one page shows the button.
				assertNull("only the last page has the button", ok);
				ok = b;
			}
		}
		ok.performClick();
		Intent login = next("login");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The version handed to the guide is passed on to login.
		assertEquals("1.0.2", ((Version) login.getSerializableExtra("version")).getAppVerson());
		assertTrue(guide.isFinishing());

		// With code 200, the same button leads to the main screen instead of login.
		NavigaActivity signedIn = start(new Intent(app, NavigaActivity.class).putExtra("code", 200));
		signedIn.onClick(signedIn.findViewById(R.id.naviga_bnt_ok));
		assertEquals(BigCategoryActivity.class.getName(), next("the main screen").getComponent().getClassName());
	}

	@Test
	public void deprecatedVersionStopsAtTheUpdateDialog() throws Exception {
		Application app = AccountSupport.app();
		// The check-version route is replaced by one that marks the version deprecated and points
		// at a package; the finally block puts the usual route back so later tests see a normal
		// answer.
		ReplacementServer.route("update/outer/checkVersion", r -> {
			JSONObject v = ReplacementServer.json("shell/version.json");
			v.put("isDeprecated", true);
			v.put("url", ReplacementServer.fileUrl("WXReader.apk"));
			return ReplacementServer.ok(v);
		});
		try {
			LoadingActivity act = splash();
			waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(((TextView) dialog.findViewById(R.id.version_title)).getText().toString().contains("1.0.2"));
			settleFor(1500);
			// After 1.5 s no activity has started: a deprecated version halts the start at the
			// dialog.
			assertNull("start-up stops here", shadowOf(app).getNextStartedActivity());
			dialog.findViewById(R.id.version_later).performClick();
			// Choosing "later" on a deprecated version closes the splash instead of continuing.
			assertTrue(act.isFinishing());
		} finally {
			ReplacementServer.route("update/outer/checkVersion", ShellRoutes::checkVersion);
		}
	}

	@Test
	public void newVersionRegistersTheOldBooksAndMovesTheWordPackToItsFolder() throws Exception {
		Application app = AccountSupport.app();
		// A fresh install reports data version "1.0.0", older than the one the migration brings.
		assertEquals("1.0.0", new DataVersion(app).getVersionCode());
		File old = new File(FileUtil.getRootPath() + "/cn.garvitix.wanxue/cache/books");
		new File(old, "wordimg").mkdirs();
		String words = "rBAAZVP_H4OAEqDdA9HaA2gFqHU741.zip";
		for (String name : new String[] { "book1.ssr", "course1.zip", words, "notes.txt" }) {
			// Each file holds its own name, so its content can be checked after the move.
			Files.write(new File(old, name).toPath(), name.getBytes());
		}
		splash();
		assertEquals("1.0.1", new DataVersion(app).getVersionCode());
		for (String name : new String[] { "book1.ssr", "course1.zip", words }) {
			// Each book, course and word pack is now registered with FileManager as a finished
			// download with unchanged content.
			DownLoadFile moved = FileManager.getLocalFile(name);
			assertEquals(DownLoadFile.DownLoadState.complete, moved.getState());
			assertEquals(name, new String(Files.readAllBytes(moved.getCacheFile().toPath())));
		}
		assertTrue(FileManager.getLocalFile(words).getCacheFile().getPath().contains("/cache/words/"));
		assertFalse(new File(old, words).exists());
		assertTrue("the pictures of the words move too", new File(old.getParentFile(), "words/img").isDirectory());
		// A file the migration does not recognise stays in the old folder.
		assertTrue("other files stay", new File(old, "notes.txt").exists());
	}

	@Test
	public void versionStoredBeforeTheMigrationByItsLeadingPartStillMigrates() throws Exception {
		Application app = AccountSupport.app();
		DataVersion stored = new DataVersion();
		stored.setVersionCode("0.9.1");
		// A stored version below "1.0.1" must still lead to the migration when the splash runs.
		stored.saveToDB(app);
		File words = new File(FileUtil.getRootPath() + "/cn.garvitix.wanxue/cache/books/rBAAZVP_H4OAEqDdA9HaA2gFqHU741.zip");
		words.getParentFile().mkdirs();
		Files.write(words.toPath(), "words".getBytes());
		splash();
		assertFalse("the word pack moved to its folder", words.exists());
	}
}
