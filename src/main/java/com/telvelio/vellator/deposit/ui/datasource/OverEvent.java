/*
 * Binds one HoldItem to the action label shown for it and carries out that action for a
 * CreditOveDetailAct. bizAction stores the activity and picks the action: pay, cancel, which only
 * logs, or withdraw, which asks the activity to send recharge!cancelRechargeOrder.action for the
 * item's order. To pay, the object registers itself with WXPayEntryActivity as the result listener
 * and with NewPayUtils as the task. Its execute method then fetches WeChat Pay order fields from
 * recharge!continueRecharge.action into the PayReq. bizAction must run before doPay or doMiss,
 * because those read act.
 */
package com.telvelio.vellator.deposit.ui.datasource;

import abe.http.Coolie;
import abe.qicow.GLog;

import com.telvelio.vellator.car_rule.v2.CmdType;
import com.telvelio.vellator.deposit.ui.CreditOveDetailAct;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.talvedex.paydemo.NewPayUtils;
import com.talvedex.paydemo.TaskInter;
import com.talvedex.paydemo.wxapi.OverEventResult;
import com.talvedex.paydemo.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OverEvent  implements TaskInter,OverEventResult{
	private HoldItem item;
	private String title;
	public OverEvent(HoldItem item,String title){
		this.item = item;
		this.title = title;
	}
	private CreditOveDetailAct act;
	public void bizAction(CreditOveDetailAct act){
		this.act = act;
		// The title must match one of these labels exactly. Any other title does nothing, and a
		// null title throws here.
		if(title.equals("支付")){
			doPay();
		}else if(title.equals("取消")){
			doCancel();
		}else if(title.equals("撤单")){
			doMiss();
		}
	}
	public HoldItem getItem(){
		return item;
	}
	public String getTitle(){
		return title;
	}
	public void doPay(){
		GLog.i("::doPay::");
		// The listener is registered before payUtils.doPay starts, so the pay result reaches this
		// object.
		WXPayEntryActivity.setOverEventResult(this);
		NewPayUtils payUtils =new NewPayUtils(act);
		payUtils.setTaskInter(this);
		payUtils.doPay();
	}
	public void doCancel(){
		GLog.i("::doCancel::");
	}
	public void doMiss(){
		GLog.i("::doMiss::");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("orderId", item.getOrderId()));
		act.sendRequest(CmdType.OTHER_CMD.getType(),"recharge!cancelRechargeOrder.action",  list);
	}
	@Override
	public String execute(PayReq req) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("orderId", item.getOrderId()));
		String s;
		try {
			String result = Coolie.request("recharge!continueRecharge.action", list);
			
			// 向服务器发起request请求获取微信支付订单参数
			if (result != null) {
				JSONObject jo = new JSONObject(result);
				int returnFlag = jo.getInt("returnFlag");
				if (returnFlag == 200) {
					// getJSONObject throws when data is missing. The catch then returns the
					// parse-error text, and req is left unfilled.
					jo = jo.getJSONObject("data");
					req.appId = jo.optString("appid");
					req.partnerId = jo.optString("partnerid");
					req.prepayId = jo.optString("prepayid");
					req.packageValue = jo.optString("package");
					req.nonceStr = jo.optString("noncestr");
					req.timeStamp = jo.optString("timestamp");
					req.sign = jo.optString("sign");
					s = "ok";
				} else {
					// A non-200 reply without returnMsg also throws and ends in the parse-error
					// text.
					s = jo.getString("returnMsg");
				}
			} else {
				s = "获取数据失败";
			}
			return s;
		} catch (JSONException e) {
			e.printStackTrace();
			s = "数据解析异常!";
		}	return s;
	}
	@Override
	public void paySuc() {
		GLog.e(":paySuc:");
	}
	@Override
	public void payFail() {
		GLog.e(":payFail:");
	}
	@Override
	public void cancelSuc() {
		GLog.e(":cancelSuc:");
	}
	@Override
	public void cancelFail() {
		GLog.e(":cancelFail:");
	}
	

	
}
