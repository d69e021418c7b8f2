/*
 * Shows a paged list of notices in an XListView. Pull-to-refresh asks for notices newer than the
 * first one (UP), and load-more asks for notices after the last one (DOWN). setListViewData
 * fetches one page on a background thread, using the region ID of the current user or the cached
 * person, and posts SUCCESS, FAIL or NONET to the handler. The handler runs on the main thread,
 * merges the page into notices, marks the date headers and caches the whole list; on NONET it
 * falls back to that cache. The isLoad flag lets only one request run at a time.
 */
package cn.garvitix.wanxue.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.wanxue.BaseFragment;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.Notice;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.utils.CacheUtils;
import cn.garvitix.wanxue.utils.DateUtils;
import cn.garvitix.wanxue.utils.FileUtil;
import cn.garvitix.wanxue.view.CustomToast;
import cn.garvitix.wanxue.view.util.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentAsk extends BaseFragment implements XListView.IXListViewListener {

	LayoutInflater inflater;

	/**
	 * The adapter's backing list. UP responses and the cache fallback replace it, and DOWN
	 * responses append to it, always on the main thread.
	 */
	List<Notice> notices = new ArrayList<Notice>();

	MyAdapter myAdapter;

	XListView noticeXlv;// 消息列表

	/**
	 * True from the moment a pull starts a request until the handler's endLoading() runs.
	 */
	boolean isLoad = false;

	/**
	 * Sent as a string with each request as the page size.
	 */
	public int pageSize = 10;

	Button button;

	ProgressBar progressLoading;

	TextView progressText;

	/**
	 * Preference key that stores the time of the last pull-to-refresh, shown in the list header.
	 */
	public static final String LAISTTIME_KEY = "notice_last_time";

	CacheUtils<Person> personUtils = null;

	CacheUtils<Notice> noticeUtils = null;

	public static final String NOTICE = "notice";

	public static final String TYPE = "type";

	public static final String DATA = "data";

	/**
	 * UP and DOWN are the operation values sent to the server and carried back in the message so
	 * the handler knows how to merge the page.
	 */
	public static final String UP = "UP";

	public static final String DOWN = "DOWN";

	/**
	 * Message codes from the worker thread: SUCCESS for a non-empty page, FAIL for an empty one,
	 * NONET for an exception.
	 */
	public static final int SUCCESS = 200;

	public static final int FAIL = 201;

	public static final int NONET = 500;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		return inflater.inflate(R.layout.sun_big_category_layout_ask, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
		setListener();
		setListAdapter();
		// An empty list triggers the first DOWN load with no anchor id. Otherwise no request is
		// made: the loading views are hidden, both pulls are enabled and the list scrolls to the
		// bottom.
		if (notices == null || notices.size() == 0) {
			setListViewData(null, DOWN);
		} else {
			setLoadGone();
			noticeXlv.setPullLoadEnable(true);
			noticeXlv.setPullRefreshEnable(true);
			noticeXlv.post(new ListViewRunble());
			if (notices != null && notices.size() > 0) {
				noticeXlv.findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
			}
		}
	}

	public void setLoadGone() {
		progressLoading.setVisibility(View.GONE);
		progressText.setVisibility(View.GONE);
	}

	private void setListAdapter() {
		myAdapter = new MyAdapter();
		noticeXlv.setAdapter(myAdapter);
	}

	/**
	 * A null id means there is no anchor notice. The operation travels in the message so the
	 * handler can choose how to merge the page.
	 */
	private void setListViewData(final String id, final String operation) {
		new Thread() {
			public void run() {
				try {
					// Prefers the logged-in user. If reading the cached "person" throws, the error
					// is ignored and regionID stays null.
					Person p = InfoApp.USER;
					String regionID = null;
					if (p == null) {
						try {
							p = personUtils.getCacheOne("person");
						} catch (Exception e) {
						}
					}
					if (p != null) {
						regionID = p.getRegionID();
					}
					Result<Notice> result = Notice.getNotices(operation, id, pageSize + "", regionID);
					@SuppressWarnings("unchecked")
					ArrayList<Notice> data = (ArrayList<Notice>) result.getInfos();
					// A null or empty page is sent as FAIL with the server's description, so
					// "nothing newer" appears as a toast.
					if (data != null && data.size() > 0) {
						Message message = new Message();
						Bundle bundle = message.getData();
						bundle.putString(TYPE, operation);
						// The page travels in the message's Bundle as a Serializable ArrayList,
						// together with its operation.
						bundle.putSerializable(DATA, data);
						message.what = SUCCESS;
						handler.sendMessage(message);
					} else {
						Message msg = new Message();
						msg.what = FAIL;
						msg.obj = result.getDesc();
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(NONET);
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void setListener() {
		noticeXlv.setXListViewListener(this);
	}

	private void findView() {
		personUtils = new CacheUtils<Person>();
		noticeUtils = new CacheUtils<Notice>();
		// Views are found through the activity, whose hierarchy contains this fragment's layout by
		// the time onActivityCreated runs.
		noticeXlv = (XListView) this.getActivity().findViewById(R.id.notice_xlv);

		Button button = (Button) getActivity().findViewById(R.id.back);
		TextView textView = (TextView) getActivity().findViewById(R.id.common_title_name);
		button.setVisibility(View.INVISIBLE);
		textView.setText(getResources().getString(R.string.ask));

		// Both pulls stay disabled until the first response, when endLoading() enables them.
		noticeXlv.setPullLoadEnable(false);
		noticeXlv.setPullRefreshEnable(false);

		progressLoading = (ProgressBar) getActivity().findViewById(R.id.myProgressBar_sun_big_category_layout11);
		progressText = (TextView) getActivity().findViewById(R.id.tv_pb_sun_big_category_layout11);
	}

	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		// isLoad is cleared only in the handler's endLoading(), so gestures made while a request runs
		// just stop the spinner.
		if (!isLoad) {
			isLoad = true;
			String date = DateUtils.formatDate(new Date(), "MM-dd HH:mm:ss");
			FileUtil.addSharedPreferencesMsg(getActivity(), LAISTTIME_KEY, date);
			String id = null;
			// Refresh anchors on the first notice, so the server is asked for notices newer than
			// the top of the list.
			if (notices != null && notices.size() > 0) {
				Notice notice = notices.get(0);
				id = notice.getId();
			}
			setListViewData(id, UP);
		} else {
			noticeXlv.stopRefresh();
		}
	}

	/**
	 * 加载更多
	 */
	public void onLoadMore() {
		if (!isLoad) {
			isLoad = true;
			String id = null;
			if (notices != null && notices.size() > 0) {
				// Load-more anchors on the last notice in the list.
				Notice notice = notices.get(notices.size() - 1);
				id = notice.getId();
			}
			setListViewData(id, DOWN);
		} else {
			noticeXlv.stopLoadMore();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// An answer that arrives after the screen closed has no activity to be shown on.
			if (getActivity() == null) {
				return;
			}
			// endLoading() runs for every other result, so isLoad is always cleared and both pull actions
			// turned on again, even after a failure.
			endLoading();
			switch (msg.what) {
			case SUCCESS:
				load(msg);
				break;
			case FAIL:
				CustomToast.showToast(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case NONET:
				cache();
				break;
			}
			noticeXlv.findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
		};

		@SuppressWarnings("unchecked")
		private void cache() {
			// Cached notices are used only when nothing is shown yet. The network-error toast
			// appears either way.
			if (notices == null || notices.size() == 0) {
				ArrayList<Notice> cacheNotices = (ArrayList<Notice>) noticeUtils.getCacheCollection(NOTICE);
				if (cacheNotices != null && cacheNotices.size() > 0) {
					notices = cacheNotices;
					myAdapter.notifyDataSetChanged();
					noticeXlv.post(new ListViewRunble());
				}
			}
			CustomToast.showToast(getActivity(), FragmentAsk.this.getResources().getString(R.string.hint_net_error), Toast.LENGTH_SHORT);
		}

		public void endLoading() {
			isLoad = false;
			noticeXlv.stopRefresh();
			noticeXlv.stopLoadMore();
			noticeXlv.setPullLoadEnable(true);
			noticeXlv.setPullRefreshEnable(true);
			setLoadGone();
			// Holds the time saved by onRefresh(), and is null before the first refresh.
			String time = FileUtil.getSharedPreferencesMsg(getActivity(), LAISTTIME_KEY);
			if (time != null) {
				noticeXlv.setRefreshTime(time);
			}
		}

		@SuppressWarnings("unchecked")
		private void load(Message msg) {
			Bundle bundle = msg.getData();
			String operation = (String) bundle.get(TYPE);
			ArrayList<Notice> data = (ArrayList<Notice>) bundle.getSerializable(DATA);
			// For UP the new page goes in front: 3 new notices on top of 10 give 13, with the new
			// ones at indexes 0 to 2.
			if (UP.equals(operation)) {
				data.addAll(notices);
				notices = data;
			} else {
				// For DOWN the page is appended, and the id of its last notice is saved in
				// preferences under NOTICE.
				notices.addAll(data);
				if (data != null && data.size() > 0) {
					Notice notice = data.get(data.size() - 1);
					FileUtil.addSharedPreferencesMsg(getActivity(), NOTICE, notice.getId());
				}
			}
			setListViewSelect();
			myAdapter.notifyDataSetChanged();
			// Only DOWN results scroll to the bottom; a refresh keeps the current position.
			if (DOWN.equals(operation)) {
				noticeXlv.post(new ListViewRunble());
			}
			// The whole merged list is cached under NOTICE, which is where cache() reads it back
			// on network failure.
			noticeUtils.addCache(NOTICE, notices);
		};
	};

	/**
	 * 设置日期显示
	 */
	private void setListViewSelect() {
		if (notices != null && notices.size() > 0) {
			String lastTime = null;
			for (Notice notice : notices) {
				String time = DateUtils.formatStringDate(notice.getCreated(), "yyyy-MM-dd");
				if (lastTime == null || !lastTime.equals(time)) {
					lastTime = time;
					notice.setSelect(true);
				} else {
					if (lastTime.equals(time)) {
						notice.setSelect(false);
					}
				}
			}
		}
	}

	/**
	 * Scrolls to the last row. It is posted so it runs after the list has laid out its new data.
	 */
	private class ListViewRunble implements Runnable {

		public void run() {
			noticeXlv.setSelection(noticeXlv.getCount() - 1);
		}
	}

	private class MyAdapter extends BaseAdapter {

		/**
		 * Reuses convertView when given one. Unmarked rows use INVISIBLE rather than GONE so the
		 * time view keeps its space.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			Notice notice = notices.get(position);
			String created = notice.getCreated();
			Boolean select = notice.getSelect();

			View view;
			if (convertView == null) {
				view = inflater.inflate(R.layout.sun_notice_item, parent, false);
			} else {
				view = convertView;
			}

			TextView tv_time = (TextView) view.findViewById(R.id.notice_tv_time);
			if (select) {
				tv_time.setVisibility(View.VISIBLE);
				tv_time.setText(created);
			} else {
				tv_time.setVisibility(View.INVISIBLE);
			}

			String content = notice.getName();
			TextView tv = (TextView) view.findViewById(R.id.notice_tv_content);
			tv.setText(content);

			return view;
		}

		/**
		 * The row position doubles as the item id, so ids move when an UP page is inserted in
		 * front.
		 */
		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return notices.get(position);
		}

		public int getCount() {
			return notices.size();
		}
	}
}
