/*
 * Lists a user's contract products with one inflated row per item and lets the user make one of
 * them the default. A row's button stores the tapped item and the user id in fields, then opens a
 * confirm dialog. Confirming sends those fields to the server through ThreadManager, and the reply
 * comes back as a Message to handler. On success, handler moves the default flag from the last
 * default item it saw to the chosen one and redraws the list. The Context must be an Activity,
 * because the confirm step casts it.
 */
package com.torretro.carrental.activitys.adapters;

import abe.http.HttpManager;
import abe.imodel.SigningPo;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;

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
import android.widget.TextView;
import android.widget.Toast;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractProductInfoAdapter extends BaseAdapter {

	private List<SigningPo> productInfos;
	private Context context;
	private int resource;
	/**
	 * Ids of the row's child views in this order: name, rate text, end date, set-default button
	 * and default label, so the array needs at least five entries.
	 */
	private int[] viewIds;
	private SigningPo selectedSigning;
	/**
	 * Last item bound by getView whose default flag was 1. handler clears this item's flag when
	 * another item becomes default, and the field stays null until such a row has been drawn.
	 */
	private SigningPo defaultSigning;

	public ContractProductInfoAdapter(Context context,
			List<SigningPo> productInfos, int resource, int[] viewIds) {
		super();
		this.context = context;
		this.productInfos = productInfos;
		this.resource = resource;
		this.viewIds = viewIds;
	}

	@Override
	public int getCount() {
		return productInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return productInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(resource, null);
		TextView name = (TextView) view.findViewById(viewIds[0]);
		TextView rateText = (TextView) view.findViewById(viewIds[1]);
		TextView endDateText = (TextView) view.findViewById(viewIds[2]);
		Button signingBtn = (Button) view.findViewById(viewIds[3]);
		TextView defaultLabel = (TextView) view.findViewById(viewIds[4]);
		final SigningPo productInfo = productInfos.get(position);
		if (productInfo.getSigningdefault()==1) {
			defaultSigning = productInfo;
		}
		name.setText(productInfo.getSigningname());
		// Type 0 shows the time left from time1 as hours and minutes, and the time used from time2
		// in hours; for example, time1 = 135 gives 135 / 60 = 2 hours and 135 % 60 = 15 minutes.
		// Every other type shows the per-minute rate.
		rateText.setText(productInfo.getProducttype() == 0 ? "可用"
				+ productInfo.getTime1() / 60 + "小时" + productInfo.getTime1()
				% 60 + "分，已用" + productInfo.getTime2() + "小时" : "费率:"
				+ (productInfo.getRate()) + "元/分钟");
		// Keeps only the text before the first space of the end date, so a value with a date part
		// and a time part shows just the date part.
		String endTime = productInfo.getEnddate().split(" ")[0];
		endDateText.setText(endTime);
		// The default row hides its button and shows the label instead, so only non-default rows
		// can start a change.
		if (productInfo.getSigningdefault() == 1) {
			signingBtn.setVisibility(View.GONE);
			defaultLabel.setVisibility(View.VISIBLE);
		} else {
			signingBtn.setVisibility(View.VISIBLE);
			defaultLabel.setVisibility(View.GONE);
		}
		signingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click writes the shared fields that the confirm dialog reads later, so the
				// row tapped last is the one that gets sent.
				signingId = productInfo.getId() + "";
				selectedSigning=productInfo;
				userId = ShareUtils.getUserId(context);
				setDefault();
			}
		});
		return view;
	}

	/**
	 * Created together with the adapter, so messages are handled on the thread that built it. A
	 * what of 1 means success, 2 a server message, 4 a lost session, and any other value gives a
	 * generic failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
				// Flips the flags locally instead of reloading: the chosen item becomes default,
				// the previous one is cleared if known, and then the list redraws.
				selectedSigning.setSigningdefault(1L);
				if (defaultSigning != null) {
					defaultSigning.setSigningdefault(0L);
				}
				notifyDataSetChanged();
				break;

			case 2:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 4:
				AnotherPlaceLogin.sessionLostDialog(context, msg.obj.toString());
				break;
			default:
				Toast.makeText(context, "设置失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	private String signingId;
	private String userId;




	public void setDefault() {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("是否设为默认？")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The adapter's Context must be an Activity for this cast to
								// succeed.
								setDefaultSigning((Activity) context, signingId,
										userId);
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

	public void setDefaultSigning(Activity context,final String signingId,final String userId) {
		ThreadManager.doWork(context, new Runnable() {

			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("signingBo.id", signingId));
				list.add(new BasicNameValuePair("userBo.id", userId));
				String result = HttpManager.getInstance()
						.sendPostRequestReturnStr(
								"https://www.rental.example/SigningUrl!setDefaultSigning.action",
								list);
				JSONObject jo;
				try {
					// An empty reply sends no message, and a reply that fails to parse only prints
					// its stack trace, so in both cases the list is left as it was.
					if (Validator.isStrNotEmpty(result)) {
						jo = new JSONObject(result);
						if (jo.getInt("returnFlag") == 200) {
							String data = jo.getString("data");
							Message msg = new Message();
							msg.what = 1;
							msg.obj = data;
							handler.sendMessage(msg);

						} else {
							// An error with no data object falls back to code 0, which routes it
							// to the returnMsg toast. Codes 401 to 404 instead open the
							// session-lost dialog with the server's mesg.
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

}
