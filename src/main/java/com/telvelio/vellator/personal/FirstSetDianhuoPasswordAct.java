/*
 * Sets the ignition PIN for the first time. onClick requires the first field to be exactly six
 * digits and the repeat to match before savePin runs. savePin posts userId and pin from a worker
 * thread and reports only through handler, which owns the wait dialog and the outcome toasts.
 */
package com.telvelio.vellator.personal;

import abe.http.Coolie;
import abe.util.ShareUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首次设置点火安全码（6位数字，与点火命令 [MT09STRxxxxxxFF] 中的PIN一致）
 */
public class FirstSetDianhuoPasswordAct extends BaseActivity {

	private EditText edt_pin;
	private EditText edt_pin_repeat;

	/**
	 * Codes come from savePin: 0 before the request, then exactly one of 1 (success), -2 (server
	 * message in obj) or -1 (anything else).
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				mWaitDialog.show(null);
			} else if (msg.what == 1) {
				mWaitDialog.dismiss();
				// Records locally that the PIN has been set before the screen closes.
				ShareUtils.saveDianhuoPinExit(context, true);
				Utils.showToast("安全码设置成功");
				finish();
			} else if (msg.what == -2) {
				mWaitDialog.dismiss();
				Utils.showToast(msg.obj.toString());
			} else {
				mWaitDialog.dismiss();
				Utils.showToast("安全码设置失败，请稍候重试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_set_dianhuo_password);
		((TextView) findViewById(R.id.tv_title_bar)).setText("设置安全码");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		findViewById(R.id.btn_first_pin_confirm).setOnClickListener(this);
		edt_pin = (EditText) findViewById(R.id.edt_first_pin);
		edt_pin_repeat = (EditText) findViewById(R.id.edt_first_pin_repeat);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back_title_bar:
			finish();
			break;
		case R.id.btn_first_pin_confirm:
			String pin = edt_pin.getText().toString();
			// matches needs the whole string to be six ASCII digits: "123456" passes, while
			// "12345", "1234567" and "12 345" fail. The format is checked before the repeat, so an
			// invalid PIN shows the format message even if both fields differ.
			if (!pin.matches("\\d{6}")) {
				Utils.showToast("请输入6位数字安全码");
			} else if (!pin.equals(edt_pin_repeat.getText().toString())) {
				Utils.showToast("两次输入的安全码不一致");
			} else {
				savePin(pin);
			}
			break;
		}
	}

	private void savePin(final String pin) {
		ThreadManager.doWork(context, new Runnable() {
			@Override
			public void run() {
				// The dialog is shown through handler because this code runs on the worker thread.
				handler.sendEmptyMessage(0);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", ShareUtils.getUserId(context)));
				params.add(new BasicNameValuePair("pin", pin));
				String result = Coolie.request("userphone!saveInitPin.action", params);
				// -1 is the default. A null response, a JSON parse failure and any returnFlag
				// other than 200 or 400 all end in the generic failure toast.
				int what = -1;
				Object obj = null;
				if (result != null) {
					try {
						JSONObject jo = new JSONObject(result);
						int returnFlag = jo.getInt("returnFlag");
						if (returnFlag == 200) {
							what = 1;
						} else if (returnFlag == 400) {
							what = -2;
							// For returnFlag 400, the server's returnMsg is carried in obj and
							// shown as the toast.
							obj = jo.getString("returnMsg");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Exactly one outcome message is sent per savePin call, and handler dismisses the
				// dialog for it.
				handler.sendMessage(handler.obtainMessage(what, obj));
			}
		});
	}
}
