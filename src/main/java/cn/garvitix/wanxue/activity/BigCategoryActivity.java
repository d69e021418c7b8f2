/*
 * Main screen that hosts four fragment tabs in a FragmentTabHost, swaps tab icons and colors as
 * the selection changes and shows a count badge on the third tab. onCreate builds the tabs first,
 * then, for a logged-in InfoApp.USER, fetches the new notice count on a background thread and
 * hands it to the handler, and starts a one-second repeating alarm to TimerReceiver after reading
 * the decrypted session signature. onDestroy cancels that alarm and leaves the application's
 * activity list, and onPause saves file and download state.
 */
package cn.garvitix.wanxue.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import cn.garvitix.wanxue.BaseFragmentActivity;
import cn.garvitix.wanxue.FBReaderApplication;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.fragment.FragmentAsk;
import cn.garvitix.wanxue.activity.fragment.FragmentCourse;
import cn.garvitix.wanxue.activity.fragment.FragmentLearn;
import cn.garvitix.wanxue.activity.fragment.FragmentPerson;
import cn.garvitix.wanxue.bean.Notice;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.encryption.SessionKey;
import cn.garvitix.wanxue.receiver.TimerReceiver;
import cn.garvitix.wanxue.utils.FileUtil;
import cn.garvitix.wanxue.utils.download.DownLoadTools;
import cn.garvitix.wanxue.utils.file.FileManager;
import cn.garvitix.wanxue.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序主框架
 *
 * @ClassName: BigCategoryActivity
 */
public class BigCategoryActivity extends BaseFragmentActivity {
	private FragmentTabHost tabHost;
	private LayoutInflater inflater;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private Class<?>[] myClasses = { FragmentLearn.class,
			FragmentCourse.class, FragmentAsk.class,
			FragmentPerson.class };
	private int[] itemsId = { R.string.learn, R.string.course,
			R.string.ask, R.string.person };
	// 普通导航图标
	private int[] imagesId = { R.drawable.main_learn_unselected,
			R.drawable.main_course_unselected, R.drawable.main_ask_unselected,
			R.drawable.main_person_unselected };
	// 按下导航图标
	private int[] selectedImagesId = { R.drawable.main_learn_selected,
			R.drawable.main_course_selected, R.drawable.main_ask_selected,
			R.drawable.main_person_selected };
	// 是否展示
	public boolean isShow = false;
	// 提示
	private TextView notice;
	/**
	 * Tab position of the notice badge; getItemView captures the badge view only for this index,
	 * and selecting this tab hides the badge.
	 */
	private int noticeIndex = 2;

	/**
	 * Count returned by Notice.getNewNotices as text; it stays "0" if the call fails, which leaves
	 * the badge hidden.
	 */
	private String number = "0";
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// notice is only set once initView has inflated the third tab, which is why loadData
			// runs after initView in onCreate.
			if (!"0".equals(number)) {
				notice.setVisibility(View.VISIBLE);
				notice.setText(number);
			}
		}

	};

	// 初始化方法
	private void initView() {

		inflater = LayoutInflater.from(this);
		FBReaderApplication application = (FBReaderApplication) getApplication();
		application.getActivities().add(this);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab; each tab's content is instantiated from myClasses into
		// R.id.realtabcontent.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// itemsId, myClasses, imagesId and selectedImagesId are indexed together and must stay the same
		// length and order.
		for (int i = 0; i < itemsId.length; i++) {
			String tagId = getResources().getString(itemsId[i]);
			TabSpec tabSpec = tabHost.newTabSpec(tagId).setIndicator(
					getItemView(i, tagId));
			tabHost.addTab(tabSpec, myClasses[i], null);

		}
		if (fragments.size() == 0) {
			Fragment fragment1 = new FragmentLearn();
			Fragment fragment2 = new FragmentCourse();
			Fragment fragment3 = new FragmentAsk();
			Fragment fragment4 = new FragmentPerson();
			fragments.add(fragment1);
			fragments.add(fragment2);
			fragments.add(fragment3);
			fragments.add(fragment4);
		}

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Opening the badge tab hides the count.
				if (tabHost.getCurrentTab() == noticeIndex) {
					notice.setVisibility(View.GONE);
				}
				View view = tabHost.getCurrentTabView();
				int count = tabHost.getTabWidget().getTabCount();
				// Each tab view is compared by identity with the current one; index i picks the
				// matching icon from the two icon arrays.
				for (int i = 0; i < count; i++) {
					View v = tabHost.getTabWidget().getChildTabViewAt(i);
					if (v == view) {
						ImageView imageView = (ImageView) view
								.findViewById(R.id.iv_sun_big_category_tab_item_layout);
						LinearLayout item = (LinearLayout) view
								.findViewById(R.id.ll_sun_big_category_tab_item_layout);
						item.setBackgroundResource(R.color.press_tab_green);
						imageView.setImageResource(selectedImagesId[i]);
					} else {
						ImageView imageView = (ImageView) v
								.findViewById(R.id.iv_sun_big_category_tab_item_layout);
						LinearLayout item = (LinearLayout) v
								.findViewById(R.id.ll_sun_big_category_tab_item_layout);
						item.setBackgroundResource(R.color.dark_green);
						imageView.setImageResource(imagesId[i]);
					}
				}
			}
		});

	}

	private View getItemView(int index, String text) {
		View view = inflater.inflate(R.layout.sun_big_category_tab_item_layout,
				null);
		ImageView iv = (ImageView) view
				.findViewById(R.id.iv_sun_big_category_tab_item_layout);
		TextView tv = (TextView) view
				.findViewById(R.id.tv_sun_big_category_tab_item_layout);
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.ll_sun_big_category_tab_item_layout);
		if (index == noticeIndex) {
			notice = (TextView) view.findViewById(R.id.notice_tv_number);
		}

		tv.setText(text);
		// Only the first tab starts with selected styling, matching the tab host's initial current
		// tab of 0.
		if (index == 0) {
			linearLayout.setBackgroundResource(R.color.press_tab_green);
			iv.setImageResource(selectedImagesId[index]);
		} else {
			linearLayout.setBackgroundResource(R.color.dark_green);
			iv.setImageResource(imagesId[index]);
		}

		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_big_category_layout);
		initView();
		loadData();
		registTimer();
		ViewUtils.showUpdateVersion(this, getIntent(), false);
	}

	private void loadData() {
		final Person p = InfoApp.USER;
		if (p != null) {
			new Thread() {
				public void run() {
					// The stored "notice" preference is passed together with the user's region id
					// to Notice.getNewNotices.
					String id = FileUtil.getSharedPreferencesMsg(
							BigCategoryActivity.this, "notice");
					try {
						number = Notice.getNewNotices(p.getRegionID(), id);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The message is sent even after an exception, and the handler decides from
					// number alone.
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	/**
	 * 注册计时器
	 * 
	 * @Method: registTimer
	 */
	private void registTimer() {
		Person p = InfoApp.USER;
		if (p != null) {
			String sig = p.getSig();
			// The split pattern is a regex, so the pipe must be escaped; a decrypted "k|120"
			// yields key k and time 120, while any other part count leaves InfoApp.time and key as
			// they were.
			String[] ss = SessionKey.decrypt(sig).split("\\|");
			if (ss.length == 2) {
				long time = Long.parseLong(ss[1]);
				InfoApp.time = time;
				InfoApp.key = ss[0];
			}
			// The alarm starts even when the signature did not split into two parts.
			setTimerProperty(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((FBReaderApplication) getApplication()).getActivities().remove(this);
		setTimerProperty(true);
	}

	private void setTimerProperty(boolean isClose) {
		Intent intent = new Intent(BigCategoryActivity.this,
				TimerReceiver.class);
		intent.setAction(TimerReceiver.REPEAT);
		// Request code 0 with the same action and receiver gives an equal PendingIntent on each
		// call, which is what lets onDestroy cancel the alarm started in onCreate.
		PendingIntent sender = PendingIntent.getBroadcast(
				BigCategoryActivity.this, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (isClose) {
			alarm.cancel(sender);
		} else {
			// The first trigger is immediate, then every 1000 ms of elapsed time, waking the
			// device if it is asleep.
			alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), 1000, sender);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// State is written on every pause, before the activity can be destroyed.
		FileManager.saveFileToLocal();
		DownLoadTools.saveData();
	}

}
