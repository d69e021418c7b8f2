/*
 * Maps a word row with its question data and answer index, plus an in-memory list of Option
 * objects and a selected option. parseList builds words from an XML stream with a pull parser, one
 * per word element, and undoes escape tokens in attribute values with xmlDecode. saveToDB writes a
 * list in one ORMLite batch, storing each word and its options tagged with that word's id while
 * reporting progress. isRight compares the selected option with answer.
 */
package cn.garvitix.wanxue.superword.bean;

import android.util.Xml;

import cn.garvitix.wanxue.superword.BaseWord;
import cn.garvitix.wanxue.superword.db.DatabaseHelper;
import cn.garvitix.wanxue.superword.db.SQLWordsTools;
import cn.garvitix.wanxue.superword.listener.ProgressListener;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;

@DatabaseTable(tableName = "word")
public class Word extends BaseWord {
	private static final long serialVersionUID = -6744791126747860374L;
	public static final String ID="id";
	/**
	 * A plain column, not a generated id: the value from the XML id attribute is what gets stored
	 * and what options and temp rows refer to.
	 */
	@DatabaseField(columnName = "id", unique = true, canBeNull = true)
	private int id;
	@DatabaseField
	private String word;
	@DatabaseField
	private String phonetic;
	@DatabaseField
	private String imageUrl;
	@DatabaseField
	private String extension;
	@DatabaseField
	private String explanation;
	@DatabaseField
	private String example;
	@DatabaseField
	private String translation;
	@DatabaseField
	private int answer;

	/**** 选项集合 ****/
	private List<Option> options;

	public List<Option> getOptions() {
		// Created on first access so parseList can append to it directly.
		if (options == null) {
			options = new ArrayList<>();
		}
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}

	public Word() {
		super();
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getWord() {
		return word;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getExplanation() {
		// The newline-free text is written back into the field, so later toString calls and saves
		// see the change, while trim affects only the returned value. A null explanation throws
		// here.
		if(explanation.contains("\n")){
			explanation = explanation.replaceAll("\n", " ");
		}
		return explanation.trim();
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String getExample() {
		return example;
	}

	public void setExample(String example) {
		this.example = example;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * 目前只返回一个空的Word对象，不解析json
	 * 
	 * @param json
	 * @return
	 */
	public static Word Parse(String json) {
		Word wordBean = new Word();
		return wordBean;
	}

	/**
	 * 目前只返回一个空列表，不解析json
	 * 
	 * @param json
	 * @return
	 */
	public static List<Word> ParseArray(String json) {
		List<Word> words = new ArrayList<>();
		return words;
	}

	public static void saveToDB(final List<Word> wordBeans,
			final ProgressListener progressListener) {
		// A null list throws at size() and is only printed by the outer catch; an empty list runs
		// the batch with no work and reports no progress.
		try {
			final Dao<Option, Integer> optionDao = SQLWordsTools
					.getDao(Option.class);
			final int total = wordBeans.size();

			DatabaseHelper db = SQLWordsTools.getDB();
			final Dao<Word, Integer> dao = db.getDao(Word.class);
			// callBatchTasks runs all the creates below as one ORMLite batch rather than
			// committing row by row.
			dao.callBatchTasks(new Callable<Integer>() {
				public Integer call() throws Exception {
					for (int i = 0; i < total; i++) {
						// Each word has its own try, so a failed create of the word or one of its
						// options skips the rest of that word without stopping the list or the
						// progress reports.
						try {
							Word word = wordBeans.get(i);
							dao.create(word);
							for (Option option : word.getOptions()) {
								// The option takes the word's id from the XML, which links it to
								// the word row.
								option.setWordId(word.getId());
								optionDao.create(option);
							}
						} catch (Exception e) {
						}
						// Progress is reported after every hundredth word and after the last one.
						// Output covers 50 to 100; with 250 words, i = 200 reports 201*50/250+50 = 90.
						if (i + 1 == total || i % 100 == 0) {
							// The i = 0 case also fires, so a report follows the first word, and a
							// null listener throws out of the batch to the outer catch.
							progressListener.updateProgress((i + 1) * 50 / total + 50);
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
	 * -1 marks that no option has been selected.
	 */
	private int selectOptionId = -1;

	public void setSelectOption(int selectOptionId) {
		this.selectOptionId = selectOptionId;
	}

	/**
	 * With three or more options, an unanswered word at -1 counts as wrong unless answer is itself
	 * -1; options is read directly here, not through getOptions.
	 */
	public boolean isRight() {
		// 选项少于3个时直接视为正确
		return options.size() < 3 || selectOptionId == answer;
	}

	public int getSelectOption() {
		return selectOptionId;
	}

	@Override
	public String toString() {
		return "Word [id=" + id + ", word=" + word + ", phonetic=" + phonetic
				+ ", imageUrl=" + imageUrl + ", extension=" + extension
				+ ", explanation=" + explanation + ", example=" + example
				+ ", translation=" + translation + ", answer=" + answer
				+ ", options=" + options + ", selectOptionId=" + selectOptionId
				+ "]";
	}

	/**
	 * Null or blank input comes back unchanged; otherwise each of the six tokens is replaced in
	 * turn, in the order listed.
	 */
	private static String xmlDecode(String src) {
		String ret = src;
		if (ret != null && src.trim().length() > 0) {
			ret = ret.replace("#26;", "&");
			ret = ret.replace("#3C;", "<");
			ret = ret.replace("#3E;", ">");
			ret = ret.replace("#22;", "\"");
			ret = ret.replace("#27;", "'");
			ret = ret.replace("#0A;", "\n");
		}
		return ret;
	}

	/**
	 * 解析xml文件 以word为单元
	 * 
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public static List<Word> parseList(InputStream in) throws Exception {
		XmlPullParser pull = Xml.newPullParser();
		pull.setInput(in, "UTF-8");
		// 获取当前的事件类型
		int event = pull.getEventType();
		List<Word> list = new ArrayList<Word>();
		Word bean = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			// getName() gives null on text events, and the equals calls below put the literal
			// first, so a null tag simply matches nothing.
			String tag = pull.getName();
			String encodedValue, attributeName, attributeValue;

			try {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Other start tags leave bean as it is, so nested elements add nothing and
					// open no new word.
					if ("word".equals(tag)) {
						bean = new Word();
						int count = pull.getAttributeCount();
						for (int i = 0; i < count; i++) {
							attributeName = pull.getAttributeName(i);
							encodedValue = pull.getAttributeValue(i);
							attributeValue = xmlDecode(encodedValue);
							if ("id".equals(attributeName)) {
								// A non-numeric id or answer throws out of the attribute loop to
								// the catch below, and the attributes after the bad one are
								// skipped for this word.
								bean.setId(Integer.parseInt(attributeValue));
							} else if ("word".equals(attributeName)) {
								bean.setWord(attributeValue);
							} else if ("phonetic".equals(attributeName)) {
								bean.setPhonetic(attributeValue);
							} else if ("explanation".equals(attributeName)) {
								bean.setExplanation(attributeValue);
							} else if ("extension".equals(attributeName)) {
								bean.setExtension(attributeValue);
							} else if (attributeName.startsWith("option")) {
								if (attributeValue != null
										&& attributeValue.trim().length() > 0) {
									bean.getOptions().add(
											new Option(attributeValue));
								}
							} else if ("answer".equals(attributeName)) {
								bean.setAnswer(Integer.parseInt(attributeValue));
							} else if ("example".equals(attributeName)) {
								bean.setExample(attributeValue);
							} else if ("translation".equals(attributeName)) {
								bean.setTranslation(attributeValue);
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Only words with id > 0 are kept, so a word whose id attribute is missing or
					// fails to parse stays at 0 and is dropped.
					if ("word".equals(tag) && bean.getId() > 0) {
						list.add(bean);
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				event = pull.next();
			} catch (Exception e) {
				e.printStackTrace();
				// a stream the parser cannot read on fails the parse, not a list cut short
				throw e;
			}

		}
		return list;
	}
}
