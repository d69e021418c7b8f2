package cn.garvitix.wanxue.superword;

import android.support.v4.app.FragmentActivity;

/**
 * FragmentActivity基类
 */
public class BaseWordFragmentActivity extends FragmentActivity {
	// key for the activity type
	public static String ACTIVITY_TYPE = "type";
}
