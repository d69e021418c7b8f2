/*
 * Shows a course page from the server in a WebView that sits in the host activity's layout. When
 * the activity is created, the widgets are looked up, the WebView is set up, and the page loads in
 * one of two ways. If courseBean already holds a course, its URL loads at once. Otherwise a worker
 * thread asks the server for the course. That thread reports back by message to handler, which
 * loads the URL, shows the server's message, or shows a network error. The progress bar is hidden
 * when a page finishes loading.
 */
package cn.garvitix.wanxue.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.wanxue.BaseFragment;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.CourseBean;
import cn.garvitix.wanxue.bean.ResponseCode;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.view.CustomToast;

import java.util.List;

/**
 * 显示课程
 */
public class FragmentCourse extends BaseFragment {
	WebView html_wv;
	/**
	 * Stays set across view re-creation, so after one successful fetch a later onActivityCreated
	 * loads the URL without asking the server again.
	 */
	CourseBean courseBean = null;
	// 加载数据
	ProgressBar htmlPbLoading = null;
	/**
	 * Message codes the worker thread sends to handler; only FAIL carries data, the server's
	 * description in msg.obj.
	 */
	public static final int SUCCESS = 200;
	public static final int FAIL = 201;
	public static final int NONET = 500;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// findView must run first, because setLisener and both load paths use html_wv.
		findView();
		setLisener();
		if (courseBean == null) {
			initData();
		} else {
			String url = courseBean.getUrl();
			html_wv.loadUrl(url);
		}

	}

	/**
	 * 加载本栏目的所有数据
	 */
	private void initData() {

		new Thread() {
			public void run() {
				try {

					// A null result makes getCode throw, and an empty info list makes get(0)
					// throw; both end in the catch and are shown as a network error.
					Result<CourseBean> result = CourseBean.getSimple("",
							"course/inner/getCourse", "", "", "");
					Integer code = result.getCode();

					if (code.equals(ResponseCode.SUCCESS.getCode())) {
						List<CourseBean> list = result.getInfos();
						courseBean = list.get(0);
						handler.sendEmptyMessage(SUCCESS);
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
			};
		}.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sun_frament_html, null);
	}

	/**
	 * 初始化页面
	 */
	private void findView() {
		// The views are found through the activity, so this relies on the fragment's layout
		// already being in the activity's view hierarchy.
		html_wv = (WebView) getActivity().findViewById(R.id.html_wv);

		TextView title = (TextView) getActivity().findViewById(R.id.common_title_name);

		Button back = (Button) getActivity().findViewById(R.id.back);

		htmlPbLoading = (ProgressBar) getActivity()
				.findViewById(R.id.html_pb_loading);

		back.setVisibility(View.GONE);

		title.setText(getResources().getString(R.string.course));

		WebSettings webSettings = html_wv.getSettings();

		// 设置支不支持zoom
		webSettings.setSupportZoom(true);

		// 设置显示缩放按钮
		webSettings.setBuiltInZoomControls(true);

		// 自适应屏幕
		webSettings.setUseWideViewPort(true);
		html_wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// This second call replaces SINGLE_COLUMN, so NORMAL is the layout algorithm in effect.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		webSettings.setLoadWithOverviewMode(true);
	}

	/**
	 * 添加监听
	 */
	private void setLisener() {
		html_wv.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {

				// Only the finish of a load hides the bar, and nothing here shows it again, so it
				// stays hidden on later loads.
				htmlPbLoading.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * A Handler built without a looper argument binds to the thread that creates the fragment, so
	 * work sent from the worker thread (the WebView load and the toasts) runs on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				String url = courseBean.getUrl();
				html_wv.loadUrl(url);
				break;
			case FAIL:
				CustomToast.showToast(getActivity(), (String) msg.obj,Toast.LENGTH_SHORT);
				break;
			case NONET:
				CustomToast.showToast(getActivity(), getResources().getString(R.string.hint_net_error),Toast.LENGTH_LONG);
				break;
			}
		}
	};
}
