/*
 * Keeps one shared DatabaseHelper in a static field, obtained from ORMLite's OpenHelperManager.
 * init must run before getDB or getDao, and each init should be matched by releaseDB.
 */
package cn.garvitix.wanxue.superword.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 数据库操作类
 * 
 */
public class SQLWordsTools {

	// 数据库访问对象
	private static DatabaseHelper mDatabaseHelper = null;

	public static DatabaseHelper getDB() {

		return mDatabaseHelper;
	}

	public static void releaseDB() {
		if (mDatabaseHelper != null) {
			// OpenHelperManager counts getHelper calls, and releaseHelper lowers that count;
			// clearing the field lets a later init fetch a helper again.
			OpenHelperManager.releaseHelper();
			mDatabaseHelper = null;

		}
	}

	/**
	 * 初始化数据库，releaseDB()必须和init()配套使用，防止闪退的情况出现
	 */
	public static DatabaseHelper init(Context context) {
		if (mDatabaseHelper == null) {
			mDatabaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		}
		return mDatabaseHelper;
	}



	public static <T> Dao<T, Integer> getDao(Class<T> clazz) throws SQLException {
		// This uses the helper set by init, so calling it before init fails.
		return mDatabaseHelper.getDao(clazz);
	}
}
