/*
 * Final step of signing up, also used on its own to activate an account with a code. The "show"
 * extra chooses the mode: when true the Person passed as "person" is registered, optionally with a
 * code, and when false only the code is sent and the free button and step header are hidden. A
 * button press hides the keyboard and runs the server call on a background thread, which reports
 * to the handler with 200 for success, 201 for a rejected request and 500 for an exception. On
 * success every activity in the application's list is finished before the login or loading screen
 * starts.
 */
package cn.garvitix.wanxue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvitix.wanxue.BaseActivity;
import cn.garvitix.wanxue.FBReaderApplication;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.ResponseCode;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.utils.StringUtils;
import cn.garvitix.wanxue.view.CustomToast;

import java.util.List;

/**
 * 激活页面
 *
 * @ClassName: ActivaActivity
 */
public class ActivaActivity extends BaseActivity implements OnClickListener {
	/**
	 * 激活码EditText
	 */
	EditText activaEtCode;
	/**
	 * 免费激活Button
	 */
	Button activaBntfree;
	/**
	 * 激活Button
	 */
	Button activaBntvip;

	/**
	 * 加载框
	 */
	ProgressDialog dialog;

	/**
	 * Intent extra key read into isshow; a missing extra counts as true, the registration mode.
	 */
	public static final String ISSHOW = "show";

	public boolean isshow = true;

	/**
	 * 返回Button
	 */
	Button back;
	/**
	 * 程序入口对象
	 */
	FBReaderApplication application;
	/**
	 * 输入框管理器
	 */
	InputMethodManager inputMethodManager;

	Person person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_activa_main);
		overridePendingTransition(R.anim.activity_right_to_center,
				R.anim.activity_center_to_left);
		Intent intent = getIntent();
		// isshow must be read before findView, which hides views according to it.
		isshow = intent.getBooleanExtra(ISSHOW, true);
		person = (Person) intent.getSerializableExtra("person");
		findView();
		// application is only assigned inside findView, so this registration has to follow it; the
		// list lets a successful result finish all registered screens, and onDestroy removes this
		// one again.
		application.getActivities().add(this);
		setOnlistener();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.getActivities().remove(this);
	}

	/**
	 * @Method: setOnlistener
	 * @Description: 添加监听
	 */
	private void setOnlistener() {
		back.setOnClickListener(this);
		activaBntfree.setOnClickListener(this);
		activaBntvip.setOnClickListener(this);
		// 初始化时不可点击
		activaBntvip.setClickable(false);
		// 激活按钮处于不可点击状态，点击获得焦点后设置可点击状态
		activaEtCode.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus enables the activate button; losing focus later does not
				// disable it again.
				if (hasFocus) {
					activaBntvip.setClickable(true);
					activaBntvip
							.setBackgroundResource(R.drawable.sun_login_main_selector);
				}
			}
		});
	}

	/**
	 * @Method: findView
	 * @Description: 初始化
	 */
	private void findView() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		back = (Button) findViewById(R.id.back);
		application = (FBReaderApplication) getApplication();
		TextView activaTvInfo = (TextView) findViewById(R.id.activa_tv_info);
		// 此处为下划线
		activaTvInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		activaBntfree = (Button) findViewById(R.id.activa_bnt_free);
		activaBntvip = (Button) findViewById(R.id.activa_bnt_vip);
		activaEtCode = (EditText) findViewById(R.id.activa_et_code);
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.load_now));

		// 如果是激活,设置不可见
		if (!isshow) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.three_top);
			TextView tView_line = (TextView) findViewById(R.id.activa_tv_line);
			layout.setVisibility(View.GONE);
			activaBntfree.setVisibility(View.GONE);
			tView_line.setVisibility(View.GONE);
		}

		// 修改标题
		TextView title = (TextView) findViewById(R.id.common_title_name);
		title.setText(getResources().getString(R.string.activation_empt));

		TextView threeTextView = (TextView) findViewById(R.id.regist_tv_name_three);
		threeTextView.setTextColor(getResources().getColor(
				R.color.light_green));
		ImageView threeImageView = (ImageView) findViewById(R.id.regist_iv_three);
		threeImageView.setImageDrawable(getResources().getDrawable(
				R.drawable.register_three_checked));
	}

	@Override
	public void onClick(View v) {
		String code;
		switch (v.getId()) {

		case R.id.back:
			finish();
			this.overridePendingTransition(R.anim.activity_left_to_center,
					R.anim.activity_center_to_right);
			break;
		// 免费激活
		case R.id.activa_bnt_free:

			// A null code makes register send the request without an activation code.
			dialog.show();
			register(null);
			break;

		// 激活
		case R.id.activa_bnt_vip:
			code = activaEtCode.getText().toString();
			// An empty code stops here with a toast and no dialog, so nothing is sent.
			if (StringUtils.isNull(code)) {
				CustomToast.showToast(this, getResources().getString(
						R.string.hint_code_no_null), 1);
				return;
			} else {
				dialog.show();
				register(code);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the thread that created the activity, so the worker thread in register reaches the
	 * views only through these messages.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every message, including codes this switch does
			// not list.
			dialog.dismiss();
			switch (msg.what) {
			// 成功
			case 200:
				List<Activity> activities = application.getActivities();
				// This loop includes ActivaActivity itself, since onCreate added it to the list.
				for (Activity activity : activities) {
					activity.finish();
				}
				if (isshow) {
					Intent intent = new Intent(ActivaActivity.this,
							LoginActivity.class);
					intent.putExtra("registName", person.getUsername());
					startActivity(intent);
					CustomToast.showToast(ActivaActivity.this, getResources()
							.getString(R.string.hint_register_success), 1);
				} else {
					Intent intent = new Intent(ActivaActivity.this,
							LoadingActivity.class);
					startActivity(intent);
					CustomToast.showToast(ActivaActivity.this, getResources()
							.getString(R.string.activa_success), 1);
				}

				ActivaActivity.this.overridePendingTransition(
						R.anim.activity_left_to_center,
						R.anim.activity_center_to_right);
				break;

			case 201:
				String info = (String) msg.obj;
				// A null description from the server falls back to the generic registration error
				// text.
				if (info != null) {
					CustomToast.showToast(ActivaActivity.this, info, 1);
				} else {
					CustomToast.showToast(ActivaActivity.this, getResources()
							.getString(R.string.hint_register_error), 1);
				}
				break;
			case 500:
				CustomToast.showToast(ActivaActivity.this, getResources()
						.getString(R.string.hint_net_error), 1);
				break;
			}
		}

	};
	/**
	 * 注册或激活，registerCode为激活码
	 */
	public void register(final String registerCode) {
		// 隐藏输入法键盘
		if ((getCurrentFocus() != null)
				&& (getCurrentFocus().getWindowToken() != null)) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		new Thread() {
			public void run() {
				try {
					// 激活和注册两个功能
					Result<String> result;
					// In registration mode registerCode is null when the free button was used; in
					// activation mode the person extra is not used.
					if (isshow) {
						result = Person.register(person, registerCode);
					} else {
						result = Person.active(registerCode);
					}
					// 结果码
					Integer code = result.getCode();
					Message message = new Message();
					// Any exception from the call, including one from a null result, becomes code
					// 500 through the catch below.
					if (ResponseCode.SUCCESS.getCode().equals(code)) {
						handler.sendEmptyMessage(200);
					} else {
						String info = result.getDesc();
						message.obj = info;
						message.what = 201;
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(500);
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Back closes only this screen with the reverse slide and returns true so the key is consumed;
	 * other keys return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			this.overridePendingTransition(R.anim.activity_left_to_center,
					R.anim.activity_center_to_right);
			handled = true;
			break;

		default:
			break;
		}
		return handled;
	}

}
