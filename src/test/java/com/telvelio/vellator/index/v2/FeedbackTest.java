/*
 * Tests of the feedback screens reached from the about screen. They cover sending a note, reading
 * it back in the history with a reply the stub server adds through MsgApi.replyFeedback, and
 * opening its conversation. They also check refusals for empty input and for an unknown feedback
 * id. The photo tests depend on a fixed call order inside pickAndCrop. The picture is tapped,
 * "albums" is chosen from the popup, and the album request is answered with a file URI. Then the
 * crop request the form starts in response is answered after writing the cropped bytes to its
 * EXTRA_OUTPUT. albumPhoto and jpeg build the image files with ImageIO.
 */
package com.telvelio.vellator.index.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubserver.MsgApi;


/** 意见反馈 from the about screen: send, the history, the conversation with the reply. */
public class FeedbackTest extends AppTest {

	@Test
	public void sentFeedbackShowsInTheHistoryWithItsReply() throws Exception {
		logIn("13800000001", "123456");
		Activity about = launch(AboutAct.class, new Intent(app, AboutAct.class));
		click(about, R.id.user_suggess);
		final Activity form = launchNext(UserSuggessAct.class);
		type(form, R.id.edt_feedBackInput, "还车时找不到停车位");
		click(form, R.id.btn_savefeedback);
		// Sending is asynchronous and the form closes on success, so the test waits for it to
		// finish.
		waitUntil(() -> form.isFinishing());
		assertEquals("反馈成功，感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());

		// The reply is queued before the history opens, so the list shows both the note and the
		// answer.
		MsgApi.replyFeedback("已安排增加车位，谢谢反馈");
		Activity again = launch(UserSuggessAct.class, new Intent(app, UserSuggessAct.class));
		click(again, R.id.money_contract);
		final Activity history = launchNext(UserSuggessRecord.class);
		waitUntil(() -> shows(history, "还车时找不到停车位") && shows(history, "已安排增加车位，谢谢反馈"));
		ListView list = (ListView) history.findViewById(R.id.list_record);
		list.performItemClick(list.getChildAt(0), 0, 0);
		final Activity detail = launchNext(UserSuggessDetail.class);
		waitUntil(() -> shows(detail, "已安排增加车位，谢谢反馈"));
		assertTrue(shows(detail, "还车时找不到停车位"));
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		logIn("13800000001", "123456");
		Activity form = launch(UserSuggessAct.class, new Intent(app, UserSuggessAct.class));
		// A note of spaces only counts as empty.
		type(form, R.id.edt_feedBackInput, "   ");
		click(form, R.id.btn_savefeedback);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// The refused form stays open.
		assertTrue(!form.isFinishing());
	}

	/** A feedback the server no longer knows: its conversation says so instead of waiting on. */
	@Test
	public void anUnknownFeedbackShowsThatItsReplyCannotBeHad() throws Exception {
		logIn("13800000001", "123456");
		launch(UserSuggessDetail.class, new Intent(app, UserSuggessDetail.class).putExtra("feedBackId", "99"));
		waitUntil(() -> "无法获取到信息内容".equals(ShadowToast.getTextOfLatestToast()));
		// This needs a dialog to have been shown, and checks that it was closed once the toast
		// came up.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A photo from the album is cropped into the app's own file; the album's photo stays as it was. */
	@Test
	public void aPhotoFromTheAlbumIsCroppedWithoutChangingIt() throws Exception {
		logIn("13800000001", "123456");
		Activity form = launch(UserSuggessAct.class, new Intent(app, UserSuggessAct.class));
		File photo = albumPhoto();
		// Read before the crop so the comparison below shows the album file was not written to.
		byte[] taken = Files.readAllBytes(photo.toPath());
		pickAndCrop(form, photo, jpeg(120, 90));
		waitUntil(() -> form.findViewById(R.id.img_img2).getVisibility() == View.VISIBLE);
		assertArrayEquals(taken, Files.readAllBytes(photo.toPath()));
	}

	@Test
	public void aPictureThatCannotBeReadDoesNotStopTheNextOne() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // bytes that are no picture decode to null, as on a device
		logIn("13800000001", "123456");
		Activity form = launch(UserSuggessAct.class, new Intent(app, UserSuggessAct.class));
		// Bytes that are no image at all. The form shows the toast, and the second pick must still
		// end with the picture shown.
		pickAndCrop(form, albumPhoto(), "no picture".getBytes("UTF-8"));
		waitUntil(() -> "选择图片为空，请重新选择图片".equals(ShadowToast.getTextOfLatestToast()));
		pickAndCrop(form, albumPhoto(), jpeg(120, 90));
		waitUntil(() -> form.findViewById(R.id.img_img2).getVisibility() == View.VISIBLE);
	}

	/** Picks photo in the album for the first picture; the crop screen writes cropped where it is told. */
	private void pickAndCrop(Activity form, File photo, byte[] cropped) throws Exception {
		click(form, R.id.img_img1);
		// The most recent popup is the picture-source menu opened by the tap above.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.albums).performClick();
		Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The form starts the crop only after the album result. Its EXTRA_OUTPUT URI names the
		// file the form reads back, so the test plays the crop screen by writing there.
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), cropped);
		// The result intent is empty; the form has to take the picture from the output file, not
		// from the result data.
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	private static File albumPhoto() throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// DCIM may not exist yet, so it is created. The same file name is rewritten on each call,
		// so each call starts from a fresh 400×300 photo.
		dir.mkdirs();
		File photo = new File(dir, "IMG_0001.jpg");
		Files.write(photo.toPath(), jpeg(400, 300));
		return photo;
	}

	private static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black image with no alpha channel, since ImageIO's JPEG writer does not take
		// images with alpha.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	@Test
	public void noFeedbackYetShowsTheEmptyHistory() throws Exception {
		logIn("13800000001", "123456");
		final Activity history = launch(UserSuggessRecord.class, new Intent(app, UserSuggessRecord.class));
		// An empty history both toasts and shows the no_message view.
		waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, history.findViewById(R.id.no_message).getVisibility());
	}
}
