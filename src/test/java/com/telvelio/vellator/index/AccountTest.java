/*
 * Covers the account flows end to end against StubServer through Robolectric: registering with an
 * SMS code, logging in, forced log-in, resetting a password through the identity check, auto
 * log-in after registering, and logging out from the map's side menu or when the session is taken
 * elsewhere. SMS codes are read from the stub server by smsCode once one exists for the phone.
 * Screens are chained with launchNext on the intent the previous screen started. ShareUtils' saved
 * user id shows whether a session is kept.
 */
package com.telvelio.vellator.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.telvelio.vellator.index.reside.BaiDuMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import abe.util.ShareUtils;
import stubserver.StubServer;

/** The account jobs: register, log in, forced log-in, reset a forgotten password, log out. */
public class AccountTest extends AppTest {

	@Test
	public void registersANewPhoneWithTheSmsCode() throws Exception {
		// The register button on the login screen starts RegisterActivity1, which launchNext then
		// opens.
		click(launch(LoginAct1.class, new Intent(app, LoginAct1.class)), R.id.btn_register_login_act1);
		Activity act = launchNext(RegisterActivity1.class);
		type(act, R.id.edt_num_register_act1, "13900000009");
		// Asking for the code makes the stub server hold one for the phone, and smsCode reads it
		// before the form is sent.
		click(act, R.id.btn_checknum_register_act1);
		submitRegister(act, smsCode("13900000009"));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Dismissing the post-registration dialog with its negative button leads back to the login
		// screen, where the new phone logs in with the form's abcdef password.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		launchNext(LoginAct1.class);
		assertMap(logIn("13900000009", "abcdef"));
	}

	@Test
	public void registersWithTheSmsCodeTypedAfterTheScreenIsRecreated() throws Exception {
		// Kept as a controller so the same screen can be recreated after the code is requested.
		ActivityController<RegisterActivity1> c = Robolectric.buildActivity(RegisterActivity1.class,
				new Intent(app, RegisterActivity1.class)).setup();
		type(c.get(), R.id.edt_num_register_act1, "13900000009");
		click(c.get(), R.id.btn_checknum_register_act1);
		String code = smsCode("13900000009");
		// e.g. the phone is turned while the SMS comes in
		Activity act = c.recreate().get();
		// The code must still be accepted on the recreated screen, so the requested-code state has
		// to survive recreation.
		submitRegister(act, code);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// A successful registration is shown by the dialog offering to start the identity and
		// licence checks.
		assertEquals("是否开始认证身份证和驾照", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void registerRefusesAWrongSmsCodeWithTheServersMessage() throws Exception {
		Activity act = launch(RegisterActivity1.class, new Intent(app, RegisterActivity1.class));
		type(act, R.id.edt_num_register_act1, "13900000009");
		click(act, R.id.btn_checknum_register_act1);
		String code = smsCode("13900000009");
		// Always sends a code that differs from the real one: 000000, or 000001 when the real code
		// is 000000.
		submitRegister(act, code.equals("000000") ? "000001" : "000000");
		waitUntil(() -> "输入的验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code must bring up no success dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
	}

	@Test
	public void autoLogInAfterRegisteringShowsTheServersRefusal() throws Exception {
		Activity act = launch(RegisterActivity1.class, new Intent(app, RegisterActivity1.class));
		type(act, R.id.edt_num_register_act1, "13900000009");
		click(act, R.id.btn_checknum_register_act1);
		submitRegister(act, smsCode("13900000009"));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// the new account is logged in on another device before "立即" is tapped
		logInElsewhere("13900000009", "abcdef", false);
		// The positive button starts the auto log-in, which the server now refuses.
		pressPositive();
		waitUntil(() -> "账号已在其他设备登录".equals(ShadowToast.getTextOfLatestToast()));
		// The register screen stays open after the refusal.
		assertTrue(!act.isFinishing());
	}

	@Test
	public void logsInToTheMap() throws Exception {
		assertMap(logIn("13800000001", "123456"));
		// The seeded phone 13800000001 belongs to user id 1.
		assertEquals("1", ShareUtils.getUserId(app));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		Activity act = launch(LoginAct1.class, new Intent(app, LoginAct1.class));
		type(act, R.id.edt_num_login_act1, "13800000001");
		type(act, R.id.edt_pw_login_act1, "654321");
		click(act, R.id.btn_confirm_login_act1);
		waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!act.isFinishing());
		// A refused log-in saves no user id, so the stored id stays empty.
		assertEquals("", ShareUtils.getUserId(app));
	}

	/** A refusal of a flag other than 400 shows its message; a touch on the bare screen, nothing focused, hides the keyboard. */
	@Test
	public void anOtherRefusalIsShownAndTheBareScreenTakesATouch() throws Exception {
		Activity act = launch(LoginAct1.class, new Intent(app, LoginAct1.class));
		// An ACTION_DOWN at (5, 5) on the outer layout, with nothing focused, must not throw.
		act.findViewById(R.id.linear_login_act1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Queues one canned reply for the next login.action call: flag 500 and a message the
		// screen must show as a toast.
		StubServer.answerNext("userphone!login.action", "{\"returnFlag\":500,\"returnMsg\":\"服务器维护中\",\"data\":null}");
		type(act, R.id.edt_num_login_act1, "13800000001");
		type(act, R.id.edt_pw_login_act1, "123456");
		click(act, R.id.btn_confirm_login_act1);
		waitUntil(() -> "服务器维护中".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyFieldsAreCaughtByTheForm() throws Exception {
		Activity act = launch(LoginAct1.class, new Intent(app, LoginAct1.class));
		// With both fields empty, the first confirm flags the number; once the number is filled,
		// the next confirm flags the password.
		click(act, R.id.btn_confirm_login_act1);
		assertEquals("不能为空", ((TextView) act.findViewById(R.id.txv_input_number)).getText().toString());
		type(act, R.id.edt_num_login_act1, "13800000001");
		click(act, R.id.btn_confirm_login_act1);
		assertEquals("不能为空", ((TextView) act.findViewById(R.id.txv_input_password)).getText().toString());
	}

	@Test
	public void forcedLogInTakesTheAccountOver() throws Exception {
		// Another device holds the session, so the log-in here brings up a prompt whose positive
		// button reads 继续.
		logInElsewhere("13800000001", "123456", true);
		Activity act = launch(LoginAct1.class, new Intent(app, LoginAct1.class));
		type(act, R.id.edt_num_login_act1, "13800000001");
		type(act, R.id.edt_pw_login_act1, "123456");
		click(act, R.id.btn_confirm_login_act1);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("继续", dlg.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Continuing takes the account over: the login screen finishes and starts the map.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> act.isFinishing());
		assertMap(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void resetsAForgottenPasswordAndLogsInWithTheNewOne() throws Exception {
		Activity login = launch(LoginAct1.class, new Intent(app, LoginAct1.class));
		click(login, R.id.btn_forgotpw_login_act1);
		Activity auth = launchNext(AuthNextAct.class);
		type(auth, R.id.auth_next_sf, "110101199003074514");
		// This name passes the check, while identityCheckShowsTheServersRefusal's 李四 with the same
		// other fields is refused.
		type(auth, R.id.auth_next_username, "王小明");
		type(auth, R.id.auth_next_pin, "123456");
		type(auth, R.id.auth_next_mobile, "13800000001");
		click(auth, R.id.btn_checknum);
		type(auth, R.id.edt_checknum_et, smsCode("13800000001"));
		click(auth, R.id.auth_next);
		waitUntil(() -> auth.isFinishing());
		Activity reset = launchNext(ResetPasswordAct1.class);
		type(reset, R.id.edt_new_pw, "654321");
		type(reset, R.id.edt_rp_pw, "654321");
		click(reset, R.id.btn_confirm_pw);
		// After the reset, the test expects the new password 654321 to log in.
		waitUntil(() -> reset.isFinishing());
		launchNext(LoginAct1.class);
		assertMap(logIn("13800000001", "654321"));
	}

	@Test
	public void identityCheckTakesTheSmsCodeTypedAfterTheScreenIsRecreated() throws Exception {
		click(launch(LoginAct1.class, new Intent(app, LoginAct1.class)), R.id.btn_forgotpw_login_act1);
		// Built from the intent the forgot-password button started, so the screen gets the same
		// extras it gets in the app.
		ActivityController<AuthNextAct> c = Robolectric.buildActivity(AuthNextAct.class,
				shadowOf(app).getNextStartedActivity()).setup();
		type(c.get(), R.id.auth_next_mobile, "13800000001");
		click(c.get(), R.id.btn_checknum);
		String code = smsCode("13800000001");
		// Recreated after the code is sent; the rest of the form is filled in on the new instance.
		Activity auth = c.recreate().get();
		type(auth, R.id.auth_next_sf, "110101199003074514");
		type(auth, R.id.auth_next_username, "王小明");
		type(auth, R.id.auth_next_pin, "123456");
		type(auth, R.id.edt_checknum_et, code);
		click(auth, R.id.auth_next);
		waitUntil(() -> auth.isFinishing());
		launchNext(ResetPasswordAct1.class);
	}

	@Test
	public void loggedInStartGoesOnToTheMap() throws Exception {
		// With a saved user id, the login screen finishes at once and starts the map before any
		// input.
		ShareUtils.saveUserId(app, "1");
		Activity act = launch(LoginAct1.class, new Intent(app, LoginAct1.class));
		assertTrue(act.isFinishing());
		assertMap(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logsOutFromTheMapsSideMenu() throws Exception {
		Activity map = mapWithStations(logIn("13800000001", "123456"));
		// Opens the side menu; the next line taps the eighth child of its layout, so reordering
		// the menu changes which entry is tapped.
		click(map, R.id.residemenu_open);
		((ViewGroup) map.findViewById(R.id.layout_left_menu)).getChildAt(7).performClick();
		// Confirms the log-out prompt.
		pressPositive();
		waitUntil(() -> map.isFinishing());
		launchNext(LoginAct1.class);
		// Logging out clears the saved user id.
		assertEquals("", ShareUtils.getUserId(app));
		// The server let the login go: another device logs in without taking it over.
		logInElsewhere("13800000001", "123456", false);
	}

	@Test
	public void sessionTakenElsewhereLogsOut() throws Exception {
		Activity map = mapWithStations(logIn("13800000001", "123456"));
		// The session is taken before useCarBtn, so that request is the one answered with the
		// session-lost message.
		logInElsewhere("13800000001", "123456", true);
		click(map, R.id.useCarBtn);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "您的账号已在其他设备登录，请重新登录"
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		pressPositive();
		// Confirming the prompt finishes the map and leads to the login screen with the user id
		// cleared.
		assertTrue(map.isFinishing());
		launchNext(LoginAct1.class);
		assertEquals("", ShareUtils.getUserId(app));
	}

	@Test
	public void registerRefusesARegisteredPhone() throws Exception {
		Activity act = launch(RegisterActivity1.class, new Intent(app, RegisterActivity1.class));
		// 13800000001 is already a seeded user, so registering it shows the hint asking for
		// another number.
		type(act, R.id.edt_num_register_act1, "13800000001");
		click(act, R.id.btn_checknum_register_act1);
		submitRegister(act, smsCode("13800000001"));
		waitUntil(() -> act.findViewById(R.id.plz_input_correct_num_again).getVisibility() == View.VISIBLE);
	}

	@Test
	public void identityCheckShowsTheServersRefusal() throws Exception {
		// Opened directly with extra type 2; the server refuses the name 李四 and the screen stays
		// open.
		Activity auth = launch(AuthNextAct.class, new Intent(app, AuthNextAct.class).putExtra("type", 2));
		type(auth, R.id.auth_next_sf, "110101199003074514");
		type(auth, R.id.auth_next_username, "李四");
		type(auth, R.id.auth_next_pin, "123456");
		type(auth, R.id.auth_next_mobile, "13800000001");
		click(auth, R.id.btn_checknum);
		type(auth, R.id.edt_checknum_et, smsCode("13800000001"));
		click(auth, R.id.auth_next);
		waitUntil(() -> "身份信息验证失败，请核对后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!auth.isFinishing());
	}

	private static void pressPositive() {
		// Idles first so a dialog shown by posted work exists, then again so the click's posted
		// work runs before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertMap(Intent next) {
		// A null intent means no screen was started at all.
		assertNotNull(next);
		assertEquals(BaiDuMapActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The code the server's log shows for phone, once the server has sent one. */
	/** Types the SMS code and the password twice into the register form, then confirms. */
	private static void submitRegister(Activity act, String code) {
		type(act, R.id.edt_checknum_register_act1, code);
		type(act, R.id.edt_pw_register_act1, "abcdef");
		type(act, R.id.edt_repeat_register_act1, "abcdef");
		click(act, R.id.btn_confirm_register_act1);
	}

	private static String smsCode(String phone) throws Exception {
		// The code exists only after the server has handled the send request, so the method waits,
		// then reads it again once present.
		waitUntil(() -> StubServer.lastSmsCode(phone) != null);
		return StubServer.lastSmsCode(phone);
	}
}
