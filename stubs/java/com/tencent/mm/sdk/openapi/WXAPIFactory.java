// Stand-in for the old WeChat SDK (com.tencent.mm.sdk), written for this project from its callers: a billing stand-in that answers every pay request "not paid" (-2, user cancelled).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * There is no WeChat here. The IWXAPI it makes says WeChat is installed, and each PayReq sent is
 * answered by starting the app's WXPayEntryActivity with a PayResp whose errCode is -2 (not paid),
 * or 0 (paid) only after a test itself has called setTestAnswerPaid(true).
 */
public class WXAPIFactory {

	static boolean answerPaid;
	static PayReq lastPayReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiStandIn(context, appId);
	}

	/**
	 * For tests only: nothing in the app may call this. true makes the following pay requests
	 * answer paid (errCode 0); false, the default, answers not paid (errCode -2).
	 */
	public static void setTestAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * For tests: the last PayReq sent to WeChat, or null.
	 */
	public static PayReq getLastPayReq() {
		return lastPayReq;
	}
}
