/*
 * Opens the app's SQLite file wanxue.db. cupboard creates one table per entity class registered
 * below, and upgrades them when the version is raised.
 */
package cn.garvitix.wanxue.db;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.garvitix.wanxue.bean.BookInfoBean;
import cn.garvitix.wanxue.bean.BookPageInfoBean;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.ZipFile;
import cn.garvitix.wanxue.update.DataVersion;

/**
 * 应用的数据库: the tables of the cupboard entities.
 */
public class CupboardSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "wanxue.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases already installed.
	 */
	private static final int DATABASE_VERSION = 1;

	static {
		// Runs once at class load, before any helper opens the database. So all five entities are
		// known to the global cupboard() when onCreate or onUpgrade runs.
		cupboard().register(Person.class);
		cupboard().register(DataVersion.class);
		cupboard().register(ZipFile.class);
		cupboard().register(BookInfoBean.class);
		cupboard().register(BookPageInfoBean.class);
	}

	public CupboardSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		cupboard().withDatabase(db).createTables();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// upgradeTables adds new tables and columns for changed entities and keeps existing data.
		cupboard().withDatabase(db).upgradeTables();
	}
}
