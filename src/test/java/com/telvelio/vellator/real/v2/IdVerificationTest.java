/*
 * Drives identity checking for the seeded account that has uploaded nothing, through Robolectric
 * and the stub server. Most tests log in, open the map and tap the use-car button. The check's
 * dialog then shows the server's verdict, and its button leads to the ID card screen. Other tests
 * open the ID card screen directly. Uploads share helpers: takePhoto writes a JPEG where the
 * camera intent asks, upload fills the form and confirms, and uploadIdCardThenLicence chains the
 * ID card screen into the licence screen. StubServer.approve and reject change the review result
 * between steps, and renZhengStatus reads the status the auth screen shows afterwards.
 */
package com.telvelio.vellator.real.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.telvelio.vellator.index.LoginAct1;
import com.telvelio.vellator.personal.UserInfoActivity;
import com.torretro.carrental.RenZhengActivity1;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import abe.vrice.CheckAuthInfoCompletedUtil;
import stubserver.StubServer;

/** A new user is sent to upload the ID card and licence; the back office's review decides. */
public class IdVerificationTest extends AppTest {
	/**
	 * Login number of the seeded account with nothing uploaded; StubServer.approve and reject also
	 * take it to pick whose review to settle.
	 */
	private static final String NEW_USER = "13800000002";
	/**
	 * An ID number the form accepts; the one typed in badIdNumberIsRefusedByTheForm differs only
	 * in its last character and is refused.
	 */
	private static final String ID_NUMBER = "110101199003077774";

	@Test
	public void newUserTappingUseCarIsToldWhatIsMissingAndSentToIdUpload() throws Exception {
		Activity map = mapOfNewUser();
		AlertDialog dialog = tapUseCar(map);
		assertEquals("用户未认证，请提供认证资料", shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		// getNextStartedActivity pops the intent the app started when the dialog button was
		// pressed, so this checks where the dialog leads.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ShenFenActivity1.class.getName(), next.getComponent().getClassName());
		assertEquals("上传身份证", next.getStringExtra("extra"));
	}

	@Test
	public void useCarAsksAgainAfterATapWithoutNetwork() throws Exception {
		Activity map = mapOfNewUser();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active NetworkInfo the app sees no connection, so the tap only toasts and opens
		// no dialog; the original info is kept to restore later.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Lets the same two seconds pass before the tap as tapUseCar does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		click(map, R.id.useCarBtn);
		assertEquals("网络已断开，请连接后再试", ShadowToast.getTextOfLatestToast());
		// Restoring the network must bring back the full server check, so the offline tap must
		// leave nothing blocking the next tap.
		shadowOf(cm).setActiveNetworkInfo(network);
		assertEquals("用户未认证，请提供认证资料", shadowOf(tapUseCar(map)).getMessage().toString());
	}

	/** The upload list refused without a login code: the check still answers, as for no reply. */
	@Test
	public void aRefusedUploadListStillAnswersTheCheck() throws Exception {
		Activity map = mapOfNewUser();
		// Queues one reply for the next call to that action: returnFlag 500 with null data must
		// still end in the not-verified dialog.
		StubServer.answerNext("upload!getUPList.action", "{\"returnFlag\":500,\"returnMsg\":\"服务器忙\",\"data\":null}");
		assertEquals("用户未认证，请提供认证资料", shadowOf(tapUseCar(map)).getMessage().toString());
	}

	@Test
	public void uploadIdCardThenLicence() throws Exception {
		uploadIdCardThenLicence(mapOfNewUser());
		assertEquals("驾照认证提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadsShowUnderReviewUntilApprovedThenTheCheckPasses() throws Exception {
		Activity map = mapOfNewUser();
		uploadIdCardThenLicence(map);
		// With both documents uploaded but not yet reviewed, the check reports that review is
		// still running.
		assertEquals("认证审核中,请确认认证通过后再试", shadowOf(tapUseCar(map)).getMessage().toString());
		StubServer.approve(NEW_USER);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// No dialog is awaited here; the test ends once checkComplted returns true for the app
		// context.
		click(map, R.id.useCarBtn);
		waitUntil(() -> CheckAuthInfoCompletedUtil.checkComplted(app));
	}

	@Test
	public void renZhengShowsEachStatus() throws Exception {
		logInNewUser();
		assertEquals("未认证", renZhengStatus());
		Activity id = launch(ShenFenActivity1.class, new Intent(app, ShenFenActivity1.class));
		upload(id, "李四");
		waitUntil(() -> shows(id, "上传成功"));
		assertEquals("认证中", renZhengStatus());
		// After reject, the auth screen must show the failed status instead of the in-progress
		// one.
		StubServer.reject(NEW_USER);
		assertEquals("认证失败", renZhengStatus());
		// a turned-down ID card may be sent again
		Activity again = launch(ShenFenActivity1.class, new Intent(app, ShenFenActivity1.class));
		upload(again, "李四");
		waitUntil(() -> shows(again, "上传成功"));
		StubServer.approve(NEW_USER);
		assertEquals("认证成功", renZhengStatus());
	}

	@Test
	public void badIdNumberIsRefusedByTheForm() throws Exception {
		logInNewUser();
		Activity id = launch(ShenFenActivity1.class, new Intent(app, ShenFenActivity1.class));
		takePhoto(id);
		type(id, R.id.et_name, "李四");
		type(id, R.id.et_number, "110101199003077778");
		// The dialog present before the tap is kept, so the identity check below proves that no
		// confirmation dialog opened for the bad number.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(id, R.id.btn_upload);
		assertEquals("身份证号码格式错误", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
	}

	@Test
	public void uploadWithoutPhotoIsRefused() throws Exception {
		logInNewUser();
		Activity id = launch(ShenFenActivity1.class, new Intent(app, ShenFenActivity1.class));
		type(id, R.id.et_name, "李四");
		type(id, R.id.et_number, ID_NUMBER);
		// No photo was taken, so the tap must end at the toast below.
		click(id, R.id.btn_upload);
		assertEquals("请先选择一张照片上传", ShadowToast.getTextOfLatestToast());
	}

	/** From the check's dialog: the ID card, then "上传成功,上传驾照" leads to the licence. */
	private void uploadIdCardThenLicence(Activity map) throws Exception {
		press(tapUseCar(map), DialogInterface.BUTTON_NEGATIVE);
		final Activity id = launchNext(ShenFenActivity1.class);
		upload(id, "李四");
		// This message means the ID card was accepted; the same button now offers the licence.
		waitUntil(() -> shows(id, "上传成功,上传驾照"));
		// A second tap on the same button leaves the ID card screen, which must be finishing, and
		// opens the licence screen.
		click(id, R.id.btn_upload);
		assertTrue(id.isFinishing());
		final Activity licence = launchNext(JiaZhaoActivity.class);
		upload(licence, "李四");
		// The licence screen finishes itself once its upload succeeds; the caller then checks the
		// toast.
		waitUntil(() -> licence.isFinishing());
	}

	/** Opens RenZhengActivity1 from the user info screen and waits for the status it shows. */
	private String renZhengStatus() throws Exception {
		Activity info = launch(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
		click(info, R.id.user_info_auth);
		Activity renZheng = launchNext(RenZhengActivity1.class);
		// "查询中" stays while the status query runs; once it is gone, sfrz holds the server's
		// answer.
		waitUntil(() -> !shows(renZheng, "查询中"));
		return ((TextView) renZheng.findViewById(R.id.sfrz)).getText().toString();
	}

	/** Photo taken with the camera, name and number typed, upload confirmed. */
	private void upload(Activity act, String name) throws Exception {
		takePhoto(act);
		type(act, R.id.et_name, name);
		type(act, R.id.et_number, ID_NUMBER);
		click(act, R.id.btn_upload);
		// Confirms the dialog that btn_upload opens before sending.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Picks "拍照" in the photo popup; the camera writes a small JPEG where the app asked
	 * (EXTRA_OUTPUT) and answers RESULT_OK; waits until the preview shows it.
	 */
	private void takePhoto(final Activity act) throws Exception {
		click(act, R.id.ib_choosephoto);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.photograph).performClick();
		// The shadow records the startActivityForResult intent, which must be a camera capture.
		Intent camera = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT holds the file Uri the app chose; the image must be written exactly there.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 64 by 40 RGB image, all black because nothing is drawn, saved as a real JPEG so the
		// app can decode it.
		ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		// Result data is null, so the app has to read the photo from the file it named.
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
		// the compressed copy is shown in place of the empty frame
		waitUntil(() -> act.findViewById(R.id.ib_choosephoto).getBackground() == null);
	}

	/** User 2 has not uploaded anything; logging in asks to authorise the account first. */
	private void logInNewUser() throws Exception {
		final Activity login = launch(LoginAct1.class, new Intent(app, LoginAct1.class));
		type(login, R.id.edt_num_login_act1, NEW_USER);
		type(login, R.id.edt_pw_login_act1, "123456");
		click(login, R.id.btn_confirm_login_act1);
		// Login answers with a dialog asking to authorise the account; its positive button
		// accepts, and login finishing ends the step.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> login.isFinishing());
	}

	private Activity mapOfNewUser() throws Exception {
		logInNewUser();
		// The activity started after login is handed to mapWithStations.
		return mapWithStations(shadowOf(app).getNextStartedActivity());
	}

	/** "确定" of the check's dialog is its BUTTON_NEGATIVE (setButton2). */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs whatever the button click posted to the main looper before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps "我要用车" and waits for the check's dialog. */
	private AlertDialog tapUseCar(Activity map) throws Exception {
		// The previous dialog is kept so that a leftover one from an earlier tap cannot satisfy
		// the wait; only a different, showing dialog counts.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		click(map, R.id.useCarBtn);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
