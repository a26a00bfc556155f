/*
 * Shows the details of one trip order, whose id comes from the "orderId" intent extra. onCreate
 * wires the back and contact buttons, then init binds the text views and builds a
 * TravelItemsDataDetailSource for that id. Each onResume makes the source reload, and the source
 * hands the parsed result to refreshContentViews from a worker thread. refreshContentViews posts
 * the view updates to the main thread and stores groupId, which callPhone later sends to ask for a
 * service number. callPhone's worker thread answers through handler: code 200 opens a call dialog
 * with the number, and code 400 shows a not-maintained toast.
 */
package com.telvelio.vellator.travel;

import abe.http.Coolie;
import abe.util.AnotherPlaceLogin;
import abe.vrice.ToastUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseCompatActivity;
import com.telvelio.vellator.deposit.ui.datasource.TravelItemsData;
import com.telvelio.vellator.travel.traveldatasource.TravelItemsDataDetailSource;
import com.telvelio.vellator.travel.traveldatasource.TravelItemsDataDetails;

import info.dorletra.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelRecordDetailActivity extends BaseCompatActivity implements View.OnClickListener {
	private TextView txv_groupName;
	private TextView txv_orderId;
	private TextView txv_createDate;
	private TextView txv_actualGetcarTime;
	private TextView txv_vehicleModel;
	private TextView txv_plateNumber;
	private TextView txv_startStation;
	private TextView txv_endStation;
	private TextView txv_payment;
	private ImageButton imb_callphone;
	private String orderId;
	private String groupId;
	private TravelItemsData travelitemsdata;
	/**
	 * Created while the activity is constructed, so it is tied to the main looper and lets worker
	 * threads run view updates there.
	 */
	private Handler mainHandler = new Handler();

	TravelItemsDataDetailSource dataDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_record_detail);
        findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
        findViewById(R.id.money_contract).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title_bar)).setText("出行明细");
		init();
	}

	private void init() {
		orderId = getIntent().getStringExtra("orderId");
		txv_groupName = (TextView) findViewById(R.id.Txv_groupName);
		txv_orderId = (TextView) findViewById(R.id.Txv_orderId);
		txv_createDate = (TextView) findViewById(R.id.Txv_createDate);
		txv_actualGetcarTime = (TextView) findViewById(R.id.Txv_actualGetcarTime);
		txv_vehicleModel = (TextView) findViewById(R.id.Txv_vehicleModel);
		txv_plateNumber = (TextView) findViewById(R.id.Txv_plateNumber);
		txv_startStation = (TextView) findViewById(R.id.Txv_startStation);
		txv_endStation = (TextView) findViewById(R.id.Txv_endStation);
		txv_payment = (TextView) findViewById(R.id.Txv_payment);
		imb_callphone = (ImageButton) findViewById(R.id.imb_callphone);
		// Built after orderId is read, because the source keeps the id it receives here for every
		// later load.
		dataDetail = new TravelItemsDataDetailSource(this, orderId);
	}

	public void refreshContentViews(final TravelItemsDataDetails details) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				txv_groupName.setText(details.getGroupName());
				// Appending an empty string turns the value into text, so a null value shows as
				// the word null.
				txv_orderId.setText(details.getOrderId() + "");
				txv_createDate.setText(details.getCreateDate() + "");
				txv_actualGetcarTime.setText(details.getActualGetcarTime() + "");
				txv_vehicleModel.setText(details.getVehicleModel());
				txv_plateNumber.setText(details.getPlateNumber());
				txv_startStation.setText(details.getStartStation());
				txv_endStation.setText(details.getEndStation());
				txv_payment.setText(details.getPayment());
				// Stays null until the first detail load has been posted, so a contact tap before
				// that sends a null groupId.
				groupId = details.getGroupId() + "";
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the page current when the user returns to it.
		dataDetail.refresh();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Code 200 carries the phone number in obj, and it is passed as both dialog arguments;
			// code 400 carries nothing.
			if (msg.what == 200) {
				AnotherPlaceLogin.callDialog(TravelRecordDetailActivity.this, msg.obj + "", msg.obj + "");
			} else if (msg.what == 400) {
				ToastUtil.display(TravelRecordDetailActivity.this, "该电话未进行维护");
			}
		};
	};

	private void callPhone() {
		ThreadManager.doWork(context, new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("groupId", groupId));
				String result = Coolie.request("demand!getServicePhone.action", pairs);
				if (result == null) {
					// The handler shows the not-maintained toast on the main thread.
					handler.sendEmptyMessage(400);
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						int returnFlag = jo.getInt("returnFlag");
						// Any other returnFlag, and any JSON parse error, sends no message, so the
						// user sees nothing.
						if (returnFlag == 200) {
							String phone = jo.getString("data");
							// The text null is treated like a missing number and gets the same
							// toast as a failed request.
							if (!phone.equals("null")) {
								Message msg = new Message();
								msg.what = 200;
								msg.obj = phone;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(400);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Clicks on other view ids fall through and do nothing here.
		switch (v.getId()) {
		case R.id.money_contract:
			callPhone();
			break;
		case R.id.linear_back_title_bar:
			finish();
			break;
		}
	}
}
