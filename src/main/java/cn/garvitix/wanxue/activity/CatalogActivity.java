/*
 * Shows the children of one catalog node, identified by the subject and parent ids passed in the
 * launching intent, as a list under a fixed header row. On creation it fetches the children on a
 * worker thread and reports back through a main-thread Handler, which merges, caches and displays
 * them. If the fetch throws, it falls back to the cached list. Tapping a row checks permission,
 * then resumes a queued download, opens an already downloaded file by type, or starts a new
 * download. Tapping a row can also open a nested catalog by relaunching this same activity with
 * the row's id as the new parent.
 */
package cn.garvitix.wanxue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.wanxue.BaseActivity;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.fragment.adapter.CatalogAdapter;
import cn.garvitix.wanxue.bean.BookInfoBean;
import cn.garvitix.wanxue.bean.Content;
import cn.garvitix.wanxue.bean.HeadLine;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.ResponseCode;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.superword.SuperWordMainActivity;
import cn.garvitix.wanxue.utils.CacheUtils;
import cn.garvitix.wanxue.utils.MyBookInfoUtil;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.utils.download.DownLoadTools;
import cn.garvitix.wanxue.utils.download.DownloadProgressHandler;
import cn.garvitix.wanxue.view.CustomToast;
import cn.garvitix.wanxue.view.NetConnectUtil;
import cn.garvitix.wanxue.view.util.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.FBReader;

@SuppressLint("HandlerLeak")
public class CatalogActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * Shared list behind the adapter, written only inside handler callbacks on the main thread;
	 * row positions past the header map into it.
	 */
	List<Content> contents = new ArrayList<Content>();
	CacheUtils<Content> cacheUtils = new CacheUtils<Content>();
	
	MyBookInfoUtil bookInfoUtil = new MyBookInfoUtil(this);
	
	HeadLine headLine = null;
	/**
	 * Sent as the page size of the single fetch; pull refresh and load-more are disabled, so no
	 * further pages are requested.
	 */
	public int pageSize = 2000;
	String parentId = null;
	String subjectId = null;
	String parentTitle = null;

	CatalogAdapter adapter = null;
	public static final String SUBJECT = "subject";
	public static final String PARENTID = "parentId";
	public static final String PARENTTITLE = "parentTitle";
	public static final String PARENTHEAD = "parentHead";

	/**
	 * Created on the main thread, so worker-thread messages are handled there and may touch views
	 * and contents.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, including errors, stops the list's refresh state and hides the
			// loading panel.
			top();
			switch (msg.what) {
			case 200:// 成功
				notifyListView(msg);
				break;
			case 201: //错误
				CustomToast.showToast(CatalogActivity.this, (String)msg.obj, Toast.LENGTH_SHORT);
				break;
			case 500:// 异常
				// The cache is read only when nothing has been shown yet, so a failed reload never
				// replaces a list already on screen.
				if(contents==null || contents.size() == 0){
					contents = (List<Content>) cacheUtils.getCacheCollection(LIST+"_"+subjectId+"_"+parentId);
					adapter.setData(contents);
				}
				CustomToast.showToast(CatalogActivity.this, getResources().getString(R.string.hint_net_error), Toast.LENGTH_LONG);
				break;
			// The message carries the book id in obj and the list index in arg1; the handler goes
			// to the reader together with the row position in openBook.
			case 333:  //更新书籍的阅读进度
				Person USER = InfoApp.USER;
				if(USER!=null){
					Long book_id = (Long)msg.obj;
					int index = msg.arg1;
					Content content = contents.get(index);
					
					String percent = bookInfoUtil.getBookPercentById(book_id, USER.getUsername());
					// A null percent leaves the row's existing progress unchanged.
					if(percent!= null){
						content.setPercent(percent);
					}
					adapter.setData(contents);
				}
				break;
			}
		}

		private void top() {
			learnXlv.stopRefresh();
			learnXlv.stopLoadMore();
			catalogLoading.setVisibility(View.GONE);
		}

		// With UP the fetched items go in front of the existing ones; with any other type they are
		// appended. Either way the merged list is cached under list_catalog_subjectId_parentId.
		private void notifyListView(Message msg) {
			Bundle bundle = msg.getData();
			String type = (String) bundle.get(TYPE);
			ArrayList<Content> data = (ArrayList<Content>) bundle
					.getSerializable(DATA);
			setPersent(data);
			if (UP.equals(type)) {
				data.addAll(contents);
				contents = data;
			} else {
				contents.addAll(data);
			}
			cacheUtils.addCache(LIST+"_"+subjectId+"_"+parentId, contents);
			adapter.setData(contents);
		}
	};

	public static final String UP = "UP";
	public static final String DOWN = "DOWN";
	public static final String TYPE = "type";
	public static final String DATA = "data";
	public static final String LIST = "list_catalog";

	/**
	 * Builds an id-to-percent map from the user's recent books, then gives every fetched item the
	 * matching percent, or null when its id is absent. With no logged-in user, nothing changes.
	 */
	private void setPersent(ArrayList<Content> data) {
		Person USER = InfoApp.USER;
		if(USER!=null){
			
			List<BookInfoBean> bookInfoBeans = bookInfoUtil.loadRecentBooks(USER.getUsername());
			Map<Long, String> maps = new HashMap<Long, String>();
			for (BookInfoBean bookInfoBean : bookInfoBeans) {
				Long id = bookInfoBean.getId();
				String percent = bookInfoBean.getPercent();
				maps.put(id, percent);
			}
			
			for (Content content : data) {
				Integer id = content.getId();
				// Map keys are Long, so the Integer id is widened first; a raw Integer lookup
				// would never match.
				String percent = maps.get(Long.valueOf(id));
				content.setPercent(percent);
			}
			adapter.setData(contents);
		}
	}
	
	
	LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_book_catalog_main);

		overridePendingTransition(R.anim.activity_right_to_center, R.anim.activity_center_to_left);
		
		Intent intent = getIntent();
		parentId = intent.getStringExtra(PARENTID);
		subjectId = intent.getStringExtra(SUBJECT);
		parentTitle = intent.getStringExtra(PARENTTITLE);
		headLine = (HeadLine) intent.getSerializableExtra(PARENTHEAD);

		// findView must run before initData, because the load callbacks use the adapter and views
		// that it creates.
		findView();
		setlisener();
		initData();
	}

	private void setlisener() {
		learnXlv.setOnItemClickListener(this);
		commonBntBack.setOnClickListener(this);
	}

	TextView commonTitleName;
	LinearLayout catalogLoading;
	XListView learnXlv;
	Button commonBntBack;

	private void findView() {
		inflater = LayoutInflater.from(this);
		adapter = new CatalogAdapter(this);
		
		commonTitleName = (TextView) findViewById(R.id.common_title_name);
		catalogLoading = (LinearLayout) findViewById(R.id.catalog_ll_loading);
		learnXlv = (XListView) findViewById(R.id.learn_xlv);
		TextView common_title_name = (TextView) findViewById(R.id.common_title_name);
		common_title_name.setText(parentTitle);
		// The guard keeps the header row from being added twice.
		if(!isExitHead){
			rlHead = (RelativeLayout) inflater.inflate(R.layout.sun_big_category_layout_learn_head_item, null);
			ivHead = (ImageView)rlHead.findViewById(R.id.iv_head);
			tvHead = (TextView)rlHead.findViewById(R.id.tv_head);
			learnXlv.addHeaderView(rlHead);
			isExitHead = true;
		}
		learnXlv.setPullLoadEnable(false);
		learnXlv.setPullRefreshEnable(false);
		learnXlv.setAdapter(adapter);
		commonBntBack = (Button) findViewById(R.id.back);
	}
	RelativeLayout rlHead ;ImageView ivHead;TextView tvHead;
	public void setImage(){
	}
	boolean isExitHead = false;
	@Override
	public void onRefresh() {
		// 下拉刷新
	}

	@Override
	public void onLoadMore() {
		 //上拉加载更多
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is ignored and position 1 opens a fixed headline page, so content rows start
		// at 2.
		if (position>0) {
			if(position == 1){
				String url = "http://app.learnhub.example/download/app/headline.html";
				if(url!=null){
					Intent intent = new Intent(this, VerticalHtmlActivity.class);
					intent.putExtra(VerticalHtmlActivity.URL, url);
					startActivity(intent);
				}
			}else{
				// Example: tapping position 5 opens contents.get(3) and passes index 3, which
				// later comes back as arg1 in a progress-update message.
				Content smallBean = contents.get(position-2);
				openItem(view, smallBean, position-2);
			}
		}
	}

	/**
	 * 查看是显示的类型
	 * @param itemContent 
	 */
	public void openItem(View view, Content itemContent, int position) {
		
		// Rows without privilege only show a toast; no download or open is attempted.
		boolean hasPrivalege = itemContent.getHasPrivilege();
		if(!hasPrivalege){
			CustomToast.showToast(this, getResources().getString(R.string.no_permissions), Toast.LENGTH_SHORT);
			return;
		}
		
		Content.MyFileType type = Content.MyFileType.prase(itemContent.getType());
		
		DownLoadFile file = DownLoadFile.Instance(itemContent);
		CatalogAdapter.ViewHolder viewHolder = (CatalogAdapter.ViewHolder) view.getTag();
		// An entry already in the download queue is resumed before checking whether its file
		// exists.
		if(DownLoadTools.hasDownLoadQuene(file)){//是否在下载队列
			continueDownLaod(file, viewHolder);
		}else if (file.exist()) {//是否存在
			// Only BOOK, WORD and HTML are handled for existing files; other types do nothing
			// here.
			switch (type) {
			case BOOK:
				if(itemContent.getIsBook()){// 这个是否书籍
					openBook(itemContent, position);
				}else{
					Integer id = itemContent.getId();
					String name = itemContent.getName();
					startSlef(this, subjectId, name, id, headLine);
				}
				break;
			case WORD:
				openWord(file);
				break;
			case HTML:
				openHtml(itemContent);
				break;
			}
			
		} else {
			// For OTHER nothing is downloaded; the item's URL is shown in a toast. A BOOK entry
			// that is not itself a book is a sub-catalog and is opened without downloading.
			if(Content.MyFileType.OTHER == type){
				CustomToast.showToast(this, itemContent.getUrl(), Toast.LENGTH_LONG);
			}else if(Content.MyFileType.BOOK == type && !itemContent.getIsBook()){
				Integer id = itemContent.getId();
				String name = itemContent.getName();
				startSlef(this, subjectId, name, id, headLine);
			}else{
				downLoadFile(file, viewHolder);
			}
		}
	}

	public void openBook(Content itemContent, int position) {
		Person user = InfoApp.USER;
		FBReader.startSlef(this, itemContent, user, handler,position);
	}

	private void openWord(DownLoadFile file) {
		SuperWordMainActivity.startSelf(this, file);
	}

	protected void openHtml(Content itemContent) {
		Person user = InfoApp.USER;
		HtmlActivity.startSlef(this, itemContent, user);
	}

	/**
	 * A progress handler is registered under the file's URL only if the resume call returns true.
	 * Without a network connection the user sees the network-error toast instead.
	 */
	private void continueDownLaod(DownLoadFile file, CatalogAdapter.ViewHolder holder) {
		// 下载
		if (NetConnectUtil.isNetworkConnected(this)) {
			DownLoadTools mDownLoading = DownLoadTools.getInstance();
			if(mDownLoading.continueDownLoad(file, this)){
				DownloadProgressHandler handler = new DownloadProgressHandler(holder, this);
				DownLoadTools.addHandler(file.getUrl(), handler);
			}
		} else {
			CustomToast.showToast(this, getResources().getString(R.string.hint_net_error), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Same flow as continueDownLaod, but it starts a fresh download.
	 */
	private void downLoadFile(DownLoadFile file, CatalogAdapter.ViewHolder holder) {
		// 下载
		if (NetConnectUtil.isNetworkConnected(this)) {
			DownLoadTools mDownLoading = DownLoadTools.getInstance();
			if(mDownLoading.downLoad(file, this)){
				DownloadProgressHandler handler = new DownloadProgressHandler(holder, this);
				DownLoadTools.addHandler(file.getUrl(), handler);
			}
		} else {
			CustomToast.showToast(this, getResources().getString(R.string.hint_net_error), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Without both the parent id and the subject id no fetch starts, and the loading panel stays
	 * visible.
	 */
	private void initData() {
		if (parentId != null && subjectId != null) {
			load(UP, null);
		}
	}

	private void load(final String operation, final String timeStamp) {

		new Thread() {
			@Override
			public void run() {
				try {
					// Any exception here, including a null code or an unexpected result, becomes
					// message 500 and triggers the cache fallback.
					Result<Content> result = Content.getChildrenContent(operation,timeStamp,subjectId,parentId,  pageSize+"");
					Integer code = result.getCode();
					// 这里根据状态码确定是否获取成功
					if (code.equals(ResponseCode.SUCCESS.getCode())) {
						// The fetched list travels in the message bundle with the operation type,
						// so notifyListView knows whether to prepend or append.
						ArrayList<Content> contents = (ArrayList<Content>) result
								.getInfos();
						// 构建消息
						android.os.Message message = new android.os.Message();
						Bundle bundle = message.getData();
						bundle.putString(TYPE, operation);
						bundle.putSerializable(DATA, contents);
						message.what = 200;
						//成功状态，进行后续处理，主要是更新数据
						handler.sendMessage(message);
					} else {
						// A non-success code sends the server's description as the toast text.
						android.os.Message msg = new android.os.Message();
						msg.what = 201;
						msg.obj = result.getDesc();
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					// 出现错误异常
					handler.sendEmptyMessage(500);
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// The back button finishes with the reverse of the slide animation used when the screen
		// opened.
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.activity_left_to_center, R.anim.activity_center_to_right);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Opens a nested catalog: the row's name becomes the title and its id becomes the new parent,
	 * while the subject and headline carry over unchanged.
	 */
	public static void startSlef(Activity activity,String subjectId,String name,Integer id,HeadLine headLine){
		Intent intent = new Intent(activity, CatalogActivity.class);
		intent.putExtra(SUBJECT, subjectId);
		intent.putExtra(PARENTTITLE, name);
		// The id is stored as a string because onCreate reads PARENTID with getStringExtra; a null
		// id becomes the text "null", not a missing extra.
		intent.putExtra(PARENTID, String.valueOf(id));
		intent.putExtra(PARENTHEAD, headLine);
		activity.startActivity(intent);
	}
}
