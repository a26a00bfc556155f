/*
 * Shows the user's signed contracts. Each onResume opens the wait dialog and asks Coolie for the
 * list, and the handler builds a ContractProductInfoAdapter from the reply. Because loading
 * happens in onResume rather than onCreate, returning from the purchase screen refreshes the list.
 * The title-bar back button closes the screen, and the buy button opens ContractBuyProductAct.
 */
package com.telvelio.vellator.paper_contract;

import abe.http.Coolie;
import abe.imodel.SigningPo;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.torretro.carrental.activitys.adapters.ContractProductInfoAdapter;

import info.dorletra.utils.Utils;

import java.util.List;

/**
 * 我的合约：列出用户已签的合约（名称、可用/已用时长或费率、到期日），可把一条设为默认；
 * "购买合约"进入可购买的合约列表。每次回到本界面都重新加载。
 */
public class MyContractActivity1 extends BaseActivity {

	private ListView listView;
	private TextView no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_contract1);
		((TextView) findViewById(R.id.tv_title_bar)).setText("我的合约");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		findViewById(R.id.btn_buy_my_contract).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list_my_contract);
		no_data = (TextView) findViewById(R.id.no_data_my_contract);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dialog stays up until a reply reaches handler, which dismisses it first for every
		// message type.
		mWaitDialog.show(null);
		Coolie.getAlreadyBySigningProduct(this, ShareUtils.getUserId(this), handler);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.linear_back_title_bar) {
			finish();
		} else if (id == R.id.btn_buy_my_contract) {
			go(ContractBuyProductAct.class);
		}
	}

	/**
	 * Coolie 的回复：1 合约列表 List&lt;SigningPo&gt;，2 提示信息，404 在别处登录
	 */
	Handler handler = new Handler() {
		// Created as a field while the activity is constructed, so it runs handleMessage on the
		// thread that built the activity.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			mWaitDialog.dismiss();
			if (msg.what == 1) {
				List<SigningPo> list = (List<SigningPo>) msg.obj;
				// Each reply replaces the adapter with a new one, so nothing from an earlier load
				// is kept. The int array gives the adapter its five view ids in this order.
				listView.setAdapter(new ContractProductInfoAdapter(context, list, R.layout.my_contract_item,
						new int[] { R.id.tv_name_my_contract, R.id.tv_rate_my_contract, R.id.tv_enddate_my_contract,
								R.id.btn_default_my_contract, R.id.tv_default_my_contract }));
				// An empty list shows the no-data text, and a non-empty one hides it.
				no_data.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (msg.what == 404) {
				// A 404 reply opens the session-lost dialog with the server's text.
				AnotherPlaceLogin.sessionLostDialog(context, msg.obj.toString());
			} else {
				// Every other code, 2 included, shows msg.obj as a toast.
				Utils.showToast(msg.obj.toString());
			}
		}
	};
}
