/*
 * Runs one multiple-choice question for a word. The host, a SmartListener, supplies either the
 * already answered Word for this page or a fresh one, which is marked unanswered with -1.
 * onCreateView fills the word texts, and generateOption builds one option row per Option and marks
 * the correct row. The first tap through the shared click listener reveals the hidden details,
 * locks every row and hands the Word with its choice back through SelectResult. A page re-created
 * for the same index is then rebuilt in its answered state.
 */
package cn.garvitix.wanxue.superword.activtiy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.superword.bean.Option;
import cn.garvitix.wanxue.superword.bean.Word;
import cn.garvitix.wanxue.superword.listener.SmartListener;
import cn.garvitix.wanxue.utils.Guide;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class WordsExamFragment extends Fragment {

	private SmartListener mSmartListener;
	/**
	 * Flag view of the correct option, kept so that a tap on any row can reveal it.
	 */
	private View mFlag;
	private int index;
	private List<View> optionViews;
	TextView wordText, phoneicText, explainText, exampleText, translateText;
	View mlayout;

	public static WordsExamFragment getInstance(int pageIndex) {
		WordsExamFragment fragment = new WordsExamFragment();
		Bundle args = new Bundle();
		args.putInt("index", pageIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mSmartListener = (SmartListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		new Guide().show(this);
		index = getArguments().getInt("index");
		Word word = mSmartListener.getSelectResult(index);
		if (word == null) {
			// The Word from getWord must not be null, since setSelectOption is called on it right
			// away.
			word = mSmartListener.getWord(index);
			word.setSelectOption(-1);
		}
		View view = inflater.inflate(R.layout.wx_word_exam_fragment, null);
		wordText = (TextView) view.findViewById(R.id.word_text);
		phoneicText = (TextView) view.findViewById(R.id.phoneic);
		explainText = (TextView) view.findViewById(R.id.explain);
		exampleText = (TextView) view.findViewById(R.id.example);
		translateText = (TextView) view.findViewById(R.id.translate);
		mlayout = view.findViewById(R.id.word_message_layout);

		wordText.setText(word.getWord());
		phoneicText.setText(word.getPhonetic());
		explainText.setText(word.getExplanation());
		exampleText.setText(word.getExample());
		translateText.setText(word.getTranslation());

		generateOption(inflater, view, word);

		return view;

	}

	private void generateOption(LayoutInflater inflater, View layout, Word word) {
		// Answered words show the phonetic and detail layout at once, the same as showAnswer does
		// after a tap.
		if (word.getSelectOption() != -1) {
			phoneicText.setVisibility(View.VISIBLE);
			mlayout.setVisibility(View.VISIBLE);
		}
		optionViews = new ArrayList<View>();
		LinearLayout optionLayout = (LinearLayout) layout
				.findViewById(R.id.option);
		List<Option> options = word.getOptions();
		OptionOnClikListener optionOnClikListener = new OptionOnClikListener();

		for (int i = 0; i < options.size(); i++) {
			View child = inflater.inflate(R.layout.wx_word_exam_option_item,
					null);

			TextView option = (TextView) child.findViewById(R.id.option_text);
			ImageView flag = (ImageView) child.findViewById(R.id.option_flag);
			option.setText(options.get(i).getOptionText());

			// Answers are 1-based: an answer of 3 matches i = 2, the third row, which gets the
			// right flag and the green background.
			if (word.getAnswer() - 1 == i) {
				flag.setImageResource(R.drawable.wx_word_exam_right_flag);
				mFlag = flag;
				child.setBackgroundResource(R.drawable.wx_word_exam_option_item_green_style);
				if (word.getSelectOption() != -1) {
					mFlag.setVisibility(View.VISIBLE);
				}
			} else {
				flag.setImageResource(R.drawable.wx_word_exam_erorr_flag);
			}
			optionViews.add(child);
			// Only unanswered words get clickable rows. The row id i + 1 is the 1-based choice
			// that onClick stores, and the tag carries the Word to update.
			if (word.getSelectOption() == -1) {
				child.setOnClickListener(optionOnClikListener);
				child.setTag(word);
				child.setId(i + 1);
			} else {
				// A stored choice of 2 selects the second row (i = 1) and shows its flag, which is
				// the error flag unless that row is also the answer.
				if (word.getSelectOption() == i + 1) {
					flag.setVisibility(View.VISIBLE);
					child.setSelected(true);
				}
			}

			optionLayout.addView(child);
		}
	}

	class OptionOnClikListener implements View.OnClickListener {

		/**
		 * One instance is shared by all rows, so this flag lets only the first tap on any row
		 * count.
		 */
		private boolean isOnclick = false;

		@Override
		public void onClick(View v) {
			synchronized (this) {
				if (isOnclick) {
					return;
				}
				isOnclick = true;
				showAnswer();

				if (mFlag != null) {
					mFlag.setVisibility(View.VISIBLE);
				}
				v.setSelected(true);
				v.findViewById(R.id.option_flag).setVisibility(View.VISIBLE);
				for (View view : optionViews) {
					// Every row is also made unclickable, so later taps do nothing visible.
					view.setClickable(false);
				}

				Word word = (Word) v.getTag();
				// The view id set in generateOption is the 1-based option number.
				word.setSelectOption(v.getId());
				mSmartListener.SelectResult(word);
			}
		}

	}

	private void showAnswer() {
		phoneicText.setVisibility(View.VISIBLE);
		mlayout.setVisibility(View.VISIBLE);
	}

	public static void show(FragmentActivity fActivity, int mCurrentPostion,
			float move) {
		FragmentTransaction beginTransaction = fActivity
				.getSupportFragmentManager().beginTransaction();
		if (move < -10) {
			beginTransaction.setCustomAnimations(R.anim.translate_down_in,
					R.anim.translate_down_out);
		} else if (move > 10) {
			beginTransaction.setCustomAnimations(R.anim.translate_up_in,
					R.anim.translate_up_out);
		}
		Fragment fragment = WordsExamFragment.getInstance(mCurrentPostion);
		beginTransaction.replace(R.id.fragment_container, fragment);
		beginTransaction.commitAllowingStateLoss();
	}
}
