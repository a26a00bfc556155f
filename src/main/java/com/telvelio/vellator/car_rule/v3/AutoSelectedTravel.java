/*
 * Lists the contracts a user can apply to a group and returns the one picked to the caller.
 * onCreate wires the sticky list and its adapter, then getContract fetches the contracts on a
 * worker thread, appends them to the shared data list and posts result codes to handler, which
 * updates the adapter on the UI thread. Tapping a row stores that row's name and rate in fields
 * and calls getChooseSigning, whose success fills autoChooseTravelPo. The handler then reads those
 * fields to build the result intent and finishes, so they must be set before the 800 message
 * arrives.
 */
package com.telvelio.vellator.car_rule.v3;

import abe.http.HttpManager;
import abe.util.JXConstants;
import abe.util.ShareUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseCompatActivity;
import com.torretro.carrental.activitys.adapters.StickyListHeadersListView;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoSelectedTravel extends BaseCompatActivity {

	private Context mContext;
	private TextView no_data, progressBarTextView;
	private String rate;
	private View progressBarView, moredata;
	private AutoSelectedTravelAdapter adapter;
	private AnimationDrawable loadingAnimation;
	/**
	 * Filled by the worker thread in getContract and handed to the adapter only when message 200
	 * arrives; items are appended and never cleared here, and row positions index straight into
	 * it.
	 */
	private List<AutoSelectedTravelPo> data = new ArrayList<AutoSelectedTravelPo>();
	private String groupName;
	private String signingname;
	/**
	 * A single instance whose fields getChooseSigning overwrites on success; the 800 branch of
	 * handler puts it into the result intent.
	 */
	private AutoChooseTravelPo autoChooseTravelPo = new AutoChooseTravelPo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_selected_travel);
		((TextView) findViewById(R.id.tv_title_bar)).setText("选择合约");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						finish();
					}
				});
		stickyLV = (StickyListHeadersListView) findViewById(R.id.list_content_Auto_list_fragment);
		stickyLV.setOnItemClickListener(stickylistener);
		no_data = (TextView) this.findViewById(R.id.no_data);
		adapter = new AutoSelectedTravelAdapter();
		stickyLV.setAdapter(adapter);
		// The position comes from the adapter's getView, so it indexes this activity's data list;
		// name and rate are kept in fields because handler needs them after the server replies.
		adapter.setOnTouchClickListener(new AutoSelectedTravelAdapter.onTouchClickListener() {

			@Override
			public void onTouchClick(View view, int position) {

				signingname = data.get(position).getSigningname();
				rate = data.get(position).getRate();
				String signingid = String.valueOf(data.get(position).getId());
				String productid = String.valueOf(data.get(position)
						.getProductid());
				getChooseSigning(signingid, productid);

			}
		});
		groupName = getIntent().getStringExtra("groupName");
		adapter.setGroupName(groupName);
		// Resets the shared static flag before the contract request starts.
		JXConstants.loadingStation = false;
		getContract();
	}

	private void getContract() {
		final String groupId = getIntent().getStringExtra("groupId");
		// The network call runs on a worker thread, and each outcome is posted to handler as a
		// message because views may only be touched on the UI thread.
		ThreadManager.doWork(context, new Runnable() {

			@Override
			public void run() {
				// Message 0 shows the wait dialog; the -2, 4 and 200 messages sent below each
				// dismiss it in handler.
				handler.sendEmptyMessage(0);
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("userid", ShareUtils
						.getUserId(AutoSelectedTravel.this)));
				paramList.add(new BasicNameValuePair("groupId", groupId));
				String result = HttpManager
						.getInstance()
						.sendPostRequestReturnStr(
								"https://api.rental.example/SigningUrl!getCanUseSigning.action",
								paramList);
				Log.e("resultresult", result + "");
				try {
					if (Validator.isStrNotEmpty(result)) {

						try {
							JSONObject jsonObj = new JSONObject(result);
							String reason = jsonObj.optString("returnFlag");
							// returnFlag is read as a string and parsed; a missing flag gives ""
							// and parseInt throws NumberFormatException, which the outer catch
							// turns into a -2 message.
							int code = Integer.parseInt(reason);
							if (code == 200) {
								JSONArray jsonArr = jsonObj
										.getJSONArray("data");
								// Each array entry becomes one AutoSelectedTravelPo; a missing key
								// makes getLong or getString throw JSONException, leaving entries
								// already appended in data and sending -2 from the catch below.
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject js = jsonArr.getJSONObject(i);
									AutoSelectedTravelPo po = new AutoSelectedTravelPo();
									po.setId(js.getLong("id"));
									po.setProductid(js.getLong("productid"));
									po.setProducttype(js.getLong("producttype"));
									po.setTime1(js.getLong("time1"));
									po.setTime2(js.getLong("time2"));
									po.setEnddate(js.getString("enddate"));
									po.setSigningname(js
											.getString("signingname"));
									po.setTotalTime(js.getString("totalTime"));
									po.setRate(js.getString("rate"));
									po.setSigningdefault(js
											.getLong("signingdefault"));
									data.add(po);
								}
								Message msg = new Message();
								msg.what = 200;
								msg.obj = "ok";
								handler.sendMessage(msg);
							} else if (code == 400) {
								try {
									JSONObject obj2 = new JSONObject(result);
									String mesg = obj2
											.optString("returnMsg");
									Message msg = new Message();
									msg.what = 4;
									msg.obj = mesg;
									handler.sendMessage(msg);
								} catch (JSONException e2) {
									e2.printStackTrace();
								}

							} else {
								Message msg = new Message();
								msg.what = -2;
								msg.obj = "数据获取失败";
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Code -2 toasts the text; its setData(null) in handler leaves the
							// adapter's list as it was, because the adapter ignores null.
							handler.sendMessage(handler.obtainMessage(-2, "数据获取失败"));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(-2, "数据获取失败"));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-2, "数据获取失败"));
				}
			}
		});
	}

	/**
	 * Posts the shared static JXConstants.useTime with the tapped contract's ids; success fills
	 * autoChooseTravelPo and sends 800. Failures here send code 4, so only a toast appears and the
	 * activity stays open.
	 */
	private void getChooseSigning(final String signingid, final String productid) {
		ThreadManager.doWork(context, new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("useTime",
						String.valueOf(JXConstants.useTime)));
				paramList.add(new BasicNameValuePair("signingId", signingid));
				paramList.add(new BasicNameValuePair("productId", productid));
				String result = HttpManager
						.getInstance()
						.sendPostRequestReturnStr(
								"https://api.rental.example/demand!chooseSigning.action",
								paramList);
				Log.e("resultresult", result + "");
				try {
					if (Validator.isStrNotEmpty(result)) {

						try {
							JSONObject jsonObj = new JSONObject(result);
							String reason = jsonObj.optString("returnFlag");
							// Same returnFlag parsing as in getContract: a missing or non-numeric
							// flag ends in the outer catch with code 4.
							int code = Integer.parseInt(reason);
							if (code == 200) {
								JSONObject obj = jsonObj.getJSONObject("data");
								autoChooseTravelPo.setAveragerental(obj
										.getString("averagerental"));
								autoChooseTravelPo.setMoney(obj
										.getDouble("money"));
								autoChooseTravelPo.setProductId(obj
										.getInt("productId"));
								autoChooseTravelPo.setProductName(obj
										.getString("productName"));
								autoChooseTravelPo.setProductprice(obj
										.getString("productprice"));
								autoChooseTravelPo.setProductType(obj
										.getInt("productType"));
								autoChooseTravelPo.setRate(obj
										.getString("rate"));
								autoChooseTravelPo.setSigningId(obj
										.getInt("signingId"));
								Message msg = new Message();
								msg.what = 800;
								msg.obj = "ok";
								handler.sendMessage(msg);
							} else if (code == 400) {
								try {
									JSONObject obj2 = new JSONObject(result);
									String mesg = obj2
											.optString("returnMsg");
									Message msg = new Message();
									msg.what = 4;
									msg.obj = mesg;
									handler.sendMessage(msg);
								} catch (JSONException e2) {
									e2.printStackTrace();
								}

							} else {
								Message msg = new Message();
								msg.what = -2;
								msg.obj = "数据获取失败";
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(4, "数据获取失败"));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(4, "数据获取失败"));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendMessage(handler.obtainMessage(4, "数据获取失败"));
				}
			}
		});
	}

	/**
	 * Created as a field during activity construction, so it handles messages on the main thread.
	 * Codes: 0 shows the dialog, 200 binds data, -2 toasts and tries to clear, 4 toasts, 800
	 * returns the result, and any other code toasts a generic failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				mWaitDialog.show(null);
			} else if (msg.what == 1) {
				Utils.showToast("查询成功");
				adapter.notifyDataSetChanged();
				mWaitDialog.dismiss();
			} else if (msg.what == -2) {
				Utils.showToast(msg.obj.toString());
				// The adapter ignores null, so any rows already shown stay; only the toast and the
				// refresh take effect.
				adapter.setData(null);
				adapter.notifyDataSetChanged();
				mWaitDialog.dismiss();
			} else if (msg.what == 200) {
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				mWaitDialog.dismiss();
			} else if (msg.what == 4) {
				Utils.showToast(msg.obj.toString());
				mWaitDialog.dismiss();
			} else if(msg.what == 800){
				Intent intent = new Intent();
				// Product type 0 returns only the name; other types append the per-minute rate,
				// e.g. name "A" and rate "0.5" give "A (0.5元/分钟) ". The rate is the tapped row's,
				// not the server reply's.
				if(autoChooseTravelPo.getProductType()==0){
					intent.putExtra("data", new String[] {signingname });
				}else{
					intent.putExtra("data", new String[] {signingname+" ("+rate+"元/分钟) " });
				}
				intent.putExtra("autochoosetravelpo", autoChooseTravelPo);
				// The caller receives key "data" as a one-element String array and key
				// "autochoosetravelpo" holding the filled object.
				setResult(RESULT_OK, intent);
				finish();
			} else
				Utils.showToast("查询失败");
		}
	};

	/**
	 * Row taps reach the activity through the adapter's onTouchClickListener, set on each row's
	 * item view; this listener's body is empty.
	 */
	AdapterView.OnItemClickListener stickylistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};
	/**
	 * Assigned in onCreate before the adapter and listeners are attached.
	 */
	StickyListHeadersListView stickyLV;

}
