/*
 * One practice group, held as a node of a doubly linked list in which each node also points to the
 * shared header. init clones the configured groups from a start position, numbers and links them,
 * and loads words only for the first one. Later groups load their words when moveNext reaches
 * them. The word source decides what a group loads: a group id, the user's stored wrong words, or
 * a whole package, and empty wrong-word groups are passed over. saveGroupErorrWord replaces the
 * stored wrong words according to the group level.
 */
package cn.garvitix.wanxue.superword.bean;

import cn.garvitix.wanxue.superword.ConstantWords;
import cn.garvitix.wanxue.superword.ConstantWords.GroupLevel;
import cn.garvitix.wanxue.superword.ConstantWords.GroupWordSource;

import java.util.List;

/**
 * 每次练习生成的对象
 * 第一个分组是头结点
 */
public class Group implements Cloneable {

	private int id;//groupId
	private int postion;
	private String name;
	private int level;
	private String wordSource;
	private String errorDb;
	
	private int mPackageId;
	@Override
	public String toString() {
		return "Group [id=" + id + ", postion=" + postion + ", name=" + name
				+ ", level=" + level + ", wordSource=" + wordSource + "]";
	}

	public ConstantWords.GroupWordSource getErrorDb() {
		return GroupWordSource.parseString(errorDb);
	}

	public void setErrorDb(String errorDb) {
		this.errorDb = errorDb;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	private List<Word> mGroupWords;
	private Group pre;
	private Group next;
	private Group header;

	public Group getHeader() {
		return header;
	}

	/**
	 * The new node gets this node's header, so the header must already be set on this node before
	 * linking.
	 */
	public void setNext(Group n) {
		n.pre = this;
		this.next = n;
		n.header = header;
	}

	public boolean isNext() {
		return next != null;
	}

	/**
	 * isNext must be true; the returned group may lie further on if the following groups are empty
	 * wrong-word groups.
	 */
	public Group moveNext() {
		return this.next.loadingData();
	}

	public void setPackageId(int packageId) {
		mPackageId = packageId;
	}

	/**
	 * 在这里同时更新头结点的引用
	 */
	public static Group init(List<Group> groupConfig, int packageId, int postion) {
		Group last = null;
		// At least one entry at or after postion is expected, since the header of the last node is
		// used after the loop.
		for (int i = postion; i < groupConfig.size(); i++) {
			Group temp=null;
			
			try {
				// Clones are shallow copies, so the entries of the config list are not changed by
				// the setters below.
				temp = (Group) groupConfig.get(i).clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			temp.setPackageId(packageId);
			// 每个词包占 12 个分组编号
			temp.setId(packageId * ConstantWords.StandardGoupSize + i);
			temp.setPostion(i);
			// 设置头结点
			if (last == null) {
				last = temp;
				last.header = last;
			} else {
				last.setNext(temp);
				last = temp;
			}

		}
		return last.getHeader().loadingData();
	}

	private Group loadingData() {

		Group temp = this;
		switch (getWordSource()) {
		case newGroup:
			mGroupWords = SmartWord.queryWordGroup(getId());
			break;
		case errorStrengthen:
		case errorHard:
			mGroupWords = ErorrWord.queryWordsByLevel(temp);
			if ((mGroupWords == null || mGroupWords.size() == 0) && isNext()) {
				// A wrong-word group with no stored words is skipped by loading and returning the
				// next group; the last group is returned as it is.
				temp = moveNext();
			}
			break;
		case newPackage:
			mGroupWords = SmartWord.queryWordPackage(mPackageId);
			break;
		default:
			break;

		}
		return temp;
	}

	public List<Word> getWords() {
		return mGroupWords;
	}

	public void setWords(List<Word> groupWords) {
		mGroupWords = groupWords;
	}

	public void saveGroupErorrWord(List<Word> erorWord) {
		// Strengthen clears only this level's stored words, hard clears every level of the user
		// first, and other levels just add. The deletes run before saving, so the new list is what
		// remains.
		if (this.getLevel() == GroupLevel.strengthen) {
			ErorrWord.deleteLevel(this);
		}
		if (this.getLevel() == GroupLevel.hard) {
			ErorrWord.deleteAll();
		}
		ErorrWord.saveWordsByLevel(this, erorWord);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public GroupWordSource getWordSource() {
		System.out.println("wordSource = "+this.wordSource);
		return GroupWordSource.parseString(wordSource);
	}


	public void setWordSource(String wordSource) {
		this.wordSource = wordSource;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GroupLevel getLevel() {
		return GroupLevel.parseint(level);
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
