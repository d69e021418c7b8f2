/*
 * Holds one user's learning progress as a single row keyed by a unique user name. The row stores
 * array indexes for the current package, group, step and word, plus a plan id, a total group
 * count, a start time and two further positions. getUserRecord reads a user's row and
 * createNewUserRecord starts an empty one. deleteUserRecord removes the row of InfoApp.USER, and
 * reset deletes that row, then writes this object back with its progress cleared. Exceptions
 * raised inside their try blocks are printed, not thrown.
 */
package cn.garvitix.wanxue.superword.bean;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.superword.BaseWord;
import cn.garvitix.wanxue.superword.db.DatabaseHelper;
import cn.garvitix.wanxue.superword.db.SQLWordsTools;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 最近一次学习记录，用于恢复上次学习
 */
@DatabaseTable(tableName = "user_learn_record")
public class UserLearnRecord extends BaseWord {

    private static final long serialVersionUID = -540844368738074759L;

    /**
     * Unique and non-null, so the table holds at most one row per user name and getUserRecord's
     * first match is the only one.
     */
    @DatabaseField(columnName = "user_name", unique = true, canBeNull = false)
    private String userName;// 用户名
    /**
     * Without a columnName, ORMLite uses the field name as the column, so renaming these public
     * fields changes the stored schema.
     */
    @DatabaseField
    /***当前任务为第几套题目，数组下标**/
    public int currentPackagePostion;
    @DatabaseField
    /***当前在第几组题目，数组下标**/
    public int currentGroupPostion;
    @DatabaseField
    /***当前第几个步骤，数组下标**/
    public int currentStepPostion;
    @DatabaseField
    /***当前为第几个单词，数组下标**/
    public int currentWordPostion;

    @DatabaseField(columnName = "word_id")
    private int wordId; // 单词ID
    @DatabaseField
    private int userId;
    @DatabaseField
    private String planId;// 学习计划ID
    @DatabaseField
    private int totalGroupSize;// 当前学习计划的总组数
    /**
     * reset puts this back to 0.
     */
    @DatabaseField
    private long startDateTime;

    public long getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(long startDateTime) {
        this.startDateTime = startDateTime;
    }

    /**
     * Unlike the current positions, these two are left unchanged by reset.
     */
    @DatabaseField
    /***自然单词**/
    public int natrualWordPostion;
    @DatabaseField
    /***自然生词**/
    public int natrualNewWordPostion;

    public int getWordId() {
        return wordId;
    }

    public int getNatrualWordPostion() {
        return natrualWordPostion;
    }

    public void setNatrualWordPostion(int natrualWordPostion) {
        this.natrualWordPostion = natrualWordPostion;
    }

    public int getNatrualNewWordPostion() {
        return natrualNewWordPostion;
    }

    public void setNatrualNewWordPostion(int natrualNewWordPostion) {
        this.natrualNewWordPostion = natrualNewWordPostion;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public int getTotalGroupSize() {
        return totalGroupSize;
    }

    public void setTotalGroupSize(int totalGroupSize) {
        this.totalGroupSize = totalGroupSize;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCurrentPackagePostion() {
        return currentPackagePostion;
    }

    public void setCurrentPackagePostion(int currentPackagePostion) {
        this.currentPackagePostion = currentPackagePostion;
    }

    public int getCurrentGroupPostion() {
        return currentGroupPostion;
    }

    public void setCurrentGroupPostion(int currentGroupPostion) {
        this.currentGroupPostion = currentGroupPostion;
    }

    public int getCurrentStepPostion() {
        return currentStepPostion;
    }

    public void setCurrentStepPostion(int currentStepPostion) {
        this.currentStepPostion = currentStepPostion;
    }

    public int getCurrentWordPostion() {
        return currentWordPostion;
    }

    public void setCurrentWordPostion(int currentWordPostion) {
        this.currentWordPostion = currentWordPostion;
    }

    /**** 获取用户学习记录 ************/
    @SuppressWarnings("null")
    public static UserLearnRecord getUserRecord(Person user) {
        // Null when the user has no row or anything throws, including a null user, because the
        // getUsername() call falls inside the try.
        UserLearnRecord record = null;
        try {
            DatabaseHelper db = SQLWordsTools.getDB();
            Dao<UserLearnRecord, Integer> dao = db.getDao(UserLearnRecord.class);
            QueryBuilder<UserLearnRecord, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("user_name", user.getUsername());
            PreparedQuery<UserLearnRecord> prepare = queryBuilder.prepare();
            List<UserLearnRecord> query = dao.query(prepare);
            if (query != null && query.size() > 0) {
                record = query.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    /***** 创建一个新的学习记录 *********/
    public static UserLearnRecord createNewUserRecord(Person user) {
        // The user name is read before the try, so a null user throws here. A failed save is only
        // printed, and the unsaved object is still returned.
        UserLearnRecord userLearnRecord = new UserLearnRecord();
        userLearnRecord.setUserName(user.getUsername());
        try {
            saveToDB(userLearnRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userLearnRecord;
    }

    /**** 删除当前用户的学习记录，返回删除条数，出错时为-1 ****/
    @SuppressWarnings("null")
    public static int deleteUserRecord() {
        // -1 on any exception; otherwise the count from the delete, which is 0 when the current
        // user had no row.
        int deleteCount = -1;
        try {
            DatabaseHelper db = SQLWordsTools.getDB();
            Dao<UserLearnRecord, Integer> dao = db.getDao(UserLearnRecord.class);
            DeleteBuilder<UserLearnRecord, Integer> deleteBuilder = dao.deleteBuilder();
            // Uses the logged-in InfoApp.USER rather than a parameter, so it can differ from a
            // record's own userName.
            deleteBuilder.where().eq("user_name", InfoApp.USER.getUsername());
            PreparedDelete<UserLearnRecord> prepare = deleteBuilder.prepare();
            deleteCount = dao.delete(prepare);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteCount;

    }

    public void reset() {
        // The stored row of InfoApp.USER is deleted before this object is saved, so when userName
        // names that same user the unique user_name column holds no row at save time.
        UserLearnRecord.deleteUserRecord();
        currentGroupPostion = 0;
        currentPackagePostion = 0;
        currentStepPostion = 0;
        currentWordPostion = 0;
        // planId goes to null and the other fields here to 0; userName and userId keep their
        // values.
        planId = null;
        startDateTime = 0;
        totalGroupSize = 0;
        wordId = 0;
        try {
            // A failed save is only printed, so after an error the stored row may be gone while
            // this object still shows cleared values.
            saveToDB(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
