/*
 * Runs an identity-card verification screen where the user picks a card photo from the camera or
 * gallery, enters a name and ID number, and submits them together as a multipart upload. Tapping
 * the photo button opens a chooser popup. The camera or gallery result arrives in
 * onActivityResult, which sets uploadfile and starts compressBitmap. That worker thread repoints
 * uploadfile at a compressed temp copy and posts message 3 so the handler shows the thumbnail on
 * the main thread. The upload button checks the photo, the network and the fields, asks for
 * confirmation, then posts everything with callback, which locks or re-enables the controls
 * depending on the server's returnFlag.
 */
package com.telvelio.vellator.real.v2;

import abe.http.HttpClient;
import abe.http.HttpManager;
import abe.http.HttpMessage;
import abe.http.UploadCallback;
import abe.util.ShareUtils;
import abe.vrice.CheckAuthInfoCompletedUtil;
import abe.vrice.DirectoryHelp;
import abe.vrice.EnterMgr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.loopj.android.http.RequestParams;

import info.dorletra.utils.BitmapUtils;
import info.dorletra.utils.FileUtils;
import info.dorletra.utils.RegexUtil;
import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenFenActivity1 extends BaseActivity implements OnClickListener{
	/**
	 * Holds the file to send. It first points at the camera output or gallery file, then
	 * compressBitmap replaces it with the compressed temp copy. It is written on a worker thread
	 * and read on the main thread.
	 */
	private File uploadfile = null;
	private File expFile = null;
	/**
	 * Stays -1 until a photo is taken or picked, then holds currentTimeMillis. It serves both as
	 * the camera file name and as the "a photo exists" flag that the handler and compressBitmap
	 * check for being positive.
	 */
	private long photoId = -1;
	private LayoutInflater layoutInflater;
	private RelativeLayout frame_operator;
	private PopupWindow popWindow;
	private TextView photograph;
	private TextView albums;
	private LinearLayout cancel;
	private LinearLayout lel_photochoose, lel_localchoose;
	private ImageView img_preview;
	private ImageView img_ext;
	private ImageView btn_album;
	private ImageView btn_preview_photo;
	private ImageView btn_preview_ext;
	private RegexUtil regexUtil;
	private EditText et_name;
	private EditText et_number;
	private PopupWindow pWindow;
	private View show_thepic;
	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery results.
	 */
	private static final int ACTIVITY_FLAG_PHOTO = 15;
	private static final int ACTIVITY_FLAG_ALBUM = 16;

	private Button btn_upload;
	private static final String UPLOAD_SUCCESS = "上传成功";

	/**
	 * Overwritten by checkState with the data string from the status response.
	 */
	private String approve = "0";
	private String from = "";
	
	private UploadCallback callback = new UploadCallback(100) {
		@Override
		public void onUploadOver(long tag, HttpMessage resp) {
			// Only a body with a returnFlag of 200 or 400 changes the controls. An empty body or
			// any other flag leaves them as onProgress set them.
			if (resp.getSuccess()) {
				String respStr = resp.getContent();
				Log.i("chg", "upload sehngfen resp=" + respStr);
				if (Validator.isStrNotEmpty(respStr)) {
					try {
						JSONObject jo = new JSONObject(respStr);
						int returnFlag = jo.getInt("returnFlag");
						// A flag of 200 disables every input, so the submitted name, number and
						// photo cannot be changed on this screen.
						if (returnFlag == 200) {
							btn_upload.setText(UPLOAD_SUCCESS);
							btn_upload.setEnabled(false);
							btn_album.setEnabled(false);
							et_name.setEnabled(false);
							et_number.setEnabled(false);
							Utils.showToast("身份认证提交成功");
							
							// A non-null intent means another step follows. The button is
							// re-enabled, its label gets the intent's "extra" string, and its
							// listener is replaced so a tap opens that step instead of uploading
							// again. Without an intent, the code returns to main while
							// registration is in progress, and otherwise simply finishes.
							final Intent intent = CheckAuthInfoCompletedUtil.getInstance(ShenFenActivity1.this).go(CheckAuthInfoCompletedUtil.AuthParams.UPLOAD_SHENGFEN);
							if(intent != null){
								btn_upload.setText(UPLOAD_SUCCESS+","+intent.getStringExtra("extra"));
								btn_upload.setEnabled(true);
								btn_upload.setOnClickListener(new OnClickListener(){
									public void onClick(View v){
										startActivity(intent);
										finish();
									}
								});
							}else if(CheckAuthInfoCompletedUtil.isRegisterGoing){
								EnterMgr.fixStationStartMain(ShenFenActivity1.this);
								finish();
							}else{
								finish();
							}
						} else if (returnFlag == 400) {
							String returnMsg = jo.getString("returnMsg");
							Utils.showToast("上传失败，请重试");
							btn_upload.setText("上传");
							btn_upload.setEnabled(true);
							btn_album.setEnabled(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.showToast("上传失败，请重试");
						btn_upload.setText("上传");
						btn_upload.setEnabled(true);
						btn_album.setEnabled(true);
					}
				}
			} else {
				Utils.showToast("上传失败，请重试");
				btn_upload.setText("上传");
				btn_upload.setEnabled(true);
				btn_album.setEnabled(true);
			}
		}

		// Handles transport failures, such as no response or an error status, with the same reset
		// as a rejected upload.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			Log.d("tag", "onUploadOver failed");
			Utils.showToast("上传失败，请重试");
			btn_upload.setText("上传");
			btn_upload.setEnabled(true);
			btn_album.setEnabled(true);
		}
		
		// Locks the upload and photo buttons while the request is in flight, so a second
		// submission or a photo change cannot start mid-upload.
		@Override
		public void onProgress(long cur, String total) {
			btn_upload.setText("上传中...");
			btn_upload.setEnabled(false);
			btn_album.setEnabled(false);
		}
	};
	
	/**
	 * Created while the activity is being constructed on the main thread, so every message sent
	 * from worker threads is handled there. Messages 3, 4, 5 and -2 have an action; messages 1 and
	 * 2 do nothing here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
			} else if (msg.what == 3) {
				// Decodes the compressed file into the photo button. Clearing the background lets
				// the image replace the placeholder. The button is hidden if the file is gone.
				if (photoId > 0) {
					if (uploadfile != null && uploadfile.exists()) {
						btn_album.setBackgroundResource(0);
						btn_album.setImageBitmap(BitmapFactory
								.decodeFile(uploadfile.getPath()));
						btn_album.setVisibility(View.VISIBLE);
					} else {
						btn_album.setVisibility(View.GONE);
					}
				}
			} else if (msg.what == 4) {
				Utils.showToast("拍摄图片失败，请重试!");
			} else if (msg.what == 5) {
				initApprove();
				initExpPhoto();
			} else if (msg.what == -2) {
				// obj carries the server's returnMsg, which checkState forwards.
				Utils.showToast(msg.obj.toString() + "");
			}

		}
	};

	private void initApprove() {
	}

	private void initExpPhoto() {
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used by showPopupWindow to inflate the chooser layout.
		this.layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取系统服务来初始化布局
		setContentView(R.layout.shenfen1_v2);
		((TextView) findViewById(R.id.tv_title_bar)).setText("身份证认证");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);

		btn_album = (ImageView) this.findViewById(R.id.ib_choosephoto);
		btn_album.setOnClickListener(this);
		img_preview = (ImageView) this.findViewById(R.id.iv_subimage);

		btn_upload = (Button) this.findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(this);
		
		btn_preview_photo = (ImageView) findViewById(R.id.btn_preview_photo_upload_act_new);
		btn_preview_photo.setOnClickListener(this);

		et_name = (EditText) this.findViewById(R.id.et_name);
		et_number = (EditText) this.findViewById(R.id.et_number);
		// Inflated once and reused as the content of every sample-preview popup.
		show_thepic = getLayoutInflater().inflate(R.layout.show_thepic2, null);

	}

	/**
	 * Builds a full-screen, non-focusable popup over show_thepic that closes when a touch lands
	 * outside it.
	 */
	private void initPopupWindow() {
		pWindow = new PopupWindow(show_thepic, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pWindow.setBackgroundDrawable(new ColorDrawable());
		pWindow.setOutsideTouchable(false);
		pWindow.setFocusable(false);
		pWindow.setTouchInterceptor(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pWindow.dismiss();
					return true;
				}
				return false;
			}
		});
	}
	

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Log.i("chg", "onClick arg0=" + v);
		if (id == R.id.linear_back_title_bar) {
			cancelClick(v);
		} else if (id == R.id.ib_choosephoto) {
			showPopupWindow(btn_album);
		} else if (id == R.id.btn_upload) {
			Log.i("chg", "upload file=" + uploadfile);
			// Checks run in this order: the photo file exists, the network is up, the fields pass
			// validation, then the user confirms. Only the confirm button calls uploadFile.
			if (uploadfile != null && uploadfile.exists()) {
				if (Utils.checkNetWork()) {
					if (validatePrepareUploadFilePass()) {
						new AlertDialog.Builder(context).setTitle("提示")
								.setMessage("确认是否上传？一经提交无法修改。")
								.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										uploadFile();
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// cancel dialog
									}
								}).show();
					}
				} else {
					Utils.showToast("网络已断开，请连接后再试");
				}
			} else {
				Utils.showToast("请先选择一张照片上传");
			}

		} else if (id == R.id.btn_preview_photo_upload_act_new) {
			// Creates a new sample-preview popup on each tap. The interceptor closes it on any
			// touch while it is showing, and the back key does the same through onBackPressed.
			pWindow = new PopupWindow(show_thepic, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// 外部的布局是否可点击
			pWindow.setOutsideTouchable(true);
			pWindow.setFocusable(true);
			ColorDrawable cd = new ColorDrawable(0x000000);
			pWindow.setBackgroundDrawable(cd);
			
			// Dims the activity window to 0.2 alpha while the preview is open. The dismiss
			// listener sets it back to 1, so every path that closes the popup must go through
			// dismiss.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.2f;//设置透明度
			getWindow().setAttributes(lp);
			//监听窗口消失事件
			pWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;//设置透明度
					getWindow().setAttributes(lp);
				}
			});
			
			pWindow.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (pWindow!= null &&pWindow.isShowing()) {
						pWindow.dismiss();
						Log.e("关闭动画", "关闭动画关闭动画关闭动画");
						return true;
					}
					return false;
				}
			});
			pWindow.setAnimationStyle(R.style.PopupAnimation);//设置进出动画效果
			//设置背景透明度
			ColorDrawable dw = new ColorDrawable(0x00000000);
			pWindow.setBackgroundDrawable(dw);
			pWindow.showAtLocation(btn_preview_photo, Gravity.CENTER, 0, 0);
			// Loads the fixed sample picture into the shared preview view after the popup is
			// shown.
			ImageView image = (ImageView) show_thepic.findViewById(R.id.iv_show_thepic);
			image.setImageResource(R.drawable.big_sample_picture);
		}
	}
	

	/**
	 * Creates and wires the chooser popup only on the first call. Later calls reuse it and just
	 * show it centred on v.
	 */
	private void showPopupWindow(View v) {
		if (popWindow == null) {
			View view = layoutInflater.inflate(R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			initPop(view);
		}
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * Each option closes the chooser before starting the camera or gallery activity.
	 */
	public void initPop(View v) {
		photograph = (TextView) v.findViewById(R.id.photograph);
		albums = (TextView) v.findViewById(R.id.albums);
		cancel = (LinearLayout) v.findViewById(R.id.cancel_pic);
		photograph.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				makePhotoAndSave();
			}
		});
		albums.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				pickAlbumPhoto();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
	}
	
	/**
	 * Offers the same two choices in an AlertDialog: the positive button opens the gallery and the
	 * negative button opens the camera.
	 */
	public void fileDialog(Context context,String upTypeName){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(upTypeName);

		builder.setPositiveButton(
				"相册选取",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						pickAlbumPhoto();
					}
				});

		builder.setNegativeButton(
				"拍照上传",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						makePhotoAndSave();
					}
				});
		builder.create().show();
	}
	/**
	 * Closes an open sample preview first, so the window brightness is restored before the
	 * activity can be left.
	 */
	@Override
	public void onBackPressed() {
		if (pWindow!= null &&pWindow.isShowing()) {
			pWindow.dismiss();
		} else{
			super.onBackPressed();
		}
		
	}
	/**
	 * Asks for an openable image, and the result comes back under ACTIVITY_FLAG_ALBUM.
	 */
	private void pickAlbumPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		this.startActivityForResult(intent, ACTIVITY_FLAG_ALBUM);
	}

	private void makePhotoAndSave() {
		// The timestamp names the output file. For example, photoId 12345 writes
		// <imgPath>12345.jpg, and onActivityResult rebuilds that same path from photoId.
		photoId = System.currentTimeMillis();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getImgPath()+photoId+".jpg"))); 
		this.startActivityForResult(intent, ACTIVITY_FLAG_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick is ignored and leaves the previous uploadfile and thumbnail
		// in place.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == ACTIVITY_FLAG_PHOTO) {
			// The image is not read from data. The path is rebuilt from photoId, and compression
			// runs only if the camera actually wrote the file.
			if (photoId > 0) {
				uploadfile = new File(FileUtils.getImgPath()+photoId+".jpg");
				if (uploadfile.exists()) {
					compressBitmap();
				}
			}
		} else if (requestCode == ACTIVITY_FLAG_ALBUM) {
			// The Uri is resolved to a filesystem path. Setting photoId lets compressBitmap and
			// the handler treat the gallery file as a valid photo.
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
	 * Compresses on a new thread. It reads the source path, repoints uploadfile at the fixed temp
	 * file 1.jpg, compresses into it with the limit 150, then posts message 3. Each new pick
	 * overwrites that same temp file, and a missing source posts message 4.
	 */
	private void compressBitmap() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (photoId > 0 && uploadfile != null) {
					handler.sendEmptyMessage(1);
					if (uploadfile != null && uploadfile.exists()) {
						String filePath = uploadfile.getAbsolutePath();
						// From here on uploadfile names the temp file, even before compressImage
						// finishes writing it.
						uploadfile = new File(DirectoryHelp.getTmpPath(getApplicationContext())+"/1.jpg");
						BitmapUtils.compressImage(filePath, uploadfile.getAbsolutePath(), 150);
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}
		}).start();
	}

	/**
	 * Checks the name, then that the number is not empty, then the number's format. The first
	 * failure shows its own toast and returns false.
	 */
	private boolean validatePrepareUploadFilePass() {
		boolean pass = false;
		String name = et_name.getText().toString().trim();
		String number = et_number.getText().toString().trim();

		if (name.length() == 0) {
			Toast.makeText(context, "姓名不为空", Toast.LENGTH_SHORT).show();
		} else if (number.trim().length() == 0) {
			Toast.makeText(context, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!new RegexUtil().isValidatedAllIdcard(number)) {
			Toast.makeText(context, "身份证号码格式错误", Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		return pass;
	}

	/**
	 * Sends the compressed photo, userId, the name and the number as one multipart POST. If put
	 * cannot find uploadfile it throws FileNotFoundException, and then nothing is sent and no
	 * toast appears.
	 */
	private void uploadFile() {
		String name = et_name.getText().toString().trim();
		String number = et_number.getText().toString().trim();

		RequestParams params = new RequestParams();
		try {
			params.put("upload", uploadfile);
			params.put("userId", ShareUtils.getUserId(context));
			params.put("infocode", 1001);
			params.put("username", name);
			params.put("idcardnumber", number);
			String url = "https://www.rental-service.example/upload!uploadCard.action";
			System.out.println("22:" + url);
			Log.i("chg", "upload sehngfen url=" + url);
			Log.i("chg", "upload sehngfen params=" + params.toString());
			// callback receives the response and updates the controls.
			HttpClient.getClient().post(context, url, params, callback);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fetches the approval status on a ThreadManager worker. A flag of 200 with non-empty data
	 * stores the data in approve and ShareUtils and then posts message 5. A flag of 400 forwards
	 * returnMsg as message -2.
	 */
	private void checkState() {
		if (!Utils.checkNetWork()) {
			Toast.makeText(context, "网络已断开，请连接后再试", Toast.LENGTH_LONG).show();
		} else {
			ThreadManager.doWork(null, new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
					boolean finish = false;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId", ShareUtils.getUserId(context)));
					String url = "https://www.rental-service.example/userphone!approveeStatus.action"; 
					String html = HttpManager.getInstance().sendPostRequestReturnStr(url, params);
					try {
						if (Validator.isStrNotEmpty(html)) {
							JSONObject jo = new JSONObject(html);
							int returnFlag = jo.getInt("returnFlag");
							if (returnFlag == 200) {
								String msg = jo.getString("data");
								if (Validator.isStrNotEmpty(msg)) {
									finish = true;
									approve = msg;
									ShareUtils
											.saveApprove(context, msg);
									handler.sendEmptyMessage(5);
								}
							} else if (returnFlag == 400) {
								String errorMsg = jo.getString("returnMsg");
								Message msg = new Message();
								msg.what = -2;
								msg.obj = errorMsg;
								handler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Message 2 is sent whenever no status was stored, including after any
						// exception or an empty response.
						if (!finish) {
							handler.sendEmptyMessage(2);
						}
					}
				}
			});
		}
	}

	/**
	 * The title-bar back button closes the screen at once, without dismissing popups or asking for
	 * confirmation.
	 */
	private void cancelClick(View v) {
		ShenFenActivity1.this.finish();
	}
	
}
