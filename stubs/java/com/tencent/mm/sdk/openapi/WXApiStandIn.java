// Stand-in for the old WeChat SDK (com.tencent.mm.sdk), written for this project from its callers: the IWXAPI that WXAPIFactory makes.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApiStandIn implements IWXAPI {

	static final String ENTRY_ACTIVITY = "com.talvedex.paydemo.wxapi.WXPayEntryActivity";
	static final String EXTRA_TYPE = "_wxapi_command_type";
	static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

	private final Context context;
	private String appId;

	WXApiStandIn(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		// Always true, unlike the SDK, which checks the device.
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return true;
	}

	/**
	 * A PayReq is kept in WXAPIFactory.lastPayReq and answered through the app's
	 * WXPayEntryActivity, as WeChat does once the user leaves its pay screen.
	 */
	@Override
	public boolean sendReq(BaseReq req) {
		// Other requests are refused and PayReq fields go unchecked, unlike the SDK.
		if (!(req instanceof PayReq)) {
			return false;
		}
		PayReq pay = (PayReq) req;
		WXAPIFactory.lastPayReq = pay;
		boolean paid = WXAPIFactory.answerPaid;
		Log.i("WXAPI", "pay request app " + appId + " prepay " + pay.prepayId + " answered "
				+ (paid ? "paid" : "not paid"));
		Intent intent = new Intent();
		intent.setClassName(context, ENTRY_ACTIVITY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
		intent.putExtra(EXTRA_ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
		intent.putExtra(EXTRA_ERR_STR, paid ? "" : "user cancelled");
		intent.putExtra(EXTRA_TRANSACTION, req.transaction);
		intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
		context.startActivity(intent);
		return true;
	}

	/**
	 * Reads an answer written by sendReq and passes it to handler.onResp; an intent that carries
	 * none returns false.
	 */
	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || extras.getInt(EXTRA_TYPE) != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = extras.getInt(EXTRA_ERR_CODE);
		resp.errStr = extras.getString(EXTRA_ERR_STR);
		resp.transaction = extras.getString(EXTRA_TRANSACTION);
		resp.prepayId = extras.getString(EXTRA_PREPAY_ID);
		handler.onResp(resp);
		return true;
	}
}
