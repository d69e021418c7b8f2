/*
 * Shows a word list grouped under letter headers in one of two modes, the new-word book or the
 * full word book, and the title button switches between them. Loading goes through
 * WordsNaturalControl, which fills a NatrueBooks in the background; its callback then feeds the
 * sorted list to ListWordAdapter, restores that book's saved scroll position and rebuilds the
 * letter wheel. Scrolling the list moves the wheel to the matching letter. Turning the wheel shows
 * a floating letter overlay, and 500 ms after the last turn RemoveWindow hides it and jumps the
 * list to that letter's header. While such a jump is pending, mRemoveWindow.isExist stops the list
 * from moving the wheel.
 */
package cn.garvitix.wanxue.superword.activtiy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.superword.BaseWordActicity;
import cn.garvitix.wanxue.superword.BaseWordFragmentActivity;
import cn.garvitix.wanxue.superword.bean.Word;
import cn.garvitix.wanxue.superword.listener.LoadingLinstener;
import cn.garvitix.wanxue.superword.view.OnWheelChangedListener;
import cn.garvitix.wanxue.superword.view.WheelView;
import cn.garvitix.wanxue.superword.view.adapter.ArrayWheelAdapter;
import cn.garvitix.wanxue.utils.Guide;

import java.util.List;

/**
 * 生词本列表显示类
 */
public class WordsNaturalActivity extends BaseWordActicity {

	private ListWordAdapter mListWordAdapter;
	private ListView mListView;
	private LayoutInflater mInflate;
	private WheelView mWheelView;
	private TextView mDialogText;
	/**
	 * One shared instance, so removeCallbacks can cancel a jump that is already scheduled before a
	 * new one is posted.
	 */
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	private String[] letters;// 首字母索引
	private Handler mHandler = new Handler();
	private WindowManager mWindowManager;
	/**
	 * True while the overlay letter is visible, so the overlay is shown or hidden only on a real
	 * change.
	 */
	private boolean mShowing;// 判断是否有查询字母显示
	/**
	 * Set in the same posted runnable that adds the overlay to the window manager, so it gates
	 * both wheel handling and the removeView in onDestroy.
	 */
	private boolean mReady;
	/**
	 * Last letter picked on the wheel; RemoveWindow uses it to find which header to jump to.
	 */
	private char mPrevLetter;
	private WordsNaturalControl mWordsNaturalControl;// 控制类
	private ActivityType mType;// 显示类型,生词本还是单词本
	private TextView mTitleOptionText;
	private WordsNaturalControl.NatrueBooks mNatrueBooks;// 当前显示的生词本

	/**
	 * 设置显示类型
	 */
	public static void startSlef(Activity activity, ActivityType type) {
		Intent wordIntent = new Intent(activity, WordsNaturalActivity.class);
		// When this activity is already on top, Android reuses that instance instead of stacking a
		// second one.
		wordIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		wordIntent.putExtra(BaseWordFragmentActivity.ACTIVITY_TYPE, type);
		activity.startActivity(wordIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_word_list_activity);
		setMyTitleRight(R.drawable.wx_word_change_btn_style);
		// Must run before initData, because changeBooks uses mTitleOptionText, and the load
		// callback uses mListView and mListWordAdapter, all of which initLayout sets up.
		initLayout();
		initData();
		Guide guide = new Guide();
		guide.show(this);// 显示指导文本
	}

	private void initData() {
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The intent is expected to carry the type, as startSlef puts it there.
		ActivityType type = (ActivityType) getIntent().getSerializableExtra(BaseWordFragmentActivity.ACTIVITY_TYPE);

		mWordsNaturalControl = new WordsNaturalControl(this);
		changeBooks(type);// 初始化显示类型

	}

	/**
	 * 改变显示类型
	 */
	private void changeBooks(ActivityType type) {
		mType = type;
		setTitle(mType);
		// Cancels any pending wheel jump and hides the overlay, so the newly loaded list is not
		// scrolled to a letter picked in the other book; clearing isExist lets list scrolling
		// drive the wheel again.
		mHandler.removeCallbacks(mRemoveWindow);
		mRemoveWindow.isExist = false;
		removeWindow();
		mWordsNaturalControl.loadingWord(mType, new LoadingLinstener() {

			@Override
			public void loadingEnd(WordsNaturalControl.NatrueBooks natrueBooks) {
				mNatrueBooks = natrueBooks;
				mListWordAdapter.setDatas(mNatrueBooks.getSortlist());// 加载适配器数据
				// Each book keeps its own lastPostion, so switching books returns each one to
				// where it was left.
				mListView.setSelection(mNatrueBooks.getLastPostion());// 设置当前的浏览位置
				initWheelLetter(mNatrueBooks);// 初始化滚动条
			}
		});

	}

	/**
	 * 设置title
	 */
	private void setTitle(ActivityType type) {
		setMyTitle(type.name);
		mTitleOptionText.setText(type.optionStr);
	}

	/**
	 * 设置滚动字母
	 */
	private void initWheelLetter(WordsNaturalControl.NatrueBooks natrueBooks) {
		// The wheel items are index-aligned with this array, and onScroll(newValue) reads it by
		// the wheel index.
		letters = natrueBooks.getSortPostion();// 设置字母
		// 设置滚动条
		mWheelView = (WheelView) findViewById(R.id.a_z_bar);
		ArrayWheelAdapter<String> scrollAdapter = new ArrayWheelAdapter<String>(this, letters);
		scrollAdapter.setItemResource(R.layout.wx_word_list_wheel_item);
		scrollAdapter.setItemTextResource(R.id.wheel_item);
		mWheelView.setViewAdapter(scrollAdapter);
		mWheelView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onScroll(newValue);// 滚动视图
			}
		});
	}

	@Override
	public void MyOnClick(View v) {
		super.MyOnClick(v);
		switch (v.getId()) {
		case R.id.title_right_image_btn:// 生词
			// Moves the wheel back to its first item before the other book loads.
			mWheelView.setCurrentItemPostion(0, false);
			if (mType == ActivityType.wordBooks) {
				changeBooks(ActivityType.newWordBooks);
			} else {
				changeBooks(ActivityType.wordBooks);
			}
			break;
		default:
			break;
		}
	}

	private void initLayout() {
		mInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTitleOptionText = (TextView) findViewById(R.id.title_option_text);

		mListView = (ListView) findViewById(R.id.list_word);
		mListWordAdapter = new ListWordAdapter(this);
		mListView.setAdapter(mListWordAdapter);
		inflateWindows();// 初始化字母View
		// Adding the overlay is posted to the main handler so it runs only after onCreate has
		// returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mReady = true;
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				mWindowManager.addView(mDialogText, lp);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Stays null until the first load finishes, so early scroll events are ignored.
				if (mNatrueBooks != null) {
					mNatrueBooks.setLastPostion(firstVisibleItem);// 记录当前浏览位置
					// While a wheel jump is pending, the list-to-wheel sync is skipped so the two
					// don't keep resetting each other.
					if (!mRemoveWindow.isExist) {
						mWordsNaturalControl.setCurrentWheelPostion(mWheelView, mNatrueBooks, firstVisibleItem);// 重置滚动字母
					}
				}
			}
		});

	}

	/**
	 * 滚动字母显示视图
	 * 
	 * @param firstVisibleItem
	 */
	public void onScroll(int firstVisibleItem) {
		if (mReady) {
			// Each entry comes from NatrueBooks.sort as a single uppercase letter.
			char firstLetter = letters[firstVisibleItem].charAt(0);// 获取滚动第一个字母

			// Made visible only when hidden and the letter changed; the text below is updated on
			// every call.
			if (!mShowing && firstLetter != mPrevLetter) {
				mShowing = true;
				mDialogText.setVisibility(View.VISIBLE);
			}
			mDialogText.setText(((Character) firstLetter).toString());
			// Acts as a debounce: each wheel change pushes RemoveWindow 500 ms further out. For
			// example, turning A, B, C within half a second fires it once, 500 ms after C, and
			// jumps to C's header.
			mRemoveWindow.isExist = true;
			mHandler.removeCallbacks(mRemoveWindow);
			mHandler.postDelayed(mRemoveWindow, 500);
			mPrevLetter = firstLetter;
		}
	}

	/**
	 * 显示字母视图
	 */
	private void inflateWindows() {
		// Inflated with no parent because it is attached to the window manager, not to this
		// layout; it starts invisible.
		mDialogText = (TextView) mInflate.inflate(R.layout.wx_word_list_show_char, null);
		mDialogText.setVisibility(View.INVISIBLE);
	}

	/**
	 * 移除显示字母视图
	 */
	private void removeWindow() {
		if (mShowing) {
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 字母线程
	 */
	private final class RemoveWindow implements Runnable {
		public boolean isExist = false;

		public void run() {
			removeWindow();
			// Maps the letter to the index of its String header in the sorted list; in ["A",
			// apple, "B", bee] the letter B gives 2.
			int postion = mNatrueBooks.getLetterPostion(mPrevLetter);// 获取新的移动位置
			mListView.setSelection(postion);
			isExist = false;
		}
	}

	@Override
	protected void onPause() {
		mWordsNaturalControl.saveData();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending RemoveWindow so it cannot touch the list after destroy.
		mHandler.removeCallbacksAndMessages(null);
		// The overlay was added only if the posted runnable ran, which is exactly when mReady
		// became true.
		if (mReady) {
			mWindowManager.removeView(mDialogText);
		}
		super.onDestroy();
	}

	/**
	 * 主要做显示列表的适配器
	 */
	class ListWordAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Mixes String letter headers and Word rows in display order, as built by
		 * NatrueBooks.sort.
		 */
		private List<Object> mDatas;

		public ListWordAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setDatas(List<Object> mDatas) {
			this.mDatas = mDatas;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int postion) {
			return mDatas.get(postion);
		}

		@Override
		public long getItemId(int location) {
			return location;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HandlerView handlerView;
			// Holder pattern: child views are looked up once per inflated row and then reused
			// through the tag.
			if (convertView == null) {
				handlerView = new HandlerView();
				convertView = mInflater.inflate(R.layout.wx_word_list_item, null);
				handlerView.word = (TextView) convertView.findViewById(R.id.word_text);
				handlerView.letter = (TextView) convertView.findViewById(R.id.letter_item);
				handlerView.explain = (TextView) convertView.findViewById(R.id.explain_text);
				handlerView.overImage = (ImageButton) convertView.findViewById(R.id.over_image);
				handlerView.itemOptionbtn = (ImageButton) convertView.findViewById(R.id.item_option_btn);
				handlerView.wordItemLayout = (LinearLayout) convertView.findViewById(R.id.word_item);
				convertView.setTag(handlerView);
			} else {
				handlerView = (HandlerView) convertView.getTag();
			}

			if (mDatas != null) {
				Object itemdata = mDatas.get(position);
				if (itemdata instanceof Word) {
					Word word = (Word) itemdata;
					// A new listener on each bind holds the word and position this recycled row
					// now shows.
					itemOnClickListener itemOnClickListener = new itemOnClickListener(handlerView, word, position);

					// Rows are recycled, so any slid cover, revealed explanation or header state
					// from a previous item is cleared first.
					handlerView.resetWordText();
					handlerView.word.setText(word.getWord());
					handlerView.explain.setText(word.getExplanation());
					handlerView.overImage.setOnClickListener(itemOnClickListener);
					handlerView.itemOptionbtn.setOnClickListener(itemOnClickListener);
					handlerView.itemOptionbtn.setVisibility(View.VISIBLE);

					if (mType == ActivityType.newWordBooks) {
						handlerView.itemOptionbtn.setImageResource(R.drawable.wx_word_reduce_btn);// 删除生词
					} else {

						handlerView.itemOptionbtn.setImageResource(R.drawable.wx_word_add_btn);// 添加生词
						// In the word book, the add button is hidden for words already in the
						// new-word book; this is a scan by id on every bind.
						boolean isExit = mWordsNaturalControl.isExitNewWord(word);
						if (isExit) {
							handlerView.itemOptionbtn.setVisibility(View.GONE);
						}
					}
				}
				// Header rows hide the word layout and show only the letter.
				if (itemdata instanceof String) {
					String letter = (String) itemdata;
					handlerView.resetLetterText();
					handlerView.letter.setText(letter);
				}
			}

			return convertView;
		}

		/**
		 * 单词显示单击事件
		 */
		class itemOnClickListener implements View.OnClickListener {
			private HandlerView handlerView;
			private Word word;
			private int position;

			public itemOnClickListener(HandlerView handlerView, Word word, int position) {
				this.handlerView = handlerView;
				this.word = word;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.over_image: // 播放动画
					// Slides the cover right by its own width and keeps it there, then reveals the
					// explanation and disables the cover so it can't replay.
					createAnimation(v);
					showAnswer(handlerView);
					break;
				case R.id.item_option_btn: // 删除单词,添加单词
					try {
						if (mType == ActivityType.newWordBooks) {
							// Only the button is hidden; the row stays in this list until the book
							// reloads, because delWord marks the data as changed.
							mWordsNaturalControl.delWord(word, position);
							handlerView.itemOptionbtn.setVisibility(View.GONE);
						} else {
							mWordsNaturalControl.addWord(word, position);
							handlerView.itemOptionbtn.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}

		}

		private void showAnswer(HandlerView handlerView) {
			handlerView.overImage.setClickable(false);
			handlerView.explain.setVisibility(View.VISIBLE);
		}

		private void createAnimation(View view) {
			// Moves from x 0 to the view's width with no vertical change; setFillAfter keeps the
			// end position after 500 ms.
			TranslateAnimation anima = new TranslateAnimation(0, view.getWidth(), 0, 0);
			anima.setDuration(500);
			anima.setFillAfter(true);
			view.startAnimation(anima);
		}

		/**
		 * 显示单词控件
		 */
		class HandlerView {
			public TextView word;
			public TextView explain;
			public TextView letter;
			public ImageButton overImage;
			public ImageButton itemOptionbtn;
			public LinearLayout wordItemLayout;

			public void resetWordText() {
				this.overImage.clearAnimation();
				this.overImage.setClickable(true);
				this.wordItemLayout.setVisibility(View.VISIBLE);
				this.explain.setVisibility(View.GONE);
				this.letter.setVisibility(View.GONE);
			}

			/**
			 * Leaves clickability and the explanation as they are, since the whole word layout is
			 * hidden; resetWordText restores them if the row becomes a word again.
			 */
			public void resetLetterText() {
				this.overImage.clearAnimation();
				this.wordItemLayout.setVisibility(View.GONE);
				this.letter.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 显示的两种类型
	 */
	public enum ActivityType {
		/**
		 * name is shown as the title; optionStr is the label shown next to the title switch
		 * button.
		 */
		newWordBooks("生词本", "删除生词"), wordBooks("单词本", "添加生词");

		public String name;
		public String optionStr;

		ActivityType(String name, String optionStr) {
			this.name = name;
			this.optionStr = optionStr;
		}
	}

}
