/*
 * Runs an identity-check screen whose visible inputs depend on the launch type (1 change password,
 * 2 forget password, 3 change PIN, 4 forget PIN), checks them and posts them with an SMS code to
 * the authentication action. onCreate picks one field set from fieldSets by type and shows those
 * rows, and the SMS code row follows the mobile row's visibility. The code button starts a
 * one-second countdown on handler and a background SMS request. That request's result comes back
 * to handler as message codes, which handlerMsg turns into button state and toasts. Submission
 * goes through sendRequest, and onHandlerSuc passes the mobile number to ClassSite.goDirect.
 */
package com.telvelio.vellator.index;

import abe.http.HttpManager;
import abe.qicow.GLog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.MBaseAct;
import com.telvelio.vellator.compat.ClassSite;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1 -- 修改密码
 * 2 -- 忘记密码1
 * 3 -- 修改pin
 * 4 -- 忘记pin1
 */
public class AuthNextAct extends MBaseAct {

	// 身份证/租车号 EditText
	private EditText shenfen_et;
	// 11位手机号 EditText
	private EditText mobile_et;
	// PIN码 EditText
	private EditText pin_et;
	// 密码 EditText
	private EditText pwd_et;
	
	// 用户名 EditText
	private EditText username_et;
	
	//  短信验证码 EditText
	 EditText edt_checknum;
	
	// 修改密码时需要填写的密码框，顺序依次是 身份证/租车号、PIN、密码
	private EditText[] modified_pwd;
	// 忘记密码时需要填写的密码框，顺序依次是 身份证/租车号、用户名、PIN、手机号
	private EditText[] forget_pwd;
	// 修改 PIN 时需要填写的密码框，顺序依次是 身份证/租车号、PIN、密码
	private EditText[] modified_pin;
	// 忘记 PIN 时需要填写的密码框，顺序依次是 用户名、身份证/租车号、密码、手机号、用户id
	private EditText[] forget_pin;
	
	/**
	 * Indexed by type minus one; each inner array lists the inputs for one mode, and a null entry
	 * ends the list early in every loop over it.
	 */
	private EditText[][] fieldSets;
	 Button btn_getChecknum;
	/**
	 * Mode taken from the launching intent's "type" extra, 2 when absent; a value outside 1 to 4
	 * makes fieldSets[type-1] throw ArrayIndexOutOfBoundsException.
	 */
	private int type;
	private EditText userId_et;
	/**
	 * Set once in onCreate; checkInputText walks the same array, so the emptiness check and the
	 * submitted parameters match the rows that were shown.
	 */
	private EditText[] shownFields;
	Class clss;
	
	private final String mPageName = "AuthNextAct";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.auth_next);
		
		TextView tv_title_bar = (TextView) this.findViewById(R.id.tv_title_bar);
		tv_title_bar.setText("身份安全验证");
		
		(this.findViewById(R.id.linear_back_title_bar)).setOnClickListener(this);
		
		this.shenfen_et = (EditText) this.findViewById(R.id.auth_next_sf);
		this.mobile_et = (EditText) this.findViewById(R.id.auth_next_mobile);
		this.pin_et = (EditText) this.findViewById(R.id.auth_next_pin);
		this.pwd_et = (EditText) this.findViewById(R.id.auth_next_pwd);
		
		username_et = (EditText) this.findViewById(R.id.auth_next_username);
		edt_checknum = (EditText) this.findViewById(R.id.edt_checknum_et);
		btn_getChecknum = (Button) this.findViewById(R.id.btn_checknum);
		
		this.modified_pwd = new EditText[]{this.shenfen_et, this.pin_et, this.pwd_et};
		this.modified_pin = new EditText[]{this.shenfen_et, this.pin_et, this.pwd_et};
		this.forget_pwd = new EditText[]{this.shenfen_et, this.username_et, this.pin_et, this.mobile_et};
		// userId_et is never assigned in this class, so this set ends with null and the loops stop
		// before that slot.
		this.forget_pin = new EditText[]{this.username_et, this.shenfen_et, this.pwd_et, this.mobile_et, this.userId_et};
		this.fieldSets = new EditText[][]{modified_pwd, forget_pwd, modified_pin, forget_pin};
		
		btn_getChecknum.setOnClickListener(this);
		
		this.type = this.getIntent().getIntExtra("type", 2);
		
		// For example, type 3 selects index 2, modified_pin, so the ID, PIN and password rows are
		// shown.
		shownFields = fieldSets[type-1];
		
		// Each field sits two layers deep, so its grandparent is the row container that gets made
		// visible.
		for(EditText et : shownFields){
			// 只找到指定的输入框
			if(null == et)
				break;
			((ViewGroup) ((ViewGroup) et.getParent()).getParent()).setVisibility(View.VISIBLE);			
		}
		
		// Only the sets for types 2 and 4 include mobile_et, so only those modes show the mobile
		// row, and the SMS code row is shown or hidden to match; checkInputText repeats this
		// visibility test to decide whether to require the code.
		if(((ViewGroup) ((ViewGroup) mobile_et.getParent()).getParent()).getVisibility() == View.VISIBLE){
			((ViewGroup) ((ViewGroup) edt_checknum.getParent()).getParent()).setVisibility(View.VISIBLE);
		}else{
			((ViewGroup) ((ViewGroup) edt_checknum.getParent()).getParent()).setVisibility(View.GONE);
		}
	}


	
	/**
	 * Stops at the first empty shown field, or at an SMS code that is not exactly 6 characters
	 * once spaces are removed; it shows one toast and sends nothing. Otherwise it builds the
	 * parameter list and calls sendRequest.
	 */
	private void checkInputText(){
		
		// 只找到指定的输入框
		for(EditText et : shownFields){
			if(null == et)
				break;
			if(TextUtils.isEmpty(et.getText())){
				Toast.makeText(AuthNextAct.this, "内容不为空", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// 判断必填项不为空，并且填了6位验证码（验证码随请求提交，由服务器校验）
		if(((ViewGroup) ((ViewGroup) mobile_et.getParent()).getParent()).getVisibility() == View.VISIBLE){
			
			// Spaces are stripped first, so input typed as "123 456" counts as 6 characters.
			String checknum = edt_checknum.getText().toString().replaceAll(" ", "");
			boolean b = Validator.isStrNotEmpty(checknum);
			if (!b || checknum.trim().length() != 6) {
				Toast.makeText(AuthNextAct.this, "请输入6位短信验证码", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		// 只取指定的输入框的值
		for(EditText et : shownFields){
			if(null == et)
				break;
			// Each field's view tag is used as the parameter name, so every field in a set needs a
			// tag, or toString() on the null tag throws.
			nvps.add(new BasicNameValuePair(et.getTag().toString(), et.getText().toString().trim()));
		}
		
		// 添加手机号参数
		nvps.add(new BasicNameValuePair("loginname", this.mobile_et.getText().toString().trim()));
		// 添加类型
		nvps.add(new BasicNameValuePair("type", this.type+""));
		// 添加短信验证码参数
		nvps.add(new BasicNameValuePair("checknum", this.edt_checknum.getText().toString().replaceAll(" ", "")));
		
		// The list always ends with loginname, type and checknum, which are sent even in modes
		// where the mobile and code rows are hidden, carrying whatever text those fields hold.
		sendRequest("userphone!authentication.action", nvps);
	}
	
	// 发送获取验证码
	private void getCheckNum(final String num){
		// The HTTP call runs off the UI thread through ThreadManager, and results reach the UI
		// only as handler messages: 10 for returnFlag 200, -400 with returnMsg for 400, and -10
		// for any other flag or unparsable JSON. A null response sends no message.
		ThreadManager.doWork(null, new Runnable(){

			public void run() {
				oldPhoneNumber = num;
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
	            params.add(new BasicNameValuePair("phoneNumber", num));  
	            String resultStr = HttpManager.getInstance().sendPostRequestReturnStr("https://www.service.example/sendsms!sendsms.action", params);  
	            if (resultStr != null) {  
	                try {  
	                        JSONObject json = new JSONObject(resultStr);  
	                        int returnFlag = json.getInt("returnFlag");  
	                        if (returnFlag == 200) {  
	                            handler.sendEmptyMessage(10);
	                        } else if(returnFlag == 400) {
	                        	String msg = json.getString("returnMsg");
	                        	Message message=new Message();
	                        	message.what=-400;
	                        	message.obj=msg;
	                        	handler.sendMessage(message);
	                        } else {
	                        	handler.sendEmptyMessage(-10);
	                        }
	                } catch (JSONException e) {  
	                    e.printStackTrace();  
	                    handler.sendEmptyMessage(-10);
	                }  
	            }  
			}});
	}
	
	
	
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and may touch views; the wait dialog is dismissed for every code handlerMsg
	 * recognises.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			   if(handlerMsg(msg.what, btn_getChecknum,msg.obj))
				mWaitDialog.dismiss();
		}
	};
	
	
	/**
	 * Ticks elapsed in the resend countdown, advanced by -7 and reset on success or when the
	 * countdown ends.
	 */
	int timer = 0;
	
	/**
	 * Pending -7 ticks are removed so the countdown stops rescheduling itself once the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		// 注销
		handler.removeMessages(-7);
		super.onDestroy();
	}
	
	/**
	 * Returns false for any code it does not recognise. -7 is a self-rescheduling one-second tick:
	 * with timer at 0 the first tick gives 60 - 1 = 59 and shows "重新获取(59)", and the sixtieth tick
	 * reaches 0, resets timer and enables the button again. Code 10 only resets timer, so the
	 * countdown already running restarts from 59 on its next tick.
	 */
	public boolean handlerMsg(int type,Button btn_getChecknum,Object obj) {
		boolean handled = true;;
		if(type == -7){
			
			timer++;
			int time = 60 - timer;
			if(time > 0){
				
				btn_getChecknum.setEnabled(false);
				btn_getChecknum.setText("重新获取("+time+")");
				handler.sendEmptyMessageDelayed(-7,1000);
			}else{
				timer = 0;
				handler.removeMessages(-7);
				btn_getChecknum.setEnabled(true);
				btn_getChecknum.setText("获取验证码");

			}
			
		}else if (type == 10) {
			Toast.makeText(context, "短信验证码已发送", Toast.LENGTH_SHORT).show();
			timer = 0;
			btn_getChecknum.setEnabled(false);
		}else if (type == -10) {
			//获取验证码失败
			handler.sendEmptyMessage(101);
			// Failure enables the button again through a queued 101 rather than directly.
			Toast.makeText(context, "验证码发送失败，请稍候重试", Toast.LENGTH_SHORT).show();
		}else if(type == 101){
			//启用验证码按钮
			btn_getChecknum.setEnabled(true);
			btn_getChecknum.setText("获取验证码");
		}else if(type==-400){
			// For -400, obj holds the server's returnMsg, which becomes the toast text; the
			// countdown ticks are then cancelled and 101 enables the button again.
			if (obj.toString()!=null||obj.toString().equals("")) {
				Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show();
			}
			//启用验证码按钮
			handler.removeMessages(-7);
			handler.sendEmptyMessage(101);
		}
		else {
			handled = false;
		}
		return handled;
	};
	
	String oldPhoneNumber;
	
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
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	@Override
	public void onClick(View v) {
		// Back closes the screen, R.id.auth_next submits through checkInputText, and
		// R.id.btn_checknum asks for an SMS code.
		switch(v.getId())
		{
			case R.id.linear_back_title_bar:
				this.finish();
				break;
			
			case R.id.auth_next:
				this.checkInputText();
				break;
			case R.id.btn_checknum:
				// The raw text is checked without stripping spaces, and a number that fails
				// Validator.isPhoneNum is ignored with no message.
				String phone = mobile_et.getText().toString();
				if (Validator.isPhoneNum(phone)) {
					if (Utils.checkNetWork()) {
						btn_getChecknum.setEnabled(false);
						// The countdown starts at once, before the request's result is known, so
						// the button shows 59 straight away.
						handler.sendEmptyMessageDelayed(-7, 0);
						getCheckNum(phone);
					}else {
						Toast.makeText(context, "网络已断开，请连接后再试", Toast.LENGTH_SHORT).show();
					}
				
				}
				break;
		}
	}

	@Override
	public void onHandlerSuc(int code, Object obj, boolean callBackMode) {
		super.onHandlerSuc(code, obj, callBackMode);
		// obj must be non-null here, since toString() is called on it before the trimmed mobile
		// number is passed on.
		GLog.i(" obj is " + obj.toString());
		ClassSite.goDirect(this,mobile_et.getText().toString().trim());
		 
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
