/*
 * Shows in a WebView the page whose address arrives in the launching intent under URL, with zoom
 * enabled. A progress bar stays up until the page reports that it has finished loading. The back
 * button closes the screen with a slide animation, long presses on the page are consumed, and
 * onDestroy clears the WebView's cache and destroys it.
 */
package cn.garvitix.wanxue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garvitix.wanxue.BaseActivity;
import cn.garvitix.wanxue.R;

public class VerticalHtmlActivity extends BaseActivity implements
		View.OnClickListener {

	Button back;

	Button sunHtmlShare;

	/**
	 * 用于显示网页的控件webview
	 */
	WebView html_wv;

	/**
	 * Intent extra key that the caller uses to pass the page address.
	 */
	public static final String URL = "url";

	ProgressBar htmlPbLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_html);
		// The enter animation is set in onCreate so the screen slides in from the right.
		VerticalHtmlActivity.this.overridePendingTransition(
				R.anim.activity_right_to_center,
				R.anim.activity_center_to_left);

		Intent intent = this.getIntent();
		String url = intent.getStringExtra(URL);
		findView();
		setLisener();
		// The page is loaded only after findView() and setLisener(), so html_wv exists and the
		// WebViewClient is already attached to hide the progress bar.
		html_wv.loadUrl(url);
	}

	private void findView() {
		html_wv = (WebView) this.findViewById(R.id.html_wv);

		sunHtmlShare = (Button) this.findViewById(R.id.sun_html_share);
		// INVISIBLE hides the share button but keeps its space in the title bar.
		sunHtmlShare.setVisibility(View.INVISIBLE);

		htmlPbLoading = (ProgressBar) this.findViewById(R.id.html_pb_loading);

		TextView tv = (TextView) this.findViewById(R.id.register_tv_one);
		tv.setVisibility(View.GONE);
		back = (Button) this.findViewById(R.id.back);
		WebSettings wvSetting = html_wv.getSettings();
		/**
		 * 支持缩放
		 */
		wvSetting.setSupportZoom(true);
		/**
		 * 显示缩放图标
		 */
		wvSetting.setBuiltInZoomControls(true);

		/**
		 * 设置此属性，可任意比例缩放。 将图片调整到适合WebView的大小
		 */
		wvSetting.setUseWideViewPort(true);
		/**
		 * 缩放至屏幕的大小
		 */
		wvSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		html_wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wvSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		wvSetting.setLoadWithOverviewMode(true);

	}

	private void setLisener() {
		back.setOnClickListener(this);
		html_wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The progress bar is hidden on the first finished page, and nothing here shows it
				// again.
				htmlPbLoading.setVisibility(View.INVISIBLE);
			}
		});

		html_wv.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's default long-press
				// handling does not run.
				return true;
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			VerticalHtmlActivity.this.finish();
			VerticalHtmlActivity.this.overridePendingTransition(
					R.anim.activity_left_to_center,
					R.anim.activity_center_to_right);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing true also clears the cache files on disk. The view must not be used after
		// destroy().
		html_wv.clearCache(true);
		html_wv.removeAllViews();
		html_wv.destroy();
	}

}
