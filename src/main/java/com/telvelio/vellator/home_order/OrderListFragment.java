/*
 * Shows the signed-in user's orders, current or historical, in a list with sticky headers. setData
 * starts getOrders, which posts the user id and history flag on a worker thread, parses the reply
 * and reports back through two handlers by message code. handler drives the wait dialog, the
 * toasts and the adapter refresh, while anotherLoginHandler shows the session-lost dialog for
 * login codes 401 to 404. The worker stores the parsed list in the data field before it sends code
 * 100, so the handler reads the list only after it is set. Tapping a row opens the details screen
 * with its order id, and scrolling past the end only plays the footer animation.
 */
package com.telvelio.vellator.home_order;

import abe.http.HttpManager;
import abe.imodel.OrderBean;
import abe.imodel.OrdersJson;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseFragment;
import com.torretro.carrental.activitys.OrderDetailsAct;
import com.torretro.carrental.activitys.adapters.StickyListHeadersListView;

import info.dorletra.utils.GsonUtils;
import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表
 * 
 */
@SuppressLint("ValidFragment")
public class OrderListFragment extends BaseFragment implements
		StickyListHeadersListView.OnHeaderClickListener, AdapterView.OnItemClickListener,
		StickyListHeadersListView.OnLoadingMoreListener {

	/**
	 * Static, so every instance shares it: it drops to 0 after the first session-lost dialog and
	 * no shown code sets it back, so that dialog appears at most once while the class stays
	 * loaded.
	 */
	private static int canShowAnotherLoginDialog = 1;
	StickyListHeadersListView stickyLV;
	ArrayList<String> list;
	private boolean isHistory = false;
	/**
	 * initUI replaces this instance with a fresh adapter bound to the activity and the wait
	 * dialog.
	 */
	private OrdersAdapter adapter = new OrdersAdapter();
	private RelativeLayout moredata;
	private TextView order_no_data;
	private View progressBarView;
	private TextView progressBarTextView;
	private AnimationDrawable loadingAnimation;

	/** The system recreates the fragment through this one; isHistory comes back from the arguments. */
	public OrderListFragment() {
	}

	/**
	 * The flag also goes into the arguments, so a fragment recreated through the empty constructor
	 * gets it back in initUI.
	 */
	@SuppressLint("ValidFragment")
	public OrderListFragment(boolean isHistory) {
		this.isHistory = isHistory;
		Bundle args = new Bundle();
		args.putBoolean("isHistory", isHistory);
		setArguments(args);
	}

	@Override
	public View initUI(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			isHistory = getArguments().getBoolean("isHistory");
		}
		contentView = inflater.inflate(R.layout.order_list_fragment_layout,
				null);

		list = new ArrayList<String>();
		adapter = new OrdersAdapter();
		adapter.init(getActivity(), list, mWaitDialog);
		moredata = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.moredata, null);
		stickyLV = (StickyListHeadersListView) contentView
				.findViewById(R.id.list_content_orders_list_fragment);
		order_no_data = (TextView) contentView.findViewById(R.id.order_no_data);
		progressBarView = moredata.findViewById(R.id.loadmore_foot_progressbar);
		progressBarTextView = (TextView) moredata
				.findViewById(R.id.loadmore_foot_text);
		// The footer progress view's background must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable) progressBarView.getBackground();
		stickyLV.addFooterView(moredata);
		stickyLV.setAdapter(adapter);
		// Row taps go to itemClicklistener, not to this class's own onItemClick.
		stickyLV.setOnItemClickListener(itemClicklistener);
		stickyLV.setOnHeaderClickListener(this);
		stickyLV.setLoadingMoreListener(this);

		return contentView;
	}

	@Override
	public void onClear() {

	}

	@Override
	public void destroy() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {

	}

	@Override
	public void setData() {
		// Each call starts a new fetch, and the listed data is replaced when the fetch returns.
		getOrders(isHistory);
	}

	AdapterView.OnItemClickListener itemClicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes straight into the adapter's data list; an order opens only when its
			// id is non-empty, and the id travels as the extra named data.
			OrderBean order = adapter.getData().get(position);
			if (order != null) {
				if (Validator.isStrNotEmpty(order.getOrderid())) {

					Intent intent = new Intent(parrentAct,
							OrderDetailsAct.class);
					intent.putExtra("data", order.getOrderid());
					startActivity(intent);

				}
			}

		}
	};

	/**
	 * Bound to the looper of the thread that constructs the fragment; each message it gets has the
	 * server's login code as what.
	 */
	Handler anotherLoginHandler = new Handler() {
		// 异地登录handler
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mWaitDialog.dismiss();

			if (canShowAnotherLoginDialog == 1) {

				// msg.obj carries the server's mesg text for the dialog.
				AnotherPlaceLogin.sessionLostDialog(getActivity(), msg.obj.toString());
				canShowAnotherLoginDialog = 0;
			}

		};
	};

	/**
	 * Codes: 0 shows the wait dialog, 1 and 100 refresh the adapter, -2 toasts msg.obj, and any
	 * other code toasts the fixed failure text without dismissing the dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				mWaitDialog.show(null);
			} else if (msg.what == 1) {
				// 公共部分 关闭等待框
				Utils.showToast("查询成功");
				adapter.notifyDataSetChanged();
				mWaitDialog.dismiss();

			} else if (msg.what == -2) {
				// 公共部分 关闭等待框
				Utils.showToast(msg.obj.toString() + "");
				mWaitDialog.dismiss();
			} else if (msg.what == 100) {
				// Code 100 reads the data field written by the worker, and the isHistory field,
				// not msg.obj, decides the adapter mode.
				adapter.setData(data);

				if (isHistory) {
					adapter.setIsHistory(true);
				} else {
					adapter.setIsHistory(false);
				}
				adapter.notifyDataSetChanged();

				mWaitDialog.dismiss();
			} else {
				Utils.showToast("查询失败");
			}
		}

	};
	private boolean isLoading = false;

	private List<OrderBean> data;

	/**
	 * 获取订单
	 * 
	 * @param ishistory
	 */
	private void getOrders(final boolean ishistory) {
		Log.e("chg", "getOrders>>>");
		ThreadManager.doWork(getActivity(), new Runnable() {
			@Override
			public void run() {

				// Sent from the worker so the wait dialog shows on the handler's thread before the
				// blocking request.
				handler.sendEmptyMessage(0);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("userId", ShareUtils
						.getUserId(parrentAct)));
				nameValuePairs.add(new BasicNameValuePair("ishistory",
						String.valueOf(ishistory)));

				String result = HttpManager.getInstance()
						.sendPostRequestReturnStr("https://www.orders-service.example/demand!getOrderList.action",
								nameValuePairs);
				Log.e("tag", "result=>" + result);

				try {
					if (Validator.isStrNotEmpty(result)) {
						JSONObject jo = new JSONObject(result);
						// Example: a returnFlag of 200 parses the whole reply as OrdersJson; any
						// other value reads data.mesgCode, where 401 to 404 go to
						// anotherLoginHandler and every other code toasts returnMsg.
						int returnFlag = jo.getInt("returnFlag");
						// 是否请求成功
						if (returnFlag == 200) {
							if (Validator.isStrNotEmpty(result)) {
								OrdersJson orderJson = GsonUtils.parse(result,
										OrdersJson.class);
								data = orderJson.getData();
								Message msg = new Message();
								msg.what = 100;
								msg.obj = ishistory;
								handler.sendMessage(msg);

							}
						} else {
							// 这里的码是 异地登录码
							int mesgCode = jo.getJSONObject("data").getInt(
									"mesgCode");
							if (mesgCode == 404 || mesgCode == 401
									|| mesgCode == 402 || mesgCode == 403) {
								String mesg = jo.getJSONObject("data")
										.getString("mesg");
								Message msg = new Message();
								msg.what = mesgCode;
								msg.obj = mesg;
								anotherLoginHandler.sendMessage(msg);
							} else {
								String str = jo.getString("returnMsg");
								Message msg = new Message();
								msg.what = -2;
								msg.obj = str;
								handler.sendMessage(msg);
							}
						}
					} else {
						// An empty reply, a missing field or any thrown exception all end as a -2
						// message with the failure text, which also closes the wait dialog.
						handler.sendMessage(handler.obtainMessage(-2, "查询失败"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-2, "查询失败"));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-2, "查询失败"));
				}
			}
		});
	}

	/**
	 * 加载更多完成
	 */
	public void loadingFinished() {

		if (loadingAnimation != null && loadingAnimation.isRunning())
			loadingAnimation.stop();
		// Hides the footer again; clearing isLoading lets the next scroll schedule another delay.
		progressBarView.setVisibility(View.INVISIBLE);
		progressBarTextView.setVisibility(View.INVISIBLE);
		isLoading = false;
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onLoadingMore() {

		progressBarView.setVisibility(View.VISIBLE);
		progressBarTextView.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		// The spinner shows on every call, but only one delayed finish is pending at a time; no
		// request is sent, so after 1200 ms the footer simply hides.
		if (!isLoading) {
			isLoading = true;
			new Handler().postDelayed(new Runnable() {
				/**
				 * 延迟结束加载
				 */

				public void run() {
					loadingFinished();
				}
			}, 1200);
		}
	}
}
