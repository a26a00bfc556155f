/*
 * Handles the first step of password recovery: the user enters a phone number, asks for an SMS
 * code, types the 6-character code and moves on to ResetPasswordAct1 with both values. The code
 * button stores the number in num and starts a background request whose outcome arrives on handler
 * as 10 or -10. handlerMsg then shows a toast, runs a 60-second resend countdown of -7 ticks, or
 * enables the button again with 101. The confirm button runs checkEdit and, when online, starts
 * the next activity; the code is not verified here but passed along.
 */
package com.telvelio.vellator.index;

import abe.http.HttpManager;
import abe.vrice.GlobalApp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseCompatActivity;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwAct1 extends BaseCompatActivity {

	private EditText edt_loginname;// 手机号
	private Button get_verificationcode_forgotpw;// 获取验证码
	private EditText check_verificationcode;// 输入验证码
	private Button btn_forgotpw_confirm;// 下一步

	/**
	 * Number saved on the last code request; confirm sends this value, not the text re-read by
	 * checkEdit, so an edit made after asking for a code is not passed on.
	 */
	String num = "";
	/**
	 * Countdown ticks elapsed, advanced by -7 and reset on success, at the end of the countdown,
	 * or by the watcher.
	 */
	private int timer;

	private final String mPageName = "ForgotPwAct1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.forgot_password_act1);

		TextView tv_title_bar = (TextView) this.findViewById(R.id.tv_title_bar);
		tv_title_bar.setText("找回密码");

		(this.findViewById(R.id.linear_back_title_bar))
				.setOnClickListener(this);

		edt_loginname = (EditText) findViewById(R.id.edt_loginname);
		get_verificationcode_forgotpw = (Button) findViewById(R.id.get_verificationcode_forgotpw);
		get_verificationcode_forgotpw.setOnClickListener(this);
		check_verificationcode = (EditText) findViewById(R.id.check_verificationcode);
		btn_forgotpw_confirm = (Button) findViewById(R.id.btn_forgotpw_confirm);
		btn_forgotpw_confirm.setOnClickListener(this);
		check_verificationcode.addTextChangedListener(textWatcher);
		initSupportActionBar("找回密码");
	}

	/**
	 * Set on the worker thread to the number a code was last requested for; the watcher compares
	 * against it.
	 */
	private String oldPhoneNumber;//先前的手机号
	// TextWatcher
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// The watcher is attached to the code field. It acts only when that field's text, spaces
		// removed, passes the phone-number check and differs from oldPhoneNumber: the countdown is
		// then cancelled and 101 restores the button. Before any code request oldPhoneNumber is
		// null and nothing happens.
		@Override
		public void afterTextChanged(Editable s) {

			try {
				if (oldPhoneNumber != null) {
					// 去掉所有空格
					String s1 = s.toString().replaceAll(" ", "");
					if (Validator.isStrNotEmpty(s1) && Validator.isPhoneNum(s1)) {
						if (!s1.equals(oldPhoneNumber)) {
							timer = 0;
							handler.removeMessages(-7);
							handler.sendEmptyMessage(101);
						}
					}
				}
			} catch (Exception er) {
				er.printStackTrace();
			}
		}
	};

	/**
	 * Codes 0, 1 and -2 drive the wait dialog and finishing; any other code goes to handlerMsg,
	 * and one it does not recognise ends in a "注册失败" toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				mWaitDialog.show(null);
			} else if (msg.what == 1) {
				mWaitDialog.dismiss();
				ForgotPwAct1.this.finish();
			} else if (msg.what == -2) {
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
				mWaitDialog.dismiss();
			} else {
				if (!handlerMsg(msg.what, get_verificationcode_forgotpw)) {
					Toast.makeText(context, "注册失败", Toast.LENGTH_LONG).show();
					mWaitDialog.dismiss();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back_title_bar:
			ForgotPwAct1.this.finish();
			break;
		case R.id.btn_forgotpw_confirm:
			if (checkEdit()) {
				if (Utils.checkNetWork()) {
					Intent intent = new Intent();
					intent.putExtra("loginname", num);
					// 验证码随重设密码请求提交，由服务器校验
					intent.putExtra("checknum", check_verificationcode.getText().toString().replaceAll(" ", ""));
					intent.setClass(context, ResetPasswordAct1.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, "网络已断开，请连接后再试", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.get_verificationcode_forgotpw:
			// Spaces are removed before validation, so spaced input is accepted when the digits
			// form a valid number; an invalid number clears the field and shows a red hint.
			num = edt_loginname.getText().toString().replaceAll(" ", "");
			if (Validator.isPhoneNum(num)) {
				if (Utils.checkNetWork()) {
					get_verificationcode_forgotpw.setEnabled(false);
					getCheckNum(num);
				} else {
					Toast.makeText(context, "网络已断开，请连接后再试", Toast.LENGTH_LONG).show();
				}
			}else {
				setEditTextHint("请输入正确的号码", edt_loginname);
			}
			
			break;
		}
	}

	/**
	 * Checks run in order: non-empty number, valid number, then a 6-character code after removing
	 * spaces. The first failure clears that field and shows a red hint, so only one message
	 * appears. For example, a valid number with code "12 34 5" becomes "12345", length 5, and the
	 * code field is cleared.
	 */
	private boolean checkEdit() {
		String num = edt_loginname.getText().toString().replaceAll(" ", "");
		String checknum = check_verificationcode.getText().toString()
				.replaceAll(" ", "");
		if (!Validator.isStrNotEmpty(num)) {
			setEditTextHint("请输入号码", edt_loginname);
		} else if (!Validator.isPhoneNum(num)) {
			setEditTextHint("请输入一个正确的号码", edt_loginname);
		} else if (!(Validator.isStrNotEmpty(checknum) && checknum.trim()
				.length() == 6)) {
			setEditTextHint("请输入6位短信验证码", check_verificationcode);
		} else {
			return true;
		}
		return false;
	}

	private void getCheckNum(final String num) {
		// 请求发送短信验证码
		ThreadManager.doWork(null, new Runnable() {

			public void run() {
				oldPhoneNumber = num;
				// Stays false for a null response, a returnFlag other than 200 or a JSON error, so
				// the finally block sends exactly one of 10 or -10.
				boolean flag = false;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phoneNumber", num));
				String resultStr = HttpManager.getInstance()
						.sendPostRequestReturnStr(
								"https://www.service.example/sendsms!sendsms.action",
								params);
				try {
					if (resultStr != null) {

						JSONObject json = new JSONObject(resultStr);
						int returnFlag = json.getInt("returnFlag");
						if (returnFlag == 200) {
							flag = true;
						} 

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (flag) {
						handler.sendEmptyMessage(10);
					} else {
						handler.sendEmptyMessage(-10);
					}

				}
			}
		});
	}

	/**
	 * Here the countdown starts only on 10, one second after success, so its first tick shows 59.
	 * On -10 no ticks were queued and 101 just enables the button again. Returns false for codes
	 * it does not recognise.
	 */
	public boolean handlerMsg(int type, Button btn_getChecknum) {
		boolean handled = true;
		if (type == -7) {

			// Each tick adds one and reschedules itself a second later until 60 - timer reaches 0,
			// then resets the counter and enables the button again.
			timer++;
			int time = 60 - timer;
			if (time > 0) {

				btn_getChecknum.setEnabled(false);
				btn_getChecknum.setText("重新获取(" + time + ")");
				handler.sendEmptyMessageDelayed(-7, 1000);
			} else {
				timer = 0;
				handler.removeMessages(-7);
				btn_getChecknum.setEnabled(true);
				btn_getChecknum.setText("获取验证码");

			}

		} else if (type == 10) {
			Toast.makeText(context, "短信验证码已发送", Toast.LENGTH_SHORT).show();
			timer = 0;
			btn_getChecknum.setEnabled(false);
			handler.sendEmptyMessageDelayed(-7, 1000);
		} else if (type == -10) {
			// 获取验证码失败
			handler.sendEmptyMessage(101);
			Toast.makeText(context, "验证码发送失败，请稍候重试", Toast.LENGTH_SHORT).show();
		} else if (type == 101) {
			// 启用验证码按钮
			btn_getChecknum.setEnabled(true);
			btn_getChecknum.setText("获取验证码");
		} else {
			handled = false;
		}
		return handled;
	}
	
	/** 清空输入框并以红色提示文字显示 */
	private void setEditTextHint(String string, EditText editText) {
		// Clearing the text first is what lets the hint be seen.
		editText.setText("");
		editText.setHint(string);
		editText.setHintTextColor(GlobalApp.getInstance().getColors(R.color.red_n));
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
