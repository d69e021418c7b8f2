package cn.garvitix.wanxue.view;

import android.content.Context;
import android.widget.Toast;

/** 提示 */
public class CustomToast {

	/** duration: 0 short, 1 long; a null text shows nothing */
	public static void showToast(Context context, String text, int duration) {
		if (text == null) {
			return;
		}
		// The duration goes straight to Toast, where 0 and 1 are LENGTH_SHORT and LENGTH_LONG.
		Toast.makeText(context, text, duration).show();
	}
}
