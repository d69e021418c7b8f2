/*
 * Lazily builds one process-wide Cupboard compartment over a writable SQLite database and returns
 * that same instance to every caller.
 */
package cn.garvitix.wanxue.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

public class SQLTools {
	
	public static DatabaseCompartment mWithDatabase;
	
	public static DatabaseCompartment getInstance(Context context) {
		// Only the first call's Context opens the helper; later calls ignore their argument and
		// reuse the stored compartment.
		if(mWithDatabase == null){
			CupboardSQLiteOpenHelper openHelper = new CupboardSQLiteOpenHelper(context);
			SQLiteDatabase db = openHelper.getWritableDatabase();
			mWithDatabase = CupboardFactory.cupboard().withDatabase(db);
		}
		
		return mWithDatabase;
		
	}

}
