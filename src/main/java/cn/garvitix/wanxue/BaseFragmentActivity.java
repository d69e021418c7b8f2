/*
 * Base activity for fragment screens that plays slide animations on open and close, locks the
 * screen to portrait and reports resume and pause to Baidu StatService. The back key works as a
 * double press: the first press shows a toast and opens a two-second window, and a second press
 * inside it closes the screen. If downloads are still running, that second press instead opens a
 * dialog whose buttons either leave DownLoadingService running or stop it before finishing.
 */
package cn.garvitix.wanxue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.garvitix.wanxue.utils.download.DownLoadTools;
import cn.garvitix.wanxue.utils.download.DownLoadingService;
import cn.garvitix.wanxue.view.CustomToast;

import com.baidu.mobstat.StatService;

/**
 * 自定义的activity的基类 Baseactivity的属性有：EXITTIME:退出时间间隔
 *
 */
public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 puts
	 * the first press outside the window.
	 */
	long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_right_to_center,
				R.anim.activity_center_to_left);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_left_to_center,
				R.anim.activity_center_to_right);
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// 退出功能实现
		case KeyEvent.KEYCODE_BACK:
			// Example: a press at 10000 records exitTime; a press at 11500 is 1500 later, which is
			// not over 2000, so it exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				CustomToast.showToast(BaseFragmentActivity.this, "再按一次退出", 0);

				exitTime = System.currentTimeMillis();
			} else {
				if (DownLoadTools.hasDownLoadingFile()) {
					backgroundDownload();
				} else {
					finish();
				}
			}
			break;
		default:
			break;
		}
		// super.onKeyDown is not called, so the back key is never tracked and its key-up does not
		// reach onBackPressed: only the handling above closes the activity.
		return false;
	}

	private void backgroundDownload() {
		new AlertDialog.Builder(this)
				.setTitle("下载提示")
				.setMessage("当前还有下载任务后未完成，是否在后台继续下载")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseFragmentActivity.this.finish();
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(BaseFragmentActivity.this,
								DownLoadingService.class);
						stopService(intent);
						BaseFragmentActivity.this.finish();

					}
				}).show();
	}
}
