package cn.garvitix.wanxue.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;

import cn.garvitix.wanxue.AppTestSupport;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, as the phone would: the replacement server runs, the launcher activity starts (the
 * Application from the manifest, the manifest's permissions granted), and each screen the app
 * opens by itself is followed. For each: the activity's name and visible texts are printed and a
 * picture is written to target/screens/. Not part of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp extends AppTestSupport {
	/**
	 * Overridable with -Dwanxue.screens=<dir>.
	 */
	static final File SCREENS = new File(System.getProperty("wanxue.screens", "target/screens"));

	@Test
	public void start() throws Exception {
		Application app = AccountSupport.app();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity act = start(launch);
		Dialog shownDialog = null;
		for (int n = 1; act != null; n++) {
			show(n, act);
			Intent next = null;
			// a screen that opens no other within 8 s is where the app waits for the user
			long end = System.currentTimeMillis() + 8000;
			while (next == null && System.currentTimeMillis() < end) {
				// Each pass runs pending main-thread work, then the services started meanwhile,
				// then looks for a started activity.
				idle();
				startServices(app);
				next = shadowOf(app).getNextStartedActivity();
				Dialog d = ShadowDialog.getLatestDialog();
				// Each dialog is printed once: it stays the latest until another one is shown.
				if (d != null && d != shownDialog && d.isShowing()) {
					shownDialog = d;
					print(n + "b", act.getClass().getSimpleName() + " (dialog)", d.getWindow().getDecorView());
				}
				// Gives background threads, such as requests to the replacement server, time to
				// answer.
				Thread.sleep(20);
			}
			// No new screen within the time means the walk ends.
			act = next == null ? null : start(next);
		}
		idle();
	}

	/** Services the app starts run as on the phone (Robolectric only records the start). */
	@SuppressWarnings("unchecked")
	private static void startServices(Application app) throws Exception {
		// Drains the queue, so each recorded start is run once.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
			// Flags 0 and start id 1, as for a first start.
			Robolectric.buildService(type, service).create().startCommand(0, 1);
			System.out.println("    service: " + type.getName());
		}
	}

	private static void show(int n, Activity act) throws Exception {
		idle();
		print(String.valueOf(n), act.getClass().getName(), act.getWindow().getDecorView());
		// Cleared after printing, so the next screen lists only its own toast.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("    toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	private static void print(String n, String name, android.view.View view) throws Exception {
		List<String> texts = AccountSupport.texts(view);
		// Keeps the simple class name and turns " (dialog)" into "-dialog". For example,
		// "1-LoginActivity.png" or "3b-LoginActivity-dialog.png".
		File png = AccountSupport.png(view, new File(SCREENS, String.format("%s-%s.png", n, name.substring(name.lastIndexOf('.') + 1).replace(" (dialog)", "-dialog"))));
		System.out.println("[screen " + n + "] " + name);
		System.out.println("    texts: " + texts);
		System.out.println("    picture: " + png.getPath());
	}
}
