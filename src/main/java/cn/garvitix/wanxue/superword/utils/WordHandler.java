/*
 * Holds the full word list in one shared instance. The list comes from the database or, when the
 * download is not marked initialised, from an unzipped dict.xml that is parsed and written to the
 * database. Loading runs one background QueryDataThread at a time, which shows a WordLoading
 * dialog, unzips when needed, then calls LoadingWords. Unzip and save progress reaches the dialog
 * through ProgressListener and publishProgress. dividePackage later splits the loaded words into
 * groups stored as SmartWord rows, so words must be loaded first.
 */
package cn.garvitix.wanxue.superword.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.superword.activtiy.WordLoading;
import cn.garvitix.wanxue.superword.bean.Option;
import cn.garvitix.wanxue.superword.bean.Plan;
import cn.garvitix.wanxue.superword.bean.SmartWord;
import cn.garvitix.wanxue.superword.bean.Word;
import cn.garvitix.wanxue.superword.listener.ProgressListener;
import cn.garvitix.wanxue.utils.MyLog;
import cn.garvitix.wanxue.utils.StringUtils;
import cn.garvitix.wanxue.utils.ZIP;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.utils.file.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单词包管理器
 * 
 */
public class WordHandler {

	private static WordHandler mWordPackage;
	private Context mContext;

	private static QueryDataThread mQueryDataThread;
	private int mProgress = 0;

	private WordHandler(Context context) {
		mContext = context;
	}

	private void setContext(Context context) {
		mContext = context;
	}

	private List<Word> datas;

	public List<Word> getWords() {

		return datas;
	}

	long time;

	/**
	 * 将所有单词數據划分成为分组
	 * 
	 * @param plan
	 *            学习计划数据
	 */
	@SuppressLint("UseSparseArrays")
	public void dividePackage(Plan plan) {
		// A missing plan is replaced by the same values as the first default plan.
		if (plan == null)
			plan = new Plan(0, "学渣计划", 480, 0, 0, 360);
		time = System.currentTimeMillis();
		int groupSize = plan.getGroupSize();
		int dataSize = datas.size();
		// With 10 words and 3 groups, wordsPerGroup is 3 and remaining is 1. That gives group 0
		// words [0,4), group 1 words [4,7) and group 2 words [7,10).
		int wordsPerGroup = dataSize / groupSize;
		Map<Integer, List<Word>> packageMap = new HashMap<Integer, List<Word>>();
		int remaining = dataSize % groupSize;
		int groupWordCount;
		for (int i = 0; i < groupSize; i++) {
			groupWordCount = remaining > i ? wordsPerGroup + 1 : wordsPerGroup;
			// the first "remaining" groups each hold one extra word
			int start = i * wordsPerGroup + Math.min(i, remaining);
			// subList returns views backed by datas, so datas must not change structurally before
			// saveToDB reads them.
			packageMap.put(i, datas.subList(start, start + groupWordCount));
		}
		saveToDB(packageMap, plan);
	}

	/**
	 * 将划分好的 单词包存入数据库
	 * 
	 * @param map
	 */
	private void saveToDB(Map<Integer, List<Word>> map, Plan plan) {
		List<SmartWord> smartWords = new ArrayList<SmartWord>();
		for (Map.Entry<Integer, List<Word>> entry : map.entrySet()) {

			Integer groupId = entry.getKey();
			List<Word> groupWords = entry.getValue();
			int wordCount = groupWords.size();
			for (int i = 0; i < wordCount; i++) {
				Word word = groupWords.get(i);
				SmartWord smartWord = new SmartWord();
				smartWord.setUserName(InfoApp.USER.getUsername());
				smartWord.setWordId(word.getId());
				// Integer division puts consecutive groups into one package; with packageSize 5,
				// groups 0 to 4 go to package 0.
				smartWord.setPackageId(groupId / plan.getPackageSize());
				smartWord.setGroupId(groupId);
				smartWords.add(smartWord);
			}
		}
		SmartWord.saveToDB2(smartWords);
	}

	/**
	 * Returns the one shared instance and points it at the newest context, which later dialog
	 * calls cast to Activity.
	 */
	public static WordHandler getInstance(Context context) {
		if (mWordPackage == null) {
			mWordPackage = new WordHandler(context);
		} else {
			mWordPackage.setContext(context);
		}

		return mWordPackage;
	}

	// 加载词库
	public void Loading(DownLoadFile file) {
		// The static thread field allows only one load at a time. A second call just shows the
		// running thread's progress dialog on the current activity.
		if (mQueryDataThread == null) {
			mQueryDataThread = new QueryDataThread(file, mContext);
			mQueryDataThread.execute();
		} else {
			mQueryDataThread.getWordLoading().showProgress(
					(Activity) mContext);
		}

	}

	public List<Word> LoadingWords(DownLoadFile downLoadFile) {
		try {
			// When initialised, words come from memory or the Word table. An empty table clears
			// the init flag and saves that state, so the next load takes the unzip path.
			if (downLoadFile.isInit()) {
				if (datas == null || datas.size() <= 0) {

					datas = Word.queryAll(Word.class);
					if (datas == null || datas.size() == 0) {
						downLoadFile.setInit(false);
						FileManager.updateFile(downLoadFile);
					}
				} else {
					return datas;
				}
			} else {
				File file = new File(downLoadFile.getCacheDir(), "dict.xml");
				FileInputStream in = new FileInputStream(file);
				try {
					datas = Word.parseList(in);

					// Old Word and Option rows are removed only after parsing succeeds, and the
					// parsed words are then saved with progress reported to the running thread.
					Word.deleteAll(Word.class);
					Option.deleteAll(Option.class);
					Word.saveToDB(datas, mQueryDataThread);

				} catch (Exception e) {
					MyLog.writeLog("解析xml单词失败" + e.toString());
					e.printStackTrace();
				} finally {
					in.close();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Errors are only printed, so the result can be null or the list held before the call.
		return datas;
	}

	public boolean isEmpty() {
		return datas == null || datas.size() == 0 ? true : false;
	}

	class QueryDataThread extends AsyncTask<DownLoadFile, Integer, Boolean>
			implements ProgressListener {

		private DownLoadFile mFile;
		private Context mContext;
		private WordLoading mWordLoading;

		public QueryDataThread(DownLoadFile file, Context context) {

			mContext = context;
			mFile = file;
		}

		public WordLoading getWordLoading() {
			return mWordLoading;
		}

		@Override
		protected void onPreExecute() {

			mWordLoading = new WordLoading();

			try {
				// An empty Word table forces the archive path, even when the file was marked
				// initialised.
				if (Word.queryTotal(Word.class) == 0) {
					mFile.setInit(false);

				}
				if (mFile.isInit()) {
					// An initialised load shows a plain dialog, and an unzip load shows the
					// progress form.
					mWordLoading.show((Activity) mContext);
				} else {
					mWordLoading.showProgress((Activity) mContext);
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(DownLoadFile... arg) {

			onProgressUpdate(new Integer[] { mProgress });
			if (!mFile.isInit()) {
				String filePath = mFile.getCacheFilePath();
				try {
					// The archive is unpacked into the cache directory, and this thread receives
					// its progress.
					ZIP.unzip(filePath, mFile.getCacheDir(),
							mQueryDataThread);

				} catch (Exception ze) {
					MyLog.writeLog(ze.toString());
					// A failed unzip deletes the cached archive and reports failure, so
					// LoadingWords is skipped.
					File archive = new File(filePath);
					archive.delete();
					return false;
				}
				LoadingWords(mFile);
			} else {
				LoadingWords(mFile);
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			mWordLoading.setprogress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mWordLoading.dismiss((Activity) mContext);
			// Only success marks the file initialised and saves that state. Both branches clear
			// the static thread so a later Loading call starts a new task.
			if (result) {
				mFile.setInit(true);
				FileManager.updateFile(mFile);
				mQueryDataThread = null;
			} else {

				StringUtils
						.showMessage(mContext, "数据解析失败，请退出词霸重新下载进入");
				mQueryDataThread = null;
			}
		}

		@Override
		public void updateProgress(int progress) {
			// publishProgress hands the value to onProgressUpdate on the UI thread, where the
			// dialog is updated.
			this.publishProgress(new Integer[] { progress });

		}
	}
}
