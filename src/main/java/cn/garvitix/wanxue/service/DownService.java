/*
 * Downloads an APK in a Service and lets the user install it. onStartCommand shows a progress
 * dialog from the "version" extra, builds the target path and starts a worker thread that calls
 * NetDownUtil.ApkDown with the handler. The handler runs on the thread that created the service
 * and gets progress messages tagged NOTIID or a FAIL message. When progress reaches the total, the
 * file's signature is checked against this app's signature before the installer is opened and the
 * service stops itself. sendNotification can also post an ongoing progress notification under the
 * same id, which onDestroy cancels.
 */
package cn.garvitix.wanxue.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.Version;
import cn.garvitix.wanxue.view.CustomDialog;
import cn.garvitix.wanxue.view.CustomToast;
import cn.garvitix.wanxue.view.NetDownUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

public class DownService extends Service {
	/**
	 * Appended to the "localUrl" directory extra: "/sdcard/dl" becomes "/sdcard/dl/WXReader.apk".
	 */
	public static final String FILENAME = "/WXReader.apk";
	/**
	 * Used both as the notification id and as the Message.what for progress updates.
	 */
	public static final int NOTIID = 11;
	public static final int FAIL = 22;

	RemoteViews remoteViews = null;
	Double d_total = 0.0;
	Double d_progress = 0.0;
	DecimalFormat decimalFormat = new DecimalFormat("0");// 格式化小数
	NotificationManager manager;
	Notification notifi;
	CustomDialog customDialog = null;
	String localUrl, remoUrl;

	// 通知更新视图
	public void sendNotification() {
		int icon = R.drawable.app_logo;
		CharSequence tickerText = getResources().getString(
				R.string.checked_new);// Notification显示在手机上面时的文字

		long when = System.currentTimeMillis();
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notifi = new Notification(icon, tickerText, when);
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.sun_version_notification);
		notifi.contentView = contentView;
		notifi.contentView.setProgressBar(R.id.pgb, 100, 0, false);
		notifi.contentView.setTextViewText(R.id.down_tv,
				getResources().getString(R.string.down_now));
		notifi.flags = Notification.FLAG_ONGOING_EVENT;// 设置通知为持续状态
		manager.notify(NOTIID, notifi);
	}

	public void onStart(Intent intent, int startId) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	/**
	 * 初始化下载界面
	 */
	private void initDialog(Intent intent) {
		Version version = (Version) intent
				.getSerializableExtra("version");
		customDialog = new CustomDialog(DownService.this);
		customDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		customDialog.setCancelable(true);
		customDialog.show();
		customDialog.showProgress();
		customDialog.setDialogTitle(getResources().getString(
				R.string.checked_app)
				+ version.getAppVerson());
		customDialog.setDialogContent(version.getRemark());
	}

	public void onDestroy() {
		super.onDestroy();
		// manager is only set once sendNotification has run.
		if (manager != null) {
			manager.cancel(NOTIID);
		}
	}

	/**
	 * 接收Handle
	 */

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// A NOTIID message carries the total in arg1, the bytes done in arg2 and the percentage as
		// an Integer in obj. Completion is detected only when arg2 equals arg1 exactly.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIID:
				int total = msg.arg1;
				int progress = msg.arg2;
				int percent = (Integer) msg.obj;
				customDialog.setValue(percent + "%");
				customDialog.setProgess(total, progress);
				if (total == progress) {
					customDialog.dismiss();
					// A download that is missing, unreadable or signed with a different key is not
					// installed; the user gets the download-error toast instead.
					if (!isSignedLikeThisApp(new File(localUrl))) {
						CustomToast.showToast(
								DownService.this.getApplicationContext(),
								DownService.this.getResources().getString(
										R.string.hint_down_error), Toast.LENGTH_LONG);
						DownService.this.stopSelf();
						break;
					}
					// NEW_TASK is needed to start an activity from a Service context. The APK MIME
					// type sends the file to the package installer.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(localUrl)),
							TYPE);
					DownService.this.startActivity(intent);
					DownService.this.stopSelf();
				}
				break;
			case FAIL:
				customDialog.dismiss();
				CustomToast.showToast(
						DownService.this.getApplicationContext(),
						DownService.this.getResources().getString(
								R.string.hint_down_error), Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		};
	};
	protected static final String TYPE = "application/vnd.android.package-archive";

	/**
	 * Compares the archive's signature array with the installed app's, in the same order and the
	 * same count. Returns false when there is no archive info or no signatures, or on any
	 * exception.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The dialog is built first from the intent. localUrl must then be set before the thread
	 * starts, because the handler reads it when the download completes. Any exception from ApkDown
	 * becomes a FAIL message.
	 */
	public int onStartCommand(final Intent intent, int flags, int startId) {
		initDialog(intent);
		localUrl = intent.getStringExtra("localUrl");
		localUrl = localUrl + FILENAME;
		remoUrl = intent.getStringExtra("remoUrl");
		new Thread() {
			public void run() {
				try {
					NetDownUtil.ApkDown(remoUrl, localUrl, handler);
				} catch (Exception e) {
					handler.sendEmptyMessage(FAIL);
					e.printStackTrace();
				}
			}
		}.start();
		// Not restarted after the process dies: a restart would bring no intent.
		return START_NOT_STICKY;
	}
}
