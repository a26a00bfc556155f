/*
 * Sets a new password for the login name carried in the launching intent, after checking the two
 * entries locally. resetPw posts the new password with the intent's loginname and checknum extras
 * from a runnable handed to ThreadManager.doWork, and handler turns the outcome into toasts. On
 * success it clears the saved password, opens the login screen and calls
 * GlobalApp.getInstance().quit().
 */
package com.telvelio.vellator.index;

import abe.http.HttpManager;
import abe.util.ShareUtils;
import abe.vrice.GlobalApp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordAct1 extends BaseActivity {
	private EditText edt_old;
	private EditText edt_pw;
	private EditText edt_pw1;
	private String loginname;

	/**
	 * Runs on the main thread. 0 shows the wait dialog, 1 is success, -2 toasts the server's text,
	 * and any other code gives a generic failure toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				mWaitDialog.show(null);
			} else if (msg.what == 1) {
				Toast.makeText(context, "设置成功", Toast.LENGTH_LONG).show();
				mWaitDialog.dismiss();
				// The stored password is blanked because it no longer matches the account.
				ShareUtils.savePassword(context, "");
				go(LoginAct1.class);
				GlobalApp.getInstance().quit();
			} else if (msg.what == -2) {
				Toast.makeText(context, msg.obj.toString() + "", Toast.LENGTH_LONG).show();
				mWaitDialog.dismiss();
				
			} else {
				Toast.makeText(context, "重设密码失败", Toast.LENGTH_LONG).show();
				mWaitDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pw_act1);
		TextView activity_title = (TextView) findViewById(R.id.tv_title_bar);
		activity_title.setText("重设密码");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		findViewById(R.id.btn_confirm_pw).setOnClickListener(this);
		edt_pw = (EditText) findViewById(R.id.edt_new_pw);
		edt_pw1 = (EditText) findViewById(R.id.edt_rp_pw);
		// loginname is read once here, while checknum is read from the intent inside the worker.
		loginname = getIntent().getStringExtra("loginname");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back_title_bar:
			finish();
			break;
		case R.id.btn_confirm_pw:
			// Local checks run before the network check, so invalid input is reported even
			// offline.
			if (checkEdit()) {
				if (Utils.checkNetWork()) {
					resetPw();
				} else {
					Toast.makeText(context, "网络已断开，请连接后再试", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	/**
	 * Checks stop at the first failure, which clears that field and shows a red hint. Example: pw
	 * and pw1 both "abc12" pass the empty checks and fail the length check, so the new-password
	 * field is cleared and shows the six-character message.
	 */
	private boolean checkEdit() {
		String pw = edt_pw.getText().toString();
		String pw1 = edt_pw1.getText().toString();
		boolean right = false;
		if (!Validator.isStrNotEmpty(pw)) {
			setEditTextHint("请输入新密码", edt_pw);
		} else if (!Validator.isStrNotEmpty(pw1)) {
			setEditTextHint("请输入重复密码", edt_pw1);
		} else if (pw.length() < 6) {
			setEditTextHint("新密码至少6位", edt_pw);
		} else if (!pw.equals(pw1)) {
			setEditTextHint("重复密码不一致", edt_pw1);
		} else {
			right = true;
		}
		return right;
	}

	private void resetPw() {

		final String pw = edt_pw.getText().toString();

		ThreadManager.doWork(null, new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("phone", loginname));
				pairs.add(new BasicNameValuePair("newPassWord", pw));
				pairs.add(new BasicNameValuePair("loginname", loginname));
				// 从找回密码页来时带的短信验证码，由服务器校验
				pairs.add(new BasicNameValuePair("checknum", getIntent().getStringExtra("checknum")));
				String result = HttpManager.getInstance().sendPostRequestReturnStr("https://www.rentalapp.example/userphone!resetPwd.action", pairs);
				// ok is set only on returnFlag 200. The finally block sends 1 in that case and -1
				// in every other case: a null result, a JSON error, or a 400 reply that has
				// already sent -2.
				boolean ok = false;
				org.json.JSONObject jo = null;
				try {

					if (result != null) {

						jo = new org.json.JSONObject(result);
						int returnFlag = jo.getInt("returnFlag"); // 获取http请求是否成功
						if (returnFlag == 200) {
							ok = true;
						} else if(returnFlag == 400){
							String str = jo.getString("returnMsg");
							Message msg = new Message();
							msg.what= -2;
							msg.obj = str;
							handler.sendMessage(msg); 
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (ok) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(-1);
					}
				}
			}
		});
	}

	/**
	 * Clears the field so the user must retype it, and shows the message as a red hint.
	 */
	private void setEditTextHint(String hint, EditText edt) {
		edt.setText("");
		edt.setHint(hint);
		edt.setHintTextColor(GlobalApp.getInstance().getColors(R.color.red_n));
	}
}
