/*
 * Static helpers for checking blank strings, showing long and short toasts through CustomToast,
 * and showing the app's installed version name and code in a toast.
 */
package cn.garvitix.wanxue.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.garvitix.wanxue.view.CustomToast;

import org.geometerplus.android.fbreader.FBReader;

public class StringUtils {

	/**
	 * 判断是否是空的字符串
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNull(String str) {
		boolean blank = false;
		// Trimming first makes whitespace-only input blank too: null, "" and "  " give true, while
		// " a " gives false.
		if (str == null || "".equals(str.trim())) {
			blank = true;
		}
		return blank;
	}
	
	
	public static void showMessage(Context context,String msg){
		CustomToast.showToast(context, msg, Toast.LENGTH_LONG);
	}
	public static void showMessageShort(Context context,String msg){
		CustomToast.showToast(context, msg, Toast.LENGTH_SHORT);
	}
	
	public static void showVersion(FBReader fbReader){
		PackageManager packageManager = fbReader.getPackageManager();
		PackageInfo packinfo;
		try {
			packinfo = packageManager.getPackageInfo(fbReader.getPackageName(), PackageManager.GET_ACTIVITIES);
			 String versioncode = packinfo.versionName;
			 Toast.makeText(fbReader, "当前版本号是："+versioncode+"\ncode:"+packinfo.versionCode, Toast.LENGTH_LONG).show();
		     
		} catch (PackageManager.NameNotFoundException e) {
			// If the package manager cannot find the app's own package, only the stack trace is
			// printed and no toast appears.
			e.printStackTrace();
		}
	}
}
