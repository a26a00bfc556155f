/*
 * Shows the detail lines of one bill. onCreate reads payType and billId from the intent extras,
 * titles the screen, and calls init. init requests the bill details on a worker thread and fills
 * list with maps holding billType and money. It then signals the handler, which runs on the main
 * thread: code 200 attaches a TravelOrderAdapter over the finished list, 400 shows the server's
 * message, and 300 reports a null response.
 */
package com.telvelio.vellator.travel;

import abe.http.Coolie;
import abe.vrice.ToastUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseCompatActivity;

import info.dorletra.utils.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelPayorNoPayActivity extends BaseCompatActivity {

	/**
	 * 0 selects the paid title; any other value selects the unpaid one. The value is also sent to
	 * the server as dealStatus.
	 */
	private int payType; // 0 :已支付；1：未支付
	private String titleName; // 标题名称
	private String billId; //订单Id

	private ListView orderListView;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private TravelOrderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_payor_no_pay);

		// The launching intent must carry extras, since getInt and getString are called on the
		// bundle directly.
		Bundle data = this.getIntent().getExtras();
		payType = data.getInt("payType");
		billId = data.getString("billId");
		Log.e("payType:", payType + " ---- "+"orderId:"+billId+"   ");
		if (payType == 0) {
			titleName = "已支付明细";
		} else {
			titleName = "未支付明细";
		}
		((TextView) findViewById(R.id.tv_title_bar)).setText(titleName);

		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);

		orderListView = (ListView) findViewById(R.id.Liv_orderList);
		initSupportActionBar(titleName);
		init();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 400) {
				ToastUtil.display(TravelPayorNoPayActivity.this.context, msg.obj.toString());
			} else if (msg.what == 200) {

				orderListView.setAdapter(new TravelOrderAdapter(
						TravelPayorNoPayActivity.this, list));
			} else if (msg.what == 300) {
				ToastUtil.display(TravelPayorNoPayActivity.this.context, "数据异常");
			}
		}
	};

	private void init() {
		// The task is given no context.
		ThreadManager.doWork(null, new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("billId",billId));
				params.add(new BasicNameValuePair("dealStatus", String
						.valueOf(payType)));
				String result = Coolie
						.request("demand!getBillDetailList.action", params);
				Log.e("TravelPayorNoPayActivity_result", String.valueOf(result));
				if (result != null) {

					try {
						JSONObject  jo = new JSONObject(result);
						int returnFlag = jo.getInt("returnFlag");
						// A returnFlag other than 400 or 200 sends no message, so the list stays
						// empty and no toast appears.
						if (returnFlag == 400) {
							String returnMsg = jo.getString("returnMsg");
							Message msg = new Message();
							msg.what = 400;
							msg.obj = returnMsg;
							handler.sendMessage(msg);

						} else if (returnFlag == 200) {

							// The data field is read as a string and parsed as a JSON array. Each
							// element is reparsed as an object.
							JSONArray json = new JSONArray(jo.getString("data"));

							for (int i = 0; i < json.length(); i++) {
								JSONObject jsonOrder=new JSONObject(json.get(i).toString());
								Map<String, Object> map = new HashMap<String, Object>();
								// A missing billType or money throws a JSONException, which is
								// caught below. The 200 message is then never sent, so rows
								// already added are not shown.
								map.put("billType", jsonOrder.getString("billType"));
								map.put("money",
										jsonOrder.getDouble("money"));
								list.add(map);
							}
							// Sent once the list is complete, so the worker no longer changes
							// it once the main thread shows it.
							handler.sendEmptyMessage(200);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(300);
				}

			}
		});
	}

}
