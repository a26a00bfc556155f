/*
 * Fetches one order's travel record on a background thread and gives it to a TraveRecordActivity.
 * The worker sends the order id and the stored user id to demand!getTravel.action. A reply flagged
 * 200 is copied field by field into a TravelItemsData and passed to act.refreshContentView. A
 * reply flagged 400 is posted to the handler, which opens the session-lost dialog. refresh and
 * loadMore both go through loadTravelItems.
 */
package com.telvelio.vellator.deposit.ui.datasource;

import abe.http.Coolie;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;
import abe.vrice.GlobalApp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.telvelio.vellator.base.BaseActivity;
import com.telvelio.vellator.travel.TraveRecordActivity;

import info.dorletra.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 加载数据数据源
 * 
 */

public class TravelItemsDataSource extends BaseActivity {
	private int page = 1;
	private int maxPage = 10;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			// The empty message 0 sent when a load starts matches neither branch, so the handler
			// does nothing for it.
			if (msg.what == 400) {
				AnotherPlaceLogin.sessionLostDialog(act, msg.obj.toString());
			} else if (msg.what != 0) {
				int what = msg.what;
			}
		};
	};
	private TraveRecordActivity act;
	private  String orderId;

	public TravelItemsDataSource(TraveRecordActivity act,String orderId) {
		this.act = act;
		this.orderId = orderId;
	}

	// 刷新,请求第一页
	public void refresh() {
		loadTravelItems(1);
	}

	// 请求下一页
	public void loadMore() {
		loadTravelItems(page+1);
	}
	private void loadTravelItems(final int page) {
		ThreadManager.doWork(act, new Runnable() {
			public void run() {
				// The user id is read through GlobalApp rather than through act.
				handler.sendEmptyMessage(0);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("orderId",orderId));
				list.add(new BasicNameValuePair("userId", ShareUtils
						.getUserId(GlobalApp.getInstance())));
				try {
					String result = Coolie.request("demand!getTravel.action", list);
					if (result != null) {
						JSONObject jo = new JSONObject(result);
						int returnFlag = jo.getInt("returnFlag");
						if (returnFlag == 400) {
							// If a 400 reply has no returnMsg, getString throws into the catch
							// below, and no dialog is shown.
							String mesg=jo.getString("returnMsg");
							Message msg = new Message();
							msg.what = 400;
							msg.obj = mesg;
							handler.sendMessage(msg);
						} else if (returnFlag == 200) {
							// A 200 reply without data leaves jo null, so the first setter call
							// throws into the catch below.
							jo = jo.optJSONObject("data");
							TravelItemsData travelItemsData=new TravelItemsData();
							travelItemsData.setId(jo.optInt("id"));
							travelItemsData.setOrderId(jo.optString("orderId"));
							travelItemsData.setMemberId(jo.optInt("memberId"));
							travelItemsData.setPlateNumber(jo.optString("plateNumber"));
							travelItemsData.setVehicleModel(jo.optString("vehicleModel"));
							travelItemsData.setLogoURL(jo.optString("logoURL"));
							travelItemsData.setActualGetcarTime(jo.optString("actualGetcarTime"));
							// optDouble gives NaN for a missing money field, optInt gives 0, and
							// optString gives an empty string.
							travelItemsData.setPaidMoney(jo.optDouble("paidMoney"));
							travelItemsData.setNotPayMoney(jo.optDouble("notPayMoney"));
							travelItemsData.setDealStatus(jo.optInt("dealStatus"));
							travelItemsData.setBillId(jo.optInt("billId"));
							// Runs on the worker thread. Replies with flags other than 200 and 400
							// leave the activity untouched.
							act.refreshContentView(travelItemsData);
						} 
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
