/*
 * Vertical picker whose current item sits in the middle row; each row is a WheelViewAdapter view
 * drawn straight onto the canvas. A drag past the touch slop scrolls, stepping the current item
 * whenever the offset fills a row. Release settles to the nearest row, and a tap selects the
 * tapped row. Changes made by touch notify the changing listeners.
 */
package cn.garvitix.wanxue.superword.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.superword.view.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：当前项在中间一行。用户拖动或点选换项时通知 OnWheelChangedListener；
 * 代码调用 setCurrentItemPostion 只移动滚轮，不通知。
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int DEF_ITEM_HEIGHT_DP = 36;

	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEF_VISIBLE_ITEMS;
	/** 拖动中未满一行的偏移，像素，向下为正 */
	private int mScrollingOffset;
	/**
	 * mDownY is where the finger went down, for the slop test; mLastY is the last y applied to the
	 * scroll.
	 */
	private float mLastY, mDownY;
	/**
	 * Set once a drag passes the slop. On release it decides between settling a scroll and
	 * handling a tap.
	 */
	private boolean mIsScrollingPerformed;
	private final int mTouchSlop;
	private Drawable mCenterDrawable;
	/** 回收的行视图，按屏幕上的行号复用 */
	private final List<View> mRecycle = new ArrayList<View>();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}

		@Override
		public void onInvalidated() {
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mCenterDrawable = context.getResources().getDrawable(R.drawable.wx_word_wheel_center);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (mViewAdapter != null) {
			mViewAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mViewAdapter = viewAdapter;
		if (mViewAdapter != null) {
			mViewAdapter.registerDataSetObserver(mDataObserver);
		}
		// The cached rows came from the old adapter, so they are dropped and the drag offset is
		// reset.
		mRecycle.clear();
		mScrollingOffset = 0;
		// Keeps the current item in range for the new data: with 5 items a current 7 becomes 4,
		// and an empty or null adapter gives 0.
		if (mCurrentItem >= getItemsCount()) {
			mCurrentItem = Math.max(0, getItemsCount() - 1);
		}
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * 代码移动滚轮到 index，不通知监听；滚轮总是立即到位。
	 */
	public void setCurrentItemPostion(int index, boolean animated) {
		setCurrentItem(index, false);
	}

	private void setCurrentItem(int index, boolean notify) {
		if (getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, getItemsCount() - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			if (notify) {
				for (OnWheelChangedListener listener : changingListeners) {
					listener.onChanged(this, old, mCurrentItem);
				}
			}
			invalidate();
		}
	}

	private int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	private int getItemHeight() {
		// Row height follows the laid-out height, not the measured dp value. It falls back to 1
		// when the view is shorter than mVisibleItems pixels (height 0 before layout), so nothing
		// divides by zero.
		int h = getHeight() / mVisibleItems;
		return h > 0 ? h : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The dp height is rounded to whole pixels before multiplying. Density 2 gives 72 px a row
		// and 360 for five rows, which resolveSize then fits to the parent's spec.
		int height = (int) (DEF_ITEM_HEIGHT_DP * density) * mVisibleItems;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int half = mVisibleItems / 2;
		// top centres the rows when the height is not a whole number of rows. Height 362 with five
		// rows of 72 leaves 2 px, so top is 1 and the centre band spans 145 to 217.
		int top = (getHeight() - itemHeight * mVisibleItems) / 2;
		mCenterDrawable.setBounds(0, top + half * itemHeight, getWidth(), top + (half + 1) * itemHeight);
		mCenterDrawable.draw(canvas);
		if (mViewAdapter == null) {
			return;
		}
		// 多画上下各一行，拖动时露出的半行也有内容
		for (int row = -1; row <= mVisibleItems; row++) {
			// Rows run from -1 to mVisibleItems, seven for five visible. With current 10 and half
			// 2, row 0 draws item 8 and row 2 draws the centre item, 10. Slot row+1 of mRecycle
			// holds each row's view.
			int index = mCurrentItem - half + row;
			View convert = row + 1 < mRecycle.size() ? mRecycle.get(row + 1) : null;
			// Indexes past either end get the adapter's empty row, so the first and last items can
			// still reach the centre with blanks around them.
			View item = index >= 0 && index < getItemsCount() ? mViewAdapter.getItem(index, convert, null)
					: mViewAdapter.getEmptyItem(convert, null);
			if (item == null) {
				continue;
			}
			if (row + 1 < mRecycle.size()) {
				mRecycle.set(row + 1, item);
			} else {
				mRecycle.add(item);
			}
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			// The drag offset shifts every row; a positive offset lowers them and brings row -1
			// into view at the top.
			canvas.translate(0, top + row * itemHeight + mScrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = event.getY();
			mIsScrollingPerformed = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastY is reset when the slop is crossed, so the slop distance itself does not move
			// the wheel.
			if (!mIsScrollingPerformed && Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mIsScrollingPerformed = true;
				mLastY = event.getY();
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (mIsScrollingPerformed) {
				doScroll((int) (event.getY() - mLastY));
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsScrollingPerformed) {
				// 松手后停在最近的一行
				int itemHeight = getItemHeight();
				// doScroll keeps the offset under one row, so only the part-row is settled. With
				// rows of 72, an offset of 40 steps back one item (positive means dragged down),
				// while 30 stays put.
				if (Math.abs(mScrollingOffset) > itemHeight / 2) {
					setCurrentItem(mCurrentItem + (mScrollingOffset > 0 ? -1 : 1), true);
				}
				mScrollingOffset = 0;
				mIsScrollingPerformed = false;
				invalidate();
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			} else {
				int itemHeight = getItemHeight();
				int top = (getHeight() - itemHeight * mVisibleItems) / 2;
				// Tap row relative to the centre: with height 360, rows of 72 and top 0, y 300
				// gives floor(300/72) = 4 minus 2, the item two below the current one. A tap on
				// the centre row keeps the current item and still fires the click listeners.
				int row = (int) Math.floor((event.getY() - top) / itemHeight) - mVisibleItems / 2;
				int index = mCurrentItem + row;
				if (index >= 0 && index < getItemsCount()) {
					setCurrentItem(index, true);
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mScrollingOffset = 0;
			mIsScrollingPerformed = false;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * 手指向下拖动 delta 像素，内容下移，当前项向前；每满一行换一项。
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		mScrollingOffset += delta;
		// Integer division truncates toward zero: with rows of 72, an offset of 150 gives 2 rows
		// and leaves 6, and -150 gives -2 and leaves -6.
		int rows = mScrollingOffset / itemHeight;
		int target = mCurrentItem - rows;
		int bounded = Math.max(0, Math.min(target, getItemsCount() - 1));
		setCurrentItem(bounded, true);
		mScrollingOffset -= rows * itemHeight;
		// 到头后不再继续拖出空白
		if ((bounded == 0 && mScrollingOffset > 0) || (bounded == getItemsCount() - 1 && mScrollingOffset < 0)
				|| target != bounded) {
			mScrollingOffset = 0;
		}
		invalidate();
	}
}
