/*
 * Binds AutoSelectedPo entries to list rows that show model and plate, remaining range and a round
 * car image. A tap on a row's button goes back to the owning AutoSelectedCar through selectedCar.
 * getView reuses row views through a HolderView kept as the view tag. Each bind sets a new click
 * listener tied to that row's position.
 */
package com.telvelio.vellator.car_rule.v3;

import abe.imodel.BillBean;
import abe.vrice.DirectoryHelp;
import abe.vrice.GlobalApp;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.rental.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This lists free cars for AutoSelectedCar. getView reads only autoSelectedPos, so rows come only
 * from the list constructor. The JSONArray constructor leaves that list empty and shows no rows.
 */
public class AutoSelectedAdapter extends BaseAdapter{
	
	private AutoSelectedCar mContext;
	private JSONArray ja;
	private String mile = "0";
	private String id_2 = "0";
	private String plateNumber = "无";
	private String selectMile ="0";
	private int numcount;
	private boolean is = false;
	private String selectPlateNumber = "0";
	private JSONObject jsons;
	private String vehicleModel;
	private int indexnum = 0;
	private int index = 0;
	private JSONArray jsonOb;
	private List<BillBean> data;
	private List<AutoSelectedPo>  autoSelectedPos = new ArrayList<AutoSelectedPo>();
	/**
	 * Keeps the caller's list object itself rather than a copy. A null list yields zero rows
	 * through getCount.
	 */
	public AutoSelectedAdapter(AutoSelectedCar context,List<AutoSelectedPo> autoSelectedPos ) {
		this.mContext = context;
		this.autoSelectedPos = autoSelectedPos;
		index = 0;
	}
	public AutoSelectedAdapter(AutoSelectedCar context,JSONArray ja,int numcount) {
		this.ja = ja;
		this.mContext = context;
		this.numcount = numcount;
		index = 0;
	}
	
	@Override
	public int getCount() {
		return autoSelectedPos !=null ? autoSelectedPos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With a null list, returns a new placeholder Object instead of null.
		return autoSelectedPos !=null ? autoSelectedPos.get(position) : new Object();
	}

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderView holderView;
		// A row is inflated only when no recycled view is offered. A recycled view brings its
		// HolderView in its tag.
		if (convertView == null) {
			holderView = new HolderView();
			// Inflated with the application context from GlobalApp and no parent view.
			convertView = LayoutInflater.from(GlobalApp.getInstance()).inflate(R.layout.auto_selected_car_item, null);
			holderView.auto_selected_car_type = (TextView) convertView.findViewById(R.id.auto_selected_car_type);
			holderView.auto_selected_car_km = (TextView) convertView.findViewById(R.id.auto_selected_car_km);
			holderView.car_img = (CircularImageView) convertView.findViewById(R.id.auto_selected_car_icon);
			holderView.auto_selected_car_button = (ImageView) convertView.findViewById(R.id.auto_selected_car_button);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		

			AutoSelectedPo po = autoSelectedPos.get(position);
			holderView.auto_selected_car_button.setTag(position);
			// The listener is replaced on every bind, so a recycled row reports the car it now
			// shows, not the one it showed before.
			holderView.auto_selected_car_button
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							
							AutoSelectedPo po = autoSelectedPos.get(position);
							
							Log.e("selectPlateNumber", selectPlateNumber+"");
							mContext.selectedCar(po);
						}
					});
			// E.g. mile "120" shows a grey 续航旅程： label followed by 120km.
			holderView.auto_selected_car_km.setText(Html.fromHtml("<font color='#ff888888'>"+"续航旅程："+ "</font>"+po.getMile()+"km"));
			holderView.auto_selected_car_type.setText(po.getVehicleModel()+" - "+po.getPlateNumber());
			DirectoryHelp.loadBlackEarsAvartar(mContext,po.getImgUrl(), holderView.car_img);
		return convertView;
	}

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	class HolderView {
		
		CircularImageView car_img;
		
		TextView auto_selected_car_type;

		TextView auto_selected_car_place;

		TextView auto_selected_car_km;
		
		ImageView auto_selected_car_button;
		
	}
	
}
