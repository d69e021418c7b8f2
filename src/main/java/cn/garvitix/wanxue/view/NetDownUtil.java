/*
 * Streams an HTTP resource into a file and can report progress to a Handler. Both public methods
 * go through copy. It refuses any status but 200, creates the target's folders and copies in 8 KB
 * blocks. When the server gave a length, it checks the byte count once the copy ends.
 */
package cn.garvitix.wanxue.view;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 文件下载 */
public class NetDownUtil {
	/** the what of the progress messages (DownService.NOTIID) */
	public static final int PROGRESS = 11;

	/** Downloads url into the file path. */
	public static void down(String url, String path) throws Exception {
		copy(url, path, null);
	}

	/**
	 * Downloads the APK into path; the handler gets what=11, arg1=total, arg2=done, obj=percent
	 * whenever the percent changes, the last message with done == total.
	 */
	public static void ApkDown(String url, String path, Handler handler) throws Exception {
		copy(url, path, handler);
	}

	private static void copy(String url, String path, Handler handler) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		int total = conn.getContentLength();
		File file = new File(path);
		file.getParentFile().mkdirs();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		// Starting percent at -1 makes the first block's percent count as a change.
		int done = 0, percent = -1;
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				done += n;
				// Long arithmetic keeps done*100 from overflowing int on files over about 21 MB.
				// For example, 3,000,000 of 12,000,000 bytes gives 25. With an unknown length,
				// total is -1 and the percent stays 0.
				int p = total > 0 ? (int) (done * 100L / total) : 0;
				// Skips the block that completes the file, so the 100 percent message is sent only
				// once, at the end, after the size check has passed.
				if (handler != null && p != percent && done < total) {
					percent = p;
					progress(handler, total, done, p);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		// An unknown length (total of zero or less) skips this check.
		if (total > 0 && done != total) {
			throw new IOException("incomplete download " + done + "/" + total + " " + url);
		}
		if (handler != null) {
			// Sends done as both total and done, so the last message reads as complete even when
			// the length was unknown.
			progress(handler, done, done, 100);
		}
	}

	private static void progress(Handler handler, int total, int done, int percent) {
		Message msg = handler.obtainMessage(PROGRESS, total, done, percent);
		handler.sendMessage(msg);
	}
}
