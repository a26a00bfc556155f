/*
 * Collects a licence photo plus a name and number and posts them as one multipart upload with
 * infocode 1002. A popup offers the camera or the gallery, and onActivityResult points uploadfile
 * at the result. compressBitmap then writes a smaller copy on a worker thread and signals handler
 * to show the preview. The upload button checks the picture, the network and both fields, asks for
 * confirmation, and only then calls uploadFile. The callback either locks the form on returnFlag
 * 200 or resets it through uploadFailed.
 */
package com.telvelio.vellator.real.v2;

import abe.http.HttpClient;
import abe.http.HttpMessage;
import abe.http.UploadCallback;
import abe.util.ShareUtils;
import abe.vrice.CheckAuthInfoCompletedUtil;
import abe.vrice.DirectoryHelp;
import abe.vrice.EnterMgr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.loopj.android.http.RequestParams;

import info.dorletra.utils.BitmapUtils;
import info.dorletra.utils.FileUtils;
import info.dorletra.utils.RegexUtil;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驾照认证：拍照或从相册选驾照照片，填写姓名和驾驶证号（即身份证号）后上传，infocode 1002
 */
public class JiaZhaoActivity extends BaseActivity implements OnClickListener {
	/**
	 * The picture that will be sent. After compressBitmap runs, it points at the compressed temp
	 * copy rather than the captured or picked original.
	 */
	private File uploadfile = null;
	/**
	 * Stays -1 until a capture starts. onActivityResult rebuilds the camera's output path only
	 * while this is positive.
	 */
	private long photoId = -1;
	private PopupWindow popWindow;
	private ImageView btn_album;
	private EditText et_name;
	private EditText et_number;
	private Button btn_upload;
	/**
	 * These request codes are matched against requestCode in onActivityResult.
	 */
	private static final int ACTIVITY_FLAG_PHOTO = 15;
	private static final int ACTIVITY_FLAG_ALBUM = 16;
	private static final String UPLOAD_SUCCESS = "上传成功";

	/**
	 * onUploadOver counts the upload as a success only when the message reports success, the body
	 * is non-empty and the JSON returnFlag is 200. A non-200 flag, unreadable JSON or a failed
	 * message all go through uploadFailed.
	 */
	private UploadCallback callback = new UploadCallback(100) {
		@Override
		public void onUploadOver(long tag, HttpMessage resp) {
			if (resp.getSuccess()) {
				String respStr = resp.getContent();
				Log.i("chg", "upload jiazhao resp=" + respStr);
				if (Validator.isStrNotEmpty(respStr)) {
					try {
						JSONObject jo = new JSONObject(respStr);
						int returnFlag = jo.getInt("returnFlag");
						if (returnFlag == 200) {
							// Success disables the button, the picture and both fields, so the
							// same form cannot be sent again from here.
							btn_upload.setText(UPLOAD_SUCCESS);
							btn_upload.setEnabled(false);
							btn_album.setEnabled(false);
							et_name.setEnabled(false);
							et_number.setEnabled(false);
							Utils.showToast("驾照认证提交成功");

							// A non-null intent becomes the button's new action. Its "extra" text
							// is appended to the label, and the re-enabled button now opens that
							// intent and closes this screen instead of uploading. With no intent,
							// isRegisterGoing decides whether the main screen is started before
							// closing.
							final Intent intent = CheckAuthInfoCompletedUtil.getInstance(JiaZhaoActivity.this).go(CheckAuthInfoCompletedUtil.AuthParams.UPLOAD_JIAOZHAO);
							if (intent != null) {
								btn_upload.setText(UPLOAD_SUCCESS + "," + intent.getStringExtra("extra"));
								btn_upload.setEnabled(true);
								btn_upload.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startActivity(intent);
										finish();
									}
								});
							} else if (CheckAuthInfoCompletedUtil.isRegisterGoing) {
								EnterMgr.fixStationStartMain(JiaZhaoActivity.this);
								finish();
							} else {
								finish();
							}
						} else {
							uploadFailed();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uploadFailed();
					}
				}
			} else {
				uploadFailed();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			// super runs first, then the form is reset so another attempt is possible.
			uploadFailed();
		}

		@Override
		public void onProgress(long cur, String total) {
			// Every progress report disables the upload and picture buttons, so no second upload
			// can be started while one is running.
			btn_upload.setText("上传中...");
			btn_upload.setEnabled(false);
			btn_album.setEnabled(false);
		}
	};

	/**
	 * Created during activity construction, so it is bound to the main thread's looper. Message 3
	 * comes from compressBitmap after the copy is written; message 4 means the source file had
	 * vanished.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {
				if (uploadfile != null && uploadfile.exists()) {
					// Clearing the background leaves only the decoded photo in the view.
					btn_album.setBackgroundResource(0);
					btn_album.setImageBitmap(BitmapFactory.decodeFile(uploadfile.getPath()));
				}
			} else if (msg.what == 4) {
				Utils.showToast("拍摄图片失败，请重试!");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiazhao1_v2);
		((TextView) findViewById(R.id.tv_title_bar)).setText("驾照认证");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);

		btn_album = (ImageView) findViewById(R.id.ib_choosephoto);
		btn_album.setOnClickListener(this);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
		et_number = (EditText) findViewById(R.id.et_number);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.linear_back_title_bar) {
			finish();
		} else if (id == R.id.ib_choosephoto) {
			showPopupWindow(btn_album);
		} else if (id == R.id.btn_upload) {
			// Checks run in this order: picture, network, then the fields. The request is sent
			// only from the dialog's confirm button.
			if (uploadfile != null && uploadfile.exists()) {
				if (Utils.checkNetWork()) {
					if (validatePrepareUploadFilePass()) {
						new AlertDialog.Builder(context).setTitle("提示")
								.setMessage("确认是否上传？一经提交无法修改。")
								.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										uploadFile();
									}
								})
								.setNegativeButton("取消", null).show();
					}
				} else {
					Utils.showToast("网络已断开，请连接后再试");
				}
			} else {
				Utils.showToast("请先选择一张照片上传");
			}
		}
	}

	/**
	 * The popup and its three listeners are built once and reused. Each option dismisses the popup
	 * before launching its picker.
	 */
	private void showPopupWindow(View v) {
		if (popWindow == null) {
			View view = getLayoutInflater().inflate(R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			view.findViewById(R.id.photograph).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
					makePhotoAndSave();
				}
			});
			view.findViewById(R.id.albums).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
					pickAlbumPhoto();
				}
			});
			view.findViewById(R.id.cancel_pic).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
				}
			});
		}
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// A non-null background lets the outside-touch setting dismiss the window.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	private void pickAlbumPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// The chosen image comes back in onActivityResult under ACTIVITY_FLAG_ALBUM as a content
		// Uri.
		startActivityForResult(intent, ACTIVITY_FLAG_ALBUM);
	}

	private void makePhotoAndSave() {
		// The timestamp is stored before launching the camera so that onActivityResult can rebuild
		// the same path: FileUtils.getImgPath() followed by photoId and ".jpg".
		photoId = System.currentTimeMillis();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getImgPath() + photoId + ".jpg")));
		startActivityForResult(intent, ACTIVITY_FLAG_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick returns here and keeps any earlier picture.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == ACTIVITY_FLAG_PHOTO) {
			if (photoId > 0) {
				uploadfile = new File(FileUtils.getImgPath() + photoId + ".jpg");
				if (uploadfile.exists()) {
					compressBitmap();
				}
			}
		} else if (requestCode == ACTIVITY_FLAG_ALBUM) {
			// Utils.getImageAbsolutePath turns the content Uri into a file path. An empty path
			// means the picture cannot be used as a file, and a toast is shown instead.
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				String filePath = Utils.getImageAbsolutePath(this, selectedImage);
				if (Validator.isStrNotEmpty(filePath)) {
					photoId = System.currentTimeMillis();
					uploadfile = new File(filePath);
					compressBitmap();
				} else {
					Utils.showToast("选择的照片不存在，请重新选择");
				}
			}
		}
	}

	/**
	 * Runs on a new thread. It reads the current uploadfile, then repoints uploadfile at the fixed
	 * temp name 2.jpg, so each new choice overwrites the previous copy. BitmapUtils limits the
	 * longest side to 1280 pixels and lowers JPEG quality in steps of 10 until the file is at most
	 * 150 KB or quality reaches 10.
	 */
	private void compressBitmap() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (uploadfile.exists()) {
					String filePath = uploadfile.getAbsolutePath();
					uploadfile = new File(DirectoryHelp.getTmpPath(getApplicationContext()) + "/2.jpg");
					BitmapUtils.compressImage(filePath, uploadfile.getAbsolutePath(), 150);
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	/**
	 * Only the first failing rule shows its toast. The number must pass RegexUtil's ID-card check,
	 * and both values are trimmed the same way uploadFile trims them.
	 */
	private boolean validatePrepareUploadFilePass() {
		String name = et_name.getText().toString().trim();
		String number = et_number.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(context, "姓名不为空", Toast.LENGTH_SHORT).show();
		} else if (number.length() == 0) {
			Toast.makeText(context, "驾驶证号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!new RegexUtil().isValidatedAllIdcard(number)) {
			Toast.makeText(context, "驾驶证号格式错误", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Restores the state that existed before uploading, so the user can pick again or resend.
	 */
	private void uploadFailed() {
		Utils.showToast("上传失败，请重试");
		btn_upload.setText("上传");
		btn_upload.setEnabled(true);
		btn_album.setEnabled(true);
	}

	private void uploadFile() {
		RequestParams params = new RequestParams();
		try {
			// The name and number are read again here, after the confirmation dialog, so the
			// values sent are whatever the fields hold at that moment.
			params.put("upload", uploadfile);
			params.put("userId", ShareUtils.getUserId(context));
			params.put("infocode", 1002);
			params.put("username", et_name.getText().toString().trim());
			params.put("licensenumber", et_number.getText().toString().trim());
			String url = "https://www.rental-service.example/upload!uploadCard.action";
			HttpClient.getClient().post(context, url, params, callback);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
