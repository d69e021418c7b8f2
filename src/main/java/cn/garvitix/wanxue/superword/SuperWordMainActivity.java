/*
 * Serves as the main screen of the word-learning feature. onCreate reads the DownLoadFile that
 * startSelf put in the intent, opens the word database, reads the user's learning record and hands
 * the file to WordHandler for loading. onResume changes the smart-mode button image and shows or
 * hides the check-plan button depending on whether the record has a plan id. Clicks open natural
 * mode, smart mode (with or without plan setup first) or sharing, but only once the word package
 * is non-empty. The database opened in onCreate is released in onDestroy.
 */
package cn.garvitix.wanxue.superword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.superword.activtiy.LearnPlanActivity;
import cn.garvitix.wanxue.superword.activtiy.WordsNaturalActivity;
import cn.garvitix.wanxue.superword.activtiy.WordsSmartActivity;
import cn.garvitix.wanxue.superword.bean.UserLearnRecord;
import cn.garvitix.wanxue.superword.db.SQLWordsTools;
import cn.garvitix.wanxue.superword.utils.WordHandler;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.view.CustomToast;
import cn.garvitix.wanxue.view.ViewUtils;

import java.util.List;

/**
 * 智能冲级主界面
 * 
 */
public class SuperWordMainActivity extends BaseWordActicity {

	private LearnProgressManager mLearnProgressManager;

	/**
	 * Intent extra key that both startSelf and getIntentData use for the DownLoadFile.
	 */
	public static String EXTRA_FILE = "SuperWordMainActivity";
	WordHandler mWordPackage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_word_main_layout);
		setMyTitleRight(R.drawable.wx_word_share_style);
		setMyTitle("超级智能词霸");
		DownLoadFile downLoadFile = getIntentData();

		// The database opened here stays open for the screen's whole lifetime and is released in
		// onDestroy.
		SQLWordsTools.init(this);
		InfoApp.initScreenInfo(this);
		initUserRecord();
		mWordPackage = WordHandler.getInstance(this);
		// downLoadFile is null when the screen was started without the extra, and it is passed on
		// unchanged.
		mWordPackage.Loading(downLoadFile);
		initLayout();
	}

	/**
	 * 初始化用户信息
	 */
	private void initUserRecord() {
		mLearnProgressManager = LearnProgressManager.getInstance();
		// The record is read here in onCreate, so it is already loaded when onResume queries it
		// through getUserRecord.
		LearnProgressManager.readerUserRecod(this);
	}

	/**
	 * Reads the DownLoadFile stored under the key EXTRA_FILE by startSelf, or null when there is no
	 * intent or no such extra.
	 */
	private DownLoadFile getIntentData() {
		DownLoadFile data = null;
		Intent intent = getIntent();
		if (intent != null) {
			data = (DownLoadFile) intent.getSerializableExtra(EXTRA_FILE);
		}

		return data;
	}

	@Override
	protected void onResume() {
		super.onResume();

		UserLearnRecord user = LearnProgressManager.getUserRecord();
		View view = findViewById(R.id.check_plan);
		ImageButton smartModeBtn = (ImageButton) findViewById(R.id.smart_mode);
		// Without a plan id the smart button shows its first image and check_plan is hidden; once
		// a plan id exists, the alternate image is used and check_plan becomes visible.
		if (user.getPlanId() == null) {
			smartModeBtn.setImageResource(R.drawable.wx_word_main_smartl_style);
			view.setVisibility(View.GONE);
		} else {
			smartModeBtn.setImageResource(R.drawable.wx_word_main_smartl_1_style);
			view.setVisibility(View.VISIBLE);
		}

	}

	private void initLayout() {

		findViewById(R.id.word_title).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// A long press on the title opens a dialog with a single checkbox, and
						// each tick writes ConstantWords.IgnoreGroup4 at once; the OK button only
						// closes the dialog.
						new AlertDialog.Builder(SuperWordMainActivity.this)
								.setTitle("需要跳过的组")
								.setMultiChoiceItems(
										new String[] { "标准组第四步" },
										new boolean[] { ConstantWords.IgnoreGroup4 },
										new DialogInterface.OnMultiChoiceClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which, boolean isChecked) {
												switch (which) {
												case 0:
													ConstantWords.IgnoreGroup4 = isChecked;
													break;

												default:
													break;
												}
											}
										}).setPositiveButton("确定", null).show();
						// Returning false leaves the long press unconsumed, so a normal click on
						// the title can still follow it.
						return false;
					}
				});
	}

	@Override
	public void MyOnClick(View view) {
		// Back is checked first so it works even with an empty word package; every other button is
		// blocked by the empty check below.
		if (view.getId() == R.id.back) {
			finish();
		} else if (mWordPackage.isEmpty()) {
			CustomToast.showToast(this, "数据为空请退出重新初始化",
					Toast.LENGTH_SHORT);
		} else
			switch (view.getId()) {
			case R.id.natural_mode:
				WordsNaturalActivity.startSlef(this,
						WordsNaturalActivity.ActivityType.wordBooks);
				break;
			case R.id.smart_mode:
				// The config is reloaded before hasFirst is asked. When hasFirst returns true the
				// plan screen opens first, and otherwise smart learning starts directly.
				mLearnProgressManager.loadConfig(this);
				if (mLearnProgressManager.hasFirst()) {
					LearnPlanActivity.startSlef(this);
				} else {
					WordsSmartActivity.startSlef(this);
				}
				break;
			case R.id.check_plan:
				mLearnProgressManager.loadConfig(this);
				LearnPlanActivity.startSlef(this);
				break;
			case R.id.title_right_image_btn:
				ViewUtils.ShareWeixin(
						this,
						getResources().getString(
								R.string.share_content),
						R.drawable.share_logo);
				break;
			}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back finishes the screen and clears the shared sorted word list.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			SuperWordMainActivity.mSortNatureWords = null;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Static, so it outlives this instance and is visible to other screens; pressing back here
	 * sets it to null.
	 */
	public static List<Object> mSortNatureWords;

	@Override
	protected void onDestroy() {
		// The database is released before the superclass teardown runs.
		SQLWordsTools.releaseDB();
		super.onDestroy();
	}

	/**
	 * Entry point; the file is stored under the key EXTRA_FILE so that getIntentData can read it back.
	 */
	public static void startSelf(Activity activity, DownLoadFile downloadFile) {
		Intent intent = new Intent(activity, SuperWordMainActivity.class);
		intent.putExtra(EXTRA_FILE, downloadFile);

		activity.startActivity(intent);
	}

}
