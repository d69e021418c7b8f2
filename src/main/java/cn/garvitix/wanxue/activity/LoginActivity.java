/*
 * Shows the login form, checks that both fields are filled, and runs the login request on a
 * background thread. The thread encrypts the password and sends it with the device ID. It reports
 * back to the main-thread handler with code 200 on success, 201 when the server rejects the login
 * (with its description), or 500 when any exception occurs. On success the returned user is
 * written to PersonDB and set as InfoApp.USER before the handler opens the category screen and
 * re-caches that user. The activity adds itself to the application's activity list in onCreate and
 * removes itself in onDestroy.
 */
package cn.garvitix.wanxue.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.garvitix.wanxue.BaseActivity;
import cn.garvitix.wanxue.FBReaderApplication;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.ResponseCode;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.db.PersonDB;
import cn.garvitix.wanxue.encryption.SessionKey;
import cn.garvitix.wanxue.utils.CacheUtils;
import cn.garvitix.wanxue.utils.FileUtil;
import cn.garvitix.wanxue.utils.StringUtils;
import cn.garvitix.wanxue.view.CustomToast;
import cn.garvitix.wanxue.view.ViewUtils;

import com.baidu.mobstat.StatService;

import nl.qbusict.cupboard.QueryResultIterable;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	FBReaderApplication application;
	InputMethodManager inputMethodManager;
	TelephonyManager TelephonyMgr;
	TextView tvRegister;
	EditText loginUsername;
	EditText loginPassword;
	Button mainBntLogin;
	ProgressDialog dialog;
	CacheUtils<Person> cacheUtils = null ;
	public static final String LOCALURL = "localUrl";
	public static final int NOTIID = 11;
	public static final String REMOURL = "remoUrl";
	
	/**
	 * 注册用户Name字段
	 */
	public static final String USERNAME = "registName";

	/**
	 * Created with the no-argument constructor while the activity is built, so messages are
	 * handled on the main thread. The progress dialog is dismissed for every message code,
	 * including unknown ones.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			// The order matters here: deleteAllCache wipes every cache entry, so the current user
			// must be added back afterwards under "person". That user comes from InfoApp.USER,
			// which loadData sets before sending 200.
			case 200:
				Intent intent = new Intent(LoginActivity.this, BigCategoryActivity.class);
				startActivity(intent);
				finish();
				FileUtil.delSharedPreferencesMsg(LoginActivity.this, "notice");
				CacheUtils.deleteAllCache();
				cacheUtils.addCache("person",InfoApp.USER);
				break;
			case 201:
				// The object is the server's description string, which loadData attaches only to
				// code 201.
				String desc = (String) msg.obj;
				CustomToast.showToast(LoginActivity.this, desc, 1);
				break;
			case 500:
				CustomToast.showToast(LoginActivity.this,getResources().getString(R.string.hint_net_error), 1);
				break;
			}
		}
	};

	public boolean isStop = false;
	public int _progress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_login_main);
		// Prefills the username field when the starting intent carries this extra; a null value
		// leaves the field empty.
		String username = getIntent().getStringExtra(USERNAME);
		// findView must run first, because setListener and the application call below use fields
		// that it assigns.
		findView(username);
		setListener();
		ViewUtils.showUpdateVersion(this, getIntent(), false);
		application.getActivities().add(this);
		dataCollection();

	}
	
	
	/**
	 * 数据收集
	 */
	private void dataCollection() {
		StatService.setAppChannel(this, "testmarket", true);
		StatService.setOn(this, 1);
	}


	private void setListener() {
		tvRegister.setOnClickListener(this);
		
		mainBntLogin.setOnClickListener(this);
		StatService.setDebugOn(true);
	}

	private void findView(String username) {
		cacheUtils = new CacheUtils<Person>();
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		tvRegister = (TextView) findViewById(R.id.login_main_tv_register);
		application = (FBReaderApplication)getApplication();
		tvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.login_now));
		mainBntLogin = (Button) findViewById(R.id.login_main_bnt_login);
		loginUsername = (EditText) findViewById(R.id.login_username);
		if(username != null){
			loginUsername.setText(username);
		}
		loginPassword = (EditText) findViewById(R.id.login_password);
		Button back = (Button) findViewById(R.id.back);
		// The shared layout's back button is hidden but still takes up its space.
		back.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_main_tv_register:
			Intent intent = new Intent(this,RegisterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right_to_center, R.anim.activity_center_to_left);
			break;

		case R.id.login_main_bnt_login:
			login();
			break;

		default:
			break;
		}
	}

	/**
	 * 登陆验证
	 */
	private void login() {

		// Hides the keyboard only when a focused view with a window token exists, so calling this
		// with no focus does nothing.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏输入盘
		}

		String username = loginUsername.getText().toString();
		String password = loginPassword.getText().toString();

		// The username is checked before the password, so a single attempt shows at most one
		// toast. The request starts only when both checks pass.
		if (StringUtils.isNull(username)) {
			CustomToast.showToast(this, getResources().getString(R.string.hint_username_not_null), 1);
		} else if (StringUtils.isNull(password)) {
			CustomToast.showToast(this, getResources().getString(R.string.hint_password_not_null), 1);
		} else {
			// The dialog is shown before the thread starts, and the handler dismisses it on every
			// reply.
			dialog.show();
			loadData(username, password);
		}

	}

	/**
	 * Runs on a new thread, so every UI change goes through handler messages instead of direct
	 * calls.
	 */
	public void loadData(final String username, final String password) {
		new Thread() {
			@Override
			public void run() {
				QueryResultIterable<Person> itr = null;
				try {
					Person p = new Person(); 
					String encryPwd = SessionKey.encrypt(password); // 加密处理
					p.setUsername(username);
					p.setPassword(encryPwd);
					// The device ID from TelephonyManager is sent as the appId for the login.
					String appId = TelephonyMgr.getDeviceId();
					Result<Person> result = Person.Login(p,appId);
					// Any code that does not map to SUCCESS is reported as 201 with the server's
					// description.
					ResponseCode resCode = ResponseCode.getResponseCode(result.getCode());
					// 登陆成功
					if (resCode == ResponseCode.SUCCESS) {
						Person person = result.getInfo();
						// The same encrypted password that was sent is put on the returned person
						// before it is stored.
						person.setPassword(encryPwd);
						
						// Stores the person before the global user is set and before message 200,
						// so the handler always runs after both steps.
						itr = PersonDB.deleteAllPut(LoginActivity.this,person);
						// 设置全局用户
						InfoApp.USER = person;
						handler.sendEmptyMessage(200);
					} else {
						Message message = new Message();
						message.what = 201;
						message.obj = result.getDesc();
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// Every exception becomes code 500, whether it comes from encryption, the
					// network, a null result or the database. The iterator is closed only if
					// deleteAllPut has already returned it.
					if(itr!=null){
						itr.close();
					}
					handler.sendEmptyMessage(500);
					e.printStackTrace();
				}
				
			}
		}.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.getActivities().remove(this);
	}

}
