/*
 * Template for fragments. onCreateView asks the subclass for its root view through initUI, stores
 * it in contentView, and then calls the openGps, initBimaView and setData hooks in that order.
 * onAttach captures the host activity and a shared wait dialog. The dialog is dismissed when the
 * view is destroyed, and resume and pause are reported to MobclickAgent against the host activity.
 */
package com.telvelio.vellator.base;

import abe.conversational_warn.WaitDialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {


	protected View contentView = null;
	protected Activity parrentAct = null;
	public WaitDialog mWaitDialog = null;

	/**
	 * Runs last in onCreateView, so contentView and the earlier hooks are already in place.
	 */
	public abstract void setData();

	public void initBimaView() {

	}

	public void openGps() {

	}

	public View findViewById(int id) {
		// Searches only this fragment's root view, so it is only usable after initUI has returned
		// inside onCreateView.
		return contentView.findViewById(id);
	}

	public void onClear() {

	}

	public void destroy() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parrentAct = activity;
		// Takes the statically held WaitDialog.intenceDialog instead of creating a dialog.
		// onDestroyView checks it for null before dismissing it.
		mWaitDialog = WaitDialog.intenceDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public abstract View initUI(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = initUI(inflater, container, savedInstanceState);
		openGps();
		initBimaView();
		setData();
		return contentView;
	}

	@Override
	public void onDestroy() {
		destroy();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
		}
		// The onClear hook runs after the dialog is dismissed and before the superclass tears down
		// the view.
		onClear();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(parrentAct);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(parrentAct);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
