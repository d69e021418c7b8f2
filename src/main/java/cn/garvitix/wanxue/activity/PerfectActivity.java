/*
 * Runs the second step of completing a user profile. The user picks a grade and a region from
 * lists, enters an 11-digit phone number, and requests and confirms an SMS code; then the Person
 * received from the previous screen is passed on to ActivaActivity. The grade and region lists
 * come from the application cache, or from a background thread that loads both if either is
 * missing. Network work runs off the main thread and reports back through the handler by message
 * code. After a code is sent, a shared Timer posts a tick each second to drive the button
 * countdown, while an SMS receiver can fill in the code and let the final check skip the server
 * comparison.
 */
package cn.garvitix.wanxue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.wanxue.BaseActivity;
import cn.garvitix.wanxue.FBReaderApplication;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.Area;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.bean.Year;
import cn.garvitix.wanxue.encryption.SessionKey;
import cn.garvitix.wanxue.utils.StringUtils;
import cn.garvitix.wanxue.view.CustomToast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 完善个人资料-------第二步-------验证手机号 */
public class PerfectActivity extends BaseActivity implements View.OnClickListener {

	/** 接收短信的Action */
	public final static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * Read-only displays for the chosen grade and region names; clicking either one opens the same
	 * picker as its button.
	 */
	EditText perfectSpYear, perfectSpArea;
	/** 手机号。验证码。 */
	EditText perfectEtPhone, perfectEtCode;

	/** 选择年级,选择地区 */
	Button perfectBntYear, perfectBntArea;
	/** 获取验证码。完成。 */
	Button perfectBntSenderCode, perfectBntOks;
	/**
	 * Used only to inflate the rows of the grade and region pickers.
	 */
	LayoutInflater inflater;
	/**
	 * One builder is shared by both pickers; each click sets a new adapter on it and creates a
	 * fresh dialog.
	 */
	AlertDialog.Builder alertDialog;
	/** 加载数据和获取验证码时的进度框 */
	ProgressDialog dialog;
	/** 所有地区 */
	List<Area> areas = null;
	/** 所有年级 */
	List<Year> years = null;
	/** 已选中的年级和地区,服务端返回的验证码 */
	String checkedArea = null, checkedYear = null, code = null;
	/** 标题名称 */
	TextView commonTitleName;
	Button back;
	/** 软键盘管理对象 */
	InputMethodManager inputMethodManager;
	/**
	 * Holds the shared list of open activities and the cached area and grade lists.
	 */
	FBReaderApplication application;
	/**
	 * Person built in the first step; this screen adds phone, grade and region, then forwards it.
	 */
	Person p;

	/** 短信验证验证码超时时间2分钟 */
	private int time = 120;
	/** 发送验证码后,按钮不可点击的秒数 */
	private int button_disble_time =5;
	/** 返回显示验证码成功. */
	public static final int CODE_SUCCESS = 33;
	/** 显示获取验证码运行中 */
	public static final int SHOW = 123;
	/** 倒计时每秒刷新 */
	public final static int TIMECODE = 88;
	/** 是否已从短信中自动读取验证码 */
	boolean isReceiverCode = false;
	/**
	 * Maximum filter priority so this receiver is ordered as early as possible among SMS
	 * receivers.
	 */
	private static final int PRIORITY = Integer.MAX_VALUE;
	private static final String CATE = "android.intent.category.DEFAULT";

	/**
	 * Single timer for the lifetime of the activity; it is cancelled in onDestroy.
	 */
	Timer timer = new Timer();
	/**
	 * The current countdown task; it is replaced on every successful send.
	 */
	TimerTask timerTask = null;

	/**
	 * Created on the main thread, so every branch below may touch views; the background threads
	 * only post message codes here.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs for every message, including the once-a-second ticks, so whatever progress
			// dialog is showing closes on the next message; codes 200 and 9999 match no case and
			// only do this.
			dialog.dismiss();
			switch (msg.what) {
			case CODE_SUCCESS:
				// 成功
				perfectEtPhone.setEnabled(false);
				perfectBntSenderCode.setClickable(false);
				perfectBntSenderCode.setText(time + getResources().getString(R.string.seconds));
				perfectBntSenderCode.setBackgroundResource(R.drawable.sun_send_press_selector);
				// On a resend, the running countdown is stopped and both counters are reset so the
				// new task starts from 120.
				if (timerTask != null) {
					button_disble_time =5;
					time = 120;
					timerTask.cancel();
				}
				timerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(TIMECODE);
					}
				};
				// First tick after one second, then one each second; each tick only posts TIMECODE
				// so the views change on the main thread.
				timer.schedule(timerTask, 1000, 1000);
				CustomToast.showToast(PerfectActivity.this, getResources().getString(R.string.hint_phone_sender), Toast.LENGTH_SHORT);
				break;
			case TIMECODE:
				// Counts 5,4,3,2,1,0 on successive ticks; at the sixth tick it sees 0, resets to 5
				// and re-enables input. It repeats every six ticks while the countdown runs.
				if(button_disble_time ==0){
					button_disble_time = 5;
					// 点击发送按钮5秒后.手机号码可输入 .按钮可点击.底层显示背景色可点击的颜色.
					perfectEtPhone.setEnabled(true);
					perfectBntSenderCode.setClickable(true);
					perfectBntSenderCode.setBackgroundResource(R.drawable.sun_send_selector);
				}else {
					button_disble_time--;
				}
				
				// time goes 119 on the first tick down to 0 on the 120th; on the 121st tick the
				// label is restored and the task is cancelled.
				if(time ==0){
					time = 120;
					perfectEtPhone.setEnabled(true);
					perfectBntSenderCode.setClickable(true);
					perfectBntSenderCode.setText(getResources().getString(R.string.send_message));
					timerTask.cancel();
				}else{
					perfectBntSenderCode.setText(--time + getResources().getString(R.string.seconds));
				}
				break;
			// Posted by the SMS receiver; the dismiss above runs first, then the dialog is reshown
			// with the new message.
			case SHOW:
				dialog.setMessage(getResources().getString(R.string.hint_get_now));
				dialog.show();
				break;
			// Failure code shared by data loading and code sending.
			case 201:
				CustomToast.showToast(PerfectActivity.this, getResources().getString(R.string.load_data_error), Toast.LENGTH_LONG);
				break;
			}
		};
	};

	/**
	 * 系统方法=========Start
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_perfect);
		application = (FBReaderApplication) getApplication();
		// Registers in the application's activity list; onDestroy removes it.
		application.getActivities().add(this);
		p = (Person) getIntent().getSerializableExtra("person");
		findView();
		setListener();
		areas = application.getAreas();
		years = application.getYears();
		// Both lists are needed, so a missing one reloads both.
		if (areas == null || years == null) {
			loadData();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy...");
		application.getActivities().remove(this);
		// Stops pending ticks so the handler is not driven after the activity is gone.
		timer.cancel();
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("onStart");
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.setPriority(PRIORITY);
		filter_dynamic.addCategory(CATE);
		filter_dynamic.addAction(SMS_RECEIVED_ACTION);
		// Registered in onStart and unregistered in onStop, so codes are only auto-read while the
		// screen is visible.
		registerReceiver(msgReceiver, filter_dynamic);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(msgReceiver);
	}

	/**
	 * Shows the loading dialog, then fetches both lists on a worker thread and stores them in the
	 * fields and the application cache. Success posts 200, which only dismisses the dialog; any
	 * exception posts 201, which shows an error toast.
	 */
	public void loadData() {
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					areas = Area.getArea();
					years = Year.getYears();
					application.setAreas(areas);
					application.setYears(years);
					handler.sendEmptyMessage(200);
				} catch (Exception e) {
					handler.sendEmptyMessage(201);
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void setListener() {
		perfectBntYear.setOnClickListener(this);
		perfectBntArea.setOnClickListener(this);
		perfectBntOks.setOnClickListener(this);
		perfectBntSenderCode.setOnClickListener(this);
		// The send button starts inert; the phone watcher enables it once the number has exactly
		// 11 characters.
		perfectBntSenderCode.setClickable(false);
		perfectSpYear.setOnClickListener(this);
		perfectSpArea.setOnClickListener(this);
		back.setOnClickListener(this);

		perfectEtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// a code, read or sent, belongs to the number it was sent to
				isReceiverCode = false;
				code = null;
				String data = perfectEtPhone.getText().toString();
				// Only the length is checked, so any 11 characters enable sending.
				if (data.length() == 11) {
					perfectBntSenderCode.setClickable(true);
					perfectBntSenderCode.setBackgroundResource(R.drawable.sun_send_selector);
				} else {
					perfectBntSenderCode.setClickable(false);
					perfectBntSenderCode.setBackgroundResource(R.drawable.sun_send_press_selector);
				}
			}
		});
		perfectEtCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// a typed code is checked against the one the server sent
				isReceiverCode = false;
			}
		});
	}

	/**
	 * 系统方法=========End
	 * */
	private void findView() {
		// 获取手机内部键盘管理对象
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		alertDialog = new AlertDialog.Builder(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		perfectSpYear = (EditText) findViewById(R.id.perfect_sp_year);
		perfectSpArea = (EditText) findViewById(R.id.perfect_sp_area);
		perfectEtPhone = (EditText) findViewById(R.id.perfect_et_phone);
		perfectEtCode = (EditText) findViewById(R.id.perfect_et_code);
		perfectBntSenderCode = (Button) findViewById(R.id.perfect_bnt_senderCode);
		perfectBntOks = (Button) findViewById(R.id.perfect_bnt_oks);
		perfectBntYear = (Button) findViewById(R.id.perfect_bn_year);
		perfectBntArea = (Button) findViewById(R.id.perfect_bn_area);
		back = (Button) findViewById(R.id.back);
		// Shared by loading, sending and SMS reading; it cannot be cancelled, so only a handler
		// message closes it.
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setMessage(getResources().getString(R.string.load_now));
		TextView textView = (TextView) findViewById(R.id.common_title_name);
		textView.setText(getResources().getString(R.string.perfect_empt));

		// Marks step two as current in the step indicator.
		TextView tv_two = (TextView)findViewById(R.id.regist_tv_name_two);
		ImageView iv_two = (ImageView)findViewById(R.id.regist_iv_two);
		tv_two.setTextColor(getResources().getColor(R.color.light_green));
		iv_two.setImageDrawable(getResources().getDrawable(R.drawable.register_two_checked));
	}

	/**
	 * 按钮的点击事件处理方法
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.activity_left_to_center, R.anim.activity_center_to_right);
			break;
		case R.id.perfect_bnt_senderCode: //发送验证码--
			clickSenderCode();
			break;
		case R.id.perfect_sp_year:
			clickYear();
			break;
		case R.id.perfect_bn_year:
			clickYear();
			break;
		case R.id.perfect_sp_area:
			clickArea();
			break;
		case R.id.perfect_bn_area:
			clickArea();
			break;
		case R.id.perfect_bnt_oks:// 完成
			clickOks();
			break;

		}
	}

	/**
	 * 点击发送验证码
	 * */
	private void clickSenderCode() {
		// Hides the soft keyboard only when a focused view with a window token exists.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		final String phone = perfectEtPhone.getText().toString();
		if (StringUtils.isNull(phone)) {
			CustomToast.showToast(PerfectActivity.this, getResources().getString(R.string.hint_phone_no_null), Toast.LENGTH_LONG);
		} else {
			dialog.setMessage(getResources().getString(R.string.msg_send_now));
			dialog.setCancelable(false);
			dialog.show();
			// The request runs off the main thread; code keeps the server's reply, still encoded,
			// for clickOks to decrypt.
			new Thread() {
				public void run() {
					android.os.Message msg = new android.os.Message();
					try {
						Result<String> result = Result.getPhoneCode(phone);
						code = result.getInfo();
						msg.what = CODE_SUCCESS;
					} catch (Exception e) {
						msg.what = 201;
						e.printStackTrace();
					}
					// Sent in both outcomes, so the progress dialog is always dismissed.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 点击完成
	 * */
	private void clickOks() {
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		String phone = perfectEtPhone.getText().toString();
		String inputCode = perfectEtCode.getText().toString();

		// Checks run in a fixed order and only the first failure is shown: phone, code, grade,
		// then region.
		if (StringUtils.isNull(phone)) {
			CustomToast.showToast(PerfectActivity.this, getResources().getString(R.string.hint_phone_no_null), Toast.LENGTH_LONG);
		} else if (StringUtils.isNull(inputCode)) {
			CustomToast.showToast(PerfectActivity.this, getResources().getString(R.string.hint_phoneCode_no_null), Toast.LENGTH_LONG);
		} else if (StringUtils.isNull(checkedYear)) {
			CustomToast.showToast(PerfectActivity.this, getResources().getString(R.string.hint_year_no_null), Toast.LENGTH_LONG);
		} else if (StringUtils.isNull(checkedArea)) {
			CustomToast.showToast(PerfectActivity.this, getResources().getString(R.string.hint_area_no_null), Toast.LENGTH_LONG);
		} else {// 输入框内容符合规则.
			// A code filled from the SMS sets isReceiverCode and skips this block. Typing in the
			// code field or changing the phone clears the flag, so an edited code must match.
			if (!isReceiverCode) {
				if (StringUtils.isNull(code)) {
					CustomToast.showToast(PerfectActivity.this, getResources().getString(R.string.hint_no_getPhoneCode), Toast.LENGTH_LONG);
					return;
				}
				// The typed text must equal the decrypted server reply exactly, including case and
				// spaces.
				if (!inputCode.equals(SessionKey.decrypt(code))) {
					CustomToast.showToast(PerfectActivity.this, getResources().getString(R.string.hint_phone_code_novalidata), Toast.LENGTH_LONG);
					return;
				}
			}
			p.setPhone(phone);
			p.setGradeID(checkedYear);
			p.setRegionID(checkedArea);
			// This activity is not finished here, so going back from the next step returns to this
			// form.
			Intent intent = new Intent(PerfectActivity.this, ActivaActivity.class);
			intent.putExtra("person", p);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right_to_center, R.anim.activity_center_to_left);
		}
	}

	/**
	 * 选择年级
	 * */
	private void clickYear() {
		// Does nothing while the grade list is null, that is, still loading or after a failed
		// load.
		if (years != null) {
			alertDialog.setAdapter(new BaseAdapter() {
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = convertView;
					// Reuses recycled rows and only inflates when none is given.
					if (convertView == null) {
						v = inflater.inflate(android.R.layout.simple_spinner_item, null);
					}
					Year year = years.get(position);
					TextView tv_year = (TextView) v.findViewById(android.R.id.text1);
					tv_year.setTextSize(20);
					tv_year.setText(year.getName());
					return v;
				}

				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return years.get(position);
				}

				public int getCount() {
					return years.size();
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// The name is shown in the field, while the id is what is stored on the
					// Person.
					Year year = years.get(which);
					String name = year.getName();
					checkedYear = year.getId();
					perfectSpYear.setText(name);
				}
			});
			alertDialog.create().show();
		}
	}

	/**
	 * 选择地区
	 * */
	private void clickArea() {
		// Same null guard and behaviour as clickYear, applied to the region list.
		if (areas != null) {
			alertDialog.setAdapter(new BaseAdapter() {

				public View getView(int position, View convertView, ViewGroup parent) {
					View v = convertView;
					if (convertView == null) {
						v = inflater.inflate(android.R.layout.simple_spinner_item, null);
					}
					Area area = areas.get(position);
					TextView tv_area = (TextView) v.findViewById(android.R.id.text1);
					tv_area.setTextSize(20);
					tv_area.setText(area.getName());
					return v;
				}

				public long getItemId(int position) {
					return position;
				}

				public Object getItem(int position) {
					return areas.get(position);
				}

				public int getCount() {
					return areas.size();
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					Area area = areas.get(which);
					String name = area.getName();
					checkedArea = area.getId();
					perfectSpArea.setText(name);
				}
			});
			alertDialog.create().show();
		}
	}

	// -----------------------------监听短信
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		// Only messages from this sender address are parsed.
		public static final String PHONE = "1069000000000000";
		// Prefix that precedes the code in the message body.
		public static final String START = "短信验证码为";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// One broadcast can carry several PDUs; each is parsed and checked on its own,
					// not joined into one body.
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] sms = new SmsMessage[pdus.length];
					for (int i = 0; i < sms.length; i++) {
						byte[] pdu = (byte[]) pdus[i];
						sms[i] = SmsMessage.createFromPdu(pdu);
					}
					for (SmsMessage msg : sms) {
						String content = msg.getMessageBody();// 短信内容
						String MobilePhone = msg.getOriginatingAddress();// 获取发送方手机
						if (PHONE.equals(MobilePhone)) {
							handler.sendEmptyMessage(SHOW);
							int start = content.indexOf(START);
							// indexOf returns -1 when the prefix is absent, so those messages are
							// skipped. Otherwise the offset 6 below is the length of START, and
							// the next four characters are taken as the code.
							if (!StringUtils.isNull(content) && start != -1) {
								// 验证码为前缀之后的4位
								String code = content.substring(start + 6, start + 10);
								perfectEtCode.setText(code);
								// Must come after setText, because the code field's watcher clears
								// this flag on every change.
								isReceiverCode = true;
								// Posted only to dismiss the dialog shown by SHOW.
								handler.sendEmptyMessage(9999);
							}
						}
					}
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activity_left_to_center, R.anim.activity_center_to_right);
			handled = true;
			break;
		}
		// The back key closes the screen with the same animation as the back button; other keys
		// return false.
		return handled;
	}
}
