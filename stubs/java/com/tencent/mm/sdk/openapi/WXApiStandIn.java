// Stand-in for the old WeChat SDK (com.tencent.mm.sdk), written for this project from its callers: the IWXAPI that WXAPIFactory makes.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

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
	/** Where the merchant's server takes WeChat's pay notices. */
	static final String NOTIFY_URL = "http://www.carshare.example/wxpay!notify.action?prepayid=";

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
		if (!(req instanceof PayReq)) {
			return false;
		}
		PayReq pay = (PayReq) req;
		WXAPIFactory.lastPayReq = pay;
		boolean paid = WXAPIFactory.answerPaid;
		Log.i("WXAPI", "pay request app " + appId + " prepay " + pay.prepayId + " answered "
				+ (paid ? "paid" : "not paid"));
		if (paid) {
			notifyMerchant(pay.prepayId);
		}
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
	 * As WeChat's pay back end does, tells the merchant's server (the app's back end, here the
	 * stand-in server) that the prepay was paid; done before the answer reaches the app.
	 */
	private static void notifyMerchant(final String prepayId) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(NOTIFY_URL
							+ URLEncoder.encode(String.valueOf(prepayId), "UTF-8")).openConnection(Proxy.NO_PROXY);
					c.getInputStream().close();
					c.disconnect();
				} catch (IOException e) {
					Log.w("WXAPI", "pay notice not delivered: " + e);
				}
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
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
