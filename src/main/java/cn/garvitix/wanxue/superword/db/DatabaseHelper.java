package cn.garvitix.wanxue.superword.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.garvitix.wanxue.superword.bean.ErorrWord;
import cn.garvitix.wanxue.superword.bean.NewWord;
import cn.garvitix.wanxue.superword.bean.Option;
import cn.garvitix.wanxue.superword.bean.SmartWord;
import cn.garvitix.wanxue.superword.bean.TempSaveWord;
import cn.garvitix.wanxue.superword.bean.UserLearnRecord;
import cn.garvitix.wanxue.superword.bean.Word;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建数据库
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	private static final String DATABASE_NAME = "super_word.db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 5;

	/**
	 * Every entity class listed here gets a table in onCreate, so a new bean must be added here to
	 * have a table on a fresh install.
	 */
	private static final List<Class<?>> tables = new ArrayList<Class<?>>();

	static {
		tables.add(Word.class);
		tables.add(Option.class);
		tables.add(NewWord.class);
		tables.add(ErorrWord.class);
		tables.add(SmartWord.class);
		tables.add(TempSaveWord.class);
		tables.add(UserLearnRecord.class);
	}

	public DatabaseHelper(Context context) {
		// Raising DATABASE_VERSION calls onUpgrade, which is empty, so existing tables keep their
		// old schema.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * This is called when the database is first created. Usually you should
	 * call createTable statements here to create the tables that will store
	 * your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			int tableCount = tables.size();
			for (int i = 0; i < tableCount; i++) {
				// Tables are created in list order; a failure stops the loop and leaves the tables
				// created so far in place.
				TableUtils.createTable(connectionSource, tables.get(i));
			}
		} catch (SQLException e) {
			// Wrapped because onCreate cannot throw the checked SQLException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher
	 * version number. This allows you to adjust the various data to match the
	 * new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

}
