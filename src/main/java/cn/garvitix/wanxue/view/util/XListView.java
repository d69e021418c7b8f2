/*
 * ListView with a pull-down header and a load-more footer, both driven from onTouchEvent. Pulling
 * down while the first row shows opens the header. Releasing past headerHeight sets pullRefreshing
 * and calls onRefresh; a shorter pull lets the header collapse. Pulling up at the last row adds to
 * footerPull, and releasing past PULL_LOAD_MORE_DELTA, or tapping the footer, calls onLoadMore
 * through startLoadMore. The caller ends each phase with stopRefresh or stopLoadMore, which clear
 * the flag that blocks a second request.
 */
package cn.garvitix.wanxue.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garvitix.wanxue.R;

/**
 * 下拉刷新、上拉（或点底部）加载更多的列表。自己的刷新头是位置 0 的头部视图，
 * 加载更多的底部在第一次 setAdapter 时加上。
 */
public class XListView extends ListView {

	/**
	 * Callbacks fired by the list. Each fires once per request, and the flags keep it from firing
	 * again until the matching stop call.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 手指移动距离与头部拉开高度之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过这么多像素松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener listener;
	/**
	 * -1 means no gesture is in progress. The next event then becomes the starting point, so its
	 * delta is zero.
	 */
	private float lastY = -1;

	private View header;
	private View headerContent;
	private View headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * 60 dp in pixels, for example 120 px at density 2. A release past this height refreshes, and
	 * the header holds this height while it refreshes.
	 */
	private int headerHeight;
	/**
	 * How far the header is pulled open, in pixels, never below 0.
	 */
	private int visibleHeight;

	private View footer;
	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	/**
	 * Pixels pulled up at the list's end during the current gesture. Upward moves add to it and
	 * downward moves take away.
	 */
	private int footerPull;
	private boolean footerAdded;

	private boolean enablePullRefresh = true;
	private boolean pullRefreshing;
	private boolean enablePullLoad;
	private boolean pullLoading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// a list row's height of 0 counts as "any", so the content inside carries the visible height
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		headerContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		// Added first, so it sits at position 0, which the pull check relies on through
		// getFirstVisiblePosition. It is not selectable, so taps on it give no item click.
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Load-more starts off, with the footer content hidden and not clickable.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			// Added before super.setAdapter so the footer is part of the wrapped adapter. The flag
			// keeps a later setAdapter from adding it twice.
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			// Collapses an open header at once.
			setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			footerContent.setVisibility(View.GONE);
			footerContent.setOnClickListener(null);
		} else {
			// Enabling clears a pending load, so the footer shows the normal hint instead of the
			// spinner and can fire again.
			pullLoading = false;
			footerContent.setVisibility(View.VISIBLE);
			setFooterHint(R.string.xlistview_footer_hint_normal);
			footerContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running. Otherwise the header drops back to 0 and its
		// hint returns to normal.
		if (pullRefreshing) {
			pullRefreshing = false;
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterHint(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void setVisibleHeight(int height) {
		// Negative heights clamp to 0, for example when the finger pushes back past the closed
		// point.
		visibleHeight = Math.max(0, height);
		// one pixel at least: a row of no height is taken off the top, and the list would not be at position 0
		headerContent.getLayoutParams().height = Math.max(1, visibleHeight);
		headerContent.requestLayout();
		// While refreshing, the header shows the spinner. Otherwise the hint reads ready once the
		// height passes headerHeight, for example 130 px against 120 px.
		if (pullRefreshing) {
			headerArrow.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			headerArrow.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.INVISIBLE);
			headerHint.setText(visibleHeight > headerHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterHint(int resId) {
		// The spinner replaces the hint text only while loading, so set pullLoading before calling
		// this.
		footerProgress.setVisibility(pullLoading ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(pullLoading ? View.GONE : View.VISIBLE);
		footerHint.setText(resId);
	}

	private void startLoadMore() {
		// Blocks a second load while one is running, and any load while load-more is disabled,
		// whether it comes from a tap or a release.
		if (pullLoading || !enablePullLoad) {
			return;
		}
		pullLoading = true;
		setFooterHint(R.string.xlistview_footer_hint_normal);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down event was seen since the last reset, this event becomes the starting point.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			footerPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header grows only while the first row is visible and no refresh is running. Once
			// open, it follows moves both ways, but from closed only a downward move opens it.
			if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
					&& (visibleHeight > 0 || deltaY > 0)) {
				// Damped by OFFSET_RADIO, so a 90 px finger move opens the header 50 px.
				setVisibleHeight(visibleHeight + (int) (deltaY / OFFSET_RADIO));
			} else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1 && (footerPull > 0 || deltaY < 0)) {
				// Subtracting a negative delta adds to the pull, so a -30 px move raises
				// footerPull by 30.
				footerPull -= (int) deltaY;
				setFooterHint(footerPull > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			lastY = -1;
			if (visibleHeight > 0 && !pullRefreshing) {
				// Without a listener, a pulled header just collapses, so no refresh state is left
				// with nobody to stop it.
				if (visibleHeight > headerHeight && listener != null) {
					pullRefreshing = true;
					// Holds the header at full height with the spinner until stopRefresh.
					setVisibleHeight(headerHeight);
					listener.onRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			if (footerPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			footerPull = 0;
			break;
		}
		// The list still handles every event, so scrolling carries on under a pull.
		return super.onTouchEvent(ev);
	}
}
