/*
 * Collects a feedback message of up to MAX_LENGTH characters plus up to two pictures and posts
 * them as one multipart request. A picture comes from the camera or a content picker. It goes
 * through the system crop screen into publicfile and is compressed on a background thread into a
 * new temp file. The handler then shows it and stores it in uploadfile or uploadfile2.
 * chooseImage, photoId and publicfile carry state between these steps. The upload reply is parsed
 * in callback and turned into handler messages that close the wait dialog, toast, finish the
 * screen or show the session-lost dialog.
 */
package com.telvelio.vellator.index.v2;

import abe.http.HttpClient;
import abe.http.HttpMessage;
import abe.http.UploadCallback;
import abe.util.AnotherPlaceLogin;
import abe.util.Constant;
import abe.util.ShareUtils;
import abe.vrice.CheckAuthInfoCompletedUtil;
import abe.vrice.DirectoryHelp;
import abe.vrice.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.loopj.android.http.RequestParams;

import info.dorletra.utils.BitmapUtils;
import info.dorletra.utils.FileUtils;
import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class UserSuggessAct extends BaseActivity implements View.OnClickListener {

	private Activity activity = this;
	private EditText edt_feedBackInput;
	private Button btn_savefeedback;

	private TextView txt_1;
	private ImageView img1;
	private ImageView img2;
	/**
	 * Slot the next picture fills: 0 for img1, 1 for img2, set when an image view is tapped; being
	 * static, it keeps its value across instances of this screen.
	 */
	private static int chooseImage = -1;
	/* 请求识别码 */
	private static final int CHOOSE_BIG_PICTURE = 5;
	private static final int CHOOSE_SMALL_PICTURE = 6;
	private static final int CROP_BIG_PICTURE = 3;
	private static final int CROP_SMALL_PICTURE = 4;

	private PopupWindow popWindow;

	private TextView photograph;

	private TextView albums;

	private LinearLayout cancel;

	/**
	 * Millisecond timestamp naming the camera and crop file; while it is still -1, the photoId > 0
	 * checks skip every later picture step.
	 */
	private long photoId = -1;

	private static final int ACTIVITY_FLAG_PHOTO = 15;

	private static final int ACTIVITY_FLAG_ALBUM = 16;

	/**
	 * Compressed file for the first picture, sent as feedBackInput.img1 when not null.
	 */
	private File uploadfile = null;

	/**
	 * 上传多张
	 */
	private File uploadfile2 = null;

	/**
	 * Working file of the current pick: first the camera or crop output, then replaced by the
	 * compressed copy the handler reads.
	 */
	private File publicfile = null;

	private Button money_contract;

	/**
	 * Shown in the counter and checked against the trimmed text before sending.
	 */
	private final int MAX_LENGTH = 500;

	private static final int TAKE_BIG_PICTURE = 1;
	private static final int TAKE_SMALL_PICTURE = 2;
	Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_suggess);

		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);

		money_contract = (Button) findViewById(R.id.money_contract);
		money_contract.setText("反馈历史");
		money_contract.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_title_bar);
		tv_title.setText("意见反馈");

		CheckAuthInfoCompletedUtil.getInstance(this).checkMustInfo(activity);

		initView();

	}

	private void initView() {
		edt_feedBackInput = (EditText) findViewById(R.id.edt_feedBackInput);
		btn_savefeedback = (Button) findViewById(R.id.btn_savefeedback);
		txt_1 = (TextView) findViewById(R.id.txt_1);
		img1 = (ImageView) findViewById(R.id.img_img1);
		img2 = (ImageView) findViewById(R.id.img_img2);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		// The second slot stays hidden until a first picture is shown, so img2 can only be tapped
		// once img1 holds a file.
		img2.setVisibility(View.GONE);
		btn_savefeedback.setOnClickListener(this);

		/******************* 获得焦点时清空提示文字 ***********************************************/
		edt_feedBackInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is removed while the field has focus and put back when focus leaves.
				if (!hasFocus) {
					((EditText) v).setHint(getResources().getString(R.string.user_suggess_hint));
				} else {
					((EditText) v).setHint("");
				}
			}
		});

		/******************* 监听输入文字个数 **************************************/
		edt_feedBackInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Counts the whole text, spaces included, so 12 characters show "12/500"; the send
				// check trims first, so the counter can read higher than the length that is
				// checked.
				String content = edt_feedBackInput.getText().toString();
				txt_1.setText(content.length() + "/" + MAX_LENGTH);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void saveFeedBack() {
		final String feedBackInput = edt_feedBackInput.getText().toString().trim();
		Log.e("feedBackInput", feedBackInput + "");
		// Whitespace-only text trims to empty and is rejected here before any request is built.
		if (!Validator.isStrNotEmpty(feedBackInput)) {
			ToastUtil.display(context, "请输入反馈内容");
		} else {

			// Longer text is refused with a toast rather than cut, so nothing is sent until the
			// user shortens it.
			if (feedBackInput.length() > MAX_LENGTH) {
				ToastUtil.display(context, "请输入内容超过数字显示");
				return;
			}
			ThreadManager.doWork(context, new Runnable() {

				@Override
				public void run() {
					try {

						// Message 0 opens the wait dialog through the handler rather than from
						// inside this runnable.
						handler.sendEmptyMessage(0);

						RequestParams params = new RequestParams();
						params.put("userId", ShareUtils.getUserId(context));
						params.put("feedBackInput.mesg", feedBackInput);

						// Each picture field is added only when its slot holds a file, so feedback
						// without pictures sends just userId and the text.
						if(uploadfile!=null){
							Log.e("uploadfile",uploadfile+"");
							params.put("feedBackInput.img1", uploadfile);
						}

						if(uploadfile2!=null){
							Log.e("uploadfile2",uploadfile2+"");
							params.put("feedBackInput.img2", uploadfile2);
						}

						String url = "https://www.feedback-server.example/feedback!saveFeedBack.action";
						Log.e("chg", "upload sehngfen url=" + url);
						Log.e("chg", "upload sehngfen params=" + params.toString());
						try {
							// The reply arrives in callback, which turns it into handler messages.
							HttpClient.getClient().post(context, url, params, callback);

						} catch (Exception e2) {
							e2.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	private void showPopupWindow(View parent) {
		// The popup is inflated and wired once, then reused for both slots; chooseImage, not the
		// popup, records which slot is being filled.
		if (popWindow == null) {

			View view = LayoutInflater.from(context).inflate(R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			initPop(view);
		}
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void initPop(View view) {
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel_pic);

		photograph.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice dismisses the popup before the next screen starts.
				popWindow.dismiss();
				makePhotoAndSave();
			}
		});

		albums.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				pickAlbumPhoto();
			}
		});

		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
	}

	private void pickAlbumPhoto() {

		// Any openable image; the result returns under ACTIVITY_FLAG_ALBUM with the picked Uri in
		// data.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, ACTIVITY_FLAG_ALBUM);
	}

	private void makePhotoAndSave() {
		// Names the file the camera writes, e.g. photoId 123 gives the image path plus "123.jpg";
		// onActivityResult rebuilds that same path from photoId instead of reading the picture
		// from data.
		photoId = System.currentTimeMillis();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定开启系统照相机的Action
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getImgPath() + photoId + ".jpg")));
		startActivityForResult(intent, ACTIVITY_FLAG_PHOTO);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.e("onActivityResult", "onActivityResult");
		// A cancelled or failed camera, picker or crop step lands in the else branch and closes
		// the wait dialog.
		if (resultCode == RESULT_OK) { // 返回状态成功
			if (requestCode == ACTIVITY_FLAG_PHOTO) {
				Log.e("makePhotoAndSave", data + "");
				mWaitDialog.show(null);
				if (photoId > 0) {
					// For camera shots the crop reads and writes this same file, since
					// cropImageUri sends its output to publicfile.
					publicfile = new File(FileUtils.getImgPath() + photoId + ".jpg");
					// Crop output is asked for at 780 by 600 and returns under CROP_BIG_PICTURE
					// whichever source started it.
					cropImageUri(Uri.fromFile(publicfile), 780, 600, CROP_BIG_PICTURE);
				}
			} else if (requestCode == ACTIVITY_FLAG_ALBUM) {
				Log.e("pickAlbumPhoto", data + "");
				if (data != null) {
					Uri originalUri = data.getData();
					if (originalUri != null) {
						// The picked Uri is resolved to a file path for the crop; an empty path
						// stops the flow with a toast.
						String imageAbsolutePath = Utils.getImageAbsolutePath(this, originalUri);
						if (Validator.isStrNotEmpty(imageAbsolutePath)) {
							// A fresh photoId keeps the photoId > 0 checks passing for album picks
							// too, and names the app's own file the crop writes to, so the user's
							// original picture is left as it is.
							photoId = System.currentTimeMillis();
							publicfile = new File(FileUtils.getImgPath() + photoId + ".jpg");
							cropImageUri(Uri.fromFile(new File(imageAbsolutePath)), 780, 600, CROP_BIG_PICTURE);

						} else {
							Utils.showToast("选择的照片不存在，请重新选择");
						}
					}
				}
			} else if (requestCode == CROP_BIG_PICTURE) {
				// Cropping writes to publicfile (see cropImageUri), so it is the image to compress
				// here; for camera shots that is also the file the crop read.
				if (publicfile.exists()) {
					// Compression runs off the UI thread; its outcome comes back as handler
					// message 3 or 4.
					compressBitmap();
				}
			}

		} else {
			mWaitDialog.dismiss();
		}

	}

	/**
	 * Opens the Uri through the content resolver and decodes it; a missing file yields null.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	/**
	 * Goes up by one per compression and starts at 0 for each instance: count 0 gives "/+01.jpg",
	 * count 1 gives "/+11.jpg".
	 */
	private int compressCount=0;
	/**
	 * False when the last compression threw, which keeps message 3 from being sent.
	 */
	private boolean ok=true;

	private void compressBitmap() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Nothing runs unless a picture was taken or picked and a working file is set.
				if (photoId > 0&&publicfile!=null) {
					handler.sendEmptyMessage(1);
					if (publicfile != null && publicfile.exists()) {
						ok = true;
						try {
							// The source path is kept before publicfile is replaced, because
							// compression reads the old file and writes the new one.
							String path = publicfile.getAbsolutePath();
							Log.e("path", path+"");
							// Each compression writes a new file named from the counter compressCount, so a
							// later pick does not overwrite a file already held in uploadfile or
							// uploadfile2.
							publicfile = new File(DirectoryHelp.getTmpPath((getApplicationContext())) + "/+"
									+ (compressCount++) + "1.jpg");
							Log.e("publicfile", publicfile+"");
							BitmapUtils.compressImage(path, publicfile.getAbsolutePath(), 150);
						}catch (Exception e){
							e.printStackTrace();
							ok=false;
							Utils.showToast("选择图片为空，请重新选择图片");
						}
						// ok is set again for each picture, so one failed compression does not
						// keep a later picture from being shown.
						if(ok){
							// Message 3 makes the handler show publicfile, now the compressed
							// copy, in the slot chooseImage names.
							handler.sendEmptyMessage(3);
						}
					
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int vId = v.getId();
		if (vId == R.id.linear_back_title_bar) {
			finish();
		} else if (vId == R.id.btn_savefeedback) {
			saveFeedBack();
		} else if (vId == R.id.img_img1) {
			hideKeyboard();
			// The keyboard is hidden so it does not cover the popup, and the slot is set before
			// the popup opens so every later step knows where the picture goes.
			chooseImage = 0;
			showPopupWindow(img1);
		} else if (vId == R.id.img_img2) {
			hideKeyboard();
			chooseImage = 1;
			showPopupWindow(img2);
		}else if(vId==R.id.money_contract){
			// Opens the feedback history screen; this one stays open beneath it.
			Intent intent=new Intent(this,UserSuggessRecord.class);
			startActivity(intent);
		}

	}

	/**
	 * 调用系统裁剪图片，结果写入publicfile
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// With return-data false the cropped image is not returned in the Intent but written to
		// publicfile, so publicfile must be set before this call.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(publicfile));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	private UploadCallback callback = new UploadCallback(100l) {

		@Override
		public void onUploadOver(long id, HttpMessage result) {
			// A failed request only closes the wait dialog.
			if (result.getSuccess()) {
				String content = result.getContent();
				Log.e("result", content + "");
				if (Validator.isStrNotEmpty(content)) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(content);

						int returnFlag = jsonObj.getInt("returnFlag");
						// returnFlag 200 sends the data text to message 200, which toasts it and
						// finishes the screen.
						if (returnFlag == 200) {
							String data = jsonObj.getString("data");
							Message msg = new Message();
							msg.what = 200;
							msg.obj = data;
							handler.sendMessage(msg);
						} else {
							String dataText = jsonObj.optString("data");
							JSONObject dataJson = new JSONObject(dataText);
							String mesgCode = dataJson.optString("mesgCode");
							// mesgCode 401 to 404 go to the session-lost dialog; Constant.isDalog
							// is cleared after the first, so no further dialog is queued until it
							// is set true again.
							if (mesgCode.equals("404") || mesgCode.equals("403") || mesgCode.equals("402")
									|| mesgCode.equals("401")) {
								String mesg = dataJson.optString("mesg");
								if (Constant.isDalog) {
									Message message = new Message();
									message.what = 4;
									message.obj = mesg;
									handler.sendMessage(message);
									Constant.isDalog = false;
								}

							} else {
								Message msg = new Message();
								// 400 closes the wait dialog and shows the failure.
								msg.what = 400;
								msg.obj = "查询失败";
								handler.sendMessage(msg);

							}
						}

					} catch (JSONException e) {
						// A reply without an object in data (a refusal with data null) fails
						// the same way.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 400;
						msg.obj = "查询失败";
						handler.sendMessage(msg);
					}
				}

			} else {
				Log.e("上传失败，请重试", result.getContent() + "");
				mWaitDialog.dismiss();
			}
		}

		@Override
		public void onProgress(long id, String fileSize) {

		}
	};
	/**
	 * Built with the activity on its thread, so messages sent from the upload callback,
	 * ThreadManager work or the compression thread all run here, where views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mWaitDialog.show(null);
			} else if (msg.what == 200) {
				mWaitDialog.dismiss();
				ToastUtil.display(context, msg.obj + "");
				finish();
			} else if (msg.what == 400) {
				mWaitDialog.dismiss();
				ToastUtil.display(context, msg.obj + "");
			} else if (msg.what == 3) {
				// Slot 0 stores the file in uploadfile and any other value in uploadfile2; picking
				// again for a slot replaces its file and image.
				if (photoId > 0) {
					if (publicfile != null && publicfile.exists()) {
						if (chooseImage == 0) {
							img1.setBackgroundResource(0);
							Bitmap realImage = BitmapFactory.decodeFile(publicfile.getPath());
							img1.setBackground(new BitmapDrawable(realImage));
							img1.setVisibility(View.VISIBLE);
							uploadfile = publicfile;

							// The second slot appears once the first holds a picture.
							img2.setVisibility(View.VISIBLE);
							mWaitDialog.dismiss();
						} else {
							img2.setBackgroundResource(0);
							Bitmap realImage = BitmapFactory.decodeFile(publicfile.getPath());
							img2.setBackground(new BitmapDrawable(realImage));
							uploadfile2 = publicfile;

							mWaitDialog.dismiss();
						}
						Log.e("uploadfile",uploadfile+"");
						Log.e("uploadfile2",uploadfile2+"");

					} else {

						img1.setVisibility(View.GONE);

					}
				}
			} else if (msg.what == 4) {
				AnotherPlaceLogin.sessionLostDialog(context, msg.obj.toString());
				mWaitDialog.dismiss();
			}
		}
	};

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Acts only when the window does not already keep the keyboard hidden and some view has
		// focus, whose window token the hide call needs.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

}
