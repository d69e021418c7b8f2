/*
 * Keeps a per-user scratch table of word ids, each with a saved answer and a data type, and
 * rebuilds Word lists from it. saveTempDataToDB turns a Word list into rows tagged with one
 * DataType. queryTempWordData and queryTempSelectData read back the words whose ids appear in the
 * current user's TYPE_WORDS or TYPE_SELECTED rows and load each word's options; the selected
 * variant also copies the saved answer onto each word. deleteTempData removes every row of the
 * current user. Every method keys on InfoApp.USER.getUsername(), so that user must be set before
 * any call.
 */
package cn.garvitix.wanxue.superword.bean;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.superword.BaseWord;
import cn.garvitix.wanxue.superword.db.SQLWordsTools;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "temp_save_word")
public class TempSaveWord extends BaseWord {

    private static final long serialVersionUID = -6358219453825076268L;

    /**
     * Shared by the column annotations and the query conditions below; user_name and word_id are
     * instead written as literal strings in both places, so a rename must change every copy
     * together.
     */
    public final static String SELECTED_OPTION = "selected_option";
    public final static String DATA_TYPE = "data_type";

    @DatabaseField(columnName = "user_name")
    private String userName;
    @DatabaseField(columnName = "word_id")
    private int wordId;
    @DatabaseField(columnName = SELECTED_OPTION)
    private int selectOption = -1;
    @DatabaseField(columnName = DATA_TYPE)
    private int dataType;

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

    public int getSelectOption() {
        return selectOption;
    }

    public void setSelectOption(int selectOption) {
        this.selectOption = selectOption;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * 直接查询临时存储 数据表里面的数据 然后根据ID查询Word表 最后把选中的项的数据放入实体类中返回
     */
    public static List<Word> queryTempSelectData() {
        // Stays null when getting a DAO or running the word query throws, so callers get null, not
        // an empty list, on such an error; a later failure returns the words loaded so far.
        List<Word> wordBean = null;
        try {
            Dao<Word, Integer> wordDao = SQLWordsTools
                    .getDao(Word.class);
            Dao<TempSaveWord, Integer> tempSaveDao = SQLWordsTools.getDao(TempSaveWord.class);
            QueryBuilder<Word, Integer> wordBuilder = wordDao.queryBuilder();
            QueryBuilder<TempSaveWord, Integer> tempBuilder = tempSaveDao.queryBuilder();
            // 查询出已选的具体信息
            QueryBuilder<TempSaveWord, Integer> tempBuilder1 = tempSaveDao.queryBuilder();
            // The subquery yields the word ids of the current user's TYPE_SELECTED rows. The IN
            // filter returns each matching word once even if several rows share an id, in the
            // order the database yields and not in save order.
            tempBuilder.selectColumns("word_id");
            tempBuilder.where().eq("user_name", InfoApp.USER.getUsername()).and().eq(DATA_TYPE, DataType.TYPE_SELECTED.id);
            wordBuilder.where().in("id", tempBuilder);

            wordBean = wordDao.query(wordBuilder.prepare());
            // 最后 查询用户选择的答案
            tempBuilder1.where().eq("user_name", InfoApp.USER.getUsername()).and().eq(DATA_TYPE, DataType.TYPE_SELECTED.id);
            List<TempSaveWord> tempdata = tempSaveDao.query(tempBuilder1.prepare());
            // 进行逐一赋值
            Dao<Option, Integer> optionDao = SQLWordsTools.getDao(Option.class);
            QueryBuilder<Option, Integer> optionBuilder = optionDao.queryBuilder();
            // Each word takes the answer saved with its id; tempdata keeps the saved order, which
            // need not be the word list's.
            for (int i = 0; i < wordBean.size(); i++) {
                int id = wordBean.get(i).getId();
                // ORMLite's where() starts a fresh condition on each call, so reusing one builder
                // gives each pass only its own word_id filter; one options query runs per word.
                optionBuilder.where().eq("word_id", id);

                List<Option> options = optionDao.query(optionBuilder.prepare());
                wordBean.get(i).setOptions(options);
                // All rows are scanned. If two rows share this id the later one's answer wins, and
                // a word with no row keeps its current selection.
                for (TempSaveWord t : tempdata) {
                    if (t.getWordId() == id) {
                        wordBean.get(i).setSelectOption(t.getSelectOption());
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return wordBean;
    }

    /**
     * 直接查询临时词条数据
     **/
    public static List<Word> queryTempWordData() {
        // Null on a database error before the word query returns, as in queryTempSelectData.
        List<Word> wordBean = null;
        try {
            Dao<Word, Integer> wordDao = SQLWordsTools
                    .getDao(Word.class);
            Dao<TempSaveWord, Integer> tempSaveWord = SQLWordsTools.getDao(TempSaveWord.class);
            QueryBuilder<Word, Integer> queryBuilder = wordDao.queryBuilder();
            // 直接查询临时存储的单词的word_id值
            QueryBuilder<TempSaveWord, Integer> queryBuilder2 = tempSaveWord.queryBuilder();
            // Only TYPE_WORDS rows count here, and the saved selected_option is not copied back,
            // so each word keeps Word's default selection of -1.
            queryBuilder2.selectColumns("word_id");
            Where<TempSaveWord, Integer> where = queryBuilder2.where().eq("user_name", InfoApp.USER.getUsername());
            where.and().eq(DATA_TYPE, DataType.TYPE_WORDS.id);
            queryBuilder.where().in("id", queryBuilder2);
            PreparedQuery<Word> prepare = queryBuilder.prepare();
            wordBean = wordDao.query(prepare);
            // 进行逐一赋值
            Dao<Option, Integer> optionDao = SQLWordsTools
                    .getDao(Option.class);
            QueryBuilder<Option, Integer> optionBuilder = optionDao.queryBuilder();
            for (int i = 0; i < wordBean.size(); i++) {
                int id = wordBean.get(i).getId();
                optionBuilder.where().eq("word_id", id);

                List<Option> options = optionDao.query(optionBuilder.prepare());
                wordBean.get(i).setOptions(options);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return wordBean;
    }

    /**
     * 删除当前用户的全部临时数据
     */
    public static void deleteTempData() {
        try {
            Dao<TempSaveWord, Integer> dao = SQLWordsTools.getDao(TempSaveWord.class);
            DeleteBuilder<TempSaveWord, Integer> deleteBuilder = dao.deleteBuilder();
            // Removes rows of both data types for this user, not just one kind.
            deleteBuilder.where().eq("user_name", InfoApp.USER.getUsername());
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /** 存储到临时数据到数据库 **/
    public static void saveTempDataToDB(List<Word> words, DataType dataType) {
        // Null or empty input writes nothing.
        if (words == null || words.size() == 0)
            return;
        List<TempSaveWord> temp = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            Word word = words.get(i);
            TempSaveWord t = new TempSaveWord();
            t.setUserName(InfoApp.USER.getUsername());// 用户名
            t.setWordId(word.getId()); // 单词ID
            t.setSelectOption(word.getSelectOption()); // 所选答案
            // Copies the enum's id into the row; a null dataType throws NullPointerException at
            // this switch.
            switch (dataType) {
                case TYPE_WORDS:
                    t.setDataType(DataType.TYPE_WORDS.id);
                    break;
                case TYPE_SELECTED:
                    t.setDataType(DataType.TYPE_SELECTED.id);
                    break;
            }
            temp.add(t);
        }
        // All rows are built first and then handed over as one list.
        saveToDB(temp);
    }

    /**
     * Its id values are what the data_type column stores and what the read queries filter on.
     */
    enum DataType {
        TYPE_WORDS(0), TYPE_SELECTED(1);

        public final int id;

        private DataType(int id) {
            this.id = id;
        }
    }
}
