/*
 * Lists the free cars for a start station and returns the one the user picks to the caller.
 * onCreate sends a getFreeCar request with the station id from the Intent and
 * JXConstants.distanceKm. onHandlerSuc flattens the reply's groups into AutoSelectedPo items and
 * gives them to an AutoSelectedAdapter. The adapter's row buttons call selectedCar, which sets the
 * result and finishes.
 */
package com.telvelio.vellator.car_rule.v3;

import abe.util.JXConstants;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.MBaseAct;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自主选车
 * 
 */
public class AutoSelectedCar extends MBaseAct {

	private ListView lv;

	private AutoSelectedAdapter adapter;

	private List<AutoSelectedPo>  autoSelectedPos = new ArrayList<AutoSelectedPo>();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.auto_selected_car);
		((TextView) findViewById(R.id.tv_title_bar)).setText("自主选车");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		AutoSelectedCar.this.finish();
            }
        });
		lv = (ListView)findViewById(R.id.auto_selected_list_view);
		JXConstants.loadingStation = false;
		fetchTravelCarType();
		
	}

	/**
	 * 自主选车
	 */
	private void fetchTravelCarType() {
		// -1 is sent to the server when the launching Intent has no "id" extra.
		int startStationId = getIntent().getIntExtra("id", -1);
		List<NameValuePair>  list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("startStationId", String.valueOf(startStationId)));
		list.add(new BasicNameValuePair("distance", String.valueOf(JXConstants.distanceKm)));
		sendRequest("demand!getFreeCar.action", list); 
	}

	@Override
	public void onHandlerSuc(int code, Object msg, boolean isMsg) {
		super.onHandlerSuc(code, msg, isMsg);
		// The reply is read as a JSONArray of groups, each with an imgUrl and a carList. Every car
		// in a group gets its group's image.
		JSONArray ja = (JSONArray) msg;
		for (int i = 0; i <ja.length(); i++) {
			try {
				JSONObject js = ja.getJSONObject(i);
				JSONArray jsonarray = js.getJSONArray("carList");
				String imgUrl = js.getString("imgUrl");
				for (int j = 0; j < jsonarray.length(); j++) {
					JSONObject jscar = jsonarray.getJSONObject(j);
					AutoSelectedPo po = new AutoSelectedPo();
					po.setImgUrl(imgUrl);
					// optString returns "" for a missing field, so a car without mile shows as
					// just "km".
					po.setId(jscar.optString("id"));
					po.setMile(jscar.optString("mile"));
					po.setPlateNumber(jscar.optString("plateNumber"));
					po.setPower(jscar.optString("power"));
					po.setVehicleModel(jscar.optString("vehicleModel"));
					autoSelectedPos.add(po);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// A new adapter is built for each reply, over the same list, which is never cleared here.
		this.adapter = new AutoSelectedAdapter(this,autoSelectedPos);
		lv.setAdapter(adapter);
	}
	
	String mile,plateNumber;
	public void selectedCar(AutoSelectedPo po) {
			 String mile = po.getMile();
			 String plateNumber = po.getPlateNumber();
			 String vehicleModel = po.getVehicleModel();
			 String carId = po.getId();
			Intent intent = new Intent();
			// The caller gets a one-element label array, e.g. model A, mile 120 and plate B give
			// "A 120km B", plus carId as a string.
			intent.putExtra("data",new String[]{vehicleModel+" "+ mile+"km "+plateNumber});
			intent.putExtra("carId", carId);
			// RESULT_OK tells the caller a car was chosen.
			this.setResult(RESULT_OK, intent);
			this.finish();
	}

}
