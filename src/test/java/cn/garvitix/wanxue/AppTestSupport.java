package cn.garvitix.wanxue;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.db.SQLTools;
import cn.garvitix.wanxue.encryption.SessionKey;
import cn.garvitix.wanxue.server.ReplacementServer;
import cn.garvitix.wanxue.utils.download.DownLoadingService;

import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** What the tests of all parts share: the server, the manifest's permissions, starting screens, waiting. */
public abstract class AppTestSupport {
	/** Before Robolectric creates the Application, which reads the server's address. */
	@BeforeClass
	public static void startServer() throws Exception {
		ReplacementServer.start();
	}

	/** Grants what the manifest asks for, as an install of this targetSdk-19 app does. */
	public static Application grantManifestPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric grants nothing by default. With targetSdk 19, below 23, an install grants
		// every requested permission without asking.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		return app;
	}

	/** As LoginActivity does on success (the user stored and made current), then the download service that LoadingActivity starts. */
	public static ServiceController<DownLoadingService> signIn(String username, String password) throws Exception {
		Person p = new Person();
		p.setUsername(username);
		// This is the password in the encrypted form that Login receives.
		p.setPassword(SessionKey.encrypt(password));
		Person user = Person.Login(p, "test-device").getInfo();
		// The stored user gets the same encrypted password that was sent.
		user.setPassword(p.getPassword());
		SQLTools.getInstance(RuntimeEnvironment.getApplication()).put(user);
		InfoApp.USER = user;
		// The service is only created. Starting it is left to the test.
		return Robolectric.buildService(DownLoadingService.class).create();
	}

	/** Starts the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		// The class is loaded from the component's name, so the intent must name a component
		// explicitly.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen the app opens, waited for. */
	public static Intent next(String what) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] got = new Intent[1];
		// The array carries the intent out of the lambda. getNextStartedActivity takes the intent
		// off the queue, so each call yields a newer screen.
		waitFor(what, () -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
		return got[0];
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background threads run for real). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The limit is 20 s. The 20 ms sleeps let background threads run between the rounds of the
		// looper.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked once more after the deadline before this fails.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void waitFor(BooleanSupplier condition) {
		waitFor("the condition", condition);
	}

	/** Runs the main looper for a while, for an answer that shows nothing new. */
	public static void settleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("time", () -> System.currentTimeMillis() >= end);
	}

	/** A finger on the view at x: down at the first y, through the others, up at the last. */
	public static void touch(View view, float x, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// One y gives only a DOWN, two give DOWN and UP. Every y between them is a MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The events share one down time and are 20 ms apart.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The bytes the replacement server serves at the address. */
	public static byte[] served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// readAllBytes needs Java 9 or later.
			return in.readAllBytes();
		}
	}
}
