/*
 * Adapts a list of Site objects from a SearchStationListAct to rows. Each row shows the site name
 * followed by a colon and, in a second text view, its detailed address.
 */
package com.telvelio.vellator.index;

import abe.imodel.Site;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvelio.vellator.R;

import java.util.List;

public class SearchStationAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private SearchStationListAct mContext;
	private List<Site> sites;

	public SearchStationAdapter(SearchStationListAct context, List<Site> site) {

		inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.sites = site;
	}

	@Override
	public int getCount() {
		return sites.size();
	}

	@Override
	public Object getItem(int position) {
		return sites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Replaces the backing list with the one given and redraws it. The list must not be null,
	 * because getCount calls size() on it.
	 */
	public void notifyDataSetChanged(List<Site> site) {
		this.sites = site;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each call inflates a fresh row from search_station_list_item.
		View view = LayoutInflater.from(mContext).inflate(R.layout.search_station_list_item, null);
		TextView tv = (TextView) view.findViewById(R.id.search_station_tv);
		TextView tv_2 = (TextView) view.findViewById(R.id.search_station_tv_2);
		tv_2.setText(sites.get(position).getDetailedAddre());
		tv.setText(sites.get(position).getName()+":");
		
		

		return view;
	}

}
