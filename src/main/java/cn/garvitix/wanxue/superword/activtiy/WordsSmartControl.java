/*
 * Keeps the current GroupStep from LearnProgressManager and answers the activity's questions about
 * it. Loading runs on an AsyncTask: the saved record is fetched in the background, then on the UI
 * thread the progress bar is hidden and the words go to the listener. NextStep replaces the step,
 * and saveUserRecord writes the last index given to getWord on a separate thread.
 */
package cn.garvitix.wanxue.superword.activtiy;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.superword.ConstantWords;
import cn.garvitix.wanxue.superword.LearnProgressManager;
import cn.garvitix.wanxue.superword.bean.GroupStep;
import cn.garvitix.wanxue.superword.bean.Word;
import cn.garvitix.wanxue.superword.listener.LoadingLinstener;

import java.sql.SQLException;
import java.util.List;

public class WordsSmartControl {

	private LearnProgressManager mLearnProgressManager;
	private Activity mContext;
	private GroupStep mCurrentStep;
	/**
	 * Last index requested through getWord; saveUserRecord saves this, not the activity's own
	 * position.
	 */
	private int wordPostion;
	public WordsSmartControl(Context context) {
		// The context must be an Activity, since onPreExecute looks up the progress bar in its
		// layout.
		this.mContext = (Activity) context;
		mLearnProgressManager=LearnProgressManager.getInstance();
	}

	public void loadingData(LoadingLinstener loadingLinstener) {
		new LoaderDataThread(loadingLinstener).execute();
	}
	
	class LoaderDataThread extends AsyncTask<String, Integer, List<Word>> {
		private View wordLoading;
		private LoadingLinstener loadingLinstener;

		public LoaderDataThread(LoadingLinstener loadingLinstener) {
			super();
			this.loadingLinstener = loadingLinstener;
		}

		protected void onPreExecute() {
			wordLoading = mContext.findViewById(R.id.progressBar1);
			// The progress bar is shown before the background load and hidden in onPostExecute.
			wordLoading.setVisibility(View.VISIBLE);
			super.onPreExecute();
		};

		protected void onPostExecute(List<Word> result) {
			wordLoading.setVisibility(View.GONE);
			if (loadingLinstener != null) {
				loadingLinstener.loadingEnd2(result);
			}
		};

		@Override
		protected List<Word> doInBackground(String... params) {
			// Runs off the UI thread; mCurrentStep is set here. Until then isNext is false and
			// saveUserRecord does nothing, while the other getters throw NullPointerException.
			mCurrentStep = mLearnProgressManager.loadingRecord();
			return mCurrentStep.getWords();
		}

	}

	public GroupStep NextStep() {
		try {
			mCurrentStep=mLearnProgressManager.NextStep();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mCurrentStep;
	}

	public int getWordSize() {
		return mCurrentStep.getWords().size();
	}

	public Word getWord(int index) {
		wordPostion=index;
		// Gives null when no step or word list exists; an index outside the list still throws.
		return mCurrentStep==null||mCurrentStep.getWords()== null?null:mCurrentStep.getWords().get(index);
	}

	public ConstantWords.LearnState getLearnState() {
		return mCurrentStep.getLearnState();
	}

	public void SelectResult(Word word) {
		mCurrentStep.addOption(word);
	}

	public boolean isNext(int mCurrentPostion) {
		return mCurrentStep != null && mCurrentStep.isNext(mCurrentPostion);
	}

	public void saveUserRecord() {
		if (mCurrentStep == null) {
			return; // nothing loaded yet, so nothing to save
		}
		final int postion = wordPostion; // read here, on the thread that sets it
		new Thread(){
			public void run() {
				// Locking on the activity makes overlapping saves run one at a time.
				synchronized (mContext) {
					 mLearnProgressManager.saveUserRecord(postion);
				}
			};
		}.start();
	}

	public int getProgress() {
		return mLearnProgressManager.getProgress();
	}

	public Word getSelectResult(int index) {
		// Gives null when no options are recorded or the index is past the last one.
		return mCurrentStep.getOptionWord()==null||mCurrentStep.getOptionWord().size()<=index?null:mCurrentStep.getOptionWord().get(index);
	}

	public int getPreRecordPosion() {
		return mLearnProgressManager.getPreRecordPosion();
	}

	public String getGourpName() {
		return mCurrentStep.getGroupLevel().name;
	}

	public int getCurrentStepPostion() {
		return mCurrentStep.getPostion();
	}

}
