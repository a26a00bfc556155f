/*
 * Submits a car booking to the server, decides from the reply whether the user's deposit covers
 * it, and then offers a deposit top-up. initData stores the callback and starts a background
 * request. The reply either delivers an order id, records a shortfall in creditAmount, or reports
 * an error through the callback. The dialogs, the payment popup and borrowAmount all read
 * creditAmount, so they reflect the last parsed reply and fall back to fixed amounts before one
 * exists. execute is this class's TaskInter implementation and fills a WeChat PayReq for the
 * recharge order.
 */
package com.telvelio.vellator.deposit.api;

import abe.http.Coolie;
import abe.qicow.SDLog;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talvedex.paydemo.NewPayUtils;
import com.talvedex.paydemo.TaskInter;

import info.dorletra.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditResourcerImpl implements CreditResourcerInter,
		TaskInter{
	String beginStationId;
	String endStationId;
	String serviceId;
	String productId;
	 String carId;
	 String distance;
	int useTime;
	String userGetCarTimes;
	/**
	 * This is filled from a 400 reply to the save request and stays null until one parses. If a
	 * later parse fails, it keeps its old value.
	 */
	private CreditAmount creditAmount;
	public CreditAmount getCreditAmount() {
		return creditAmount;
	}

	public void setCreditAmount(CreditAmount creditAmount) {
		this.creditAmount = creditAmount;
	}

	private DataResultInter dri;
	/**
	 * When true, a 400 reply with no credit data sends the server message to onErrMsg instead of
	 * calling onErr(UN_KNOW).
	 */
	private boolean isTest = false;
	/**
	 * This is resolved in loadOrderSavingAction from the callback object. Every toast, dialog and
	 * UI-thread post uses it.
	 */
	Activity hostActivity = null;
	
	public String getUserGetCarTimes() {
		return userGetCarTimes;
	}

	public void setUserGetCarTimes(String userGetCarTimes) {
		this.userGetCarTimes = userGetCarTimes;
	}

	public String getBeginStationId() {
		return beginStationId;
	}

	public void setBeginStationId(String beginStationId) {
		this.beginStationId = beginStationId;
	}

	public String getEndStationId() {
		return endStationId;
	}

	public void setEndStationId(String endStationId) {
		this.endStationId = endStationId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public int getUseTime() {
		return useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * carId must not be null, because it is compared with the literal text "null"; on a match it
	 * becomes an empty string. userGetCarTimes is stored only in that branch. Otherwise the field
	 * stays null and is sent as the text null.
	 */
	public CreditResourcerImpl(String userGetCarTimes,String beginStationId, String endStationId, String serviceId,
			String productId, int useTime, String carId, String distance) {
		this.beginStationId = beginStationId;
		this.endStationId = endStationId;
		this.serviceId = serviceId;
		this.productId = productId;
		this.carId = carId;
		this.distance = distance;
		this.useTime = useTime;
		if(carId.equals("null")){
			this.carId="";
			this.userGetCarTimes=userGetCarTimes;
		}
			
	}

	@Override
	public void initData(DataResultInter dri) {
		this.dri = dri;
		loadOrderSavingAction();
	}

	/**
	 * Resolves the host Activity from dri; if dri is neither an Activity nor a Fragment, hostActivity
	 * stays null and the later calls on it will fail.
	 */
	private void loadOrderSavingAction() {
		if (dri instanceof Activity) {
			hostActivity = (Activity) dri;
		}
		if (dri instanceof Fragment) {
			hostActivity = ((Fragment) dri).getActivity();
		}
		ThreadManager.doWork(hostActivity, new Runnable() {

			@Override
			public void run() {

				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// String.valueOf turns a null userGetCarTimes into the text null instead of
				// throwing.
				list.add(new BasicNameValuePair("advanceOrder.userGetCarTimes", String.valueOf(userGetCarTimes)));
				list.add(new BasicNameValuePair("advanceOrder.beginStationId",
						beginStationId));
				list.add(new BasicNameValuePair("advanceOrder.endStationId",
						endStationId));
				list.add(new BasicNameValuePair("advanceOrder.userId", ShareUtils.getUserId(hostActivity
						.getApplicationContext())));
				list.add(new BasicNameValuePair("advanceOrder.serviceId", serviceId));
				list.add(new BasicNameValuePair("advanceOrder.productId",
						productId));
				list.add(new BasicNameValuePair("advanceOrder.carId", carId));
				list.add(new BasicNameValuePair("advanceOrder.distance", distance));
				list.add(new BasicNameValuePair("userId", ShareUtils.getUserId(hostActivity
						.getApplicationContext())));
				list.add(new BasicNameValuePair("clientClass", "android"));
				
				list.add(new BasicNameValuePair("advanceOrder.useTime", useTime
						+ ""));
				// The whole parameter list, including the user id, is written both to a file and
				// to logcat.
				SDLog.writeToFile("::"+list.toString()+"::");
				Log.e("5555", list.toString());
				try {
					String result = Coolie.request("demand!saveOrder.action",
							list);
					if (result != null) {
						JSONObject jo = new JSONObject(result);
						int returnFlag = jo.getInt("returnFlag");
						// A 400 flag means the server refused the order. Its data object, when
						// present, tells whether a deposit top-up is needed.
						if (returnFlag == 400) {
							final String returnMsg = jo.getString("returnMsg");
							JSONObject data=jo.optJSONObject("data");
							// If data is missing, data.toString throws. The empty catch then
							// leaves creditAmount unchanged, so an earlier value, or null, decides
							// the branch below.
							try{
							Gson gson=new Gson();
							creditAmount=gson.fromJson(data.toString(),CreditAmount.class);
							}catch(Exception ex){
								
							}
							if(creditAmount!=null){
								// On a shortfall, a generic toast is shown and the server text
								// goes to onErrMsg. With no shortfall, the refusal is treated as
								// acceptable and onSuccess receives a null Intent.
								if(creditAmount.isNeedRecharge()){
									
									
									toastMsg(DepositErrType.DESPOSIT_AMOUNT_NOT_MUCH
											.getErrMsg());
									hostActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											dri.onErrMsg(returnMsg);
										}
									});
								}else{
									hostActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											dri.onSuccess(null);
										}
									});
								}
							}else{
								// Here, as in the later error branches, onErr runs directly on the
								// worker thread. Only onErrMsg, onSuccess and toasts are posted to
								// the UI thread.
								toastMsg(returnMsg);
							if (isTest) {
								hostActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dri.onErrMsg(returnMsg);
									}
								});

							} else {
								dri.onErr(DepositErrType.UN_KNOW);
							}
							}
						} else if (returnFlag == 200) {
							JSONObject data = jo.getJSONObject("data");
							final Intent intent = new Intent();
							intent.putExtra("orderid", data.getString("orderid"));
							hostActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dri.onSuccess(intent);
								}
							});
						} else {
							final String returnMsg = jo.getString("returnMsg");
							// This stays "0" when there is no data object. optString gives an
							// empty string when mesgCode is absent, and neither value matches the
							// session codes.
							String  mesgCode="0";
							if(jo.optJSONObject("data")!=null)
							{
							   mesgCode=jo.optJSONObject("data").optString("mesgCode");
							}
							// Codes 401 to 404 show the session-lost dialog with the server's mesg
							// text and send no callback to dri, so the caller gets no result for
							// this request.
							if(mesgCode.equals("404") || mesgCode.equals("403")
									|| mesgCode.equals("402") || mesgCode.equals("401"))
							{
								String mesg=jo.getJSONObject("data").getString("mesg");
								AnotherPlaceLogin.sessionLostDialog(hostActivity,mesg);
							}
							else{
								toastMsg(returnMsg);
								dri.onErr(DepositErrType.GET_DATA_ERR);
							}
						}
					} else {
						// A null reply is reported as GET_DATA_ERR. Any exception thrown inside
						// the try block, including JSON parse failures, is reported as
						// GET_DATA_FAILED.
						toastMsg(DepositErrType.GET_DATA_ERR
								.getErrMsg());
						dri.onErr(DepositErrType.GET_DATA_ERR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					toastMsg(DepositErrType.GET_DATA_FAILED
							.getErrMsg());
					dri.onErr(DepositErrType.GET_DATA_FAILED);
				}

			}
		});
	}

	/**
	 * This posts to the UI thread, so the worker thread can call it.
	 */
	private void toastMsg(final String msg) {
		hostActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(hostActivity, msg,100).show();
			}
		});
	}

	// 充值押金
	@Override
	public void depositReq() {
		// The amount is rechargeAmount from the last parsed reply, or 0.01 when none has been
		// parsed. The reason text is fixed.
		showRechargeDialog("XXX", creditAmount!=null?creditAmount.getRechargeAmount():0.01);
	}

	@Override
	public void depositUi(Context mContext, int borrowAmount) {
	}

	@Override
	public void depositDetailMaster(Context mContext) {
	}

	/**
	 * Confirming starts NewPayUtils with this object registered as its TaskInter. Payment
	 * exceptions are only printed, and the dialog closes either way.
	 */
	private void showRechargeDialog(String msg, final double amount) {
		final AlertDialog d = new AlertDialog.Builder(hostActivity).create();
		d.setTitle(null);
		d.setMessage(String.format("您因%s押金被扣除%s元，请去充值押金", msg, amount));
		d.setButton2("取消", new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		d.setButton("去充值", new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					NewPayUtils payUtils = new NewPayUtils(hostActivity, amount,
							"depositReq");
					payUtils.setTaskInter(CreditResourcerImpl.this);
					payUtils.doPay();
				} catch (Exception e) {
					e.printStackTrace();
				}
				arg0.dismiss();
			}
		});
		d.show();
	}

	/**
	 * This shows the current credit line and the shortfall. Confirming opens the payment-method
	 * popup instead of paying directly.
	 */
	private void showCreditShortDialog(double creditLine, final double amount) {
		final AlertDialog d = new AlertDialog.Builder(hostActivity).create();
		d.setTitle("信用保证金不足");
		d.setMessage(String.format("您现有信用保证金为:%s,尚缺%s,信用保证金不足无法下单",
				creditLine, amount));
		d.setButton2("取消下单", new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		d.setButton("去充值", new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					showPopupWindow(amount);
				} catch (Exception e) {
					e.printStackTrace();
				}
				arg0.dismiss();
			}
		});
		d.show();
	}

	@Override
	public boolean isHolerDepositLimited() {
		
		// With no parsed credit data, the account is treated as limited.
		return creditAmount!=null?creditAmount.isNeedRecharge():true;
	
	}

	@Override
	public double borrowAmount() {
		// This returns 0.00 when no credit data has been parsed. execute sends this value as
		// rechargeAmount.
		return creditAmount!=null?creditAmount.getRechargeAmount():0.00;
	}

	@Override
	public void backAccountUi(Context mContext) {
	}

	/**
	 * Returns "ok" after copying the seven signing fields from data into req. Otherwise it returns
	 * the server's returnMsg or a fixed error text. Only JSONException is caught here.
	 */
	@Override
	public String execute(PayReq req) {
		String returnResult = null;

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("rechargeAmount",String.valueOf(borrowAmount())));
		try {
			String result = Coolie.request(
					"recharge!payRechageOrder.action", list);

			if (result != null) {

				JSONObject jo = new JSONObject(result);
				int returnFlag = jo.getInt("returnFlag");
				if (returnFlag == 200) {
					JSONObject data = jo.getJSONObject("data");

					// optString yields an empty string for a missing key, so a partial reply still
					// returns "ok" with blank fields.
					req.appId = data.optString("appid");
					req.partnerId = data.optString("partnerid");
					req.prepayId = data.optString("prepayid");
					req.packageValue = data.optString("package");
					req.nonceStr = data.optString("noncestr");
					req.timeStamp = data.optString("timestamp");
					req.sign = data.optString("sign");
					returnResult = "ok";
				} else {
					returnResult = jo.getString("returnMsg");
				}
			} else {
				returnResult = "获取数据失败";

			}
		} catch (JSONException e) {
			e.printStackTrace();
			returnResult = "数据解析异常!";
		}

		return returnResult;
	}

	@Override
	public void depositReq2(String msg) {
		// The msg argument is not used. When no data has been parsed, the defaults are a 0.00
		// credit line and a 0.01 shortfall.
		showCreditShortDialog(creditAmount!=null?creditAmount.getCreditLine():0.00, creditAmount!=null?creditAmount.getRechargeAmount():0.01);
	}
	
	/**
	 * These popup views are created once, by initPop, on the first showPopupWindow call.
	 */
	private TextView wx_pay, alipay;
	private LinearLayout cancel;
	private PopupWindow popWindow;

	private void showPopupWindow(final Double amount)
	{
		View view = null;
		// The popup is built once; later calls reuse it together with the amount captured on the first
		// build.
		if (popWindow == null) {
			view = LayoutInflater.from(hostActivity).inflate(R.layout.pop_select_payment, null);
			popWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			initPop(view,amount);
		}
		popWindow.setFocusable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		
		popWindow.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Binds the three popup controls. The amount captured here is used by every later WeChat
	 * payment started from this popup.
	 */
	public void initPop(View view, final Double amount)
	{
		wx_pay = (TextView) view.findViewById(R.id.wx_pay);
		alipay = (TextView) view.findViewById(R.id.alipay);
		cancel = (LinearLayout) view.findViewById(R.id.cancel_pic);

		wx_pay.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				popWindow.dismiss();
				// The popup is dismissed first, so a missing WeChat client leaves only the
				// explanatory dialog on screen.
				if(isWXAppInstalledAndSupported())
				{
					NewPayUtils payUtils = new NewPayUtils(hostActivity, amount, "depositReq");
					payUtils.setTaskInter(CreditResourcerImpl.this);
					payUtils.doPay();
				}
				else
				{
					AnotherPlaceLogin.WXAppInstalledDialog(hostActivity,"支付操作失败，请确认您的设备是否安装微信客户端");
				}
			}
		});
		alipay.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				
				// Alipay only shows a not-available toast and leaves the popup open.
				Toast.makeText(hostActivity, "该支付方式开发中,敬请期待！", Toast.LENGTH_LONG).show();
			}
		});

		cancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				popWindow.dismiss();
			}
		});
	}
	
	private boolean isWXAppInstalledAndSupported() {  
        // This is true only when WeChat is installed and its installed version supports the API.
        // The app is registered again on every check.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(hostActivity, null);  
        // 将该app注册到微信  
        msgApi.registerApp("YOUR_WECHAT_APP_ID");  
        
        return msgApi.isWXAppInstalled()  
            && msgApi.isWXAppSupportAPI();  
    } 
}
