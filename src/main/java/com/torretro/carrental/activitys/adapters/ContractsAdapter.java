/*
 * Shows a user's contracts in a sticky-header list grouped by group name. History mode is
 * read-only, while current mode lets one contract be made default. setData supplies the rows and
 * getView binds each one through a HolderView. In current mode, tapping the button of a
 * non-default row stores that contract's id, group id and position plus the user id in fields,
 * then opens a confirm dialog. Confirming posts them to the server through ThreadManager, and the
 * outcome returns as a Message to handler, which on success moves the default flag within the
 * contract's operation area group.
 */
package com.torretro.carrental.activitys.adapters;

import abe.conversational_warn.WaitDialog;
import abe.http.HttpManager;
import abe.imodel.ContractBean;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;
import abe.vrice.GlobalApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractsAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	private List<ContractBean> data = new ArrayList<ContractBean>();
	private Context mContext;
	private WaitDialog mWaitDialog;
	private boolean isHistory;
	private ArrayList<String> list;
	private String[] arr_ischecked;
	boolean onclickFlag = false;
	/**
	 * Row most recently bound by getView; each call overwrites it.
	 */
	ContractBean contractBean;

	/**
	 * Stores only the context here; setDefault later casts mContext to Activity, so it must be one
	 * before defaults are changed.
	 */
	public void init(Context context) {
		this.mContext = context;
	}

	public void init(Context context, ArrayList<String> list,
			WaitDialog mWaitDialog) {
		this.list = list;
		this.mContext = context;
		this.mWaitDialog = mWaitDialog;
	}

	/**
	 * A null list is ignored and the previous rows stay. Otherwise the list is used as given, and
	 * arr_ischecked gets one slot per row.
	 */
	public void setData(List<ContractBean> data) {
		if (data != null) {
			this.data = data;
			arr_ischecked = new String[data.size()];
		}
	}

	public List<ContractBean> getData() {
		return this.data;
	}

	public void setIsHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	@Override
	public int getCount() {
		// Reports zero rows while data is null.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : new Object();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		HolderView holderView;
		// Child views are looked up once per new row and kept in a HolderView tag, so recycled
		// rows skip findViewById.
		if (view == null) {
			holderView = new HolderView();
			view = LayoutInflater.from(GlobalApp.getInstance()).inflate(
					R.layout.contract_list_item_layout2, null);
			holderView.tv_contract_name = (TextView) view
					.findViewById(R.id.tv_contract_name);
			holderView.tv_default_contract = (Button) view
					.findViewById(R.id.tv_default_contract);
			holderView.tv_contract_type = (TextView) view
					.findViewById(R.id.tv_contract_type);
			holderView.tv_used_time = (TextView) view
					.findViewById(R.id.tv_used_time);
			holderView.tv_all_time = (TextView) view
					.findViewById(R.id.tv_all_time);
			holderView.tv_remaining_time = (TextView) view
					.findViewById(R.id.tv_remaining_time);
			holderView.tv_end_time = (TextView) view
					.findViewById(R.id.tv_end_time);
			holderView.Rel_detail = (RelativeLayout) view
					.findViewById(R.id.Rel_detail);
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		contractBean = data.get(position);
		// The listener captures this row's position and forwards taps to mListener. Nothing
		// happens if no listener has been set.
		holderView.Rel_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onTouchClick(v,position);
				}
			}
		});
		// Both branches bind the same text fields. History mode leaves the default button blank
		// and attaches no click handler to it.
		if (isHistory) {// 历史合约
			if (contractBean != null) {
				holderView.tv_contract_name.setText(String
						.valueOf(contractBean.getSigningname()) + "");
				if (!String.valueOf(contractBean.getTime2()).equals("")) {
					holderView.tv_used_time.setText("已用"
							+ contractBean.getTime2() + "分钟");
				} else {
					holderView.tv_used_time.setText("");
				}
				if (!contractBean.getTotalTime().equals("")) {
					holderView.tv_all_time.setText(contractBean.getTotalTime()
							+ "分钟");
				} else {
					holderView.tv_all_time.setText("");
				}
				if (!String.valueOf(contractBean.getTime1()).equals("")) {
					holderView.tv_remaining_time.setText("剩余"
							+ contractBean.getTime1() + "分钟");
					holderView.tv_remaining_time.setTextColor(GlobalApp
							.getInstance().getColors(
									R.color.contract_remaining_time_color));
				} else {
					holderView.tv_remaining_time.setText("");
				}
				holderView.tv_end_time.setText(String.valueOf(contractBean
						.getEnddate()));
				// The product type is compared as text: 0, 1 and 5 map to three type labels, and
				// any other value sets no label text.
				String productType = String
						.valueOf(contractBean.getProducttype());
				if (productType.equals("0")) {
					holderView.tv_contract_type.setText("时长型");
				} else if (productType.equals("1")) {
					holderView.tv_contract_type.setText("月租型");
				} else if (productType.equals("5")) {
					holderView.tv_contract_type.setText("基础型");
				}
				if (String.valueOf(contractBean.getSigningdefault()).equals("1")) {
					holderView.tv_default_contract.setText("");
				} else {
					holderView.tv_default_contract.setText("");
				}
			}
		} else {
			if (contractBean != null) {
				holderView.tv_contract_name.setText(String
						.valueOf(contractBean.getSigningname()) + "");
				if (!String.valueOf(contractBean.getTime2()).equals("")) {
					holderView.tv_used_time.setText("已用"
							+ contractBean.getTime2() + "分钟");
				} else {
					holderView.tv_used_time.setText("");
				}
				if (!contractBean.getTotalTime().equals("")) {
					holderView.tv_all_time.setText(contractBean.getTotalTime()
							+ "分钟");
				} else {
					holderView.tv_all_time.setText("");
				}
				if (!String.valueOf(contractBean.getTime1()).equals("")) {
					holderView.tv_remaining_time.setText("剩余"
							+ contractBean.getTime1() + "分钟");
					holderView.tv_remaining_time.setTextColor(GlobalApp
							.getInstance().getColors(
									R.color.contract_remaining_time_color));
				} else {
					holderView.tv_remaining_time.setText("");
				}
				holderView.tv_end_time.setText(String.valueOf(contractBean
						.getEnddate()));
				String productType = String
						.valueOf(contractBean.getProducttype());
				if (productType.equals("0")) {
					holderView.tv_contract_type.setText("时长型");
				} else if (productType.equals("1")) {
					holderView.tv_contract_type.setText("月租型");
				} else if (productType.equals("5")) {
					holderView.tv_contract_type.setText("基础型");
				}
				// Flag 1 shows the default label in one color and flag 0 shows the set-default
				// prompt in another; any other value sets neither.
				if (String.valueOf(contractBean.getSigningdefault()).equals("1")) {
					holderView.tv_default_contract.setText("默认合约");
					holderView.tv_default_contract.setTextColor(GlobalApp
							.getInstance().getColors(
									R.color.contract_unpay_station_color));
				} else if (String.valueOf(contractBean.getSigningdefault())
						.equals("0")) {
					holderView.tv_default_contract.setText("设为默认");
					holderView.tv_default_contract.setTextColor(GlobalApp
							.getInstance().getColors(
									R.color.myorder_moneyok_blue));
				}
			}
			holderView.tv_default_contract
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Re-reads the row from data by position at click time and acts only
							// when its flag is 0, so tapping the current default does nothing.
							if (String
									.valueOf(
											data.get(position)
													.getSigningdefault())
									.equals("0")) {
								Log.e("设为默认合约", "设为默认合约");
								signingId = data.get(position).getId() + "";
								// defaultPosition tells handler which row to mark once the server
								// replies.
								defaultPosition = position;
								selectedContract = contractBean;
								groupId=data.get(position).getGroupId()+"";
								userId = ShareUtils.getUserId(mContext);
								setDefault();
							}

						}
					});
		}

		return view;
	}

	private int defaultPosition = 0;
	/**
	 * Bound to the thread that creates the adapter. A what of 1 means success, 2 a server message,
	 * 4 a lost session, and any other value gives a generic failure toast.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
				// Uses the operation area group of the row at defaultPosition, so data must still
				// hold that row at that index when the reply arrives. For example, if rows 0 and 2
				// share the group and row 2 was chosen, both are cleared to 0, then row 2 is set
				// to 1 and the list redraws.
				String areaGroupID = data.get(defaultPosition)
						.getOperationAreaGroupID();
				for (ContractBean contract : data) {
					if (areaGroupID.equals(contract.getOperationAreaGroupID())) {
						contract.setSigningdefault(0L);
					}
				}
				data.get(defaultPosition).setSigningdefault(1L);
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

	private String signingId;
	private String userId;
	private String groupId;
	private ContractBean selectedContract;

	public void setDefault() {
		new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("是否设为默认？")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Unlike the single-list adapter, this request also sends groupId
								// along with the signing and user ids.
								setDefaultSigning((Activity) mContext,
										signingId, userId,groupId);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	public void setDefaultSigning(Activity context, final String signingId,
			final String userId, final String groupId) {
		ThreadManager.doWork(context, new Runnable() {

			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("signingBo.id", signingId));
				list.add(new BasicNameValuePair("userBo.id", userId));
				list.add(new BasicNameValuePair("groupId", groupId));
				String result = HttpManager.getInstance()
						.sendPostRequestReturnStr(
								"https://www.rental.example/SigningUrl!setDefaultSigning.action",
								list);
				JSONObject jo;
				try {
					// An empty reply sends no message and a parse error is only printed, so the
					// list is unchanged in both cases.
					if (Validator.isStrNotEmpty(result)) {
						jo = new JSONObject(result);
						if (jo.getInt("returnFlag") == 200) {
							String data = jo.getString("data");
							Message msg = new Message();
							msg.what = 1;
							msg.obj = data;
							handler.sendMessage(msg);

						} else {
							// A missing data object counts as code 0 and falls through to the
							// returnMsg toast. Codes 401 to 404 open the session-lost dialog with
							// the server's mesg.
							String mesgCode = ((jo.optJSONObject("data") == null) ? "0"
									: jo.optJSONObject("data").optString(
											"mesgCode"));
							if (mesgCode.equals("404")||mesgCode.equals("403")||mesgCode.equals("402")||mesgCode.equals("401")) {
								String mesg = jo.getJSONObject("data").getString("mesg");
								Message msg = new Message();
								msg.what = 4;
								msg.obj = mesg;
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

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Inflates a new header on each call and labels it with the group name of the row at this
		// position.
		convertView = LayoutInflater.from(GlobalApp.getInstance()).inflate(
				R.layout.contract_itme_layout_header, null);
		TextView tv_contract_serviceid = (TextView) convertView
				.findViewById(R.id.tv_contract_serviceid);
		tv_contract_serviceid.setText(data.get(position).getGroupName() + "");
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows with equal group names get equal ids, so they share one header.
		Log.e("headerid和前一个headerid",
				stringToInt(data.get(position).getGroupName()) + "");
		return stringToInt(data.get(position).getGroupName());
	}

	class HolderView {
		RelativeLayout Rel_detail;
		TextView tv_contract_name;
		Button tv_default_contract;
		TextView tv_contract_type;
		TextView tv_used_time;
		TextView tv_all_time;
		TextView tv_remaining_time;
		TextView tv_end_time;
	}

	public final class ViewHolder {

		public TextView tv_contract_serviceid;
	}

	/**
	 * Callback for taps on a row's detail area; it receives the tapped view and that row's adapter
	 * position.
	 */
	public interface onTouchClickListener {

		public void onTouchClick(View v,int position);
	}

	private onTouchClickListener mListener = null;

	public void setOnTouchClickListener(onTouchClickListener listener) {
		this.mListener = listener;
	}

	// Header id is taken from every byte of the group name
	private int stringToInt(String str) {
		// Polynomial hash over the name's bytes in the platform default charset, with int overflow
		// wrapping silently. For example, "AB" (bytes 65 and 66) gives 65, then 65 × 31 + 66 =
		// 2081, and adding 0x1234 (4660) yields 6741. A null name throws before any bytes are
		// read.
		int sum = 0;
		byte[] arr = str.getBytes();
		for (byte b : arr) {
			sum = sum * 31 + b;
		}
		return sum + 0x1234;
	}

}
