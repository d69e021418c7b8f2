package cn.garvitix.wanxue.account;

import static cn.garvitix.wanxue.AppTestSupport.grantManifestPermissions;
import static cn.garvitix.wanxue.AppTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.db.SQLTools;
import cn.garvitix.wanxue.utils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the start and the account tests share: a fresh session, typing, reading and drawing a screen. */
class AccountSupport {
	/** Grants what the manifest asks for, as an install of this targetSdk-19 app does, and clears the session of an earlier test. */
	static Application app() throws Exception {
		Application app = grantManifestPermissions();
		// a phone with its storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the database compartment and the session are statics: each test starts with none
		SQLTools.mWithDatabase = null;
		UrlUtils.urls = null;
		InfoApp.USER = null;
		InfoApp.key = null;
		InfoApp.time = 0;
		return app;
	}

	/** Waits until a toast shows this text. */
	static void toast(String text) {
		// Only the latest toast is compared, so a later toast hides an earlier one from this wait.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	static void click(Activity act, int id) {
		View v = act.findViewById(id);
		// Fails here with a clear assertion when the id is not on this screen, not later with a
		// NullPointerException.
		assertNotNull(v);
		v.performClick();
	}

	/** The texts a person sees on the view: shown texts, and the hints of empty fields. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Both INVISIBLE and GONE stop here, so every child of a hidden group is left out too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// An empty EditText shows its hint, so the hint is what a person reads. An empty
			// TextView that is not an EditText adds nothing.
			CharSequence t = tv.getText().length() == 0 && tv instanceof EditText ? tv.getHint() : tv.getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Draws the view as it is laid out on the screen into a PNG. */
	static File png(View view, File file) throws Exception {
		// A view not yet laid out has width or height 0, which createBitmap refuses, so the bitmap
		// is at least 1×1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bitmap starts transparent; without white, a view with no background would come out
		// see-through in the PNG.
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
