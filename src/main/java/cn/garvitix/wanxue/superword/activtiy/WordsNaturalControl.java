/*
 * Keeps the two word books keyed by ActivityType, loads them in an AsyncTask and edits the
 * new-word book. Each NatrueBooks loads its word list only on first use or after isChangeData is
 * set. It sorts words by first letter with an English Collator and builds a flat list with a
 * String header before each letter group, plus a map from letter to header index. Each background
 * run loads both books, then passes the requested one to the listener on the UI thread. Browse
 * positions are read from and written back to the shared UserLearnRecord.
 */
package cn.garvitix.wanxue.superword.activtiy;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.superword.LearnProgressManager;
import cn.garvitix.wanxue.superword.activtiy.WordsNaturalActivity.ActivityType;
import cn.garvitix.wanxue.superword.bean.NewWord;
import cn.garvitix.wanxue.superword.bean.UserLearnRecord;
import cn.garvitix.wanxue.superword.bean.Word;
import cn.garvitix.wanxue.superword.listener.LoadingLinstener;
import cn.garvitix.wanxue.superword.utils.WordHandler;
import cn.garvitix.wanxue.superword.view.WheelView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 生词本列表显示控制类
 */
public class WordsNaturalControl {
	private Map<ActivityType, NatrueBooks> mBooks;
	/**
	 * Static, so it is shared by all instances, and each constructor replaces it with the current
	 * record.
	 */
	private static UserLearnRecord mUserRecord;
	private Activity mContext;

	public WordsNaturalControl(Context context) {
		mUserRecord = LearnProgressManager.getUserRecord();
		mContext = (Activity) context;
		iniBooks();
	}

	private void iniBooks() {
		mBooks = new HashMap<ActivityType, NatrueBooks>();
		// Each book starts at the browse position last saved in the user record.
		mBooks.put(ActivityType.newWordBooks, new NatrueBooks(mUserRecord.getNatrualNewWordPostion(), ActivityType.newWordBooks));
		mBooks.put(ActivityType.wordBooks, new NatrueBooks(mUserRecord.getNatrualWordPostion(), ActivityType.wordBooks));
	}

	/**
	 * 获取生词本
	 */
	public NatrueBooks getBooks(ActivityType activityType) {
		return mBooks.get(activityType);
	}

	/**
	 * 保存单元显示位置
	 */
	public void saveData() {
		try {
			// Both positions are stored and persisted together; any exception is printed and
			// swallowed so the pause continues.
			int natrualNewWordPostion = mBooks.get(ActivityType.newWordBooks).getLastPostion();
			int natrualWordPostion = mBooks.get(ActivityType.wordBooks).getLastPostion();
			mUserRecord.setNatrualNewWordPostion(natrualNewWordPostion);
			mUserRecord.setNatrualWordPostion(natrualWordPostion);

			LearnProgressManager.setUserRecord(mUserRecord);
			UserLearnRecord.saveToDB(mUserRecord);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否存在生词
	 */
	public boolean isExitNewWord(Word word) {
		boolean isExit = false;
		// Matches by id with a linear scan over the new-word book.
		List<Word> list = mBooks.get(ActivityType.newWordBooks).getList();
		for (int i = 0, count = list.size(); i < count; i++) {
			Word newWord = list.get(i);
			int id = newWord.getId();
			if (id == word.getId()) {
				isExit = true;
				break;
			}
		}

		return isExit;
	}

	/**
	 * 添加生词
	 */
	public void addWord(Word word, int position) throws Exception {
		List<Word> list = mBooks.get(ActivityType.newWordBooks).getList();
		// Marks the book dirty so the next load rebuilds its sorted list; the in-memory list
		// changes before the database write.
		mBooks.get(ActivityType.newWordBooks).isChangeData = true;
		list.add(word);
		NewWord.saveToDB(word);
	}

	/**
	 * 删除生词
	 */
	public void delWord(Word word, int position) throws Exception {
		List<Word> list = mBooks.get(ActivityType.newWordBooks).getList();
		mBooks.get(ActivityType.newWordBooks).isChangeData = true;
		removeListItem(list, word);
		NewWord.deleteToDB(word);
	}

	private void removeListItem(List<Word> words, Word word) {
		// -1 means no word with that id was found, and the list is then left unchanged.
		int postion = -1;
		for (int i = 0; i < words.size(); i++) {
			int id = words.get(i).getId();
			if (id == word.getId()) {
				postion = i;
				break;
			}
		}
		if (postion != -1) {
			words.remove(postion);
		}
	}

	/**
	 * 加载单词
	 */
	public void loadingWord(ActivityType acType, LoadingLinstener loadingLinstener) {
		new QueryThread(loadingLinstener).execute(acType);
	}

	/**
	 * 设置滚轮显示字母
	 */
	public void setCurrentWheelPostion(WheelView mWheelView, NatrueBooks natrueBooks, int item) {
		String letter = null;

		List<Object> sortlist = natrueBooks.getSortlist();
		// Positions past the end of the sorted list are ignored.
		if (sortlist != null && item < sortlist.size()) {
			Object object = sortlist.get(item);
			String[] letters = natrueBooks.getSortPostion();
			if (object instanceof Word) {
				// Word rows use their first character, and header rows are already a letter;
				// equalsIgnoreCase lets a lowercase first character match the uppercase wheel
				// letter.
				letter = ((Word) object).getWord().substring(0, 1);
			} else {
				letter = object.toString();
			}

			if (letter.length() > 0) {
				for (int i = 0; i < letters.length; i++) {
					if (letters[i].equalsIgnoreCase(letter)) {
						mWheelView.setCurrentItemPostion(i, false);
						break;
					}
				}
			}
		}
	}

	/**
	 * 两种显示类型,一种是生词本,还有一种是单词书
	 */
	public class NatrueBooks {

		private List<Word> list;
		private List<Object> sortlist;
		private List<String> mSortLetter;
		/**
		 * Letter header to its index in sortlist; used to jump the list when the wheel stops.
		 */
		private Map<String, Integer> mSortPotion;
		private List<Object> mSortWord;
		private int lastPostion;// 最后一次浏览位置
		private ActivityType wordType;// 显示的类型
		/**
		 * Starts true so the first loadingWord call always fills the book.
		 */
		private boolean isChangeData = true;// 是否重新加载数据

		public NatrueBooks(int postion, ActivityType type) {
			wordType = type;
			lastPostion = postion;
		}

		public int getLastPostion() {
			return lastPostion;
		}

		public void setLastPostion(int lastPostion) {
			this.lastPostion = lastPostion;
		}

		public List<Object> getSortlist() {
			return sortlist;
		}

		public List<Word> getList() {
			return list;
		}

		public void loadingWord() {
			try {
				// Reuses the cached list and sorted list unless the book was never loaded or was
				// marked changed.
				if (list == null || isChangeData) {
					switch (wordType) {
					case newWordBooks:// 生词本
						list = NewWord.queryAll();
						break;
					case wordBooks: // 普通单词
						list = WordHandler.getInstance(mContext).getWords();
						// Falls back to querying every stored word when the handler returns
						// nothing.
						if (list == null || list.size() == 0) {// 发生意外
							list = Word.queryAll(Word.class);
						}
						list = new ArrayList<Word>(list); // sorted below; the handler's list keeps the pack's order
						break;
					default:
						break;
					}
					// sort reorders list in place and replaces the header index and letter list.
					sortlist = sort(list);
					isChangeData = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private List<Object> sort(List<Word> words) {
			if (mSortWord != null)
				mSortWord.clear();

			mSortPotion = new HashMap<String, Integer>();
			mSortLetter = new ArrayList<String>();
			List<Object> sortWord = new ArrayList<Object>();

			// The comparator looks only at the first letter, and Collections.sort is stable, so
			// words with the same letter keep their loaded order.
			Collections.sort(words, new ComparatorList());
			for (int i = 0, count = words.size(); i < count; i++) {
				Word word = words.get(i);
				String letter = word.getWord().substring(0, 1).toUpperCase(Locale.ENGLISH);

				// For apple, Axe, bee, this builds ["A", apple, Axe, "B", bee] with A→0 and B→3.
				if (!mSortLetter.contains(letter.intern())) {
					sortWord.add(letter);
					mSortLetter.add(letter);
					mSortPotion.put(letter, sortWord.size() - 1);
				}
				sortWord.add(word);
			}
			return sortWord;
		}

		public String[] getSortPostion() {
			String[] temp = new String[mSortLetter.size()];
			return mSortLetter.toArray(temp);
		}

		public int getLetterPostion(char mPrevLetter) {
			// Returns 0 when no headers exist yet, as with an empty book.
			return mSortPotion != null && mSortPotion.size() != 0 ? mSortPotion.get(String.valueOf(mPrevLetter)) : 0;
		}

		public class ComparatorList implements Comparator<Word> {
			@Override
			public int compare(Word value1, Word value2) {
				String s1 = value1.getWord().substring(0, 1);
				String s2 = value2.getWord().substring(0, 1);
				return Collator.getInstance(Locale.ENGLISH).compare(s1, s2);
			}

		}
	}

	class QueryThread extends AsyncTask<ActivityType, Integer, NatrueBooks> {
		LoadingLinstener loadingLinstener;
		private View wordLoading;

		public QueryThread(LoadingLinstener loadingLinstener) {
			this.loadingLinstener = loadingLinstener;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, showing the progress bar from the
			// activity layout.
			wordLoading = mContext.findViewById(R.id.progressBar1);
			wordLoading.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected NatrueBooks doInBackground(ActivityType... params) {
			// Both books are loaded each run, so a later switch usually finds the other book
			// already cached.
			Set<Entry<ActivityType, NatrueBooks>> booksSet = mBooks.entrySet();
			for (Entry<ActivityType, NatrueBooks> entry : booksSet) {
				NatrueBooks natrueBooks = entry.getValue();
				natrueBooks.loadingWord();
			}
			return mBooks.get(params[0]);
		}

		@Override
		protected void onPostExecute(NatrueBooks natrueBooks) {
			wordLoading.setVisibility(View.GONE);
			// Runs on the UI thread, so the listener can update views directly.
			loadingLinstener.loadingEnd(natrueBooks);
			super.onPostExecute(natrueBooks);
		}

	}
}
