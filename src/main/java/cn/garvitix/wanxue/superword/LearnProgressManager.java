/*
 * Tracks a user's place in word learning: the package index, the current group and step, and the
 * persisted UserLearnRecord. All state is static, so getInstance's object only gives access to it.
 * The expected order is init or loadConfig to load SmartWordConfig, then readerUserRecod to obtain
 * the record, then loadingRecord to rebuild the group and step. After that, NextStep advances the
 * learner and saveUserRecord writes the position back. tempWord remembers the first word of the
 * latest group loaded by loadingRecord or of the latest new-source group reached by NextStep, and
 * saveUserRecord stores it as the record's word id.
 */
package cn.garvitix.wanxue.superword;

import android.content.Context;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.superword.bean.Group;
import cn.garvitix.wanxue.superword.bean.GroupStep;
import cn.garvitix.wanxue.superword.bean.Plan;
import cn.garvitix.wanxue.superword.bean.UserLearnRecord;
import cn.garvitix.wanxue.superword.bean.Word;
import cn.garvitix.wanxue.superword.utils.SmartWordConfig;
import cn.garvitix.wanxue.utils.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class LearnProgressManager {
	private static LearnProgressManager mLearnProgressManager = null;

	private static Group mCurrentGroup;
	private static GroupStep mCurrentStep;
	private static UserLearnRecord mUserRecord;
	private static int mPackagePostion;
	private static Word tempWord;

	/**
	 * Created lazily on the first call.
	 */
	public static LearnProgressManager getInstance() {
		if (mLearnProgressManager == null) {
			mLearnProgressManager = new LearnProgressManager();
		}
		return mLearnProgressManager;
	}

	/**
	 * load local config;call it in Application
	 */
	public void loadConfig(Context context) {
		init(context);
	}

	/**
	 * if has has record,call it for update ui.Getting the last learn position.
	 */
	public int getPreRecordPosion() {
		int postion = 0;
		switch (mCurrentStep.getLearnState()) {
		case exam:
			postion = mCurrentStep.getOptionWord().size();
			if (postion > 0) {
				postion -= 1;
			}
			break;
		case remenber:
			postion = mUserRecord.getCurrentWordPostion();
			break;
		default:
			break;
		}
		return postion;

	}

	/**
	 * Loading local learn record,loading group ,and calculate step info. if not
	 * record,loading default data
	 */
	public GroupStep loadingRecord() {
		mPackagePostion = mUserRecord.getCurrentPackagePostion();
		int gid = mUserRecord.getCurrentGroupPostion();
		int sid = mUserRecord.getCurrentStepPostion();
		mCurrentGroup = Group.init(SmartWordConfig.getmGroupConfig(),
				mPackagePostion, gid);
		if (mCurrentGroup.getWords() != null
				&& mCurrentGroup.getWords().size() > 0) {
			tempWord = mCurrentGroup.getWords().get(0);
		}
		mCurrentStep = GroupStep.init(mCurrentGroup, sid);
		return mCurrentStep;
	}

	/**
	 * user continue ;if has next step ,then return.otherwise return the first
	 * step of the next group, or of the next package.
	 */
	public GroupStep NextStep() throws SQLException {
		if (mCurrentStep.isNext()) {
			mCurrentStep = mCurrentStep.moveNext();
		} else {
			/** find next group **/
			if (mCurrentGroup.isNext()) {
				// move errorwords
				List<Word> erorWord = mCurrentStep.calculateErorrWord();
				mCurrentGroup.saveGroupErorrWord(erorWord);
				// move next group
				mCurrentGroup = mCurrentGroup.moveNext();
				// tempWord only follows groups made of new words, so review groups leave the saved
				// word id unchanged.
				if (mCurrentGroup.getWordSource() == ConstantWords.GroupWordSource.newGroup
						&& mCurrentGroup.getWords().size() > 0) {// new words
					// save temp position for update learnrecord
					tempWord = mCurrentGroup.getWords().get(0);
				}
			} else {// if group over,move next package
				mPackagePostion += 1;
				mCurrentGroup = Group.init(SmartWordConfig.getmGroupConfig(),
						mPackagePostion, 0);
			}
			mCurrentStep = GroupStep.init(mCurrentGroup, 0);
		}
		if (mCurrentStep.getWords().size() == 0) {// find next step
			NextStep();
		}
		return mCurrentStep;
	}

	public boolean hasFirst() {
		// A record with no plan id means no plan has been chosen yet.
		if (mUserRecord.getPlanId() == null)
			return true;
		return false;
	}

	public static void init(Context context) {
		try {
			SmartWordConfig.initConfig(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public List<Word> getWords() {
		return mCurrentStep.getWords();
	}

	/**
	 * If no record exists for the user, one is created; if creation fails, a message is shown and
	 * mUserRecord stays null.
	 */
	public static void readerUserRecod(Context context) {
		// for test

		if (InfoApp.USER == null) {
			Person p = new Person();
			p.setUsername("testUser");
			InfoApp.USER = p;
		}

		// for test end

		UserLearnRecord userRecord = UserLearnRecord
				.getUserRecord(InfoApp.USER);
		if (userRecord == null) {
			mUserRecord = UserLearnRecord.createNewUserRecord(InfoApp.USER);
			if (mUserRecord == null)
				StringUtils.showMessage(context, "创建用户记录失败~！");
		} else {
			mUserRecord = userRecord;
		}
	}

	public static UserLearnRecord getUserRecord() {
		return mUserRecord;
	}

	public static void setUserRecord(UserLearnRecord record) {
		mUserRecord = record;
	}

	/**
	 * The step's temporary error words are saved before the record. A failed record save is only
	 * printed.
	 */
	public void saveUserRecord(int wordPostion) {
		mUserRecord.setCurrentStepPostion(mCurrentStep.getPostion());
		mUserRecord.setCurrentGroupPostion(mCurrentGroup.getPostion());
		mUserRecord.setCurrentPackagePostion(mPackagePostion);
		mUserRecord.setCurrentWordPostion(wordPostion);
		if (tempWord != null) { // none yet when the group loaded first has no words
			mUserRecord.setWordId(tempWord.getId());
		}
		mCurrentStep.saveTempErorrWord();

		try {
			UserLearnRecord.saveToDB(mUserRecord);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getPackagePostion() {
		return mPackagePostion;

	}

	/**
	 * The plan id string is parsed as the key into the plan config, and a non-numeric id throws.
	 * Position 3 in package 2, with a package size of 10, gives 3 + 2*10 = 23.
	 */
	public int calculateGroupId(int mCurrentPostion) {
		Plan plan = SmartWordConfig.getmPlanConfig().get(
				Integer.parseInt(mUserRecord.getPlanId()));
		int packageSize = plan.getPackageSize();
		return mCurrentPostion + mPackagePostion * packageSize;
	}

	/**
	 * Integer percentage: group id 7 out of 40 groups gives 700/40 = 17. A total of 0 throws
	 * ArithmeticException.
	 */
	public int getProgress() {
		return mCurrentGroup.getId() * 100
				/ mUserRecord.getTotalGroupSize();
	}

}
