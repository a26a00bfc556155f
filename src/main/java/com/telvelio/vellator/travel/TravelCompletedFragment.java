/*
 * Loads the user's trip list from the server on a worker thread and shows it in a sticky-header
 * list; a tapped row opens a different screen depending on its order status. The ishistory flag is
 * set through the package constructor and kept in the arguments, so a recreated fragment gets it
 * back; the flag is sent with the request and selects the adapter's history mode. getOrders parses
 * the JSON reply into the shared data list on the worker thread. It reports each outcome to
 * handler by message code: 0 shows the wait dialog, 100 means the list is ready, 110 means no
 * content, -2 means failure and 4 carries a session message. handler applies each outcome on the
 * main thread.
 */
package com.telvelio.vellator.travel;

import abe.http.HttpManager;
import abe.imodel.TravelListBean;
import abe.util.AnotherPlaceLogin;
import abe.util.Constant;
import abe.util.ShareUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseFragment;
import com.torretro.carrental.activitys.adapters.StickyListHeadersListView;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Desc: 已完成 - 我的行程
 */
public class TravelCompletedFragment extends BaseFragment {
	private List<TravelListBean> data = new ArrayList<TravelListBean>();
	/**
	 * False by default; initUI overwrites it from the arguments when they exist.
	 */
	private boolean ishistory = false;
	private StickyListHeadersListView listLV;
	/**
	 * Created with the fragment and reused across loads; handler gives it the same data list each
	 * time.
	 */
	private TravelListAdapter adapter = new TravelListAdapter();

	@Override
	public View initUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments exist for fragments built through the package constructor or recreated by the
		// system; otherwise the field keeps its current value.
		if (getArguments() != null) {
			ishistory = getArguments().getBoolean("ishistory");
		}
		contentView = inflater.inflate(R.layout.activity_travel_completed, null);
		listLV = (StickyListHeadersListView) contentView.findViewById(R.id.list_mytravel_fragment);
		listLV.setAdapter(adapter);
		adapter.setOnTouchClickListener(new TravelListAdapter.onTouchClickListener() {
			@Override
			public void onTouchClick(View v, int position) {
				// 进入行程记录界面
				Intent intent = new Intent();
				// Statuses 200, 201 and 202 open the detail screen with the order id, and 300 and
				// 301 open nothing. Any other status opens TraveRecordActivity with the order id,
				// bill number and status; for example, a row with status 100 goes there.
				int orderStatus = data.get(position).getOrderStatus();
				if (orderStatus == 200 || orderStatus == 201 || orderStatus == 202) {
					intent.setClass(getActivity(), TravelRecordDetailActivity.class);
					intent.putExtra("orderId", data.get(position).getOrderId());
					startActivity(intent);
				}else if (orderStatus == 300 || orderStatus == 301) {
				}else {
					intent.setClass(getActivity(), TraveRecordActivity.class);
					intent.putExtra("orderId", data.get(position).getOrderId());
					intent.putExtra("billSn",data.get(position).getBillSn());
					intent.putExtra("orderStatus", data.get(position).getOrderStatus());
					startActivity(intent);

				}
			}
		});
		// Uses the same routing as the touch listener above, for clicks delivered by the list
		// itself.
		listLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 进入行程记录界面
				Intent intent = new Intent();
				int orderStatus = data.get(position).getOrderStatus();
				if (orderStatus == 200 || orderStatus == 201 || orderStatus == 202) {
					intent.setClass(getActivity(), TravelRecordDetailActivity.class);
					intent.putExtra("orderId", data.get(position).getOrderId());
					startActivity(intent);
				}else if (orderStatus == 300 || orderStatus == 301) {
				}else {
					intent.setClass(getActivity(), TraveRecordActivity.class);
					intent.putExtra("orderId", data.get(position).getOrderId());
					intent.putExtra("billSn",data.get(position).getBillSn());
					intent.putExtra("orderStatus", data.get(position).getOrderStatus());
					startActivity(intent);

				}

			}
		});
		return contentView;
	}

	/** The system recreates the fragment through this one; ishistory comes back from the arguments. */
	public TravelCompletedFragment() {
	}

	/**
	 * MyTravel calls this with true and TravelFrag with false. The flag also goes into the
	 * arguments, so the system's no-argument recreation restores it.
	 */
	TravelCompletedFragment(Boolean ishistory) {
		this.ishistory = ishistory;
		Bundle args = new Bundle();
		args.putBoolean("ishistory", ishistory);
		setArguments(args);
	}

	@Override
	public void setData() {
		// Loads with this fragment's own flag, while getData always asks for history.
		getOrders(ishistory);
	}

	public void getData() {
		getOrders(true);
	}

	public void onResume() {
		super.onResume();
		Log.e("TravelCompletedFragment","onResume");
	};

	/**
	 * The parameter shadows the field: the request and msg.obj use the parameter, but handler
	 * reads the field to choose the adapter mode.
	 */
	private void getOrders(final boolean ishistory) {
		ThreadManager.doWork(getActivity(), new Runnable() {
			public void run() {
				// Sent first so the wait dialog is shown on the main thread before the blocking
				// request runs on this worker.
				handler.sendEmptyMessage(0);
				// 创建一个NameValuePair对象,,将它传递,访问服务器端获得数据
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("userId", ShareUtils.getUserId(parrentAct)));
				nameValuePairs.add(new BasicNameValuePair("ishistory", String.valueOf(ishistory)));
				String result = HttpManager.getInstance().sendPostRequestReturnStr("https://www.travel-service.example/demand!getTravelList.action", nameValuePairs);
				try {
					if (Validator.isStrNotEmpty(result)) {
						JSONObject jo = new JSONObject(result);
						if (jo.getInt("returnFlag") == 200) {
							String dataMessage = jo.getString("data");
							// An empty string or the literal text null counts as no content and
							// leads to message 110.
							if (!"".equals(dataMessage) && dataMessage != null && !"null".equals(dataMessage)) {
								JSONArray datalist = new JSONArray(dataMessage);
								// Each entry must have all eight keys with matching types. A
								// missing or mistyped key throws, jumps to the catch and reports
								// failure (-2), while the entries parsed before it stay in data.
								for (int i = 0; i < datalist.length(); i++) {
									TravelListBean bean = new TravelListBean();
									JSONObject travelJson = datalist.getJSONObject(i);
									bean.setCreateDate(travelJson.getString("createDate"));
									bean.setEndStation(travelJson.getString("endStation"));
									bean.setId(travelJson.getInt("id"));
									bean.setMoney(travelJson.getDouble("money"));
									bean.setOrderId(travelJson.getString("orderId"));
									bean.setOrderStatus(travelJson.getInt("orderStatus"));
									bean.setStartStation(travelJson.getString("startStation"));
									bean.setBillSn(travelJson.getString("billSn"));
									// Rows are appended to the shared list from the worker thread;
									// the adapter receives the list only when handler processes
									// message 100.
									data.add(bean);
								}
								Message msg = new Message();
								msg.what = 100;
								msg.obj = ishistory;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what =110;
								msg.obj = "暂无数据内容";
								handler.sendMessage(msg);
							}
						} else {
							// For any returnFlag other than 200, the data field is read as an
							// object that holds mesgCode and mesg.
							JSONObject dataObject = new JSONObject(jo.optString("data"));
							String mesgCode = dataObject.optString("mesgCode");
							// Codes 401 to 404 close the dialog here. If Constant.isDalog is set,
							// a single message 4 is sent and the flag is cleared, so later such
							// replies show no dialog until the flag is set again.
							if (mesgCode.equals("404") || mesgCode.equals("403") || mesgCode.equals("402")|| mesgCode.equals("401")) {
								String mesg =dataObject.optString("mesg");
								mWaitDialog.dismiss();
								if (Constant.isDalog) {
									Message msg = new Message();
									msg.what = 4;
									msg.obj = mesg;
									handler.sendMessage(msg);
									Constant.isDalog = false;
								}
							} else {
								Message msg = new Message();
								msg.what = -2;
								msg.obj = "查询失败";
								handler.sendMessage(msg);
							}
						}
					} else {
						Message msg = new Message();
						msg.what = -2;
						msg.obj = "查询失败";
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -2;
					msg.obj = "查询失败";
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Created with the fragment, so it runs on that thread's looper. Every branch except 0 and 4
	 * closes the wait dialog, and for 4 the worker has already closed it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A fragment already taken off the screen (replaced on resume, or its screen left) only
			// closes the wait dialog; it has no activity for its list or toasts.
			if (getActivity() == null) {
				mWaitDialog.dismiss();
				return;
			}
			if (msg.what == 0) {
				mWaitDialog.show(null);
			} else if (msg.what == 100) {
				adapter.setData(TravelCompletedFragment.this, data);
				// Uses the field, not msg.obj, to pick the history mode.
				if (ishistory) {
					adapter.setIshistory(true);
				} else {
					adapter.setIshistory(false);
				}
				adapter.notifyDataSetChanged();

				mWaitDialog.dismiss();
			}  else if (msg.what == 110) {
				Toast.makeText(getActivity(), msg.obj+"", Toast.LENGTH_SHORT).show();
				mWaitDialog.dismiss();
			}  else if (msg.what == -2) {
				Utils.showToast(msg.obj.toString() + "");

				adapter.setData(TravelCompletedFragment.this, null);
				adapter.notifyDataSetChanged();
				mWaitDialog.dismiss();

			} else if (msg.what == 4) {
				AnotherPlaceLogin.sessionLostDialog(getActivity(), msg.obj.toString());

			} else {
				// Reached by any code not handled above; getOrders sends no such code.
				Toast.makeText(getActivity(), "查询失败", Toast.LENGTH_SHORT).show();
				mWaitDialog.dismiss();
			}
		}
	};

}
