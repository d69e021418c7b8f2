/*
 * Validates a registration form, then asks the server on a background thread whether the entered
 * user name can be used. register() checks the fields in a fixed order and stores username and
 * password in fields that the worker thread and the handler read later. The worker sends the
 * handler a message whose code is 200, 201 or 500. On 200 the handler opens PerfectActivity with a
 * Person that carries those two values. The activity adds itself to the application's activity
 * list when it is created and removes itself when it is destroyed.
 */
package cn.garvitix.wanxue.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.wanxue.BaseActivity;
import cn.garvitix.wanxue.FBReaderApplication;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.ResponseCode;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.utils.StringUtils;
import cn.garvitix.wanxue.view.CustomToast;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	EditText registerUsername, registerPassword, registerRepassword;

	Button back;

	Button mainBntRegister;

	CheckBox registerCheckBox;
	
	ProgressDialog dialog;

	FBReaderApplication application;

	/**
	 * Intent extra key under which the Person built in the handler is passed to PerfectActivity.
	 */
	public static final String PERSON_KEY = "person";

	InputMethodManager inputMethodManager;
	
	boolean isExit = true;
	
	/**
	 * Written by register() on the main thread before the worker thread starts, then read by the
	 * worker and by the handler.
	 */
	String username = null;
	
	String password = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_register);
		// findView() must run first because it assigns application; the next line would throw a
		// NullPointerException without it.
		findView();
		application.getActivities().add(this);
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.getActivities().remove(this);
		// The dialog is owned by this activity, so it is dismissed here to avoid leaving its
		// window attached to a destroyed activity.
		dialog.dismiss();
	}

	private void setListener() {
		mainBntRegister.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void findView() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A single dialog is created here and reused for every name check.
		dialog = new ProgressDialog(RegisterActivity.this);
		dialog.setMessage(getResources().getString(R.string.checked_now));
		application = (FBReaderApplication) getApplication();
		mainBntRegister = (Button) findViewById(R.id.login_main_bnt_register);
		registerUsername = (EditText) findViewById(R.id.register_username);
		registerPassword = (EditText) findViewById(R.id.register_password);
		registerRepassword = (EditText) findViewById(R.id.register_repassword);
		registerCheckBox = (CheckBox) findViewById(R.id.register_checkBox);
		back = (Button) findViewById(R.id.back);

		TextView textView = (TextView) findViewById(R.id.common_title_name);
		textView.setText(this.getResources().getString(R.string.register));

		// Colours the first label and swaps in the checked image for the first icon.
		TextView textView1 = (TextView) findViewById(R.id.regist_tv_name_one);
		textView1.setTextColor(getResources().getColor(R.color.light_green));
		ImageView imageView = (ImageView) findViewById(R.id.regist_iv_one);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.register_one_checked));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.activity_left_to_center, R.anim.activity_center_to_right);
			break;
		case R.id.login_main_bnt_register:
			checkedUserName();
			break;
		}
	}

	private void checkedUserName() {
		// getCurrentFocus() returns null when no view holds focus, so the keyboard is only hidden
		// when there is a focused window.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// register() returns true only when every check passes. Otherwise it has already shown a
		// toast for the first failure and no request is sent.
		if (register()) {
			dialog.show();
			new Thread() {
				public void run() {
					try {
						// This network call runs on its own thread because Android does not allow
						// network access on the main thread.
						Result<Person> result = Person.userExist(username);
						Integer code = result.getCode();
						// The Integer codes are compared with equals, not ==. Any code other than
						// SUCCESS is sent as 201 along with the result's description.
						if (code.equals(ResponseCode.SUCCESS.getCode())) {
							handler.sendEmptyMessage(200);
						} else {
							Message message = new Message();
							message.what = 201;
							message.obj = result.getDesc();
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						// Every exception, a network failure included, is reported as 500.
						handler.sendEmptyMessage(500);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * The Handler is created on the main thread, so handleMessage runs there and can touch views
	 * and the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// An answer that comes after the screen was closed is dropped; every other message
			// closes the progress dialog first, whatever the outcome.
			if (isFinishing()) {
				return;
			}
			dialog.dismiss();
			switch (msg.what) {
			case 200:
				// Uses the username and password captured by register() when the form was last
				// validated.
				Person person = new Person();
				person.setUsername(username);
				person.setPassword(password);
				Intent intent = new Intent(RegisterActivity.this, PerfectActivity.class);
				intent.putExtra(PERSON_KEY, person);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_right_to_center, R.anim.activity_center_to_left);
				break;
			case 201:
				String desc = (String) msg.obj;
				CustomToast.showToast(RegisterActivity.this, desc, Toast.LENGTH_LONG);
				break;
			case 500:
				CustomToast.showToast(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.hint_net_error), Toast.LENGTH_LONG);
				break;
			}
		};
	};

	private boolean register() {
		boolean isRegister = false;
		username = registerUsername.getText().toString();
		if (StringUtils.isNull(username)) {
			CustomToast.showToast(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.hint_username_not_null), Toast.LENGTH_LONG);
		} else {
			int length = username.length();
			// The allowed length is 4 to 20 characters inclusive, so a 20-character name passes
			// and a 21-character one fails.
			if (length < 4 || length > 20) {
				CustomToast.showToast(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.hint_username_length), Toast.LENGTH_LONG);
			} else {
				// The name must be either word-chars@word-chars.word-chars, or letters,
				// digits and underscores only; "a_b1" passes, "a-b" fails.
				if (username.matches("\\w+@\\w+\\.\\w+") || username.matches("[a-zA-Z_0-9]+")) {
					// Both passwords are read only after the name has passed every check.
					password = registerPassword.getText().toString();
					String repassword = registerRepassword.getText().toString();
					if (StringUtils.isNull(password)) {
						CustomToast.showToast(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.hint_password_not_null), Toast.LENGTH_LONG);
					} else if (StringUtils.isNull(repassword)) {
						CustomToast.showToast(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.hint_password_not_null), Toast.LENGTH_LONG);
					} else if (!password.equals(repassword)) {
						CustomToast.showToast(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.hint_two_password_no_like), Toast.LENGTH_LONG);
					} else {
						// The agreement box is checked last, once both passwords match.
						if (!registerCheckBox.isChecked()) {
							CustomToast.showToast(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.hint_agreement), Toast.LENGTH_LONG);
						} else {
							isRegister = true;
						}
					}
				} else {
					CustomToast.showToast(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.hint_username_gist), Toast.LENGTH_LONG);
				}
			}
		}
		return isRegister;
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide-out animation as the title bar's back
		// button. Returning true consumes the key event.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activity_left_to_center, R.anim.activity_center_to_right);
			return true;
		}
		return false;
	}
}
