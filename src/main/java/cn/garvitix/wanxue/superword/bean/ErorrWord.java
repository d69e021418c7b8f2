/*
 * ORMLite entity for the error_word table, whose rows tie a user name to a word id and an error
 * level. The static methods read and write these rows for the current user from InfoApp.USER. They
 * load the words recorded at a group's level together with their options, save a list of wrong
 * words for a group, and delete either one level or every row of the user. SQL failures are
 * printed and not rethrown.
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
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "error_word")
public class ErorrWord extends BaseWord {

	private static final long serialVersionUID = 1000426183765869580L;

	@DatabaseField(columnName = "user_name")
	private String userName;
	@DatabaseField(columnName = "word_id")
	private int wordId;
	@DatabaseField(columnName = "error_level")
	private int errorLevel;

	/**
	 * This column name is shared by the where clauses so that they match the errorLevel field's
	 * column.
	 */
	public static final String ERROR_LEVEL= "error_level";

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

	public int getErrorLevel() {
		return errorLevel;
	}

	public void setErrorLevel(int errorLevel) {
		this.errorLevel = errorLevel;
	}

	public static List<Word> queryWordsByLevel(Group group) {
		List<Word> wordBean = null;
		try {
			DatabaseHelper db = SQLWordsTools.getDB();
			Dao<Word, Integer> wordDao = db.getDao(Word.class);
			Dao<ErorrWord, Integer> ErrorWordDao = db.getDao(ErorrWord.class);
			QueryBuilder<Word, Integer> queryBuilder = wordDao.queryBuilder();
			QueryBuilder<ErorrWord, Integer> queryBuilder2 = ErrorWordDao
					.queryBuilder();
			// The subquery selects the word_id of this user's rows whose level equals the group's
			// word source id; the outer query keeps the words whose id is in that set.
			queryBuilder2.selectColumns("word_id");
			queryBuilder2.where().eq(ErorrWord.ERROR_LEVEL, group.getWordSource().id)
					.and().eq("user_name", InfoApp.USER.getUsername());
			queryBuilder.where().in("id", queryBuilder2);
			PreparedQuery<Word> prepare = queryBuilder.prepare();
			wordBean = wordDao.query(prepare);

			Dao<Option, Integer> optionDao = db.getDao(Option.class);
			QueryBuilder<Option, Integer> optionBuilder = optionDao
					.queryBuilder();
			// Each word gets its options from the option table and a selection of -1, the
			// unanswered marker that the exam page checks.
			for (int i = 0; i < wordBean.size(); i++) {
				int id = wordBean.get(i).getId();
				optionBuilder.where().eq("word_id", id);
				List<Option> options = optionDao.query(optionBuilder.prepare());
				wordBean.get(i).setOptions(options);
				wordBean.get(i).setSelectOption(-1);

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// This is null if the word query fails before assignment, and an empty list when the user
		// has no rows at this level.
		return wordBean;
	}

	public static void saveWordsByLevel(Group gourp, List<Word> erorWord) {
		// Null or empty input writes nothing.
		if (erorWord == null || erorWord.size() == 0) {
			return;
		}
		List<ErorrWord> erorrs = new ArrayList<ErorrWord>();
		for (int i = 0; i < erorWord.size(); i++) {
			Word word = erorWord.get(i);
			ErorrWord e = new ErorrWord();
			e.setUserName(InfoApp.USER.getUsername());//错词用户
			e.setWordId(word.getId());//错词
			// The stored level comes from the group's errorDb setting.
			e.setErrorLevel(gourp.getErrorDb().id);//错词等级
			erorrs.add(e);
		}
		saveErrors(erorrs);
	}

	public static void saveErrors(List<ErorrWord> beans)  {
		try {
			DatabaseHelper db = SQLWordsTools.getDB();
			Dao<ErorrWord, Integer> dao = db.getDao(ErorrWord.class);
			for (ErorrWord bean : beans) {
				// Each insert has its own catch, so a failing row is skipped silently and the rest
				// are still written.
				try {
					dao.createIfNotExists(bean);
				} catch (Exception e) {
				}    
				
			}
		} catch (Exception e) {//获取dao失败
			e.printStackTrace();
		}
	}
	/**
	 * 删除指定等级的错题
	 * @param mCurrentGroup
	 */
	public static void deleteLevel(Group mCurrentGroup) {
		try {
			Dao<ErorrWord, Integer> dao = SQLWordsTools.getDao(ErorrWord.class);
			DeleteBuilder<ErorrWord, Integer> deleteBuilder = dao.deleteBuilder();
			// Only rows of this level and this user are removed; other users' rows stay.
			deleteBuilder.where().eq(ErorrWord.ERROR_LEVEL,mCurrentGroup.getErrorDb().id).and().eq("user_name",InfoApp.USER.getUsername());
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAll() {
		try {
			Dao<ErorrWord, Integer> dao = SQLWordsTools.getDao(ErorrWord.class);
			DeleteBuilder<ErorrWord, Integer> deleteBuilder = dao.deleteBuilder();
			// Removes every level for the current user.
			deleteBuilder.where().eq("user_name",InfoApp.USER.getUsername());
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
