/*
 * Loads the signed-in user's credit-line detail on a background thread and gives it to a
 * CreditOveDetailAct. The request goes to userCredit!queryCreditLineDetail.action with the stored
 * user id. A reply flagged 200 becomes a CreditDetail holding one HoldItem per record, which is
 * passed to act.refreshHeaderView. A reply flagged 400 is passed to the handler as message 100,
 * which opens the session-lost dialog. Both refresh and loadMore go through loadHoldItems.
 */
package com.telvelio.vellator.deposit.ui.datasource;

import abe.http.Coolie;
import abe.qicow.SDLog;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;
import abe.vrice.GlobalApp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.telvelio.vellator.base.BaseActivity;
import com.telvelio.vellator.deposit.ui.CreditOveDetailAct;

import info.dorletra.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载数据数据源
 * 
 */

public class HoldItemsDataSource extends BaseActivity {
	private int page = 1;
	private int maxPage = 10;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 100) {
				AnotherPlaceLogin.sessionLostDialog(act, msg.obj.toString());
			}
		};
	};
	private CreditOveDetailAct act;

	public HoldItemsDataSource(CreditOveDetailAct act) {
		this.act = act;
	}

	// 刷新,请求第一页
	public void refresh() {
		loadHoldItems(1);
	}

	// 请求下一页
	public void loadMore() {
		loadHoldItems(page+1);
	}
	private void loadHoldItems(final int page) {
		ThreadManager.doWork(act, new Runnable() {
			public void run() {
				final List<HoldItem> holdItems = new ArrayList<HoldItem>();
				String url = "userCredit!queryCreditLineDetail.action";
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("userId", ShareUtils
						.getUserId(GlobalApp.getInstance())));
				SDLog.writeToFile("::" + list.toString() + "::");
				try {
					String result = Coolie.request(url, list);
					if (result != null) {
						JSONObject jo = new JSONObject(result);
						int returnFlag = jo.getInt("returnFlag");
						if (returnFlag == 400) {
							// In a 400 reply the data field is itself a JSON string, so it is
							// parsed again to read mesg. An empty data field makes the JSONObject
							// constructor throw, the catch below takes it, and no dialog appears.
							String mesg = new JSONObject(jo.optString("data"))
									.optString("mesg");
							Message msg = new Message();
							msg.what = 100;
							msg.obj = mesg;
							handler.sendMessage(msg);
						} else if (returnFlag == 200) {
							jo = jo.optJSONObject("data");
							CreditDetail creditDetail = new CreditDetail();
							creditDetail.setAvailableCreditLine(jo.optString("availableCreditLine"));
							creditDetail.setCreditLine(jo.optString("creditLine"));
							creditDetail.setOrderId(jo.optString("orderId"));
							creditDetail.setUnpaidBill(jo.optString("unpaidBill"));
							JSONArray ja = jo.optJSONArray("userCreditLineRecord");
							// A reply without userCreditLineRecord leaves ja null, so the
							// exception ends in the catch below and refreshHeaderView is not
							// called.
							int size = ja.length();
							for (int i = 0; i < size; i++) {
								// jo is reused for each record. From here on only creditDetail
								// carries the parsed data.
								jo = ja.optJSONObject(i);
								HoldItem hi = new HoldItem(jo.optString("amount"), jo.optString("recordTime"),
										jo.optInt("recordStatus"), jo.optString("orderId"));
								creditDetail.addHoldItem(hi);
								holdItems.add(hi);
							}
		
							// This is called directly from the worker thread, not through the
							// handler.
							act.refreshHeaderView(creditDetail);
						} else {
							String returnMsg = jo.getString("returnMsg");
						}
					}
				} catch (Exception e) {
						e.printStackTrace();
				}
			}
		});
	}


}
