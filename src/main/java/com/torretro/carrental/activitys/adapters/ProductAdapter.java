/*
 * Lists signing packages in a layout the caller supplies and tracks one selected package by id
 * rather than by position. viewIds must hold the name, description and selection image ids in that
 * order. setSelectedPosition stores an id and redraws the list. getSelectProductPackage returns
 * the first package with that id, or null if none match.
 */
package com.torretro.carrental.activitys.adapters;

import abe.imodel.SigningPo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelio.vellator.R;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
	private List<SigningPo> productInfos;// 数据列表
	private Context context;
	private int[] viewIds;
	private int resource;
	// 选中的产品id
	private long selectedId = 0;

	public ProductAdapter(List<SigningPo> productInfos, Context context, int viewIds[], int resourceId) {
		this.productInfos = productInfos;
		this.context = context;
		this.viewIds = viewIds;
		this.resource = resourceId;
	}

	@Override
	public int getCount() {
		return productInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return productInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call; convertView is never reused.
		View view = LayoutInflater.from(context).inflate(resource, null);
		TextView name = (TextView) view.findViewById(viewIds[0]);
		TextView description = (TextView) view.findViewById(viewIds[1]);
		ImageView selectionImage = (ImageView) view.findViewById(viewIds[2]);
		SigningPo productPackage = productInfos.get(position);
		name.setText(productPackage.getSigningname());
		description.setText("目前接口无法提供数据，暂时先占个位置");
		// Type 0 reads as a group product with time1 hours left and time2 used; any other type
		// shows only time2 used. Either branch overwrites the placeholder text set just before.
		if (productPackage.getProducttype() == 0) {
			description.setText("团体产品，剩余" + productPackage.getTime1()+"小时，已用"+productPackage.getTime2()+"小时");
		} else {
			description.setText("个人产品，已用"+productPackage.getTime2()+"小时");
		}
		long productId = productPackage.getId();
		// The selected image is chosen by comparing ids, so the mark follows the package even if
		// the list order changes.
		if (selectedId == productId) {
			selectionImage.setImageResource(R.drawable.shop_selected_after);
		} else {
			selectionImage.setImageResource(R.drawable.shop_selected_before);
		}
		return view;
	}

	// 设置数据刷新界面
	public void setSelectedPosition(long id) {
		selectedId = id;
		notifyDataSetChanged();
	}

	public SigningPo getSelectProductPackage() {
		for (int i = 0; i < productInfos.size(); i++) {
			long productId = productInfos.get(i).getId();
			if (productId == selectedId)
				return productInfos.get(i);
		}
		return null;
	}

}
