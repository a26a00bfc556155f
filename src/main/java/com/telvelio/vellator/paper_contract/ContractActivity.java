/*
 * Lists the contract products that Coolie.getContractProducts returns and opens
 * ConfirmContractActivity for the row the user taps. The fetch starts in onCreate, and its reply
 * arrives on a Handler. What code 1 is sent back with fills the list, code 2 shows its text as a
 * toast and code 404 opens the session-lost dialog. The "from" extra this screen was started with
 * is passed on to the detail screen.
 */
package com.telvelio.vellator.paper_contract;

import abe.http.Coolie;
import abe.imodel.ProductInfo;
import abe.util.AnotherPlaceLogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.torretro.carrental.activitys.adapters.ContractProductAdapter;

import java.util.List;

public class ContractActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Read once in onCreate and forwarded unchanged on each item tap.
	 */
	private String from;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract);
		((TextView) findViewById(R.id.tv_title_bar)).setText("签订合约");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		from = getIntent().getStringExtra("from");
		listView = (ListView) findViewById(R.id.listView01);
		// The listener is attached before the fetch, so rows respond as soon as the adapter is
		// set.
		listView.setOnItemClickListener(this);
		getContractProducts();
	}

	private void getContractProducts() {
		// The Handler is created in onCreate on the main thread, so handleMessage runs there and
		// may touch the views.
		Coolie.getContractProducts(context, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// msg.obj must be a List whose items the adapter returns as ProductInfo,
					// because onItemClick casts them. Each row binds three view ids from the row
					// layout.
					listView.setAdapter(new ContractProductAdapter(context, (List) msg.obj,
							R.layout.contract_products_item_, 
							new int[] { R.id.name, R.id.type, R.id.qyxqBtn })); 
					break;
				case 2:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				case 404:
					AnotherPlaceLogin.sessionLostDialog(ContractActivity.this, msg.obj.toString());
					// Any other result code is ignored.
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back_title_bar:
			cancelClick(v);
			break;
		default:
			break;
		}
	}

	private void cancelClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is sent as a Serializable extra under "ProductInfo", the key
		// ConfirmContractActivity reads. No "enter_flag" is added, so the detail screen opens in
		// FLAG_CONTRACT mode.
		ProductInfo info = (ProductInfo) parent.getAdapter().getItem(position);
		Intent intent = new Intent();
		intent.putExtra("ProductInfo", info);
		intent.putExtra("from", from);
		intent.setClass(context, ConfirmContractActivity.class);
		startActivity(intent);
	}

}
