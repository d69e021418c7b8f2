/*
 * Plain bean describing a study plan: its group count, word count, package count and days to
 * finish. init fills the word and package counts from the database total and the group
 * configuration, and getCompleteTime turns planDay into a finish date counted from the current
 * time.
 */
package cn.garvitix.wanxue.superword.bean;

import cn.garvitix.wanxue.superword.ConstantWords;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * 学习计划 <br>
 * 
 */
public class Plan {
	/** id */
	private int id;

	/** 计划名称 */
	private String name;

	/** 词组数 */
	private int groupSize;

	/** 总 单词数 */
	private int wordSize;

	/** 单词包数 */
	private int packageSize;

	/** 需要 学习 的天数 */
	private int planDay;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGroupSize() {
		return groupSize;
	}

	public void setGroupSize(int groupSize) {
		this.groupSize = groupSize;
	}

	public int getWordSize() {
		return wordSize;
	}

	public void setWordSize(int wordSize) {
		this.wordSize = wordSize;
	}

	public int getPackageSize() {
		// Zero counts as unset and is replaced by StandardGoupSize, which is then stored, so a
		// later setPackageSize(0) is overridden again on the next read.
		if(packageSize == 0){
			packageSize = ConstantWords.StandardGoupSize;
		}
		return packageSize;
	}

	public void setPackageSize(int packageSize) {
		this.packageSize = packageSize;
	}

    public int getPlanDay() {
        return planDay;
    }

    public void setPlanDay(int planDay) {
        this.planDay = planDay;
    }

    /**
     * 计算指定天数后的 日期
     */
    public Date getCompleteTime() {
        // The 24L makes the arithmetic long: 30 days is 2,592,000,000 ms, which is more than the
        // int maximum of 2,147,483,647.
        return new Date(System.currentTimeMillis()  + planDay * 24L * 3600 * 1000);
    }

	/**
	 * 初始化 plan各种属性
	 * 
	 * @throws SQLException
	 */
	public static void init(List<Plan> planConfig, List<Group> groupConfig)
			throws SQLException {
		int queryTotal = (int) Word.queryTotal(Word.class);
		// Counts only the standad-level groups, and every plan gets this same value.
		int standardPackeCount = calculatePackageSize(groupConfig);
		for (Plan plan : planConfig) {
			// Integer division truncates, so 3000 words with groupSize 7 give 428; a groupSize of
			// 0 throws ArithmeticException.
			plan.setWordSize(queryTotal / plan.getGroupSize());
			plan.setPackageSize(standardPackeCount);
		}
	}

	public static int calculatePackageSize(List<Group> groupConfig) {
		int standardPackeCount = 0;
		for (int i = 0; i < groupConfig.size(); i++) {
			ConstantWords.GroupLevel level = groupConfig.get(i).getLevel();
			if (level == ConstantWords.GroupLevel.standad) {
				standardPackeCount++;
			}
		}
		return standardPackeCount;
	}

	@Override
	public String toString() {
		return "Plan [id=" + id + ", name=" + name + ", groupSize=" + groupSize
				+ ", wordSize=" + wordSize + ", packageSize=" + packageSize
				+ ", playDay=" + planDay + "]";
	}

	/**
	 * The playDay parameter is stored in planDay.
	 */
	public Plan(int id, String name, int groupSize, int wordSize,
			int packageSize, int playDay) {
		this.id = id;
		this.name = name;
		this.groupSize = groupSize;
		this.wordSize = wordSize;
		this.packageSize = packageSize;
		this.planDay = playDay;
	}

	public Plan() {
	}

}
