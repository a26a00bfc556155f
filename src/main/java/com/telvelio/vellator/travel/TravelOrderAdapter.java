/*
 * Binds a list of maps to rows of travel_order_item, one map per row, showing its billType and its
 * money prefixed with the yen sign. The list is kept by reference, so getCount and getView always
 * reflect its current contents.
 */
package com.telvelio.vellator.travel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvelio.vellator.R;

import java.util.List;
import java.util.Map;

/**
 * 已支付/未支付明细的一行：账单类型 billType 和金额 money
 */
public class TravelOrderAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;

	public TravelOrderAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is no recycled view; recycled rows are refilled
			// below.
			convertView = LayoutInflater.from(context).inflate(R.layout.travel_order_item, parent, false);
		}
		// A missing key prints as the text null, for example a map without money shows ￥null.
		Map<String, Object> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_travel_order_type)).setText(String.valueOf(map.get("billType")));
		((TextView) convertView.findViewById(R.id.tv_travel_order_money)).setText("￥" + map.get("money"));
		return convertView;
	}
}
