/*
 * Binds contract rows, grouped under one sticky header, to a list. The activity supplies rows
 * through setData and the header text through setGroupName. getView fills each row from an
 * AutoSelectedTravelPo according to its product type and forwards taps, with the row position, to
 * the registered onTouchClickListener. A separate path, setDefault then setDefaultSigning, asks
 * for confirmation, posts to the server on a worker thread and reports through this adapter's
 * handler. That path needs mContext, set by init.
 */
package com.telvelio.vellator.car_rule.v3;

import abe.conversational_warn.WaitDialog;
import abe.http.HttpManager;
import abe.imodel.ContractBean;
import abe.util.AnotherPlaceLogin;
import abe.vrice.GlobalApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.torretro.carrental.activitys.adapters.StickyListHeadersAdapter;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class AutoSelectedTravelAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	private String[] arr_ischecked;
	private Context mContext;
	/**
	 * Null until setData receives a non-null list; getCount returns 0 in the meantime.
	 */
	private List<AutoSelectedTravelPo> data;
	private String groupId;
	private String groupName;
	private boolean isHistory;
	private String userId;

	private String signingId;

	private WaitDialog mWaitDialog;
	private ArrayList<String> list;
	/**
	 * Overwritten on every getView call, so it holds the type of whichever row was bound last.
	 */
	private String productType;
	private ContractBean contrac;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
				notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
				break;
			case 4:
				AnotherPlaceLogin.sessionLostDialog(mContext, msg.obj.toString());
				break;
			default:
				Toast.makeText(mContext, "设置失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	public void init(Context context) {
		mContext = context;
	}

	public void init(Context context, ArrayList<String> list,
			WaitDialog mWaitDialog) {
		this.list = list;
		mContext = context;
		this.mWaitDialog = mWaitDialog;
	}

	/**
	 * Stores the given reference; null is ignored, so the previous list stays bound.
	 */
	public void setData(List<AutoSelectedTravelPo> data) {
		if (data != null)
			this.data = data;
	}

	public List<AutoSelectedTravelPo> getData() {
		return data;
	}

	public void setIsHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Without data a placeholder Object is returned instead of a row.
		return data != null ? data.get(position) : new Object();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// Recycled rows reuse the HolderView stored in the tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(GlobalApp.getInstance()).inflate(
					R.layout.auto_list_item_layout, null);
			holderView.tv_contract_name = (TextView) convertView
					.findViewById(R.id.tv_contract_name);
			holderView.tv_default_contract = (Button) convertView
					.findViewById(R.id.tv_default_contract);
			holderView.tv_contract_type = (TextView) convertView
					.findViewById(R.id.tv_contract_type);
			holderView.tv_used_time = (TextView) convertView
					.findViewById(R.id.tv_used_time);
			holderView.tv_all_time = (TextView) convertView
					.findViewById(R.id.tv_all_time);
			holderView.tv_remaining_time = (TextView) convertView
					.findViewById(R.id.tv_remaining_time);
			holderView.tv_end_time = (TextView) convertView
					.findViewById(R.id.tv_end_time);
			holderView.Rel_detail = (RelativeLayout) convertView
					.findViewById(R.id.Rel_detail);
			holderView.item = (LinearLayout) convertView.findViewById(R.id.item);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		AutoSelectedTravelPo contractBean = data.get(position);
		// producttype is a long turned into text: 0 shows 时长型, 1 shows 月租型 and 5 shows 基本型; any
		// other value leaves the label as it was.
		productType = String.valueOf(contractBean.getProducttype());
		if (productType.equals("0")) {
			holderView.tv_contract_type.setText("时长型");
		} else if (productType.equals("1")) {
			holderView.tv_contract_type.setText("月租型");
		} else if (productType.equals("5")) {
			holderView.tv_contract_type.setText("基本型");
		}
		holderView.tv_contract_name.setText(contractBean.getSigningname() + "");
		// Types other than 1 and 5 show used, total and remaining minutes, e.g. time2 30 gives
		// "已用30分钟". Types 1 and 5 show the rate in that slot instead and hide the other two
		// fields.
		if (!productType.equals("5") && !productType.equals("1")) {
			if (!String.valueOf(contractBean.getTime2()).equals("")){
				holderView.tv_used_time.setText("已用"	+ contractBean.getTime2() + "分钟");
			}else{
				holderView.tv_used_time.setText("");
			}
			// totalTime is read as a field rather than through a getter; a value of "120" shows
			// "120分钟".
			if (!contractBean.totalTime.equals("")){
				holderView.tv_all_time
						.setText(contractBean.totalTime + "分钟");
			}else{
				holderView.tv_all_time.setText("");
			}
			if (!String.valueOf(contractBean.getTime1()).equals("")){
				holderView.tv_remaining_time.setText("剩余"	+ contractBean.getTime1() + "分钟");
				holderView.tv_remaining_time.setTextColor(GlobalApp.getInstance().getColors(R.color.contract_remaining_time_color));
			}else{
				holderView.tv_remaining_time.setText("");
			}
		} else {
			// A rate of "0.5" is shown as "0.5元/分钟".
			if (!String.valueOf(contractBean.getRate()).equals("")){
				holderView.tv_used_time.setText(contractBean.getRate() + "元/分钟");
			}else{
				holderView.tv_used_time.setText("");
			}
			holderView.tv_all_time.setVisibility(View.GONE);
			holderView.tv_remaining_time.setVisibility(View.GONE);
		}
		holderView.tv_end_time.setText(contractBean.getEnddate() + "");
		// A signingdefault of 0 clears the button text; any other value keeps the text from the
		// layout.
		if (String.valueOf(contractBean.getSigningdefault().toString()).equals(
				"0")) {
			holderView.tv_default_contract.setText("");
		}
		// A new listener is set on every bind, so the captured position always matches the row's
		// current data, even after recycling.
		holderView.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onTouchClick(v, position);
				}
			}
		});
		return convertView;
	}

	class HolderView {
		TextView tv_contract_name, tv_contract_type, tv_used_time, tv_all_time,
				tv_remaining_time, tv_end_time;
		Button tv_default_contract;
		RelativeLayout Rel_detail;
		LinearLayout item;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderView2;
		if (convertView == null) {
			holderView2 = new ViewHolder();
			convertView = LayoutInflater.from(GlobalApp.getInstance()).inflate(
					R.layout.contract_itme_layout_header, null);
			holderView2.tv_contract_serviceid = (TextView) convertView
					.findViewById(R.id.tv_contract_serviceid);
			holderView2.tv_contract_serviceid.setText(groupName);
		} else {
			holderView2 = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	// All items share a single header
	@Override
	public long getHeaderId(int position) {
		return 4660L;
	}

	/**
	 * The loop overwrites tem2 on each pass, so only the last byte counts: "AB" has bytes 65 and
	 * 66 and gives 66 + 4660 = 4726, and an empty string gives 0.
	 */
	private int stringToInt(String str) {

		byte[] b = str.getBytes();
		int tem2 = 0;
		for (byte b2 : b)
			tem2 = Integer.parseInt(String.valueOf(b2), 10) + 4660;
		return tem2;

	}

	public final class ViewHolder {
		public TextView tv_contract_serviceid;
	}

	boolean onclickFlag = false;

	/* 显示对话框，确认是否设为默认 */
	public void setDefault() {
		// On confirm, the adapter's signingId, groupId and userId fields are passed to
		// setDefaultSigning, and mContext is cast to Activity, so init must be given an Activity.
		new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("是否设为默认？")
				.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								setDefaultSigning((Activity) mContext,
										signingId, groupId, userId);
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/* 设为默认接口 */
	public void setDefaultSigning(final Activity context,
			final String signingId, final String userId, final String groupId) {
		// A message is sent only when the result is non-empty and parses; a JSONException is just
		// printed, so handler shows nothing in that case.
		ThreadManager.doWork(context, new Runnable() {

			@Override
			public void run() {

				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("signingBo.id", signingId));
				paramList.add(new BasicNameValuePair("userBo.id", userId));
				paramList.add(new BasicNameValuePair("groupId", groupId));
				String result = HttpManager
						.getInstance()
						.sendPostRequestReturnStr(
								"https://api.rental.example/SigningUrl!setDefaultSigning.action",
								paramList);
				JSONObject jo;
				try {
					if (Validator.isStrNotEmpty(result)) {
						jo = new JSONObject(result);
						// On 200 the data string becomes the toast text for case 1, which also
						// refreshes the list.
						if (jo.getInt("returnFlag") == 200) {
							String data = jo.getString("data");
							Message msg = new Message();
							msg.what = 1;
							msg.obj = data;
							handler.sendMessage(msg);
						} else {
							String code;
							// Without a data object the code falls back to "0"; mesgCode 401 to
							// 404 (e.g. "403") sends data.mesg to the session-lost dialog, and any
							// other code toasts returnMsg.
							if (jo.optJSONObject("data") != null) {
								code = jo.optJSONObject("data").optString(
										"mesgCode");

							} else {
								code = "0";
							}
							if (code.equals("404") || code.equals("403")
									|| code.equals("402") || code.equals("401")) {
								String data = jo.getJSONObject("data")
										.getString("mesg");
								Message msg = new Message();
								msg.what = 4;
								msg.obj = data;
								handler.sendMessage(msg);
							} else {
								String data = jo.getString("returnMsg");
								Message msg = new Message();
								msg.what = 2;
								msg.obj = data;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Implemented by the activity to learn which row was tapped; the position is an index into the
	 * adapter's data.
	 */
	public interface onTouchClickListener {
		public void onTouchClick(View view, int position);
	}

	/**
	 * Null until setOnTouchClickListener is called; getView checks for null before forwarding a
	 * tap.
	 */
	private onTouchClickListener mListener = null;

	public void setOnTouchClickListener(onTouchClickListener listener) {
		mListener = listener;
	}
}
