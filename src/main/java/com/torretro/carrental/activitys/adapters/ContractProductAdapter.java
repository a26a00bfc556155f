/*
 * List adapter whose row layout and view ids are supplied by the caller. Each row shows a
 * product's name and a type label. Its button opens ConfirmContractActivity with that row's
 * ProductInfo as the "ProductInfo" extra.
 */
package com.torretro.carrental.activitys.adapters;

import abe.imodel.ProductInfo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telvelio.vellator.paper_contract.ConfirmContractActivity;

import java.util.List;

/**
 * 可签约的合约产品列表。viewIds 依次为：名称、类型、"签约详情"按钮的 id。
 */
public class ContractProductAdapter extends BaseAdapter {

	private Context context;
	private List<ProductInfo> productInfos;
	private int resource;
	/**
	 * Read by index in getView, so it must hold at least three ids.
	 */
	private int[] viewIds;

	public ContractProductAdapter(Context context, List<ProductInfo> productInfos, int resource, int[] viewIds) {
		this.context = context;
		this.productInfos = productInfos;
		this.resource = resource;
		this.viewIds = viewIds;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(viewIds[0]);
		TextView type = (TextView) convertView.findViewById(viewIds[1]);
		Button detailsButton = (Button) convertView.findViewById(viewIds[2]);
		final ProductInfo info = productInfos.get(position);
		name.setText(info.getProductname());
		// Only type 0 reads 团体产品; every other value reads 个人产品.
		type.setText(info.getProducttype() == 0 ? "团体产品" : "个人产品");
		// 按钮不抢焦点，整行的点击仍交给列表
		detailsButton.setFocusable(false);
		// A new listener is set on every bind and captures this position's info, so a recycled row
		// never opens the product it showed before.
		detailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ConfirmContractActivity.class);
				intent.putExtra("ProductInfo", info);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
