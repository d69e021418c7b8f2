package cn.garvitix.wanxue.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.garvitix.wanxue.FBReaderApplication;
import cn.garvitix.wanxue.utils.download.DownLoadingConfig;

import java.io.File;

/**
 * 文件与配置工具: the app's storage root and its folders, and the app's one preferences file.
 */
public class FileUtil {
	private static final String PREFERENCES = "wanxue";

	/**
	 * The root under which the app keeps its "cn.garvitix.wanxue" folder: the app's own external
	 * files dir (no storage permission needed), or the external storage root before the
	 * application has started.
	 */
	public static String getRootPath() {
		FBReaderApplication app = FBReaderApplication.getInstance();
		// Before the application's onCreate, or when external storage is unavailable and
		// getExternalFilesDir returns null, this falls back to the storage root.
		File dir = app == null ? null : app.getExternalFilesDir(null);
		if (dir == null) {
			dir = Environment.getExternalStorageDirectory();
		}
		return dir.getAbsolutePath();
	}

	/** 存储是否可用 */
	public static boolean isSdcard() {
		File root = new File(getRootPath());
		// True when the root already exists or could be created.
		return root.isDirectory() || root.mkdirs();
	}

	/** 书籍及缓存目录 */
	public static String getBooksDir() {
		return DownLoadingConfig.getFilePath();
	}

	/** 闪屏图片目录, created if missing */
	public static String getLoadingImageDir() {
		File dir = new File(getRootPath() + "/cn.garvitix.wanxue/cache/loading");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 删除文件或目录及其全部内容 */
	public static void deleteAll(File file) {
		// Contents go first, since File.delete removes only empty directories.
		deleteAllList(file);
		file.delete();
	}

	/** 清空目录, keeping the directory */
	public static void deleteAllList(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a plain file or an unreadable directory, so nothing inside is
		// touched then.
		if (files != null) {
			for (File f : files) {
				deleteAll(f);
			}
		}
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** null if the key is absent */
	public static String getSharedPreferencesMsg(Context context, String key) {
		return preferences(context).getString(key, null);
	}

	public static void addSharedPreferencesMsg(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		preferences(context).edit().putString(key, value).commit();
	}

	public static void delSharedPreferencesMsg(Context context, String key) {
		preferences(context).edit().remove(key).commit();
	}
}
