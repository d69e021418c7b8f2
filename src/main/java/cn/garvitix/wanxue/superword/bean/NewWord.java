/*
 * ORMLite entity for the new_word table, recording a word id against a user name, with the pair
 * marked as a unique combination. Its static methods add, list and remove entries for the user in
 * InfoApp.USER, so a user must be set before they are called.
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
import java.util.List;

/**
 * @desc: 存放某个用户的生词
 *  每个生词为ID索引
 */
@DatabaseTable(tableName = "new_word")
public class NewWord extends BaseWord {
	private static final long serialVersionUID = -3113199199227958112L;

	/** 词汇Id */
	@DatabaseField(columnName = "word_id", uniqueCombo = true)
	private int wordId;

	/** 用户名 */
	@DatabaseField(columnName = "user_name", uniqueCombo = true)
	private String userName;

	public NewWord() {
	}

	public NewWord(int wordId, String userName) {
		this.wordId = wordId;
		this.userName = userName;
	}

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

	/** 保存收集 生词 */
	public static int saveToDB(Word bean) throws Exception {
		DatabaseHelper db = SQLWordsTools.getDB();
		Dao<NewWord, Integer> dao = db.getDao(NewWord.class);
		NewWord b = new NewWord(bean.getId(), InfoApp.USER.getUsername());
		return dao.createIfNotExists(b).getAutoId();
	}

	/** 查询所有生词组 */
	public static List<Word> queryAll() throws Exception {
		DatabaseHelper db = SQLWordsTools.getDB();
		Dao<Word, Integer> wordDao = db.getDao(Word.class);
		Dao<NewWord, Integer> newWordDao = db.getDao(NewWord.class);
		QueryBuilder<Word, Integer> queryBuilder = wordDao.queryBuilder();
		QueryBuilder<NewWord, Integer> queryBuilder2 = newWordDao
				.queryBuilder();
		queryBuilder2.selectColumns("word_id");
		queryBuilder2.where().eq("user_name", InfoApp.USER.getUsername());
		queryBuilder.where().in("id", queryBuilder2);
		PreparedQuery<Word> prepare = queryBuilder.prepare();
		List<Word> wordBean = wordDao.query(prepare);
		return wordBean;
	}
	
	/**
	 * Deletes the rows that match both the word id and the current user and returns how many were
	 * removed, which is 0 if the word was never collected.
	 */
	public static int deleteToDB(Word word) throws SQLException{
		Dao<NewWord, Integer> newWordDao = SQLWordsTools.getDao(NewWord.class);
		DeleteBuilder<NewWord, Integer> deleteBuilder = newWordDao.deleteBuilder();
		deleteBuilder.where().eq("word_id", word.getId()).and()
		.eq("user_name", InfoApp.USER.getUsername());
		return newWordDao.delete(deleteBuilder.prepare());
	}
}
