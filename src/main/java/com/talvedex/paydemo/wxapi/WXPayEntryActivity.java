/*
 * Receives the WeChat Pay result when WeChat starts this activity, passes it to the listener
 * registered through setOverEventResult, then finishes. onCreate and onNewIntent hand the intent
 * to the IWXAPI, which calls back onResp. On success, a worker thread first posts the prepay id to
 * the server; only then does the UI thread show the toast, notify the listener and finish. The
 * listener is a static field shared with the paying screen, which must set it before it opens
 * WeChat.
 */
package com.talvedex.paydemo.wxapi;

import abe.http.Coolie;
import abe.util.APIs;
import abe.util.ShareUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import info.dorletra.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微信支付结果回调：微信支付页面关闭后由微信启动，把结果交给 setOverEventResult 登记的监听后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/** 下一次支付结果的接收者，用过一次即清除 */
	private static OverEventResult listener;

	private IWXAPI api;

	/**
	 * Call this before starting the payment. onResp clears the field, so one registration covers
	 * one result.
	 */
	public static void setOverEventResult(OverEventResult result) {
		listener = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		// handleIntent returns false for an intent that is not a WeChat callback, and the activity
		// then closes with nothing reported.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the latest launch when this activity instance
		// is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * A paid answer is first reported to the server (bill!phonePay.action with the prepay id), so
	 * that the screen the user goes back to finds the bill settled.
	 */
	@Override
	public void onResp(final BaseResp resp) {
		// The listener is copied into a local and the static field is cleared before any work. A
		// second response therefore notifies nobody, and the background runnable later calls the
		// copy.
		final OverEventResult result = listener;
		listener = null;
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// The cast relies on this response being a payment response.
			final String prepayId = ((PayResp) resp).prepayId;
			ThreadManager.doWork(this, new Runnable() {
				@Override
				public void run() {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("userId", ShareUtils.getUserId(WXPayEntryActivity.this)));
					list.add(new BasicNameValuePair("prepayId", prepayId));
					// The success path continues after this call returns, whatever the server
					// answered.
					Coolie.request(APIs.PAY_BILL, list);
					// The toast, the listener callback and finish are posted back to the UI thread
					// because this runnable runs on ThreadManager's worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
							if (result != null) {
								result.paySuc();
							}
							finish();
						}
					});
				}
			});
		} else {
			// Any errCode other than ERR_OK takes this path, so a user cancel is reported as
			// payFail.
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			if (result != null) {
				result.payFail();
			}
			finish();
		}
	}
}
