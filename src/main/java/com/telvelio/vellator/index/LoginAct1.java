/*
 * Signs a user in by phone number and password, and skips the form entirely when a user id is
 * already stored. A button click validates the fields, then a runnable handed to
 * ThreadManager.doWork posts the credentials and reports each outcome to handler as a numeric
 * message code. The handler turns that code into a wait dialog, a toast, a dialog or a screen
 * change. A reply with code 404 opens a dialog that retries login with forceLogin set to 1, and
 * code 407 opens one that runs the authorization request and then retries. On success the user's
 * profile fields are saved through ShareUtils before the map screen opens.
 */
package com.telvelio.vellator.index;

import abe.http.HttpManager;
import abe.qicow.CallTest;
import abe.util.Constant;
import abe.util.ShareUtils;
import abe.vrice.EnterMgr;
import abe.vrice.GlobalApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseCompatActivity;
import com.telvelio.vellator.compat.ClassSite;
import com.telvelio.vellator.index.reside.BaiDuMapActivity;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginAct1 extends BaseCompatActivity {
	private final String mPageName = "LoginAct1";
	private TextView txv_input_number, txv_input_password;
	private EditText edt_num, edt_pw;
	private ImageView Img_login_logo;
	/**
	 * Only decides whether message 0 shows the wait dialog; onClick sets it to false before each
	 * manual login.
	 */
	private boolean isAutoLogin = false;
	private int flag_rememberPass = 0;
	/**
	 * Sent as the forceLogin form field, "0" or "1"; forceLoginDlg sets it to 1 and nothing in
	 * this class sets it back, so later attempts from the same instance also send 1.
	 */
	private int forceLogin = 0;

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views and dialogs; the worker runnables reach the UI only through it. Codes: 0 start, 1
	 * success, -2 and 406 server text, 404 and 407 dialogs, 110 no response, -1 exception.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 404 and 407 leave the wait dialog showing; the buttons of the dialogs they open
			// decide when it is dismissed.
			if (msg.what == 404) {
				if (msg.obj != null) {
					forceLoginDlg((String) msg.obj);
				}
			} else if (msg.what == 0) {
				if (!isAutoLogin) {
					mWaitDialog.show(null);
				}
			} else if (msg.what == 1) {
				// The map screen is opened before this one finishes, so Back does not lead to the
				// form again.
				mWaitDialog.dismiss();
				go(BaiDuMapActivity.class);
				finish();
			} else if (msg.what == -2) {
				if (msg.obj != null) {
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				mWaitDialog.dismiss();
			}else if (msg.what == 407) {
				if (msg.obj != null) {
					authorizationDlg((String) msg.obj);
				}
			} else {
				if(msg.what==110 || msg.what==-1){
					mWaitDialog.dismiss();
					Toast.makeText(context, "服务连接异常", Toast.LENGTH_SHORT).show();
				}else if(msg.what==406){
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					mWaitDialog.dismiss();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_cool);

		findViewById(R.id.btn_register_login_act1).setOnClickListener(this);
		findViewById(R.id.btn_forgotpw_login_act1).setOnClickListener(this);
		findViewById(R.id.btn_confirm_login_act1).setOnClickListener(this);
		Img_login_logo = (ImageView) findViewById(R.id.Img_login_logo);
		txv_input_number = (TextView) findViewById(R.id.txv_input_number);
		txv_input_password = (TextView) findViewById(R.id.txv_input_password);
		edt_num = (EditText) findViewById(R.id.edt_num_login_act1);
		edt_pw = (EditText) findViewById(R.id.edt_pw_login_act1);
		edt_num.setFocusableInTouchMode(true);

		// The logo is picked by the installed package name for three packages; any other package
		// keeps the layout's default image.
		if (GlobalApp.getInstance().getPackageName().equals("com.telvelio.vellator")) {
			Img_login_logo.setImageResource(R.drawable.bima_login_logo);
		} else if (GlobalApp.getInstance().getPackageName().equals("com.vellator.bima.uj")) {
			Img_login_logo.setImageResource(R.drawable.uj_login_logo);
		} else if (GlobalApp.getInstance().getPackageName().equals("com.vellator.bima.zhyl")) {
			Img_login_logo.setImageResource(R.drawable.zhyl_login_logo);
		}
		// Touching the background hides the soft keyboard; the touch counts as consumed only when
		// hideSoftInputFromWindow returns true.
		findViewById(R.id.linear_login_act1).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		// login() stores the user id on success, so a non-empty id skips the form: user globals
		// are rebuilt, then either CallTest.testUsing or the map class runs, and this activity
		// finishes in both branches.
		if (ShareUtils.getUserId(this).length() != 0) {
			EnterMgr.initUserGloabl(getApplicationContext());
			if (CallTest.isCallEnable()) {
				CallTest.testUsing(this);
			} else {
				go(ClassSite.MAP_CLS);
			}
			finish();
		} else {
			// Only the non-user globals are set up here; login() calls initUserGloabl after a
			// successful reply.
			EnterMgr.initGlobal(context);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_login_act1:
			go(RegisterActivity1.class);
			break;
		case R.id.btn_forgotpw_login_act1:
			ClassSite.goAuthNext(LoginAct1.this, ResetPasswordAct1.class, 2);
			break;
		case R.id.btn_confirm_login_act1:
			isAutoLogin = false;
			// The network check comes first, so with no connection the field checks do not run.
			if (Utils.checkNetWork()) {
				login();
			} else {
				Toast.makeText(context, "网络已断开，请连接后再试", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Writes both values into the private preferences file named "password"; commit() writes
	 * synchronously. Both branches store the password value that was passed in.
	 */
	private void saveInLocal(String name, String password) {
		SharedPreferences sp = this.getApplicationContext().getSharedPreferences("password", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("name", name);
		if (!"".equals(password)) {
			editor.putString("password", password);
		} else {
			editor.putString("password", "");
		}

		editor.commit();
	}

	/**
	 * Must run on the main thread because it reads and writes views; both dialogs call it again to
	 * retry. The field values are captured in final locals before the worker starts, so edits
	 * during the request do not change what is sent.
	 */
	public void login() {
		final String num = edt_num.getText().toString();
		final String pw = edt_pw.getText().toString();
		// Checks run in the order number present, number format, password present, and stop at the
		// first failure with a red message in the matching label. Each passed check clears its
		// label. For example, an empty number shows the message under the number, and the password
		// is never checked.
		if (!Validator.isStrNotEmpty(num)) {
			setEditTextHint("不能为空", txv_input_number);
			return;
		} else {
			setEditTextHint("", txv_input_number);
		}
		if (!Validator.isPhoneNum(num)) {
			setEditTextHint("请输入正确的号码", txv_input_number);
			return;
		} else {
			setEditTextHint("", txv_input_number);
		}
		if (!Validator.isStrNotEmpty(pw)) {
			setEditTextHint("不能为空", txv_input_password);
			return;
		} else {
			setEditTextHint("", txv_input_password);
		}

		ThreadManager.doWork(context, new Runnable() {

			@Override
			public void run() {
				// Message 0 goes out before the blocking POST, so the wait dialog is up while it
				// runs.
				handler.sendEmptyMessage(0);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("loginname", num));
				pairs.add(new BasicNameValuePair("passWord", pw));
				pairs.add(new BasicNameValuePair("forceLogin", forceLogin + ""));
				// A null result becomes message 110. A reply that is not JSON or has no integer
				// returnFlag throws into the catch and becomes -1.
				String result = HttpManager.getInstance().sendPostRequestReturnStr("https://www.rentalapp.example/userphone!login.action", pairs);

				try {
					org.json.JSONObject jo = null;
					if (result != null) {
						jo = new org.json.JSONObject(result);
						int returnFlag = jo.getInt("returnFlag"); 
						if (returnFlag == 200) { // http请求成功
							String data = jo.getString("data"); 
							// When data is empty nothing is stored, yet the code below still
							// treats the login as successful.
							if (Validator.isStrNotEmpty(data)) {
								JSONObject user = new JSONObject(data);
								int id = user.getInt("id");
								int approve = user.optInt("isapprove"); // 关于认证的信息
								// A relative imageUrl is prefixed with the service host; an absent
								// one is saved as an empty string.
								if (user.optString("imageUrl").length() != 0) {
									String photourl = "https://www.rentalapp.example/" + user.optString("imageUrl");
									ShareUtils.saveHttpUserPhoto(context, photourl);
								} else {
									ShareUtils.saveHttpUserPhoto(context, "");
								}
								ShareUtils.saveApprove(context, approve + "");
								ShareUtils.saveUserName(context, num);
								ShareUtils.savePassword(context, pw);
								ShareUtils.saveUserId(context, id + "");	 
								ShareUtils.saveLoginToken(context, user.optString("token"));
								ShareUtils.saveNikename(context, user.optString("nikename")); 
								ShareUtils.saveInvitationCode(context, user.optBoolean("invitationCode"));	
							}
							// These globals are set before message 1 is sent, so they are in place
							// when the handler opens the next screen.
							Constant.Loginout = false;
							EnterMgr.initUserGloabl(getApplicationContext());
							handler.sendEmptyMessage(1);
						} else { //登陆失败接口
							// mesgCode stays 0 when data is missing or is not a JSON object, which
							// sends control to the last branch and its top-level returnMsg.
							int mesgCode = 0;
							if(jo.optJSONObject("data") != null){
								mesgCode = jo.optJSONObject("data").optInt("mesgCode");
							}
							
							// Example: {returnFlag:500, data:{mesgCode:404, mesg:m}} sends what
							// 404 with m; the handler opens forceLoginDlg(m), and Continue reruns
							// login() with forceLogin 1.
							if(mesgCode == 404){
								Message msg = new Message();
								msg.what = 404;
								String returnMsg = jo.optJSONObject("data").optString("mesg");
								msg.obj = returnMsg;
								handler.sendMessage(msg);
							}else if(mesgCode == 407){//跳转到认证
								Message msg = new Message();
								msg.what = 407;
								String returnMsg = jo.optJSONObject("data").optString("mesg");
								msg.obj = returnMsg;
								handler.sendMessage(msg);
							}else if(mesgCode == 406){
								Message msg = new Message();
								msg.what = 406;
								String returnMsg = jo.optJSONObject("data").optString("mesg");
								msg.obj = returnMsg;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = -2;
								// getString throws when returnMsg is absent, which ends in the
								// catch as message -1.
								msg.obj = jo.getString("returnMsg");
								handler.sendMessage(msg);
							}

						}
					}else{
						handler.sendEmptyMessage(110);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		});
	}

	/**
	 * Sends only the number currently in the field; it shows no wait dialog of its own and relies
	 * on the one left open by the login that got code 407.
	 */
	private void authorization() {
		final String num = edt_num.getText().toString();
		
		ThreadManager.doWork(context, new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("loginname", num));
				
				String result = HttpManager.getInstance().sendPostRequestReturnStr("https://www.rentalapp.example/userphone!accreditUserMaterial.action", pairs);
				
				try {
					org.json.JSONObject jo = null;
					if (result != null) {
						jo = new org.json.JSONObject(result);
						int returnFlag = jo.getInt("returnFlag"); 
						if (returnFlag == 200) { // http请求成功
							// The retry is posted to the handler because login() reads the
							// EditTexts and so must run on the main thread. The wait dialog is
							// dismissed first, and login() shows it again through message 0.
							handler.post(new Runnable() {
								@Override
								public void run() {
									mWaitDialog.dismiss();
									login();
								}
							});
						} else {
							// optString gives an empty string for a missing returnMsg, so this
							// path shows an empty toast instead of throwing.
							handler.sendMessage(handler.obtainMessage(-2, jo.optString("returnMsg")));
						}
					}else{
						handler.sendEmptyMessage(110);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		});
	}
	
	/**
	 * Opened for code 407 with the server's text. OK starts authorization(); Cancel also closes
	 * the wait dialog that has been open since message 0.
	 */
	private void authorizationDlg(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(msg);
		dialog.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				authorization();
			}
		});
		dialog.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				mWaitDialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Opened for code 404. Continue sets forceLogin before retrying so the new request carries
	 * "1"; Cancel closes the wait dialog.
	 */
	private void forceLoginDlg(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle("是否继续强制登录？");
		dialog.setMessage(msg);
		dialog.setButton("继续", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				forceLogin = 1;
				login();
			}
		});
		dialog.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				mWaitDialog.dismiss();
			}
		});
		dialog.show();
	}

	private void getDetails() {
	}

	/**
	 * Makes the number field non-focusable once its trimmed text is longer than 11 characters, and
	 * focusable again otherwise.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().trim().length() > 11) {
				edt_num.setFocusable(false);
			} else {
				edt_num.setFocusable(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Clears the field's text and shows the message as a red hint.
	 */
	private void setEditTextHint(String hint, EditText edt) {
		edt.setText("");
		edt.setHint(hint);
		edt.setHintTextColor(GlobalApp.getInstance().getColors(R.color.red_n));
	}

	/**
	 * Writes the message into a label in red; login() passes an empty string to clear a label
	 * after its check passes.
	 */
	private void setEditTextHint(String msg, TextView edt) {
		edt.setText(msg);
		edt.setTextColor(GlobalApp.getInstance().getColors(R.color.red_n));
	}

	/**
	 * Both lifecycle overrides only delegate to the base class.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
