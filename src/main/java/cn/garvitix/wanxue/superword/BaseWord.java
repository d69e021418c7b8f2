package cn.garvitix.wanxue.superword;

import cn.garvitix.wanxue.bean.BaseBean;
import cn.garvitix.wanxue.superword.db.DatabaseHelper;
import cn.garvitix.wanxue.superword.db.SQLWordsTools;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class BaseWord extends BaseBean implements Serializable {
	private static final long serialVersionUID = 4257990264943203807L;

	public static final String WORD_ID = "word_id";

	public static final String USER_NAME = "user_name";

	/**
	 * ORMLite assigns this on insert; saveToDB's fallback update finds the row by it.
	 */
	@DatabaseField(generatedId = true)
	private int autoId;

	public int getAutoId() {
		return autoId;
	}

	public void setAutoId(int autoId) {
		this.autoId = autoId;
	}

	/**
	 * Tries an insert first; if that throws for any reason, it updates by id instead. Returns the
	 * number of rows the call reports as changed.
	 */
	public static <T> int saveToDB(T bean) throws Exception {
		DatabaseHelper db = SQLWordsTools.getDB();
		Dao<T, Integer> dao = (Dao<T, Integer>) db.getDao(bean.getClass());
		int reslut = 0;
		try {
			reslut = dao.create(bean);
		} catch (Exception e) {
			reslut = dao.update(bean);
		}

		return reslut;
	}

	public static <T> List<T> queryAll(Class<T> clazz) throws Exception {
		DatabaseHelper db = SQLWordsTools.getDB();
		Dao<T, Integer> dao = db.getDao(clazz);
		return dao.queryForAll();
	}

	/**
	 * Returns at once, because the work runs on a new thread. The DAO comes from the first
	 * element's class, so an empty list makes get(0) throw; that is caught and printed.
	 */
	public static <T> void saveToDB(final List<T> beans) {
		new Thread() {
			@Override
			public void run() {

				try {
					final DatabaseHelper db = SQLWordsTools.getDB();

					final Dao dao = db.getDao(beans.get(0).getClass());
					dao.callBatchTasks(new Callable() {
						@Override
						public Integer call() throws Exception {
							for (T bean : beans) {
								// Per-bean errors are swallowed so that one failing row does not
								// abort the rest of the batch.
								try {
									dao.createIfNotExists(bean);
								} catch (Exception e) {

								}
							}
							dao.commit(db.getConnectionSource()
									.getReadWriteConnection());
							return null;
						}

					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	public static <T> long queryTotal(Class<T> clazz) throws SQLException {
		DatabaseHelper db = SQLWordsTools.getDB();
		Dao<T, Integer> dao = db.getDao(clazz);
		return dao.countOf();
	}

	/**
	 * A delete builder with no where clause removes every row of the table. Failures are only
	 * printed.
	 */
	public static <T> void deleteAll(Class<T> clazz) {
		try {
			Dao<T, Integer> dao = SQLWordsTools.getDao(clazz);
			// 删除数据
			DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
			dao.delete(deleteBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
