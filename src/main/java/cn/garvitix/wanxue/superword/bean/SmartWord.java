/*
 * ORMLite entity for the word_smart table, placing a user's word in a package id and a group id.
 * Every query is limited to the user in InfoApp.USER. queryWords joins these rows to Word through
 * a subquery and then attaches each word's Option rows. saveToDB2 replaces all of the current
 * user's rows for the list's class in one batch, and the other methods look up a single row or
 * count rows. Most methods print SQLException and return null rather than throwing.
 */
package cn.garvitix.wanxue.superword.bean;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.superword.BaseWord;
import cn.garvitix.wanxue.superword.db.DatabaseHelper;
import cn.garvitix.wanxue.superword.db.SQLWordsTools;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 分包实体 <br>
 * 
 */
@DatabaseTable(tableName = "word_smart")
public class SmartWord extends BaseWord {

	private static final long serialVersionUID = 1L;

	private static final String PACKAGE_ID = "package_id";
	private static final String GROUP_ID = "group_id";

	/** 用户名 */
	@DatabaseField(columnName = "user_name")
	private String userName;

	/** 包id */
	@DatabaseField(columnName = PACKAGE_ID)
	private int packageId;

	/** 组id */
	@DatabaseField(columnName = GROUP_ID)
	private int groupId;

	/** 词汇Id */
	@DatabaseField(columnName = "word_id")
	private int wordId;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getWordId() {
		return wordId;
	}

	public void setWordId(int wordId) {
		this.wordId = wordId;
	}

	public SmartWord() {

	}

	public SmartWord(int packageId, int groupId, int wordId) {
		this.packageId = packageId;
		this.groupId = groupId;
		this.wordId = wordId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getPackageId() {
		return packageId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	/**
	 * 查询 组包含 的词汇
	 */
	public static List<Word> queryWordGroup(int GroupId) {
		return queryWords(GroupId, false);
	}

	/**
	 * 查询 包包含 的词汇
	 */
	public static List<Word> queryWordPackage(int packageId) {
		return queryWords(packageId, true);
	}

	/**
	 * isPackageId chooses whether Id is matched against package_id or group_id. The result is null
	 * after an SQLException and an empty list when nothing matches.
	 */
	public static List<Word> queryWords(int Id, boolean isPackageId) {
		try {
			DatabaseHelper db = SQLWordsTools.getDB();
			Dao<Word, Integer> wordDao = db.getDao(Word.class);
			Dao<SmartWord, Integer> SmartWordDao = db.getDao(SmartWord.class);
			QueryBuilder<Word, Integer> queryBuilder = wordDao.queryBuilder();
			QueryBuilder<SmartWord, Integer> queryBuilder2 = SmartWordDao
					.queryBuilder();
			queryBuilder2.selectColumns("word_id");
			Where<SmartWord, Integer> where = queryBuilder2.where().eq(
					"user_name", InfoApp.USER.getUsername());
			if (isPackageId) {
				where.and().eq(PACKAGE_ID, Id);
			} else {
				where.and().eq(GROUP_ID, Id);
			}
			queryBuilder.where().in("id", queryBuilder2);
			PreparedQuery<Word> prepare = queryBuilder.prepare();
			List<Word> wordBean = wordDao.query(prepare);
			Dao<Option, Integer> optionDao = db.getDao(Option.class);
			QueryBuilder<Option, Integer> optionBuilder = optionDao
					.queryBuilder();
			// Runs one Option query per word, so n words cost n extra queries after the word
			// query.
			for (int i = 0; i < wordBean.size(); i++) {
				int id = wordBean.get(i).getId();
				optionBuilder.where().eq("word_id", id);
				List<Option> options = optionDao.query(optionBuilder.prepare());
				wordBean.get(i).setOptions(options);
			}
			return wordBean;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The DAO class comes from the first element, so an empty list fails at get(0); that failure
	 * is caught and printed, and nothing is written. The class must have a user_name column,
	 * because every current-user row is deleted before the batch insert. A bean whose insert fails
	 * is printed and skipped, so a partial set can remain.
	 */
	public static <T> void saveToDB2(final List<T> beans) {
		try {
			DatabaseHelper db = SQLWordsTools.getDB();
			final Dao<T, Integer> dao = db.getDao((Class<T>) beans.get(0).getClass());
			DeleteBuilder<T, Integer> queryBuilder = dao.deleteBuilder();
			queryBuilder.where().eq("user_name", InfoApp.USER.getUsername());
			dao.delete(queryBuilder.prepare());
			dao.callBatchTasks(new Callable<Integer>() {

				@Override
				public Integer call() throws Exception {
					for (T bean : beans) {
						try {
							dao.createIfNotExists(bean);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the row only when exactly one matches the user and word id; zero or several matches,
	 * or an SQLException, give null.
	 */
	public static SmartWord queryWord(int wordId) {
		DatabaseHelper db = SQLWordsTools.getDB();
		SmartWord query = null;
		try {
			Dao<SmartWord, Integer> dao = db.getDao(SmartWord.class);
			QueryBuilder<SmartWord, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("user_name", InfoApp.USER.getUsername())
					.and().eq("word_id", wordId);
			List<SmartWord> query2 = dao.query(queryBuilder.prepare());
			if (query2 != null && query2.size() == 1) {
				query = query2.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return query;
	}

	/**
	 * Returns whichever of the user's rows the database gives first, or null if the user has none.
	 */
	public static SmartWord queryStartWord() {
		DatabaseHelper db = SQLWordsTools.getDB();
		SmartWord queryForFirst = null;
		try {
			Dao<SmartWord, Integer> dao = db.getDao(SmartWord.class);
			QueryBuilder<SmartWord, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("user_name", InfoApp.USER.getUsername());
			queryForFirst = dao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return queryForFirst;
	}
	
	public static long queryTotal() throws SQLException{
	    DatabaseHelper db = SQLWordsTools.getDB();
        Dao<SmartWord, Integer> dao = db.getDao(SmartWord.class);
        QueryBuilder<SmartWord, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("user_name", InfoApp.USER.getUsername());
        // setCountOf turns the prepared query into a count, and countOf returns the number of the
        // current user's rows.
        queryBuilder.setCountOf(true);
        return dao.countOf(queryBuilder.prepare());
	}
}
