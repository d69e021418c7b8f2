/*
 * Answer option of a word, stored by OrmLite as a row of word_option. word_id ties it to its word
 * and is indexed for lookups by word.
 */
package cn.garvitix.wanxue.superword.bean;

import cn.garvitix.wanxue.superword.BaseWord;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 单词的一个选项，按插入顺序(autoId)排列
 */
@DatabaseTable(tableName = "word_option")
public class Option extends BaseWord {
	private static final long serialVersionUID = 3650927516624571394L;

	@DatabaseField(columnName = "word_id", index = true)
	private int wordId;
	@DatabaseField(columnName = "option_text")
	private String optionText;

	public Option() {
	}

	/**
	 * Builds an option from its text; wordId stays 0 until setWordId links it.
	 */
	public Option(String optionText) {
		this.optionText = optionText;
	}

	public int getWordId() {
		return wordId;
	}

	public void setWordId(int wordId) {
		this.wordId = wordId;
	}

	public String getOptionText() {
		return optionText;
	}

	public void setOptionText(String optionText) {
		this.optionText = optionText;
	}
}
