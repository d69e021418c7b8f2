/*
 * Shows one group of words as a list beside a fragment for the current word, and lets the user
 * move between words by vertical swipes or list taps. Words come from WordsSmartControl, which
 * loads them in the background; its callback fills the list and shows the fragment at the restored
 * position. The current learn state picks the fragment type and whether the side list and exam
 * button are visible. Passing the last word, or pressing the exam button, moves the control to its
 * next step and restarts at position 0 in the new word list. Progress is saved on each forward
 * swipe and on pause.
 */
package cn.garvitix.wanxue.superword.activtiy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.superword.BaseWordFragmentActivity;
import cn.garvitix.wanxue.superword.ConstantWords;
import cn.garvitix.wanxue.superword.activtiy.fragment.WordRemenberFragment;
import cn.garvitix.wanxue.superword.activtiy.fragment.WordsExamFragment;
import cn.garvitix.wanxue.superword.bean.GroupStep;
import cn.garvitix.wanxue.superword.bean.Word;
import cn.garvitix.wanxue.superword.listener.LoadingLinstener;
import cn.garvitix.wanxue.superword.listener.SmartListener;

import java.util.List;

public class WordsSmartActivity extends BaseWordFragmentActivity implements SmartListener,AdapterView.OnItemClickListener{
	private WordsSmartControl mControl;
	/**
	 * Index of the word shown; showNextView clamps it back into 0..getWordSize()-1 after each
	 * swipe.
	 */
	private int mCurrentPostion;
	private TextView mTitleView;
	private ListView mListView;
	private View listLeftView,examBtn;
	/**
	 * Base swipe threshold in pixels for a 720-pixel short side; scaleGesturesDistance rescales it
	 * once in onCreate.
	 */
	private int mGesturesDistance = 100;
	public static void startSlef(Activity activity) {
		Intent smartIntent = new Intent(activity, WordsSmartActivity.class);
		// With SINGLE_TOP, a start while this activity is already on top reuses it instead of
		// stacking another.
		smartIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(smartIntent);
	}
	
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_word_smart_layout);
		scaleGesturesDistance();
		initLayout();
		initData();
	}
	 
   // Scales the swipe distance by the shorter screen side, relative to 720
   private void scaleGesturesDistance() {
	   int shortSide=InfoApp.SCREENT_H<InfoApp.SCREENT_W?InfoApp.SCREENT_H:InfoApp.SCREENT_W;
	   // Multiplying before dividing keeps integer precision: a 1080-pixel short side gives
	   // 1080*100/720 = 150 pixels.
	   mGesturesDistance=shortSide*mGesturesDistance/720;
	}

	private void initData() {
		mControl = new WordsSmartControl(this);
		mMyListAdapter = new MyListAdapter(this);
		mListView.setAdapter(mMyListAdapter);
		mListView.setOnItemClickListener(this);
		// loadingEnd2 runs on the UI thread once the background load ends; until then the list has
		// no words.
		mControl.loadingData(new LoadingLinstener() {
			@Override
			public void loadingEnd2(List<Word> words) {
				mMyListAdapter.setWords(words);
				mCurrentPostion=mControl.getPreRecordPosion();
				mListView.setTextFilterEnabled(true);
				mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				// Row 0 is checked first, but showFragment below moves the check and highlight to
				// mCurrentPostion.
				mListView.setItemChecked(0, true);
				mMyListAdapter.setSelect(0);
				changeUI();
				// 100f is a positive move, the sign this class passes when going forward.
				showFragment(mCurrentPostion,100f);
			}
		});
	}
	 private MyListAdapter mMyListAdapter;

	private void initLayout() {
	    mTitleView= (TextView) findViewById(R.id.text_title);
	    listLeftView=findViewById(R.id.list_left);
	    listLeftView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	    examBtn=findViewById(R.id.exam_btn);
	    mListView=(ListView) findViewById(R.id.word_list);
	 }
     float moveX,moveY;
	/**
	 * ACTION_DOWN records the start point; ACTION_UP turns the fields into start minus end, so a
	 * finger moving up from y=800 to y=500 gives moveY=300.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moveX=event.getX();
			moveY=event.getY();
			break;
        case MotionEvent.ACTION_UP:
        	moveX-=event.getX();
        	moveY-=event.getY();
        	showNextView(moveX,moveY);
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private void showNextView(float moveX, float moveY) {
		// Swipes that are mostly horizontal do nothing.
		boolean isVertical = Math.abs(moveX) < Math.abs(moveY);
		if (isVertical) { // 滑动幅度最大的是Y轴
			// Going back past the first word resets the position to 0 without changing the
			// fragment.
			if (moveY < -mGesturesDistance) {// 上一词
				mCurrentPostion--;
				if (mCurrentPostion >= 0) {
					showFragment(mCurrentPostion,moveY);
				}else{
					mCurrentPostion=0;
				}
			}
			// Forward moves also need the control's isNext to allow leaving the current word, and
			// the record is saved before the bounds check.
			if (moveY > mGesturesDistance && mControl.isNext(mCurrentPostion)) {// 下一词
				mCurrentPostion++;
				mControl.saveUserRecord();
				if (mCurrentPostion < getWordSize()) {
					showFragment(mCurrentPostion,moveY);
				} else {
					mCurrentPostion=getWordSize()-1;
					nextStep();
				}
			}
		}
	}
	private void showFragment(int currentPostion, float move) {
		mListView.setItemChecked(currentPostion, true);
		mMyListAdapter.setSelect(currentPostion);
		// Scrolls the list so the checked row sits four rows below the top; position 10 makes row
		// 6 the first visible.
		if(currentPostion>=4){
			mListView.setSelection(currentPostion-4);
		}
		switch (currentLearnState()) {
		case remenber:
			WordRemenberFragment.show(this, currentPostion, move);
			break;
		case exam:
			WordsExamFragment.show(this, currentPostion, move);
			break;
		default:
			break;
		}
	}
	/**
	 * changeUI runs before the list is refilled so the title and visibility match the new step.
	 */
	private void nextStep() {
		mCurrentPostion=0;
		GroupStep nextStep = mControl.NextStep();
		changeUI();
        mMyListAdapter.setWords(nextStep.getWords());
        showFragment(mCurrentPostion,100f);
	}

	private void changeUI() {
		// Step positions 0 and 1 show the group name; later steps show a fixed review title.
		if(mControl.getCurrentStepPostion()<2){
			mTitleView.setText(mControl.getGourpName());
		}else{
			mTitleView.setText("错词补充记忆");
		}
		switch (currentLearnState()) {
		case remenber:
		     listLeftView.setVisibility(View.VISIBLE);
		     examBtn.setVisibility(View.VISIBLE);
			break;
		case exam:
		     listLeftView.setVisibility(View.GONE);
		     examBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		mControl.saveUserRecord();
		super.onPause();
	}
	 
	public void MyOnClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.exam_btn:
			// The exam button jumps to the next step without going through the remaining words.
			nextStep();
			break;
		default:
			break;
		}
	}
	@Override
	public int getWordSize() {
		return mControl.getWordSize();
	}
	@Override
	public ConstantWords.LearnState currentLearnState() {
		return mControl.getLearnState();
	}
	@Override
	public void SelectResult(Word option) {
		mControl.SelectResult(option);
	}
	@Override
	public Word getWord(int index) {
		return mControl.getWord(index);
	}
	@Override
	public Word getSelectResult(int index) {
		return mControl.getSelectResult(index);
	}
	public void onBackPressed() {
		// Only the positive button finishes the activity; the negative button only closes the
		// dialog.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("当前正在测试您确定退出")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("否", null).show();
	}
 public class HandlerView{
	 public TextView wordText;
 }
 
	class MyListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		List<Word> words;
		private MyListAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}
		/**
		 * Row drawn with the highlight background; setSelect does not call notifyDataSetChanged,
		 * so rows already drawn keep their background until they are bound again.
		 */
		private int mSelectItem;

		public void setSelect(int selected) {
			this.mSelectItem = selected;
		}
		public void setWords(List<Word> ws) {
			this.words = ws;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			int count = 0;
			// Gives zero rows before the load sets a list.
			if (words != null)
				count = words.size();
			return count;
		}

		@Override
		public Object getItem(int location) {
			return words.get(location);
		}

		@Override
		public long getItemId(int location) {
			return location;
		}

		@Override
		public View getView(int location, View convertView, ViewGroup parent) {
			HandlerView handlerView;
			// New rows get a holder stored as the view's tag; recycled rows reuse it and skip
			// findViewById.
			if (convertView == null) {
				handlerView=new HandlerView();
				convertView=mLayoutInflater.inflate(R.layout.wx_word_smart_word_list_item, null);
			   handlerView.wordText=(TextView) convertView.findViewById(R.id.word_text);
				convertView.setTag(handlerView);
			}else{
				  handlerView= (HandlerView) convertView.getTag();
			}
			Word  word = words.get(location);
			handlerView.wordText.setText(word.getWord());
			// Both branches set a background because a recycled row keeps the one from its last
			// binding.
			if(mSelectItem==location){
				convertView.setBackgroundResource(R.drawable.wx_word_smart_list_imte_bg);
			}else{
				convertView.setBackgroundColor(android.graphics.Color.WHITE);
			}
			return convertView;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mMyListAdapter.setSelect(position);
		// Tapping a later row passes a forward move of 100f; the same or an earlier row passes
		// -100f.
		if(mCurrentPostion<position){
		    showFragment(position,100f);
		}else{
			showFragment(position,-100f);
		}
		mCurrentPostion=position;
	}
}
