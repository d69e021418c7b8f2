/*
 * Builds a row of subject tabs above a ViewPager that holds one page per subject, from a category
 * tree fetched in the background. LoadThread fetches the tree, or falls back to the cached child
 * list when the fetch fails. It takes the first node's children as the subjects and caches them.
 * initTabColumnData, initViewPageData and setColumnIndex then build the tabs, the pages and the
 * selection. A tab click sets the pager's page, and a page change calls setColumnIndex to recolor
 * the tabs and scroll the chosen one to the middle. Subjects and page fragments outlive view
 * re-creation, so a later onActivityCreated rebuilds without a fetch.
 */
package cn.garvitix.wanxue.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.wanxue.BaseFragment;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.fragment.adapter.MainFragmentForLearnAdapter;
import cn.garvitix.wanxue.activity.fragment.fragment.MainFragmentForLearn;
import cn.garvitix.wanxue.bean.ResponseCode;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.utils.CacheUtils;
import cn.garvitix.wanxue.view.CustomToast;
import cn.garvitix.wanxue.view.MyHorizontalScrollView;
import cn.garvitix.wanxue.ycreader.bean.SimpleCategory;

import java.util.ArrayList;
import java.util.List;

public class FragmentLearn extends BaseFragment {
	/**
	 * Index of the selected tab and page; it is kept when the view is re-created, so the same tab
	 * is chosen again.
	 */
	private int columnIndex = 0;
	private MyHorizontalScrollView mhScrollView;
	private LinearLayout llContent;
	private ViewPager mViewPager;
	private View view;
	private int screenWidth;
	private int itemWidth;
	LayoutInflater layoutInflater;
	/**
	 * One MainFragmentForLearn per subject, built once and reused on view re-creation.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Filled together with subjects in onPostExecute, in the same order and with the same length.
	 */
	private String[] tabNames;
	private int[] tabIds;
	private List<SimpleCategory> subjects = new ArrayList<SimpleCategory>();
	/**
	 * Holds the subject list under the key TAB as the offline fallback for LoadThread.
	 */
	CacheUtils<SimpleCategory> cacheUtils = new CacheUtils<SimpleCategory>();
	public static final String TAB = "tab";
	LinearLayout loadingLayout;
	/**
	 * Static, so it can be read without an instance; it takes the id of the subject named 课程 when
	 * a list is loaded, and otherwise keeps its earlier value (0 at start).
	 */
	public static int courseId = 0;

	/**
	 * 初始化TabView标签
	 */
	private void initView() {
		mhScrollView = (MyHorizontalScrollView) view
				.findViewById(R.id.mhs_sun_big_category_layout01);

		llContent = (LinearLayout) view
				.findViewById(R.id.ll_hs_sun_big_category_layout01);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);

		loadingLayout = (LinearLayout) view
				.findViewById(R.id.category_ll_loading);
		layoutInflater = LayoutInflater.from(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A non-empty subject list means the view was re-created after a load, so tabs and pages
		// are rebuilt from memory; otherwise LoadThread starts the fetch.
		if (subjects != null && subjects.size() != 0) {
			initTabColumnData();
			initViewPageData();
			setColumnIndex(columnIndex);
		} else {
			// 加载数据
			new LoadThread().execute("self/inner/getSubjectsTree");
		}
	}

	// 通过WindowManager获取
	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		// If the fragment has no activity, dm is never filled and the width returned is 0.
		if (getActivity() != null) {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		}
		return dm.widthPixels;
	}

	/**
	 * 初始化顶部分类栏目
	 */
	private void initTabColumnData() {
		// Nothing is built until onPostExecute has filled tabNames.
		if (tabNames == null || tabNames.length == 0) {
			return;
		}
		int count = tabNames.length;
		int maxVisibleTabs = 5;
		screenWidth = getScreenWidth();
		// Tabs share the screen width, with at most 5 visible at once, minus 8 px each. Example: a
		// 1080 px screen with 3 tabs gives 1080/3-8 = 352; with 7 tabs, 1080/5-8 = 208. A subject
		// tree with no children builds no tabs, so count is never 0 here.
		itemWidth = (getScreenWidth() / ((count <= maxVisibleTabs) ? count : maxVisibleTabs)) - 8;
		mhScrollView.setParam(getActivity(), llContent, screenWidth);
		for (int i = 0; i < count; i++) {
			View view = layoutInflater.inflate(R.layout.sun_main_tab_title,
					null);
			TextView tv = (TextView) view.findViewById(R.id.main_tv_title);
			ImageView main_iv_line = (ImageView) view
					.findViewById(R.id.main_iv_line);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 3;
			tv.setText(tabNames[i]);
			// Each tab view's id is its index.
			view.setId(i);
			// The selected tab is highlighted as it is built; setColumnIndex later applies the
			// same styling to every tab.
			if (columnIndex == i) {

				main_iv_line.setVisibility(View.VISIBLE);
				tv.setSelected(true);
				tv.setTextColor(getResources().getColor(R.color.yellow));
				mViewPager.setCurrentItem(i);
			}
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The clicked tab is found by comparing the clicked title with each tab's
					// title, so no index needs to be stored. The match sets the pager's page,
					// which fires onPageSelected when the page actually changes.
					int count = llContent.getChildCount();
					for (int i = 0; i < count; i++) {
						View view = llContent.getChildAt(i);
						TextView localView = (TextView) view
								.findViewById(R.id.main_tv_title);
						ImageView main_iv_line = (ImageView) view
								.findViewById(R.id.main_iv_line);
						if (v == localView) {
							main_iv_line.setVisibility(View.VISIBLE);
							localView.setSelected(true);
							localView.setTextColor(getResources().getColor(
									R.color.yellow));
							mViewPager.setCurrentItem(i);
						} else {
							main_iv_line.setVisibility(View.INVISIBLE);
							localView.setTextColor(getResources().getColor(
									R.color.white));
							localView.setSelected(false);
						}
					}
				}
			});
			// Each tab is added at position i, so child order matches subject order;
			// setColumnIndex and the click handler rely on that.
			llContent.addView(view, i, params);
		}
	}

	/**
	 * 设置选中栏目的滚动位置和相应标签项的字体颜色
	 */
	private void setColumnIndex(int id) {
		this.columnIndex = id;
		int count = llContent.getChildCount();
		for (int j = 0; j < count; j++) {
			View checkView = llContent.getChildAt(id);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			// Centers the chosen tab in the row. Example: a 352 px tab at left 704 on a 1080 px
			// screen gives 704 + 176 - 540 = 340.
			int scrollX = tabLeft + tabWidth / 2 - screenWidth / 2;
			mhScrollView.smoothScrollTo(scrollX, 0);
		}

		// 判断点击的是哪个，然后把其他的main_tv_title全部置成默认的颜色，把当前的置成选中颜色
		for (int j = 0; j < count; j++) {
			LinearLayout layout = (LinearLayout) llContent.getChildAt(j);
			TextView childView = (TextView) layout
					.findViewById(R.id.main_tv_title);
			ImageView main_iv_line = (ImageView) layout
					.findViewById(R.id.main_iv_line);
			// Children without a main_tv_title are left untouched.
			if (childView != null) {
				if (id == j) {
					main_iv_line.setVisibility(View.VISIBLE);
					childView.setSelected(true);
					childView.setTextColor(getResources().getColor(
							R.color.yellow));

				} else {
					main_iv_line.setVisibility(View.INVISIBLE);
					childView.setSelected(false);
					childView.setTextColor(getResources().getColor(
							R.color.white));

				}
			}
		}

	}

	/**
	 * 初始化ViewPage
	 */
	private void initViewPageData() {
		// Pages are made only once; a re-created view reuses the same list with a new adapter on
		// the child fragment manager.
		if (fragments == null || fragments.size() == 0) {
			int count = subjects.size();
			for (int i = 0; i < count; i++) {
				Bundle bundle = new Bundle();
				MainFragmentForLearn fragment = new MainFragmentForLearn();
				// Each page gets its subject's id, as a string, under the argument subjectId.
				bundle.putString("subjectId",
						String.valueOf(subjects.get(i).getId()));
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
		}
		MainFragmentForLearnAdapter adapter = new MainFragmentForLearnAdapter(
				getChildFragmentManager(), fragments);
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mViewPager.setCurrentItem(position);
				// Swiping keeps the tab row in step: the new page's tab is recolored and scrolled
				// to the middle.
				setColumnIndex(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		hideLoading();
	}

	/**
	 * 隐藏Loading图标
	 */
	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);

	}

	/**
	 * Runs the request off the UI thread, and onPostExecute then builds the screen on the UI
	 * thread.
	 */
	class LoadThread extends AsyncTask<String, Integer, Result<SimpleCategory>> {

		@Override
		protected Result<SimpleCategory> doInBackground(String... params) {
			Result<SimpleCategory> result = null;
			try {
				result = SimpleCategory.getSimple();
				// A failure code goes on to onPostExecute, which shows the server's message; no
				// answer at all goes to the cache below.
				Integer code = result.getCode();
			} catch (Exception e) {
				e.printStackTrace();
				// On a network failure the last cached category list is returned as a success, so
				// the tabs can still be built offline; without one the result is null and the
				// network error is shown.
				List<SimpleCategory> cached = (List<SimpleCategory>) cacheUtils.getCacheCollection(TAB);
				result = null;
				if (cached != null && cached.size() > 0) {
					result = new Result<SimpleCategory>();
					result.setCode(ResponseCode.SUCCESS.getCode());
					// The cache holds the child list itself, so it is wrapped: the first element
					// takes the whole list as its children, which onPostExecute then reads back as
					// list.get(0).getChildren().
					SimpleCategory first = cached.get(0);
					first.setChildren(cached);
					result.setInfos(cached);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Result<SimpleCategory> result) {
			super.onPostExecute(result);
			// An answer that arrives after the screen closed has no activity to be shown on.
			if (getActivity() == null) {
				return;
			}
			// Whatever the answer, the loading view goes: tabs, a message or nothing replace it.
			hideLoading();
			if (result != null) {
				Integer code = result.getCode();
				if (ResponseCode.SUCCESS.getCode().equals(code)) {
					List<SimpleCategory> list = result.getInfos();
					if (list != null && list.size() != 0) {
						list = list.get(0).getChildren();
						// If subjects were already loaded, this answer is dropped and the existing
						// tabs stay.
						if (subjects != null && subjects.size() > 0) {
							return;
						}
						subjects = list;
						int count = subjects.size();
						tabNames = new String[count];
						tabIds = new int[count];
						for (int i = 0; i < count; i++) {
							SimpleCategory simpleCategory = subjects.get(i);
							// Subjects are matched by their exact name to set the static courseId.
							if (simpleCategory.getName().equals("课程")) {
								courseId = simpleCategory.getId();
							}
							tabNames[i] = simpleCategory.getName();
							tabIds[i] = simpleCategory.getId();

						}
						try {
							// The child list is what is cached, which is why the fallback in
							// doInBackground wraps it again; a failed write is only logged.
							cacheUtils.addCache(TAB, list);
						} catch (Exception e) {
							e.printStackTrace();
						}
						initTabColumnData();
						initViewPageData();
						setColumnIndex(columnIndex);

					}
				} else if (ResponseCode.VALIDATA.getCode().equals(code)) {
					// Every code other than success, including VALIDATA and OTHERLOGIN, only shows
					// the server's description and builds no tabs.
					CustomToast.showToast(getActivity(), result.getDesc(),
							Toast.LENGTH_LONG);
				} else if (ResponseCode.OTHERLOGIN.getCode().equals(code)) {
					CustomToast.showToast(getActivity(), result.getDesc(),
							Toast.LENGTH_LONG);
				} else {
					CustomToast.showToast(getActivity(), result.getDesc(),
							Toast.LENGTH_LONG);
				}
			} else {
				// A null result means the fetch failed and there was no cached list to fall back
				// on.
				CustomToast.showToast(getActivity(),
						getResources().getString(R.string.hint_net_error), Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sun_big_category_layout_learn, null);
		// initView must run here because onActivityCreated and the loader use the widget fields it
		// fills.
		initView();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
