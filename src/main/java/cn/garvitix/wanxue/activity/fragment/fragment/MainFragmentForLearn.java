/*
 * Shows one subject's content list with a headline row, loading pages from a server on background
 * threads and applying results on the UI through a Handler. onCreate reads subjectId, and
 * onCreateView reuses one inflated view and calls initView, which on first use builds the adapters
 * and starts the first list and headline loads through preData. Pull-to-refresh sends the first
 * item's sort value with "UP" and puts the new page in front, while load-more sends the last
 * item's sort value with "DOWN" and appends. isLoad blocks overlapping requests until the
 * handler's endLoading clears it. Lists and headlines are cached per subject, the logged-in user's
 * reading progress is merged into each item, and a tapped item is opened, downloaded or resumed
 * depending on its download state and type.
 */
package cn.garvitix.wanxue.activity.fragment.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.wanxue.BaseFragment;
import cn.garvitix.wanxue.FBReaderApplication;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.CatalogActivity;
import cn.garvitix.wanxue.activity.HtmlActivity;
import cn.garvitix.wanxue.activity.VerticalHtmlActivity;
import cn.garvitix.wanxue.activity.fragment.adapter.CatalogAdapter;
import cn.garvitix.wanxue.activity.fragment.adapter.CatalogAdapter.ViewHolder;
import cn.garvitix.wanxue.bean.BookInfoBean;
import cn.garvitix.wanxue.bean.Content;
import cn.garvitix.wanxue.bean.Content.MyFileType;
import cn.garvitix.wanxue.bean.HeadLine;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.ResponseCode;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.superword.SuperWordMainActivity;
import cn.garvitix.wanxue.utils.CacheUtils;
import cn.garvitix.wanxue.utils.DateUtils;
import cn.garvitix.wanxue.utils.DebugTool;
import cn.garvitix.wanxue.utils.FileUtil;
import cn.garvitix.wanxue.utils.MyBookInfoUtil;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.utils.download.DownLoadTools;
import cn.garvitix.wanxue.utils.download.DownloadProgressHandler;
import cn.garvitix.wanxue.view.CustomToast;
import cn.garvitix.wanxue.view.NetConnectUtil;
import cn.garvitix.wanxue.view.util.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.FBReader;

/**
 * 
 * 第一个界面
 * 
 * 
 */
public class MainFragmentForLearn extends BaseFragment implements XListView.IXListViewListener {

	// 播了界面的几张图片
	private int imgs[] = { R.drawable.heads, R.drawable.app_logo };
	/**
	 * Found inside llHead, pages through the drawables in imgs using MyViewPagerAdapter.
	 */
	private ViewPager viewPager;

	public static final String action = "android.intent.action.VIEW";

	// 一级目录的ListView和适配器
	private XListView xListView;
	/**
	 * Backs the list. onItemClick maps list position p to contents index p - 2, because position 1
	 * is the headline row and position 0 is ignored.
	 */
	private CatalogAdapter mAdapter;
	// 图片滑动图片数组
	private ImageView[] imageViews;
	private LayoutInflater inflater;

	private ProgressBar progressBar;
	private TextView loadingText;

	private View view;
	private LinearLayout llHead;
	private RelativeLayout rlHead;
	private ImageView ivHead;
	private TextView tvHead;

	/**
	 * Items in display order. It is replaced on "UP" loads and may be reassigned from the cache,
	 * so other code checks it for null.
	 */
	private ArrayList<Content> contents = new ArrayList<Content>();

	public static final String HEADER = "header";
	public static final String LIST = "list";
	public static final String TYPE = "requestType";
	/**
	 * SharedPreferences key for the last refresh time text. onRefresh writes it and endLoading
	 * shows it in the list header.
	 */
	public static final String LAISTTIME_KEY = "MainFragmentOne1";

	private String subjectId;// 学习科目Id

	/**
	 * Latest headline from the server or the cache. It is also passed on when a book collection is
	 * opened.
	 */
	private HeadLine header = null;

	// 每页条数
	private int pageSize = 15;

	// 消息类型
	public static final int SUCCESS = 200;
	/**
	 * FAIL carries the server's description string in msg.obj, which is shown as a toast.
	 */
	public static final int FAIL = 201;
	/**
	 * IMAGELOAD carries a HeadLine in msg.obj and is the only code that does not end the list's
	 * loading state.
	 */
	public static final int IMAGELOAD = 55;
	/**
	 * REFRESH expects msg.obj to be a Long book id and msg.arg1 to be an index into contents.
	 */
	public static final int REFRESH = 333;
	/**
	 * Sent when a list request throws, so the handler falls back to cached data.
	 */
	public static final int NONET = 500;

	/**
	 * Entries are keyed by prefix and subject, for example LIST + "_" + "42" gives "list_42", so
	 * each subject has its own cache.
	 */
	private CacheUtils<Content> cache = new CacheUtils<Content>();
	private CacheUtils<HeadLine> cacheHead = new CacheUtils<HeadLine>();

	/**
	 * Set right after a load is started and cleared only in endLoading.
	 */
	boolean isLoad = false;// 是否正在加载
	
	/**
	 * Every result from the worker threads is applied here, because views may only be touched on
	 * the thread this handler delivers to.
	 */
	public Handler handler = new Handler() {

		// 停止刷新并恢复listView状态
		public void endLoading() {
			// Undoes the disabled pull gestures set in preData and frees isLoad so the next
			// refresh or load-more can start.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			xListView.setPullLoadEnable(true);
			xListView.setPullRefreshEnable(true);
			isLoad = false;// 设置为没有加载
			// The value is null until the first pull-to-refresh has stored a time, and then the
			// header keeps its default text.
			String time = FileUtil.getSharedPreferencesMsg(getActivity(),
					LAISTTIME_KEY);
			if (time != null) {
				xListView.setRefreshTime(time);
			}
			xListView.findViewById(R.id.xlistview_footer_content)
					.setVisibility(View.VISIBLE);
			// 隐藏点点点View
			hadeLoading();
		};

		public void handleMessage(Message msg) {
			// An answer that arrives after the screen closed has no activity to be shown on.
			if (getActivity() == null) {
				return;
			}
			// A headline arrival is separate from list paging, so it must not stop the pull
			// indicators or hide the loading view.
			if (!(msg.what == IMAGELOAD)) {
				endLoading();
			}
			switch (msg.what) {
			case FAIL:
				// After a failed request the current items are kept and their progress reapplied,
				// and any known headline is redrawn.
				setPersent(contents);
				if (header != null) {
					setImage(header);
				}
				CustomToast.showToast(getActivity(), (String) msg.obj,
						Toast.LENGTH_SHORT);
				break;
			case SUCCESS:
				load(msg);
				break;
			case REFRESH:
				// 获得记录的id 然后从数组里获得Bean,设置进度
				Person user = InfoApp.USER;
				if (user != null) {
					// If the book has no saved percent, the item keeps its previous value.
					Long bookId = (Long) msg.obj;
					int index = msg.arg1;
					Content bean = contents.get(index);
					String percent = bookInfoUtil.getBookPercentById(bookId,
							user.getUsername());
					if (percent != null) {
						bean.setPercent(percent);
					}
					mAdapter.setData(contents);
				}
				break;
			case IMAGELOAD:

				HeadLine newHeadLine = (HeadLine) msg.obj;
				// An empty headline leaves the current header in place.
				if (newHeadLine != null) {
					header = newHeadLine;
					setImage(header);
				}
				break;
			case NONET:
				// With no network, initCache shows cached data only when nothing is on screen yet.
				setPersent(contents);
				initCache();
				break;
			}
		};

		// Merges one page into contents. For example, with contents [a, b] and a page [c, d], "UP"
		// gives [c, d, a, b] and any other operation gives [a, b, c, d]. Progress is applied to
		// the page before merging.
		private void load(Message msg) {
			// 获取数据payload,并给适配器赋值实现刷新
			Bundle bundle = msg.getData();
			String operation = (String) bundle.get(TYPE);
			ArrayList<Content> data = (ArrayList<Content>) bundle.getSerializable("data");
			setPersent(data);
			if (contents == null) {
				contents = new ArrayList<Content>();
			}
			if ("UP".equals(operation)) {
				data.addAll(contents);
				contents = data;
			} else {
				contents.addAll(data);
			}
			// The whole merged list is cached, not just the page, so an offline start shows
			// everything loaded so far.
			cache.addCache(LIST + "_" + subjectId, contents);// 缓存数据
			
			mAdapter.setData(contents);

		}

		// Fills the list from cache only when it is empty, and the headline only when none is set.
		// It then shows the network error toast.
		public void initCache() {
			if (contents == null || contents.size()==0) {
				contents = (ArrayList<Content>) cache.getCacheCollection(LIST + "_" + subjectId);
				mAdapter.setData(contents);
			}
			if (header == null) {
				HeadLine head = cacheHead.getCacheOne(HEADER + "_" + subjectId);
				if (head != null) {
					header = head;
					setImage(header);
				}
			}
			// Any exception while fetching the string, such as when the fragment is no longer
			// attached, just skips the toast.
			try {
				Resources resources = getResources();
				if (resources != null) {
					CustomToast.showToast(getActivity(),
							resources.getString(R.string.hint_net_error),
							Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
			}
			
		}
	};

	/**
	 * Makes sure rlHead is added as a header only once, even if preData runs again on a rebuilt
	 * view.
	 */
	boolean isExitHead = false;

	// 二级目录Item的点击事件监听
	private OnItemClickListener myItemClickListener = new OnItemClickListener() {
		// Position 0 does nothing and position 1 opens the fixed headline page. Any other position
		// p opens contents[p - 2], so tapping position 3 opens contents[1].
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if (pos > 0) {

				if (pos == 1) {
					// 头条点击跳转
					String url = "http://app.learning.example/download/app/headline.html";
					if (url != null) {
						Intent htmlIntent = new Intent(getActivity(),
								VerticalHtmlActivity.class);
						htmlIntent.putExtra("url", url);
						startActivity(htmlIntent);
					}
				} else {
					// 2级目录
					Content smallBean = contents.get(pos - 2);
					openItem(view, smallBean, pos - 2);
				}
			}

		}

		// 对类型鉴定
		@SuppressLint("NewApi")
		public void openItem(View view, final Content itemContent, int position) {
			// Checks run in this order: privilege first, then book collections, then the file's
			// download state.
			boolean hasPrivalege = itemContent.getHasPrivilege();
			if(!hasPrivalege){
				CustomToast.showToast(getActivity(),
						getResources().getString(R.string.no_permissions),
						Toast.LENGTH_SHORT);
				return;
			}
			if (openBooks(itemContent)) {
				return;
			}
			// The item's type string decides how a finished download is opened, and OTHER items
			// are never downloaded.
			MyFileType type = MyFileType.prase(itemContent.getType());
			final DownLoadFile file = DownLoadFile.Instance(itemContent);
			// The row's ViewHolder goes to the progress handler so this row can show download
			// progress.
			final ViewHolder viewHolder = (ViewHolder) view.getTag();

			// A new file downloads unless its type is OTHER. A paused file resumes. A complete
			// file opens by type, or downloads again when it is outdated or gone from storage.
			// Types other than BOOK, WORD and HTML open nothing.
			switch (file.getState()) {
			case newfile:// 文件不存在
				
				// 如果其他类型的
				// 文件不做下载
				if (MyFileType.OTHER == type) {
					CustomToast.showToast(getActivity(),
							itemContent.getUrl(),
							Toast.LENGTH_LONG);
					return;
				}
				downLoadFile(file, viewHolder);

				break;

			case pause:// 暂停状态

				continueDownLaod(file, viewHolder);
				break;

			case complete:// 已经下载好了
				
				if (file.exist()) {
					// When isNewest() reports true, the cached copy is deleted and downloaded
					// again instead of opened.
					if(file.isNewest()){
					// 文件是否跟新
						CustomToast.showToast(getActivity(), "下载更新文件~！", Toast.LENGTH_LONG);
						// 先删除老文件，然后重新加载
						file.getCacheFile().delete();
						downLoadFile(file, viewHolder);
						return;
					}else{
					// 如果SD卡有这个文件
						switch (type) {
						case BOOK:

							openBook(itemContent,position);
							break;
						case WORD:
							openWord(file);
							break;
						case HTML:
							openHtml(itemContent);
							break;
						}
					}
					
				} else {
					// 如果其他类型的
					// 文件不做下载
					if (MyFileType.OTHER == type) {
						CustomToast.showToast(getActivity(),
								itemContent.getUrl(),
								Toast.LENGTH_LONG);
						return;
					}
					downLoadFile(file, viewHolder);
				}
				break;
			}

		}

		private void emptyFile() {
		}

		// Returns true only for BOOK-type items whose isBook is false. Those open as a catalog
		// with the current header, and real books fall through to the download and open logic.
		private boolean openBooks(Content itemContent) {
			if (MyFileType.BOOK.id.equals(itemContent.getType())) {
				Integer id = itemContent.getId();
				String name = itemContent.getName();
				boolean isBook = itemContent.getIsBook();
				if (isBook) {
					// 如果是书的类型
				} else {
					// 如果是书集的类型,
					CatalogActivity.startSlef(getActivity(), subjectId, name,
							id, header);
					return true;
				}
			}
			return false;
		}
	};

	private MyBookInfoUtil bookInfoUtil;

	/**
	 * Builds an id-to-percent map from the user's recent books and sets each item's percent from
	 * it. For example, with records {7: "35%"}, item 7 gets "35%" and item 8 gets null. Nothing
	 * happens when no user is logged in.
	 */
	private void setPersent(ArrayList<Content> data) {
		Person user = InfoApp.USER;
		String userName = null;
		if (user != null) {
			userName = user.getUsername();
		}
		if (user != null) {
			// 设置进度条
			List<BookInfoBean> records = bookInfoUtil.loadRecentBooks(userName);
			// 设置到Map里
			Map<Long, String> maps = new HashMap<Long, String>();
			for (BookInfoBean record : records) {
				Long id = record.getId();
				String percent = record.getPercent();
				maps.put(id, percent);
			}
			if (data != null) {
				for (Content bean : data) {
					Integer id = bean.getId();
					// The int id is widened to a Long because the map keys are Long, and an
					// Integer key would never match.
					String percent = maps.get(Long.valueOf(id));
					bean.setPercent(percent);
				}
			}
			mAdapter.setData(contents);
			return;
		}

	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Only one request runs at a time. A refresh with an empty list sends a null sort.
		if (!isLoad) {
			String date = DateUtils.formatDate(new Date(), "MM-dd HH:mm:ss");
			FileUtil.addSharedPreferencesMsg(getActivity(), LAISTTIME_KEY,
					date);
			Long sort = null;
			if (contents != null && contents.size()>0) {
				Content first = contents.get(0);
				sort = first.getSort();
			}
			loadData("UP",sort);
			// This is safe after starting the thread, because the handler runs on this same thread
			// and cannot process the reply before this method returns.
			isLoad=true;
		} else {
			// A request is already running, so the pull indicator is just closed.
			xListView.stopRefresh();
		}

	}

	/**
	 * 加载更多.
	 */
	@Override
	public void onLoadMore() {
		// Pages forward from the last item's sort value. The request and the isLoad guard work the
		// same as in onRefresh.
		if (!isLoad) {
			Long sort = null;
			if (contents != null && contents.size()>0) {
				Content last = contents.get(contents.size() - 1);
				sort = last.getSort();
			}
			loadData("DOWN",sort);
			isLoad=true;
		} else {
			xListView.stopLoadMore();
		}

	}

	/**
	 * Fetches the subject's headlines on a new thread, caches the first one and posts it as
	 * IMAGELOAD. An empty result or an exception posts nothing.
	 */
	private void loadImage() {
		new Thread() {
			@Override
			public void run() {
				try {
					Result<HeadLine> resultHead = HeadLine.getSimple(
							"headlines/inner/getHeadline", subjectId);
					ArrayList<HeadLine> dataHead = (ArrayList<HeadLine>) resultHead.getInfos();
					if(dataHead !=null && dataHead.size()>0){
						HeadLine header = dataHead.get(0);
						cacheHead.addCache(HEADER + "_" + subjectId, header);
						Message msg = new Message();
						msg.obj = header;
						msg.what = IMAGELOAD;
						handler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Runs the request on a new thread. A success code posts SUCCESS with the list and the
	 * operation in the bundle, any other code posts FAIL with the description, and an exception
	 * posts NONET.
	 */
	private void loadData(final String operation,final Long sort) {

		new Thread() {
			@Override
			public void run() {
				try {
					// When sort is null, String.valueOf sends the text "null".
					Result<Content> resultList = Content.getSimple(
							operation,
							"self/inner/getSubjectContentsSort",
							String.valueOf(sort),
							subjectId, pageSize + "");
					if (resultList.getCode().equals(
							ResponseCode.SUCCESS.getCode())) {
						ArrayList<Content> dataList = (ArrayList<Content>) resultList.getInfos();			
						Message message = new Message();
						// getData() creates the bundle when none exists, so values put here travel
						// with the message.
						Bundle bundle = message.getData();
						bundle.putSerializable("data", dataList);
						bundle.putString(TYPE, operation);
						message.what = SUCCESS;
						handler.sendMessage(message);
					} else {
						Message msg = new Message();
						msg.what = FAIL;
						msg.obj = resultList.getDesc();
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(NONET);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 初始化列表并加载首屏数据
	 */
	private void preData() {
		// Sized to imgs so the pager adapter can store each page's view by position.
		imageViews = new ImageView[imgs.length];

		// 播放界面自动播放的适配器
		MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
		viewPager.setAdapter(myViewPagerAdapter);// 适配器
		mAdapter = new CatalogAdapter(getActivity());
		mAdapter.setData(contents);
		if (!isExitHead) {
			xListView.addHeaderView(rlHead);
			isExitHead = true;
		}
		progressBar = (ProgressBar) view
				.findViewById(R.id.myProgressBar_sun_big_category_layout11);
		loadingText = (TextView) view
				.findViewById(R.id.tv_pb_sun_big_category_layout11);

		xListView.setAdapter(mAdapter);// 适配器
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(myItemClickListener);
		// Pull gestures stay disabled until the first load finishes. endLoading() turns them back on.
		xListView.setPullLoadEnable(false);// 先不加载
		xListView.setPullRefreshEnable(false);// 先不刷新
		// The first load uses "UP" with no sort, so the page goes in front of the empty list.
		loadData("UP",null);
		loadImage();
	}

	private void initView() {
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); // 填充器
		xListView = (XListView) view
				.findViewById(R.id.xListView_sun_big_category_layout11);
		xListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 让选中的item高亮显示
		llHead = (LinearLayout) inflater.inflate(
				R.layout.sun_big_category_layout_learn_head, null);
		// The headline row is made once: the list keeps the first one as its header when the
		// view is rebuilt, and the fields below must point at that row.
		if (rlHead == null) {
			// Row is created only on the first call. Later calls reuse it.
			rlHead = (RelativeLayout) inflater.inflate(
					R.layout.sun_big_category_layout_learn_head_item, null);
		}
		ivHead = (ImageView) rlHead.findViewById(R.id.iv_head);
		tvHead = (TextView) rlHead.findViewById(R.id.tv_head);

		bookInfoUtil = new MyBookInfoUtil(getActivity());
		// 播放界面
		viewPager = (ViewPager) llHead.findViewById(R.id.mViewPager2);
		progressBar = (ProgressBar) view
				.findViewById(R.id.myProgressBar_sun_big_category_layout11);
		loadingText = (TextView) view
				.findViewById(R.id.tv_pb_sun_big_category_layout11);
		// When the view is rebuilt with items already loaded, no request is made and only the
		// progress values are refreshed.
		if (contents == null || contents.size()==0) {
			preData();
		} else {
			// 设置进度
			setPersent(contents);
			xListView.findViewById(R.id.xlistview_footer_content).setVisibility(
					View.VISIBLE);
		}
	}

	// 点击继续下载

	private void continueDownLaod(final DownLoadFile file,
			final ViewHolder viewHolder) {

		// Resumes through DownLoadTools. If it cannot resume, a fresh download is started instead.
		if (NetConnectUtil.isNetworkConnected(getActivity())) {
			DownLoadTools mDownLoading = DownLoadTools.getInstance();
			boolean downLoad = mDownLoading.continueDownLoad(file,
					getActivity());
			if (downLoad) {
				DownloadProgressHandler progressHandler = new DownloadProgressHandler(
						viewHolder, getActivity());
				// Progress updates for this URL go to the tapped row.
				DownLoadTools.addHandler(file.getUrl(), progressHandler);
			} else {
				downLoadFile(file, viewHolder);
			}
		} else {
			CustomToast.showToast(getActivity(),
					getResources().getString(R.string.hint_net_error),
					Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 该函数主要用来设置 处理当前下载什么文件。
	 * 
	 * @param file
	 * @param viewHolder
	 */
	private void downLoadFile(final DownLoadFile file,
			final ViewHolder viewHolder) {
		// 网络可用就下载去吧
		if (NetConnectUtil.isNetworkConnected(getActivity())) {
			DownLoadTools mDownLoading = DownLoadTools.getInstance();
			// A progress handler is registered only when DownLoadTools accepts the download.
			boolean downLoad = mDownLoading.downLoad(file, getActivity());
			if (downLoad) {
				DownloadProgressHandler progressHandler = new DownloadProgressHandler(
						viewHolder, getActivity());
				DownLoadTools.addHandler(file.getUrl(), progressHandler);
			}
		} else {
			CustomToast.showToast(getActivity(),
					getResources().getString(R.string.hint_net_error),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 打开书籍。
	 * 
	 * @param itemContent
	 * @param position
	 */
	public void openBook(Content itemContent, int position) {
		Person user = InfoApp.USER;
		// The handler and this contents index go to the reader, which matches REFRESH reading a
		// contents index from arg1.
		FBReader.startSlef(getActivity(), itemContent, user, handler, position);
	}

	/**
	 * 打开超强记忆
	 * 
	 * @param file
	 */
	private void openWord(DownLoadFile file) {
		SuperWordMainActivity.startSelf(getActivity(), file);

	}

	protected void openHtml(Content itemContent) {
		Person user = InfoApp.USER;
		HtmlActivity.startSlef(getActivity(), itemContent, user);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates one ImageView per drawable in imgs and keeps it in imageViews by position, so
	 * destroyItem removes the same view it added.
	 */
	class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getActivity());
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageView.setImageResource(imgs[position]);
			imageView.setLayoutParams(params);
			imageViews[position] = imageView;
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViews[position]);
		}

	}

	// 隐藏点点点
	public void hadeLoading() {
		// Hides the progress bar and text shown until the first response arrives.
		progressBar.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
	}

	/**
	 * Loads the cover into the headline image, sets the remark text and makes the row visible.
	 */
	private void setImage(HeadLine bean) {
		FBReaderApplication.imageLoader.displayImage(bean.getCover(), ivHead);
		tvHead.setText(bean.getRemark());
		rlHead.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取科目Id
		subjectId = getArguments().getString("subjectId");
		DebugTool.syso(this.getClass(), "subjectId:" + subjectId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// One view is kept for the fragment's whole life. It is detached from any previous parent
		// before being returned, because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(
					R.layout.sun_big_category_layout_fragment_learn, container,
					false);

		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		initView();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
