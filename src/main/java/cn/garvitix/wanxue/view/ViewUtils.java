package cn.garvitix.wanxue.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.ShareType;
import cn.garvitix.wanxue.bean.Version;
import cn.garvitix.wanxue.service.DownService;
import cn.garvitix.wanxue.update.VersionManager;
import cn.garvitix.wanxue.utils.download.DownLoadingConfig;

/** 界面工具: the version name, the update dialog and the share dialog. */
public class ViewUtils {

	/** versionName of the app */
	public static String getVersion(Context ctx) {
		return VersionManager.getVersion(ctx);
	}

	/**
	 * Shows the update dialog for the intent's extra "version", if it has one. "Now" starts
	 * DownService on the version's APK; "later" closes the dialog, or the activity when the update
	 * is forced.
	 */
	public static void showUpdateVersion(final Activity act, Intent intent, final boolean force) {
		final Version version = (Version) intent.getSerializableExtra("version");
		if (version == null) {
			return;
		}
		final Dialog dialog = new Dialog(act, R.style.Theme_CustomDialog);
		dialog.setContentView(R.layout.sun_update);
		// A forced update cannot be closed by back or by an outside touch, only by its two
		// buttons.
		dialog.setCancelable(!force);
		((TextView) dialog.findViewById(R.id.version_title)).setText(act.getResources().getString(
				R.string.checked_app) + version.getAppVerson());
		((TextView) dialog.findViewById(R.id.version_content)).setText(version.getRemark());
		dialog.findViewById(R.id.version_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent down = new Intent(act, DownService.class);
				down.putExtra("version", version);
				// the folder DownService saves WXReader.apk in, and the APK's address
				down.putExtra("localUrl", DownLoadingConfig.getCacheFilePath());
				down.putExtra("remoUrl", version.getUrl());
				act.startService(down);
			}
		});
		dialog.findViewById(R.id.version_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Turning down a forced update closes the activity that showed the dialog.
				if (force) {
					act.finish();
				}
			}
		});
		dialog.show();
	}

	/**
	 * The share dialog: to one friend or to the friends' circle; both hand the text to the
	 * phone's own share (the picture was for the messenger's card and is not sent).
	 */
	public static void ShareWeixin(final Context context, final String text, int drawable) {
		final Dialog dialog = new Dialog(context, R.style.Theme_CustomDialog);
		dialog.setContentView(R.layout.sun_share_dialog);
		View.OnClickListener share = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Both buttons share this listener. Any id other than share_ib_person counts as
				// PERSONS.
				ShareType type = v.getId() == R.id.share_ib_person ? ShareType.PERSON : ShareType.PERSONS;
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, text);
				// The two targets differ only in the chooser's title. The intent has no
				// FLAG_ACTIVITY_NEW_TASK, so context must be an Activity.
				context.startActivity(Intent.createChooser(send, context.getResources().getString(
						type == ShareType.PERSON ? R.string.weixin_person : R.string.weixin_persons)));
			}
		};
		dialog.findViewById(R.id.share_ib_person).setOnClickListener(share);
		dialog.findViewById(R.id.share_ib_persons).setOnClickListener(share);
		dialog.show();
	}
}
