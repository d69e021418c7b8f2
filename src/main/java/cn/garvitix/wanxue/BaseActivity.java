/*
 * Base for activities without fragments. Each one slides in from the right when created and out to
 * the right on finish. It reports resume and pause to Baidu statistics and is forced to portrait
 * on every resume.
 */
package cn.garvitix.wanxue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.baidu.mobstat.StatService;

/**
 * 自定义的activity的基类 for screens without fragments: the same transitions, statistics and
 * portrait orientation as BaseFragmentActivity.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_right_to_center,
				R.anim.activity_center_to_left);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so this exit animation replaces the default one for the
		// closing screen.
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
	}
}
