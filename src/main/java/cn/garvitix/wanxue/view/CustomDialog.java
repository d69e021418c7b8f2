/*
 * Wraps a dialog built from the download layout. The constructor inflates the layout and looks up
 * four views once, and each setter writes straight into one of them. The progress bar and its
 * percent text stay as the layout leaves them until showProgress makes both visible, so call
 * showProgress before any progress update that has to be seen.
 */
package cn.garvitix.wanxue.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garvitix.wanxue.R;

/**
 * 下载对话框: a title, a text, and a progress bar with its percent once showProgress is called.
 */
public class CustomDialog extends Dialog {
	private TextView title, content, value;
	private ProgressBar progress;

	public CustomDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		setContentView(R.layout.sun_down_dialog);
		title = (TextView) findViewById(R.id.version_title);
		content = (TextView) findViewById(R.id.version_content);
		value = (TextView) findViewById(R.id.tv_progress);
		progress = (ProgressBar) findViewById(R.id.progressBar1);
	}

	public void showProgress() {
		progress.setVisibility(View.VISIBLE);
		value.setVisibility(View.VISIBLE);
	}

	public void setDialogTitle(String text) {
		title.setText(text);
	}

	public void setDialogContent(String text) {
		content.setText(text);
	}

	public void setValue(String text) {
		value.setText(text);
	}

	/**
	 * Sets the maximum before the position, so done is measured against this call's total. For
	 * example, total 200 and done 50 fill a quarter of the bar.
	 */
	public void setProgess(int total, int done) {
		progress.setMax(total);
		progress.setProgress(done);
	}
}
