/*
 * Started service that brackets download work. onCreate loads the download records and
 * FileManager's records. onDestroy pauses running writers and saves both record sets. It allows no
 * binding, so startSlef, which calls startService, is the way in.
 */
package cn.garvitix.wanxue.utils.download;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.garvitix.wanxue.utils.file.FileManager;

public class DownLoadingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		DownLoadTools.init();
		FileManager.init();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		DownLoadTools.stopDownLoadingAndsaveData();
		FileManager.saveFileToLocal();
		super.onDestroy();
	}

	public static void startSlef(Activity context) {
		Intent intent = new Intent(context, DownLoadingService.class);
		context.startService(intent);
	}
}
