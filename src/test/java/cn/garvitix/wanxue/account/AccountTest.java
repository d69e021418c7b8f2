/*
 * Drives login and each registration step through the screens' own widgets: text is typed into
 * fields, buttons are clicked, and the result is read back from the latest toast, the intent of
 * the next started activity, the stored Person or the replacement server's request log. Each test
 * starts from AccountSupport.app(), so no test sees the user or session of an earlier one. Step
 * one hands a Person with name and password to PerfectActivity, step two adds phone, grade and
 * region and passes it on to ActivaActivity, and step three registers it and returns to
 * LoginActivity with the name filled in. The last test follows that name through to a successful
 * login.
 */
package cn.garvitix.wanxue.account;

import static cn.garvitix.wanxue.account.AccountSupport.click;
import static cn.garvitix.wanxue.account.AccountSupport.string;
import static cn.garvitix.wanxue.account.AccountSupport.toast;
import static cn.garvitix.wanxue.account.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.garvitix.wanxue.AppTestSupport;
import cn.garvitix.wanxue.FBReaderApplication;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.ActivaActivity;
import cn.garvitix.wanxue.activity.BigCategoryActivity;
import cn.garvitix.wanxue.activity.LoginActivity;
import cn.garvitix.wanxue.activity.PerfectActivity;
import cn.garvitix.wanxue.activity.RegisterActivity;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.db.SQLTools;
import cn.garvitix.wanxue.encryption.SessionKey;
import cn.garvitix.wanxue.server.ReplacementServer;
import cn.garvitix.wanxue.server.ShellRoutes;
import cn.garvitix.wanxue.server.Users;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login and the three steps of registration, each from its screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {
	@Test
	public void loginChecksItsFieldsShowsTheServersRefusalAndStoresTheUser() throws Exception {
		Application app = AccountSupport.app();
		LoginActivity login = start(new Intent(app, LoginActivity.class));
		// Both fields are empty here, yet the toast names only the username: the username is
		// checked before the password.
		click(login, R.id.login_main_bnt_login);
		assertEquals(string(R.string.hint_username_not_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username, "student01");
		click(login, R.id.login_main_bnt_login);
		assertEquals(string(R.string.hint_password_not_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password, "wrong");
		click(login, R.id.login_main_bnt_login);
		// Only a filled form reaches the server, so its refusal arrives later than the click;
		// toast() waits for it where the local checks above can assert at once.
		toast("用户名或密码错误");

		type(login, R.id.login_password, "wanxue123");
		click(login, R.id.login_main_bnt_login);
		assertEquals(BigCategoryActivity.class.getName(), next("the main screen").getComponent().getClassName());
		// The login stores the user in the database; query(Person.class).get() reads that row
		// back.
		Person stored = SQLTools.getInstance(app).query(Person.class).get();
		assertEquals("student01", stored.getUsername());
		// The password is stored in its SessionKey.encrypt form, so comparing it with the plain
		// "wanxue123" would fail.
		assertEquals(SessionKey.encrypt("wanxue123"), stored.getPassword());
		// The product version comes from the server's data for student01 and lands in the static
		// InfoApp.USER, which app() clears again for the next test.
		assertEquals("AppFree", InfoApp.USER.getProduceVersion());
	}

	/** The first rule a name breaks, as its toast says; null when the name passes. */
	private static String nameRule(RegisterActivity act, String name) {
		// Without the reset, a click that shows no toast would return the text of the previous
		// attempt.
		ShadowToast.reset();
		type(act, R.id.register_username, name);
		click(act, R.id.login_main_bnt_register);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerStepOneChecksNamePasswordsAndAgreementAndRefusesATakenName() throws Exception {
		Application app = AccountSupport.app();
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(app, RegisterActivity.class)).setup();
		RegisterActivity act = screen.get();
		assertEquals(string(R.string.hint_username_not_null), nameRule(act, ""));
		// The length bounds: "abc" (3 characters) and the 21-character name are refused, while
		// "abcd" (4) and the 20-character name below pass, so a name must have 4 to 20 characters.
		assertEquals(string(R.string.hint_username_length), nameRule(act, "abc"));
		assertEquals(string(R.string.hint_username_length), nameRule(act, "abcdefghij0123456789x"));
		assertEquals(string(R.string.hint_username_gist), nameRule(act, "ab-cd"));
		assertEquals("not an address", string(R.string.hint_username_gist), nameRule(act, "ab@cdef"));
		for (String fine : new String[] { "abcd", "a_b1", "abcdefghij0123456789", "li@mail.cn" }) {
			// A name that passes moves on to the password check, so the empty-password toast is
			// the sign that the name itself was accepted.
			assertEquals(fine, string(R.string.hint_password_not_null), nameRule(act, fine));
		}
		type(act, R.id.register_password, "secret1");
		type(act, R.id.register_repassword, "secret2");
		// Different passwords are caught before the agreement box is looked at.
		assertEquals(string(R.string.hint_two_password_no_like), nameRule(act, "newstudent"));
		type(act, R.id.register_repassword, "secret1");
		// The agreement box is checked last, and still before anything is sent to the server.
		assertEquals(string(R.string.hint_agreement), nameRule(act, "newstudent"));

		((CheckBox) act.findViewById(R.id.register_checkBox)).setChecked(true);
		// With the box ticked the name goes to the server, which already knows student01 and
		// answers with the taken-name toast.
		nameRule(act, "student01");
		toast("用户名已存在");
		nameRule(act, "newstudent");
		// The intent for step two is kept for the checks at the end of the test.
		Intent perfect = next("step two");
		// closed while the name is checked: the dialog goes with the screen, the answer opens nothing
		long checks = ReplacementServer.log.stream().filter(r -> r.path.equals("wanxue/outer/findUser")).count();
		nameRule(act, "newstudent");
		// Back is pressed and the screen destroyed while the answer to the third check is still
		// pending.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitFor("the check", () -> ReplacementServer.log.stream().filter(r -> r.path.equals("wanxue/outer/findUser")).count() > checks);
		// settleFor gives the answer time to come back before the test asserts that it opened
		// nothing.
		settleFor(300);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(PerfectActivity.class.getName(), perfect.getComponent().getClassName());
		Person p = (Person) perfect.getSerializableExtra(RegisterActivity.PERSON_KEY);
		assertEquals("newstudent", p.getUsername());
		// Step two receives the password as typed, unlike the encrypted form stored after a login.
		assertEquals("secret1", p.getPassword());
	}

	/**
	 * Clicks the button, which shows a list dialog, then clicks a zero-based row: year row 1 gives
	 * "初二" and area row 2 gives "广东" in the test below. getView builds the row so performItemClick
	 * has a view to hand on.
	 */
	private static void choose(Activity act, int button, int item) {
		click(act, button);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = list.getListView();
		lv.performItemClick(lv.getAdapter().getView(item, null, lv), item, item);
	}

	/** A GSM SMS as the radio delivers it: sender and a UCS-2 text. */
	static byte[] smsPdu(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		// The number of digits, not of bytes: 16 for the sender used below.
		pdu.write(sender.length());
		pdu.write(0x81);
		// An odd number of digits is padded with F, so "123" becomes "123F".
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// The two digits of each pair are swapped: "10" is written as the byte 0x01, and a
			// padded "3F" as 0xF3.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x08); // UCS-2
		for (int b : new int[] { 0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x80 }) {
			pdu.write(b); // time stamp
		}
		// UTF-16BE gives two bytes for each character of this text, as UCS-2 does.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The length in bytes: the 23 characters of the text below give 46.
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	@Test
	public void registerStepTwoLoadsListsSendsACodeAndChecksIt() throws Exception {
		Application app = AccountSupport.app();
		Person p = new Person();
		p.setUsername("newstudent2");
		p.setPassword("secret1");
		ActivityController<PerfectActivity> screen = Robolectric.buildActivity(PerfectActivity.class,
				new Intent(app, PerfectActivity.class).putExtra("person", p)).setup();
		PerfectActivity act = screen.get();
		// Waits until the grade and region lists have reached the FBReaderApplication while the
		// screen is still open; settleFor lets the screen take them up.
		waitFor("grades and regions", () -> ((FBReaderApplication) app).getYears() != null && !act.isFinishing());
		settleFor(100);
		choose(act, R.id.perfect_bn_year, 1);
		choose(act, R.id.perfect_bn_area, 2);
		assertEquals("初二", ((EditText) act.findViewById(R.id.perfect_sp_year)).getText().toString());
		assertEquals("广东", ((EditText) act.findViewById(R.id.perfect_sp_area)).getText().toString());

		Button send = (Button) act.findViewById(R.id.perfect_bnt_senderCode);
		type(act, R.id.perfect_et_phone, "1390000000");
		// A ten-digit number keeps the send button off, and the eleven-digit one on the next line
		// turns it on.
		assertFalse("ten digits", send.isClickable());
		type(act, R.id.perfect_et_phone, "13900000002");
		assertTrue(send.isClickable());
		send.performClick();
		toast(string(R.string.hint_phone_sender));
		// After a send the button counts down from 120 seconds and cannot be clicked again
		// meanwhile.
		assertEquals("120" + string(R.string.seconds), send.getText().toString());
		assertFalse("counting down", send.isClickable());
		// ShellRoutes records each code it sends under its phone number, so the test can type the
		// right one.
		String code = ShellRoutes.sentCodes.get("13900000002");

		// The wrong code is chosen to differ from the real one, whatever that is.
		type(act, R.id.perfect_et_code, code.equals("0000") ? "1111" : "0000");
		click(act, R.id.perfect_bnt_oks);
		assertEquals(string(R.string.hint_phone_code_novalidata), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		type(act, R.id.perfect_et_code, code);
		click(act, R.id.perfect_bnt_oks);
		Intent activa = next("step three");
		assertEquals(ActivaActivity.class.getName(), activa.getComponent().getClassName());
		Person filled = (Person) activa.getSerializableExtra("person");
		assertEquals("13900000002", filled.getPhone());
		assertEquals("8", filled.getGradeID());
		// The grade and region IDs come from the lists the server sent: year row 1 maps to "8" and
		// area row 2 to "440000".
		assertEquals("440000", filled.getRegionID());

		// the code of the SMS from the service's number is read into the field and goes on as it is
		type(act, R.id.perfect_et_code, "");
		Intent sms = new Intent(PerfectActivity.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] { smsPdu("1069000000000000", "【万学】您的短信验证码为4711，两分钟内有效") });
		app.sendBroadcast(sms);
		// The screen's receiver takes the digits out of the SMS text and puts "4711" into the code
		// field.
		waitFor("the code of the SMS", () -> "4711".equals(((EditText) act.findViewById(R.id.perfect_et_code)).getText().toString()));
		// "4711" is accepted although ShellRoutes may have sent a different code.
		click(act, R.id.perfect_bnt_oks);
		assertEquals(ActivaActivity.class.getName(), next("step three").getComponent().getClassName());

		// a read code that is edited, or a number changed after its code, is checked again
		ShadowToast.reset();
		// Typing over the read code makes it a typed code again; "4713" is used only when the real
		// code is "4712".
		type(act, R.id.perfect_et_code, code.equals("4712") ? "4713" : "4712");
		click(act, R.id.perfect_bnt_oks);
		assertEquals(string(R.string.hint_phone_code_novalidata), ShadowToast.getTextOfLatestToast());
		type(act, R.id.perfect_et_phone, "13900000009");
		type(act, R.id.perfect_et_code, code);
		click(act, R.id.perfect_bnt_oks);
		// A new number has no code fetched for it yet, so the real code of the old number is
		// refused with a different toast.
		assertEquals(string(R.string.hint_no_getPhoneCode), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// the SMS is listened to while the screen is shown
		Intent smsAction = new Intent(PerfectActivity.SMS_RECEIVED_ACTION);
		screen.pause().stop();
		// The receiver is unregistered when the screen stops and registered again on resume,
		// exactly once, so an SMS is never handled twice.
		assertFalse(shadowOf(app).hasReceiverForIntent(smsAction));
		screen.start().resume();
		assertEquals(1, shadowOf(app).getReceiversForIntent(smsAction).size());
	}

	@Test
	public void registerStepThreeRefusesACodeAndRegistersAFreeAccount() throws Exception {
		Application app = AccountSupport.app();
		Person p = new Person();
		p.setUsername("newstudent3");
		p.setPassword("secret1");
		p.setPhone("13900000003");
		p.setGradeID("9");
		p.setRegionID("310000");
		ActivaActivity act = start(new Intent(app, ActivaActivity.class).putExtra("person", p));
		act.findViewById(R.id.activa_et_code).requestFocus();
		// An activation code the server refuses: no user is created and the screen stays open.
		type(act, R.id.activa_et_code, "VIP-2026-0001");
		click(act, R.id.activa_bnt_vip);
		toast("激活码无效");
		assertNull(Users.find("newstudent3"));
		assertFalse(act.isFinishing());

		// The free path registers the account straight away and goes back to login.
		click(act, R.id.activa_bnt_free);
		Intent login = next("login");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The new name travels to the login screen under LoginActivity.USERNAME.
		assertEquals("newstudent3", login.getStringExtra(LoginActivity.USERNAME));
		assertEquals(string(R.string.hint_register_success), ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
		// The server stores region ID "310000" under its name "上海".
		assertEquals("上海", Users.find("newstudent3").profile.getString("region"));

		LoginActivity next = start(login);
		assertEquals("newstudent3", ((EditText) next.findViewById(R.id.login_username)).getText().toString());
		type(next, R.id.login_password, "secret1");
		click(next, R.id.login_main_bnt_login);
		// The account logs in with the plain password given at registration.
		assertEquals(BigCategoryActivity.class.getName(), next("the main screen").getComponent().getClassName());
	}
}
