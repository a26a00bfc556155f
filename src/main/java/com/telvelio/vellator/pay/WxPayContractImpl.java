/*
 * Supplies NewPayUtils with the request step for buying a contract. execute posts the product id
 * and pay method "wechatpay" to the signing purchase action. Through WxPayImpl.prepay, the PayReq
 * is filled from the response data when returnFlag is 200; otherwise execute returns the server's
 * message.
 */
package com.telvelio.vellator.pay;

import android.app.Activity;

import com.talvedex.paydemo.TaskInter;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 购买合约的微信支付：在后台线程以微信支付方式下单购买合约，取回预支付参数填入 PayReq。
 * 返回 "ok" 表示可以调起微信，其他字符串是给用户看的提示。
 */
public class WxPayContractImpl implements TaskInter {

	private String productId;

	/**
	 * @param act 发起购买的界面（支付进度由 NewPayUtils 在该界面显示）
	 */
	public WxPayContractImpl(Activity act) {
	}

	/**
	 * Set this before execute; otherwise productBo.id is sent with a null value.
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	@Override
	public String execute(PayReq req) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("productBo.id", productId));
		list.add(new BasicNameValuePair("payMethod", "wechatpay"));
		// WxPayImpl.prepay also turns a null response or bad JSON into text for the user rather
		// than throwing.
		return WxPayImpl.prepay(req, "SigningUrl!buySigningToReturnJSON.action", list);
	}
}
