/*
 * Hosts one child TravelCompletedFragment in non-history mode inside its own container.
 * getInstance hands out one shared instance. Each onResume, or a call to reloadData, commits a
 * replace of the child with a fresh fragment tagged ONE, so the unfinished list reloads whenever
 * the tab resumes.
 */
package com.telvelio.vellator.travel;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseFragment;

/**
 * @Desc:    未完成 - 我的出行
 */

public class TravelFrag extends BaseFragment implements View.OnClickListener {

	/**
	 * Held statically, so MyTravel gets the same fragment object each time it rebuilds its pages.
	 */
	private static TravelFrag instance = null;

	public static synchronized TravelFrag getInstance() {
		if (instance == null) {
			instance = new TravelFrag();
		}
		return instance;
	}
	@Override
	public View initUI(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.contract_wrapper, null);
		return view;
	}
	public void init() {
		TravelCompletedFragment completedFragment = new TravelCompletedFragment(false);
		completedFragment.destroy();
		FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        tx.replace(R.id.contract_wrapper, completedFragment, "ONE");
        tx.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		init();
	}
	
	@Override
	public void setData() {}

	public void reloadData() {
		init();
	}
	
	@Override
	public void onClick(View v) {}

}
