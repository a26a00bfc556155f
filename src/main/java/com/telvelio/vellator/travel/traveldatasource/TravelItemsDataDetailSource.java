/*
 * Fetches the trip detail for one order id on a worker thread and delivers it to the owning
 * TravelRecordDetailActivity. refresh and loadMore both end in loadTravelDetail, whose request
 * carries only orderId, so the page value does not change what is fetched. A returnFlag of 200 is
 * parsed into TravelItemsDataDetails and handed to refreshContentViews. A returnFlag of 400 sends
 * returnMsg to handler, which opens the session-lost dialog.
 */
package com.telvelio.vellator.travel.traveldatasource;

import abe.http.Coolie;
import abe.util.AnotherPlaceLogin;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.telvelio.vellator.base.BaseActivity;
import com.telvelio.vellator.travel.TravelRecordDetailActivity;

import info.dorletra.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TravelItemsDataDetailSource extends BaseActivity {

	private int page = 1;
	private int maxPage = 10;

	private TravelRecordDetailActivity act;
	private String orderId;

	public TravelItemsDataDetailSource(TravelRecordDetailActivity act,String orderId) {
		this.act = act;
		this.orderId = orderId;
	}

	public void refresh() {
		loadTravelDetail(1);
	}

	public void loadMore() {
		loadTravelDetail(page + 1);
	}

	private void loadTravelDetail(final int page) {
		ThreadManager.doWork(act, new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("orderId",orderId));
				try {
					String result = Coolie.request("demand!getTravelDetail.action", list);
					if (result != null) {
						JSONObject jo = new JSONObject(result);
						int returnFlag = jo.getInt("returnFlag");
						if(returnFlag==400){
							String mesg = jo.getString("returnMsg");
							Message msg = new Message();
							msg.what = 100;
							msg.obj =mesg;
							handler.sendMessage(msg);
						}
						if (returnFlag == 200) {
							// If data is absent this becomes null and the next call throws; the
							// catch below swallows it, so the page stays unchanged.
							jo = jo.optJSONObject("data");
							TravelItemsDataDetails details = new TravelItemsDataDetails();
							details.setActualGetcarTime(jo.optString("actualGetcarTime"));
							details.setCreateDate(jo.optString("createDate"));
							details.setEndStation(jo.optString("endStation"));
							details.setGroupName(jo.optString("groupName"));
							details.setOrderId(jo.optString("orderId"));
							details.setPayment(jo.optString("payment"));
							details.setPlateNumber(jo.optString("plateNumber"));
							details.setStartStation(jo.optString("startStation"));
							// Unlike the optString calls above, getString throws when vehicleModel
							// or groupId is missing, which drops the whole result.
							details.setVehicleModel(jo.getString("vehicleModel"));
							details.setGroupId(jo.getString("groupId"));
							// Called from the worker thread; refreshContentViews posts to the main
							// thread itself.
							act.refreshContentViews(details);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Created during the activity's init on the main thread, so the dialog is shown from that
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			if(msg.what==100){
				AnotherPlaceLogin.sessionLostDialog(act,msg.obj.toString());
			}
		};
	};
}
