/*
 * Runs the account registration screen: it checks the phone, password and SMS code fields,
 * requests an SMS code, and submits the registration on a worker thread. Worker threads report
 * back by posting integer codes to the single `handler` field, which updates views and dialogs on
 * the main thread. Small codes drive the wait dialog and results, while -7, 10, -10 and 101 drive
 * the 60-second resend countdown through `handlerMsg`. After a successful registration a dialog
 * offers either the login screen or `autoLogin`, and a 407 result leads to an authorization dialog
 * and request. The agreement text is fetched through `Coolie` and shown in a WebView overlay.
 */
package com.telvelio.vellator.index;

import abe.http.Coolie;
import abe.http.HttpManager;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;
import abe.vrice.CheckAuthInfoCompletedUtil;
import abe.vrice.EnterMgr;
import abe.vrice.GlobalApp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseCompatActivity;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity1 extends BaseCompatActivity {

	private EditText edt_num;
	private TextView plz_input_correct_num;
	private EditText edt_checknum;
	private EditText edt_pw;
	private EditText edt_pw2;
	private TextView tv_title;
	private LinearLayout linear_back;
	private Button btn_confirm;
	private EditText edt_num_register_act1;
	private EditText edt_inviate_register_act1;
	private Button btn_getChecknum;
	private TextView plz_input_correct_num_again;
	/**
	 * Phone number for the last code request, written by `getCheckNum` on its worker thread; the
	 * phone `TextWatcher` compares new input with it to cancel a running countdown.
	 */
	private String oldPhoneNumber;
	/**
	 * Countdown tick counter; static, so every instance of this activity shares it, and it is
	 * reset to 0 by message 10 or by a phone-number change.
	 */
	private static int  timer = 0; 
	private final String mPageName = "RegisterActivity1";
	private TextView registration_agreement;
	private WebView webView;
	private TextView web_view_text;
	private boolean isInnerTest = true;
	private  LinearLayout register_web_view;
	String contentUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_act_layout1);
		
		TextView title = (TextView) findViewById(R.id.tv_title_bar);
		title.setText("注册账号");
		
		webView =(WebView)findViewById(R.id.web_view);
		web_view_text=(TextView)findViewById(R.id.web_view_text);
		register_web_view=(LinearLayout)findViewById(R.id.register_web_view);
		
		ImageButton ib= (ImageButton) findViewById(R.id.linear_back_title_bar);
		ib.setImageResource(R.drawable.return_up);
		ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edt_num = (EditText) findViewById(R.id.edt_num_register_act1);
		edt_num.addTextChangedListener(textWatcher);
		edt_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The length check uses the raw text, so a number typed with spaces has more than
				// 11 characters and counts as invalid even when the stripped digits pass
				// `Validator`.
				boolean isMobileFormat = Validator.isPhoneNum(edt_num.getText().toString().replaceAll(" ", "")) && edt_num.getText().length() == 11;
				// Focus gain only hides the format error, and focus loss only shows it, so moving
				// focus away from a valid number leaves the label as it was.
				if(hasFocus){
					if(isMobileFormat){
						plz_input_correct_num.setVisibility(View.GONE);
					}
				}else{
					if(!isMobileFormat){
						plz_input_correct_num.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Assigned after the listeners above that read it, which works because those listeners run
		// only on later input or focus events.
		plz_input_correct_num=(TextView)findViewById(R.id.plz_input_correct_num);
		edt_checknum = (EditText) findViewById(R.id.edt_checknum_register_act1);
		edt_pw = (EditText) findViewById(R.id.edt_pw_register_act1);
		edt_pw2 = (EditText) findViewById(R.id.edt_repeat_register_act1);
		edt_pw2.addTextChangedListener(textWatcher_pwd);
		btn_confirm = (Button) findViewById(R.id.btn_confirm_register_act1);
		btn_confirm.setOnClickListener(this);
		btn_getChecknum = (Button)findViewById(R.id.btn_checknum_register_act1);
		btn_getChecknum.setOnClickListener(this);
		plz_input_correct_num_again=(TextView)findViewById(R.id.plz_input_correct_num_again);
		//注册协议
		registration_agreement =(TextView)findViewById(R.id.registration_agreement);
		
		//失去焦点时检查两次密码是否一致
		edt_pw2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Only a non-empty, differing repeat triggers the toast; an empty repeat is
					// left for `checkEdit` to reject on submit.
					if(edt_pw2.getText().toString().trim().length() !=0 &&  (!edt_pw.getText().toString().trim().equals(edt_pw2.getText().toString().trim()) )){
						Toast.makeText(context, "请填写一致的密码", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		registration_agreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				queryAgreement();
			}
		});
		
		// The agreement label depends on the installed package name; any other package keeps the
		// label text from the layout.
		if(GlobalApp.getInstance().getPackageName().equals("com.vellator.bima.uj")){
			registration_agreement.setText("联程注册协议");
		}else if(GlobalApp.getInstance().getPackageName().equals("com.vellator.bima.zhyl")){
			registration_agreement.setText("怡行注册协议");
		}

		initSupportActionBar("注册账号");
		
		web_view_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the agreement overlay; the WebView keeps its page until `showAgreement`
				// loads the next one.
				register_web_view.setVisibility(View.GONE);
			}
		});
		
	}
	// 查询注册协议
	private void queryAgreement() {
		Coolie.queryAgreement(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Result codes from `queryAgreement`: 1 carries a HashMap with the agreement
				// address, 2 means a network failure, and 404 carries a session-lost message.
				switch (msg.what) {
				case 2:
					Toast.makeText(RegisterActivity1.this, "网络不正常", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					// Expects the map to hold a contentUrl entry and stores it before the overlay
					// is shown.
					contentUrl = map.get("contentUrl").toString();
					showAgreement();
					break;
				
				case 404:
					AnotherPlaceLogin.sessionLostDialog(RegisterActivity1.this, msg.obj.toString());
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void showAgreement() {
		webView.loadUrl("https://"+contentUrl);
		register_web_view.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Registration is sent only when `checkEdit` passes and a network is available.
		if(v == btn_confirm){
			if(checkEdit()){
				if (Utils.checkNetWork()) {
					confirmRegister();
				}else{
					Toast.makeText(this.context, "网络已断开，请连接后再试", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}else if(v ==btn_getChecknum){
			// The raw text, spaces included, is validated and sent as the phone number here,
			// unlike registration, which strips spaces.
			String num = edt_num.getText().toString();
			if (Validator.isPhoneNum(num)) {
				if (Utils.checkNetWork()) {
					// The button is disabled and message 10 starts the countdown before the
					// request is sent; if the request fails, `getCheckNum` posts -10, which
					// re-enables the button through 101.
					btn_getChecknum.setEnabled(false);
	                handler.sendEmptyMessage(10);
					getCheckNum(num);
				} else {
					Toast.makeText(this.context, "网络已断开，请连接后再试", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so every message
	 * sent from worker threads is handled on the main thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Sent by `autoLogin` after a successful login; the auth-completion check starts and
			// this screen closes.
			if(msg.what==-500){
				//判断身份证及驾照是否已认证
				CheckAuthInfoCompletedUtil.getInstance(RegisterActivity1.this).startGo(null);
				finish();
			}else if(msg.what ==0){
				//显示等待对话框
				mWaitDialog.show(null);
			}else if(msg.what==1){
				Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
				//关闭等待对话框
				mWaitDialog.dismiss();
				AlertDialog alertDlg = new AlertDialog.Builder(context)
				.setTitle("")
				.setMessage("是否开始认证身份证和驾照")
				.create();
				// Called before the dialog is shown, so it runs whichever button the user then
				// picks.
				CheckAuthInfoCompletedUtil.getInstance(RegisterActivity1.this).registerWaitAuth();
				
				alertDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "稍后",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						go(LoginAct1.class);
					}
				});
				
				alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, "立即", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logs in with the same field values; success arrives as -500, failure as
						// -2 or -1.
						autoLogin();
						dialog.dismiss();
					}
				});
				alertDlg.show();
			}else if(msg.what ==-2){
				// A server message containing "手机" makes the inline label under the phone field
				// visible instead of showing a toast.
				if(msg.obj.toString().indexOf("手机")> -1 ){
					plz_input_correct_num_again.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				mWaitDialog.dismiss();
			}else if(msg.what ==-1){
				Toast.makeText(context, "服务连接异常", Toast.LENGTH_SHORT).show();
				mWaitDialog.dismiss();
			}else if(handlerMsg(msg.what, btn_getChecknum)){
				mWaitDialog.dismiss();
			}else if(msg.what== 407&& msg.obj!=null){
				authorizationDlg((String) msg.obj);
			}
		}
		};

	//判断手机号码格式是否正确
	private  TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			try {
				// Spaces are removed before any check, so "138 0000" and "1380000" are treated
				// alike.
				String num = s.toString().replaceAll(" ", "");
				if(num.isEmpty()){
					plz_input_correct_num_again.setVisibility(View.GONE);
				}
				boolean isPhoneNum = Validator.isStrNotEmpty(num) && Validator.isPhoneNum(num);
				if(isPhoneNum){
					plz_input_correct_num.setVisibility(View.GONE);
				}else{
					// Non-phone input stops here, so a countdown is only cancelled once the field
					// again holds a valid number.
					return;
				}
				// For example, after a code is requested for number A with 45 seconds left,
				// editing the field to a valid number B resets the timer, drops the pending tick
				// and re-enables the button so a code can be requested for B.
				if (oldPhoneNumber != null && !num.equals(oldPhoneNumber)) {
					timer = 0;
					handler.removeMessages(-7);//发送倒计时清除信息
					handler.sendEmptyMessage(101);//发送还原布局信息
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private TextWatcher textWatcher_pwd = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// Warns only when both trimmed passwords have the same length but differ, so typing
			// the repeat does not toast on each key; password "abcdef" with repeat "abcdeg" warns,
			// while "abcde" stays silent.
			if( edt_pw.getText().toString().trim().length() != 0 && (edt_pw.getText().toString().trim().length()== s.toString().trim().length()) && (!edt_pw.getText().toString().trim().equals(s.toString().trim()) )){
				Toast.makeText(context, "请填写一致的密码", Toast.LENGTH_SHORT).show();
			}
			
			
		}
	};
	
	/**
	 * Runs on a worker thread and sends 0 first so the wait dialog is shown on the main thread
	 * during the request.
	 */
	private void autoLogin(){
		
		ThreadManager.doWork(null, new Runnable() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				String url = "https://www.rentalservice.example/userphone!login.action";
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("loginname",edt_num.getText().toString().replaceAll(" ", "")));
				list.add(new BasicNameValuePair("passWord",edt_pw.getText().toString().replaceAll(" ", "")));
				list.add(new BasicNameValuePair("forceLogin","0"));
				
				
				
				String message = HttpManager.getInstance().sendPostRequestReturnStr(url, list);
				if(message !=null){
					try {
						JSONObject jo = new JSONObject(message);
						// Any exception from parsing, including a missing id or isapprove, ends in
						// -1; a returnFlag other than 200 sends -2 with the server's returnMsg.
						int returnFlag = jo.getInt("returnFlag");
						if(returnFlag == 200){
							String data = jo.getString("data");
							if(Validator.isStrNotEmpty(data)){
								JSONObject userJo = new JSONObject(data);
								int userId = userJo.getInt("id");
								int isapprove = userJo.getInt("isapprove");
								ShareUtils.saveApprove(context, isapprove+"");
								ShareUtils.saveUserId(context, userId + "");
								ShareUtils.saveNikename(context, userJo.optString("nikename"));//保存昵称
								ShareUtils.saveLoginToken(context, userJo.optString("token"));//保存登入Token
								ShareUtils.saveInvitationCode(context, userJo.optBoolean("invitationCode"));//保存邀请码
							}
							// `getDetails` runs on its own worker thread, so -500 is posted
							// without waiting for the nickname refresh to finish.
							getDetails();
							EnterMgr.initUserGloabl(getApplicationContext());
							handler.sendEmptyMessage(-500);
						}else{
							handler.sendMessage(handler.obtainMessage(-2, jo.optString("returnMsg")));
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}else{
					handler.sendEmptyMessage(-1);
				}
			}
		});
	}
	/**
	 * Reads the user id that `autoLogin` has just saved and overwrites the stored nickname with
	 * the one from the detail response.
	 */
	private void getDetails() {
		ThreadManager.doWork(context, new Runnable() {
			
			@Override
			public void run() {
				String url = "https://www.rentalservice.example/userphone!getUserDetail.action";
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("userId",ShareUtils.getUserId(context)));
				String message = HttpManager.getInstance().sendPostRequestReturnStr(url, list);
				try {
					if(Validator.isStrNotEmpty(message)){
						JSONObject jo = new JSONObject(message);
						int flag = jo.getInt("returnFlag");
						if(flag ==200){
							String data = jo.getString("data");
							if(Validator.isStrNotEmpty(data)){
								JSONObject j = new JSONObject(data);
								String nikename = j.getString("nikename");
								ShareUtils.saveNikename(context, nikename);
							}
						}else if(flag== 400){
							// A 400 result is forwarded as what=-3 with the server's returnMsg;
							// parse failures are only logged here and post nothing.
							String returnMsg = jo.getString("returnMsg");
							Message msg = new Message();
							msg.what=-3;
							msg.obj=returnMsg;
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		});
	}
	private void getImage() {
		
		
	}

	/**
	 * Field values are read and stripped of spaces on the main thread and captured as finals
	 * before the worker thread starts.
	 */
	private void confirmRegister(){
		final String num = edt_num.getText().toString().replaceAll(" ", "");
		final String pw = edt_pw.getText().toString().replaceAll(" ", "");
		final String checkNum = edt_checknum.getText().toString().replaceAll(" ", "");
		ThreadManager.doWork(null, new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				String url = "https://www.rentalservice.example/userphone!register.action";
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("userBo.loginname",num));
				list.add(new BasicNameValuePair("userBo.password",pw));
				//短信验证码，由服务器校验
				list.add(new BasicNameValuePair("checknum",checkNum));
				list.add(new BasicNameValuePair("clientClass","android"));
				String message = HttpManager.getInstance().sendPostRequestReturnStr(url, list);
				if(message!=null){
					try {
						JSONObject jo = new JSONObject(message);
						int returnFlag = jo.getInt("returnFlag");
						if(returnFlag ==200){
							// The number and password are stored locally only after the server
							// accepts the registration, before message 1 opens the follow-up
							// dialog.
							ShareUtils.saveUserName(context, num);
							ShareUtils.savePassword(context, pw);
							handler.sendEmptyMessage(1);
						}else if(returnFlag ==400){
							// `optInt` yields 0 when data has no mesgCode, so a 400 without that
							// key falls through to the -2 path.
							int mesgCode = 0;
							if(jo.optJSONObject("data")!=null){
								mesgCode =jo.optJSONObject("data").optInt("mesgCode");
							}
							if(mesgCode == 407){
								Message msg = new Message();
								msg.what=407;
								String returnMsg = jo.optJSONObject("data").optString("mesg");
								msg.obj=returnMsg;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what=-2;
								msg.obj=jo.optString("returnMsg");
								handler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}else{
					handler.sendEmptyMessage(-1);
				}
			}
		});
		
	}
		
	/**
	 * Success means only a parsed returnFlag of 200; a null response, a JSON error or any other
	 * flag reaches the finally block with `isSuccessed` false and posts -10.
	 */
	private void getCheckNum(final String phoneNum) {
		ThreadManager.doWork(null, new Runnable() {
			@Override
			public void run() {
				boolean isSuccessed = false;
				// Recorded before the request is sent, so the phone `TextWatcher` can detect a
				// later change of number even while this request is still running.
				oldPhoneNumber = phoneNum;
				String url = "https://www.rentalservice.example/sendsms!sendsms.action";
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("phoneNumber", phoneNum));
				String message = HttpManager.getInstance().sendPostRequestReturnStr(url, list);
				try {
					if(message !=null){
						try {
							JSONObject jo = new JSONObject(message);
							int returnFlag =jo.getInt("returnFlag");
							if(returnFlag == 200){
								isSuccessed = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} finally{
					if(!isSuccessed){
						handler.sendEmptyMessage(-10);//发送还原布局信息
					}
				}
			}
		});
	}
	
	/**
	 * Rules are checked in a fixed order and only the first failure is reported: empty number,
	 * empty password, empty repeat, invalid number, password shorter than 6, mismatch, then a code
	 * that is not 6 characters. For example, the password "12345" passes the earlier checks but
	 * fails the length rule, so the password field is cleared and shows a red hint.
	 */
	private boolean checkEdit() {
		String num = edt_num.getText().toString().replaceAll(" ", "");
		String pw = edt_pw.getText().toString().replaceAll(" ", "");
		String pw2 = edt_pw2.getText().toString().replaceAll(" ", "");
		String checkNum = edt_checknum.getText().toString().replaceAll(" ", "");
		
		boolean numNotEmpty =Validator.isStrNotEmpty(num);
		boolean pswdNotEmpty = Validator.isStrNotEmpty(pw);
		boolean pswd2NotEmpty = Validator.isStrNotEmpty(pw2);
		boolean numIsPhone = Validator.isPhoneNum(num);
		boolean checkNumNotEmpty = Validator.isStrNotEmpty(checkNum);
		
		
		if(!numNotEmpty){
			setEditTextHint("请输入号码", edt_num);
		} else if(!pswdNotEmpty){
			setEditTextHint("请输入密码", edt_pw);
		}else if(!pswd2NotEmpty){
			setEditTextHint("请重复输入密码", edt_pw2);
		} else if (!numIsPhone) {
			setEditTextHint("请输入一个正确的号码", edt_num);
		} else if (pw.length() < 6) {
			setEditTextHint("密码的长度至少六位", edt_pw);
		} else if (!pw.equals(pw2)) {
			// A mismatch only shows a toast and, unlike the other rules, does not clear either
			// field.
			Toast.makeText(context, "两次密码输入不一致,请重新输入", Toast.LENGTH_SHORT).show();
		}else if (!checkNumNotEmpty || checkNum.trim().length()!=6) {
			setEditTextHint("请输入6位短信验证码", edt_checknum);
		} else {
			return true;
		}
		return false;
	}
	
	/***
	 * handlerMsg:handlerMsg
	 * @param what
	 * @param btn_getChecknum
	 * @return true 表示已有处理。
	 */
	public boolean  handlerMsg(int what, Button btn_getChecknum) {
		boolean isHandled = false;
		if (what == -7) {
			// Each -7 tick reschedules the next one a second later. The first tick gives timer 1
			// and shows "重新获取(59)"; the 60th gives time 0, which resets the timer and restores the
			// button, so the countdown lasts about 60 seconds.
			timer ++;
			int time = 60-timer;
			if (time > 0) {
				btn_getChecknum.setEnabled(false);
				btn_getChecknum.setText("重新获取("+time+")");
				handler.sendEmptyMessageDelayed(-7, 1000);
			} else {
				timer = 0;
				handler.removeMessages(-7);
				btn_getChecknum.setEnabled(true);
				btn_getChecknum.setText("获取验证码");
			}
			isHandled = true;
		} else if (what == 10) {
			// Shown as soon as the button is pressed, before `getCheckNum` has a response; a later
			// failure arrives as -10.
			Toast.makeText(context, "短信验证码已发送", Toast.LENGTH_SHORT).show();
			timer = 0;
			btn_getChecknum.setEnabled(false);
			handler.sendEmptyMessageDelayed(-7, 1000);
			isHandled = true;
		} else if (what == -10) {
			handler.sendEmptyMessage(101);//发送还原布局信息
			Toast.makeText(context, "验证码发送失败，请稍候重试", Toast.LENGTH_SHORT).show();
			isHandled = true;
		} else if (what == 101) {
			btn_getChecknum.setEnabled(true);
			btn_getChecknum.setText("获取验证码");
			isHandled = true;
		}
		 
		return isHandled;
	}
	
	@Override
	protected void onDestroy() {
		// Removing the pending tick stops the self-rescheduling -7 messages once the activity is
		// destroyed; the static `timer` keeps its value until message 10 resets it.
		handler.removeMessages(-7);
		super.onDestroy();
		
	};
	/**
	 * Sends the raw phone text, spaces included. A 200 response opens `LoginAct1` directly from
	 * the worker thread, a 400 response posts -2, and a null response posts nothing.
	 */
	private void authorization(){
		
		final String num = edt_num.getText().toString();
		ThreadManager.doWork(null, new Runnable() {
			
			@Override
			public void run() {
				String url = "https://www.rentalservice.example/userphone!accreditUserMaterial.action";
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("loginname",num));
				String message = HttpManager.getInstance().sendPostRequestReturnStr(url, list);
				if(message !=null){
					try {
						JSONObject jo = new JSONObject(message);
						int returnFlag =jo.getInt("returnFlag");
						if(returnFlag==200){
							Intent intent = new Intent();
							intent.setClass(RegisterActivity1.this, LoginAct1.class);
							startActivity(intent);
						}else if(returnFlag==400){
							handler.sendMessage(handler.obtainMessage(-2, jo.optString("returnMsg")));
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}
			}
		});
		
	}
	/**
	 * The positive button dismisses the dialog and sends the authorization request; the negative
	 * button only dismisses it.
	 */
	private void authorizationDlg(String msg){
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(msg);
		dialog.setButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				authorization();
			}
		});
		dialog.setButton2("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}
	
	private void setEditTextHint(String msg, EditText edt){
		// The text is cleared so the red hint becomes visible in its place.
		edt.setText("");
		edt.setHint(msg);
		edt.setHintTextColor(GlobalApp.getInstance().getColors(R.color.red_n));
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
