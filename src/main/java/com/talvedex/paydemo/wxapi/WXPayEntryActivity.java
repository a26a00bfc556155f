package com.talvedex.paydemo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：微信支付页面关闭后由微信启动，把结果交给 setOverEventResult 登记的监听后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/** 下一次支付结果的接收者，用过一次即清除 */
	private static OverEventResult listener;

	private IWXAPI api;

	public static void setOverEventResult(OverEventResult result) {
		listener = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		OverEventResult result = listener;
		listener = null;
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			if (result != null) {
				result.paySuc();
			}
		} else {
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			if (result != null) {
				result.payFail();
			}
		}
		finish();
	}
}
