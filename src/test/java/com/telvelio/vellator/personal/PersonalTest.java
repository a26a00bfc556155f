/*
 * Tests of the user info screen and the first setting of the ignition PIN. The verified user opens
 * the info screen from the map's side menu through userInfo. A second user is logged in through
 * the login screen by logInNewUser, which accepts the authorisation dialog and waits for the login
 * screen to close. The local flags read by CheckAuthInfoCompletedUtil and ShareUtils are set by
 * asynchronous server checks, so the tests wait for them before reading the screen again.
 */
package com.telvelio.vellator.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.telvelio.vellator.index.LoginAct1;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import abe.util.ShareUtils;
import abe.vrice.CheckAuthInfoCompletedUtil;

/** The user info screen from the side menu, and the first setting of the ignition PIN. */
public class PersonalTest extends AppTest {

	@Test
	public void userInfoFromTheSideMenuShowsTheUsersDetails() throws Exception {
		final Activity info = userInfo(logIn("13800000001", "123456"));
		assertTrue(shows(info, "小王"));
		assertTrue(shows(info, "13800000001"));
		// the map checked the status and the PIN on the server when it opened
		waitUntil(() -> CheckAuthInfoCompletedUtil.checkComplted(app) && ShareUtils.isDianhuoPinExit(app));
		// A fresh launch reads the flags the map stored, so it can show the status as passed and
		// the PIN as set.
		Activity again = launch(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
		assertTrue(shows(again, "资料审核通过"));
		assertTrue(shows(again, "已设置"));
	}

	@Test
	public void firstIgnitionPinIsSetOnTheServer() throws Exception {
		logInNewUser();
		Activity info = launch(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
		// The new user starts with no PIN.
		assertTrue(shows(info, "未设置"));
		click(info, R.id.user_info_pin);
		final Activity set = launchNext(FirstSetDianhuoPasswordAct.class);
		type(set, R.id.edt_first_pin, "246810");
		type(set, R.id.edt_first_pin_repeat, "246810");
		click(set, R.id.btn_first_pin_confirm);
		waitUntil(() -> set.isFinishing());
		assertEquals("安全码设置成功", ShadowToast.getTextOfLatestToast());
		// the server has it: the check the map makes at start finds it
		ShareUtils.saveDianhuoPinExit(app, false);
		CheckAuthInfoCompletedUtil.getInstance(app).checkDianhuoPinExist();
		waitUntil(() -> ShareUtils.isDianhuoPinExit(app));
	}

	@Test
	public void differentRepeatIsRefused() throws Exception {
		logInNewUser();
		Activity set = launch(FirstSetDianhuoPasswordAct.class, new Intent(app, FirstSetDianhuoPasswordAct.class));
		type(set, R.id.edt_first_pin, "246810");
		// The repeat differs in its last digit. The check is made on the screen before any request
		// is sent, so the toast is there at once.
		type(set, R.id.edt_first_pin_repeat, "246811");
		click(set, R.id.btn_first_pin_confirm);
		assertEquals("两次输入的安全码不一致", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverRefusesASecondFirstPin() throws Exception {
		logIn("13800000001", "123456");
		final Activity set = launch(FirstSetDianhuoPasswordAct.class, new Intent(app, FirstSetDianhuoPasswordAct.class));
		type(set, R.id.edt_first_pin, "246810");
		type(set, R.id.edt_first_pin_repeat, "246810");
		click(set, R.id.btn_first_pin_confirm);
		// The server's refusal arrives asynchronously. The form stays open because the PIN was not
		// set.
		waitUntil(() -> "安全码已设置".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!set.isFinishing());
	}

	/** User 2 has no uploads and no PIN; logging in asks to authorise the account first. */
	private void logInNewUser() throws Exception {
		final Activity login = launch(LoginAct1.class, new Intent(app, LoginAct1.class));
		type(login, R.id.edt_num_login_act1, "13800000002");
		type(login, R.id.edt_pw_login_act1, "123456");
		click(login, R.id.btn_confirm_login_act1);
		// Logging in as user 2 brings up a dialog asking to authorise the account; its positive
		// button accepts it.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> login.isFinishing());
	}
}
