/*
 * Covers the app update from LoginActivity's dialog through DownService, the signed session with
 * its login again after a refused signature and its alarm-driven clock, and leaving by pressing
 * back twice, which asks first while DownLoadingService still downloads. Results are read from
 * dialogs, toasts, started and stopped services, the static session fields of InfoApp and the
 * replacement server's log. last() searches that log only from an index taken before the action,
 * so requests of earlier steps do not count.
 */
package cn.garvitix.wanxue.account;

import static cn.garvitix.wanxue.account.AccountSupport.click;
import static cn.garvitix.wanxue.account.AccountSupport.string;
import static cn.garvitix.wanxue.account.AccountSupport.toast;
import static cn.garvitix.wanxue.account.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import cn.garvitix.wanxue.AppTestSupport;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.ActivaActivity;
import cn.garvitix.wanxue.activity.BigCategoryActivity;
import cn.garvitix.wanxue.activity.LoginActivity;
import cn.garvitix.wanxue.bean.Version;
import cn.garvitix.wanxue.server.ReplacementServer;
import cn.garvitix.wanxue.server.ShellRoutes;
import cn.garvitix.wanxue.server.Users;
import cn.garvitix.wanxue.service.DownService;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.utils.download.DownLoadTools;
import cn.garvitix.wanxue.utils.download.DownLoadingService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app update, the signed session and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class UpdateSessionExitTest extends AppTestSupport {
	@Test
	public void updateDialogDownloadsTheNewVersionWithProgressAndRefusesAForeignPackage() throws Exception {
		Application app = AccountSupport.app();
		Version version = Version.getNewVersion("1.0.1");
		// Passing a newer Version makes the login screen show the update dialog as it opens.
		LoginActivity login = start(new Intent(app, LoginActivity.class).putExtra("version", version));
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		update.findViewById(R.id.version_now).performClick();
		Intent down = shadowOf(app).getNextStartedService();
		assertEquals(DownService.class.getName(), down.getComponent().getClassName());
		// "Now" only starts DownService with the version's URL; Robolectric records the start
		// without running the service, so the test builds and starts it itself.
		assertEquals(version.getUrl(), down.getStringExtra(LoginActivity.REMOURL));

		ServiceController<DownService> service = Robolectric.buildService(DownService.class, down).create().startCommand(0, 1);
		// The running service shows its own progress dialog, which is not the update dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotEquals(update, progress);
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.progressBar1);
		waitFor("the downloaded package", () -> !progress.isShowing());
		// The package is written to the folder in the LOCALURL extra under DownService.FILENAME.
		File apk = new File(down.getStringExtra(LoginActivity.LOCALURL) + DownService.FILENAME);
		assertEquals(ShellRoutes.APK_SIZE, apk.length());
		assertEquals(ShellRoutes.APK_SIZE, bar.getMax());
		// Maximum and progress both equal the package size once the download is done, which the
		// label shows as "100%".
		assertEquals(ShellRoutes.APK_SIZE, bar.getProgress());
		assertEquals("100%", ((android.widget.TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
		// the package is not signed like the app: no installer, the service stops
		assertEquals(string(R.string.hint_down_error), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// The failed install leaves the login screen open.
		assertFalse(login.isFinishing());
	}

	@Test
	public void requestsAreSignedARefusedSignatureLogsInAgainAndTheTimerMovesTheClock() throws Exception {
		Application app = AccountSupport.app();
		signIn("student01", "wanxue123");
		BigCategoryActivity main = start(new Intent(app, BigCategoryActivity.class));
		String key = InfoApp.key;
		// Key and clock are taken before the alarm fires, so the tick and the new key can be seen
		// afterwards.
		long time = InfoApp.time;
		assertNotNull(key);
		// the repeating alarm of the main screen reaches TimerReceiver, which moves the session clock on
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The main screen's alarm is fired by sending its PendingIntent directly; one tick moves
		// the clock by 1000 ms.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		waitFor("a tick", () -> InfoApp.time == time + 1000);

		// upgrading from the personal page: a signed inner request, refused as every code is
		ActivaActivity upgrade = start(new Intent(app, ActivaActivity.class).putExtra(ActivaActivity.ISSHOW, false));
		type(upgrade, R.id.activa_et_code, "VIP-2026-0002");
		// The log index before the click lets last() look only at requests made by it.
		int from = ReplacementServer.log.size();
		click(upgrade, R.id.activa_bnt_vip);
		toast("激活码无效");
		// The server tied the request to student01, so it was signed with the current session.
		assertEquals("student01", last("wanxue/inner/active", from).user.name());

		// the server has dropped the session: the app logs in again and repeats the request
		Users.find("student01").sessions.clear();
		ShadowToast.reset();
		from = ReplacementServer.log.size();
		click(upgrade, R.id.activa_bnt_vip);
		toast("激活码无效");
		List<String> paths = new ArrayList<String>();
		for (ReplacementServer.Request r : ReplacementServer.log.subList(from, ReplacementServer.log.size())) {
			paths.add(r.path);
		}
		// The order shows the refused request, one login and exactly one repeat.
		assertEquals(java.util.Arrays.asList("wanxue/inner/active", "wanxue/outer/login", "wanxue/inner/active"), paths);
		assertNotNull("the repeat is signed with the new session", last("wanxue/inner/active", from).user);
		// The new login replaced the session key.
		assertNotEquals(key, InfoApp.key);
		assertFalse(main.isFinishing());
	}

	/**
	 * Returns the latest request with this path at or after from, or null when there is none.
	 */
	private static ReplacementServer.Request last(String path, int from) {
		ReplacementServer.Request found = null;
		for (ReplacementServer.Request r : ReplacementServer.log.subList(from, ReplacementServer.log.size())) {
			found = path.equals(r.path) ? r : found;
		}
		return found;
	}

	/** The back key, as the window hands it to the activity: down, then up unless down took it. */
	private static void back(android.app.Activity act) {
		if (!act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
			act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		// idle runs what the key handling posted, such as a finish or a dialog.
		idle();
	}

	@Test
	public void backTwiceLeavesAndAsksFirstWhileADownloadRuns() throws Exception {
		Application app = AccountSupport.app();
		ServiceController<DownLoadingService> downloads = signIn("student01", "wanxue123");
		BigCategoryActivity main = start(new Intent(app, BigCategoryActivity.class));
		back(main);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// The first press only warns; the second one right after it closes the screen.
		assertFalse("one press only warns", main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());

		// a download that is still running when the user leaves
		ReplacementServer.file("slow.bin", () -> {
			try {
				// The slow answer keeps the download running while back is pressed.
				Thread.sleep(5000); // still running after the screen starts, also on a busy machine
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return new byte[1024];
		});
		DownLoadFile file = new DownLoadFile();
		file.setUrl(ReplacementServer.fileUrl("slow.bin"));
		file.setSecondLevelCacheDir("exit-test");
		DownLoadTools.getInstance().downLoad(file, app);
		// The download is queued first, then the service that runs it is started.
		app.startService(new Intent(app, DownLoadingService.class));
		try {
			BigCategoryActivity again = start(new Intent(app, BigCategoryActivity.class));
			back(again);
			back(again);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue("asks whether to keep downloading", ask.isShowing());
			assertFalse(again.isFinishing());
			// Leaving from the question stops DownLoadingService and closes the screen.
			ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertEquals(DownLoadingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			assertTrue(again.isFinishing());
		} finally {
			// The queued download and the service signIn returned are removed, so neither reaches
			// a later test.
			DownLoadTools.deleteDownloading(file);
			downloads.destroy();
		}
	}
}
