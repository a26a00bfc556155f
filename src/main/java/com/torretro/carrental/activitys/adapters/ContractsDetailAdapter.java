/*
 * Binds contract product rows into a sticky-header list. Each row shows name, type, price, sharing
 * time, validity end and a purchase mark, and rows share a header when their group names hash to
 * the same id. Tapping a row's body forwards the view and position to the registered
 * onTouchClickListener. Tapping its buy area records the row in selectedPosition and opens one
 * shared payment popup, whose WeChat option reads that row's product id and runs the WeChat
 * payment flow. setData must run before getView or showPopupWindow, because only setData creates
 * the inflater those methods use.
 */
package com.torretro.carrental.activitys.adapters;

import abe.conversational_warn.WaitDialog;
import abe.http.Coolie;
import abe.imodel.ContractDetailBean;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;
import abe.vrice.GlobalApp;
import abe.vrice.ToastUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.pay.WxPayContractImpl;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talvedex.paydemo.NewPayUtils;

import java.util.ArrayList;
import java.util.List;

public class ContractsDetailAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	// 填充数据的list
	private List<ContractDetailBean> data = new ArrayList<ContractDetailBean>();
	// 引用的context
	private Context mContext;
	private LayoutInflater inflater;
	private PopupWindow popWindow;
	private TextView wx_pay, alipay;// 微信支付,支付宝支付
	private LinearLayout cancel;// 取消
	private String[] arr_ischecked;
	
	private ArrayList<String> list;
	private boolean isHistory;
	private int selectedPosition;
	boolean onclickFlag = false;
	private WaitDialog mWaitDialog;
	
	/**
	 * Dispatches on msg.what: -2 toasts msg.obj, 0 and 3 do nothing, 1 removes a row, 5 toasts a
	 * query failure, 100 only redraws, and any other code toasts a cancel failure. The no-argument
	 * Handler binds to the Looper of the thread that constructs the adapter.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case -2:
                Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();
                break;
            case 0:
            case 3:
                break;
            case 1:
    			Toast.makeText(mContext, "订单已取消", Toast.LENGTH_LONG).show();
    			// msg.obj is parsed as a row index and removed by index, so obj "2" drops the
    			// third row; a non-numeric obj throws NumberFormatException.
    			data.remove(Integer.parseInt(msg.obj.toString()));
				notifyDataSetChanged();
				break;
            case 5:
            	// 查询失败
    			Toast.makeText(mContext, "查询失败", Toast.LENGTH_LONG).show();
    			break;
    		case 100:
				// 刷新数据
				notifyDataSetChanged();
				break;
            default:
            	Toast.makeText(mContext, "订单取消失败", Toast.LENGTH_LONG).show();
            	break;
            }
        }
    };
	
    private onTouchClickListener mListener = null;
    
	// 初始化
	public void init(Context context) {
		mContext = context;
	}
	
	/**
	 * Unlike setData, this overload leaves the inflater unset.
	 */
	public void init(Context context,ArrayList<String> list,WaitDialog mWaitDialog) {
		this.list = list;
		mContext = context;
		this.mWaitDialog = mWaitDialog;
	}

	// set data for listview
	public void setData(List<ContractDetailBean> datalist, Context mContext, WaitDialog mWaitDialog) {
		// A null list is ignored completely, so the old data, inflater, context and dialog are all
		// kept.
		if (datalist != null) {
			this.inflater = LayoutInflater.from(mContext);
			data = datalist;
			this.mContext = mContext;
			this.mWaitDialog = mWaitDialog;
		}

	}

	// get data for the list
	public List<ContractDetailBean> getData() {
		return data;
	}

	// 设置是否是历史
	public void setIsHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	@Override
	public int getCount() {
		return (data != null ? data.size() : 0);
	}
	
	@Override
	public Object getItem(int position) {
		return (data != null ? data.get(position) : new Object());
	}

	@Override
	public long getItemId(final int position) {
		// The id is just the position, so ids shift whenever a row before it is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView listItemView = null;
		// Inflates and caches the row's views in the tag only for a new row; a recycled
		// convertView reuses its cached holder.
		if (convertView == null) {
			listItemView = new HolderView();
			convertView = inflater.inflate(
					R.layout.contract_list_item_detail,
					null);
			listItemView.tv_productprice = (TextView) convertView
					.findViewById(R.id.tv_productprice);
			listItemView.tv_producttype = (TextView) convertView
					.findViewById(R.id.tv_producttype);
			listItemView.tv_groupName = (TextView) convertView
					.findViewById(R.id.tv_groupName);
			listItemView.tv_sharingtime = (TextView) convertView
					.findViewById(R.id.tv_sharingtime);
			listItemView.discount = (TextView) convertView
					.findViewById(R.id.discount);
			listItemView.tv_validityperiodend = (TextView) convertView
					.findViewById(R.id.tv_validityperiodend);
			listItemView.Img_isBuy = (ImageView) convertView.findViewById(R.id.Img_isBuy);
			listItemView.Rel_item = (RelativeLayout) convertView.findViewById(R.id.Rel_item);
			listItemView.rel_buy = (RelativeLayout) convertView.findViewById(R.id.Rel_buy);
			convertView.setTag(listItemView);
		} else {
			listItemView = (HolderView) convertView.getTag();
		}

		ContractDetailBean contractBean = data
				.get(position);
		
		listItemView.tv_groupName.setText(contractBean.getProductname() + "");
		// Type "0" shows productprice and type "1" shows averagerental; any other type sets
		// neither the type text nor the price here.
		if (contractBean.getProducttype().toString().equals("0")) {//时长型产品
			listItemView.tv_producttype.setText("时长型");
			// A null or empty price gives blank text; otherwise it is prefixed with the yuan sign,
			// e.g. "20" shows as "￥20".
			if (contractBean.getProductprice() != null && !contractBean.getProductprice().equals(""))
			listItemView.tv_productprice
					.setText("￥"+contractBean.getProductprice());
			else
				listItemView.tv_productprice.setText("");
		} else if (contractBean.getProducttype().toString().equals("1")) {
			listItemView.tv_producttype.setText("月租型");
			if (contractBean.getAveragerental() != null  && !contractBean.getAveragerental().equals(""))
			listItemView.tv_productprice.setText("￥"+contractBean.getAveragerental());
			else
				listItemView.tv_productprice.setText("");
		}
		// A value such as "30" is shown as "30分钟"; null or empty shows nothing.
		if(contractBean.getSharingtime()==null||contractBean.getSharingtime().equals(""))
			listItemView.tv_sharingtime.setText("");
		else
			listItemView.tv_sharingtime.setText(contractBean.getSharingtime()+"分钟");
		listItemView.discount.setText("");
		listItemView.tv_validityperiodend.setText(contractBean.getValidityperiodend()+"");
		// isBuy "1" shows the purchased mark and "0" hides it.
		if (contractBean.getIsBuy().toString().equals("0")) {
			listItemView.Img_isBuy.setVisibility(View.GONE);
		} else if (contractBean.getIsBuy().toString().equals("1")) {
			listItemView.Img_isBuy.setVisibility(View.VISIBLE);
		}
		// Listeners are reattached on every bind so the captured position matches the row a
		// recycled view now shows.
		listItemView.Rel_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onTouchClick(v, position);
				}
			}
		});
		
		// 支付按钮的点击事件
		listItemView.rel_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is shared by all rows, so the chosen row is kept in selectedPosition and
				// read later by the WeChat handler.
				selectedPosition = position;
				showPopupWindow(v);
			}
		});


		return convertView;
	}
	
	/**
	 * 加入微信支付的流程
	 * @param productId 产品id
	 */
	public void doPays(String productId){
		// 是否支持微信支付
		if (isWXAppInstalledAndSupported()) {
			// mContext must be an Activity here, or these casts throw ClassCastException.
			WxPayContractImpl wxPay = new WxPayContractImpl((Activity) mContext);
			wxPay.setProductId(productId);
			NewPayUtils payUtils = new NewPayUtils((Activity) mContext);
			payUtils.setTaskInter(wxPay);
			// NewPayUtils runs the payment through the WxPayContractImpl task set on it, which
			// carries the product id.
			payUtils.doPay(); 
		} else {
			AnotherPlaceLogin.WXAppInstalledDialog(mContext,
					"支付操作失败，请确认您的设备是否安装微信客户端");
		}
	}
	
	/**
	 * 判断微信客户端是否支持
	 * @return false 不支持；true：支持  */
	private boolean isWXAppInstalledAndSupported() {
			// Returns true only when the WeChat client is both installed and supports the API.
			IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, null); 
			msgApi.registerApp("YOUR_WX_APP_ID");
			return msgApi.isWXAppInstalled() 
					&& msgApi.isWXAppSupportAPI();
	}
	
	/**
	 * Sends the product and user ids through Coolie.buy_signing; mContext must be an Activity.
	 */
	private void otherPackageClick(View v,String productId,String userId){
		// The handler runs on the calling thread. What 1 shows a toast and then a success dialog
		// whose button opens page 2. What 2 shows only the server message, and 404 goes to
		// AnotherPlaceLogin.sessionLostDialog.
		Coolie.buy_signing((Activity) mContext, productId, userId, new Handler(){
			@Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	            case 1:
	            	Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();

					// 进入签约页面
	            	new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("签约成功")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									try {
										GlobalApp.getInstance().showPage(2);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).show();
	                break;
	            case 2:
	            	Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();
	                break;
	            case 404:
	            	AnotherPlaceLogin.sessionLostDialog(mContext, msg.obj.toString());
	                break;
	            default:
	                break;
	            }
	        }
		});
	}
	
	// 初始化HeaderView
	@Override
	public View getHeaderView(int position, View holder, ViewGroup parent) {
		// A new header view is inflated on every call from the application context; the recycled
		// holder view is not used.
		View view = LayoutInflater.from(GlobalApp.getInstance()).inflate(
				R.layout.contract_itme_layout_header, null);
		 TextView tv_contract_serviceid = (TextView) view.findViewById(R.id.tv_contract_serviceid);
		 tv_contract_serviceid.setText(data.get(position).getGroupName()+"");
		return view;
	}

	public final class ViewHolder {
		public TextView tv_contract_serviceid;
	}

	@Override
	public long getHeaderId(int position) {
		// 由分组名得到数字型的headerid，并加上偏移量增大headerid
		Log.e("headerid和前一个headerid", (stringToInt(data.get(position)
				.getGroupName()) + "") );
		// Equal group names give equal ids, which is what makes rows share one sticky header.
		return stringToInt(data.get(position).getGroupName());
	}

	/**
	 * Holds the row's views found once at inflation so later binds skip findViewById.
	 */
	public class HolderView {
		private TextView tv_productprice, tv_producttype, tv_groupName,
				tv_sharingtime, discount, tv_validityperiodend;
		private RelativeLayout rel_buy,Rel_item;
		private ImageView Img_isBuy;
	}

	// 返回数字类型的数据
	private int stringToInt(String str) {
		// Every byte goes into the hash, not only the last one, so groups whose names end alike
		// keep apart; 0x1234 is added at the end. For example, "A" (byte 65) gives 65 + 4660 = 4725.
		int hash = 0;
		// getBytes uses the platform default charset, which is UTF-8 on Android, and the int
		// arithmetic wraps silently on overflow.
		byte[] bytes = str.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			hash = hash * 31 + bytes[i];
		}
		return hash + 0x01234;
		}
	
	public interface onTouchClickListener{
		void onTouchClick(View v,int position);
	}
	
	/**
	 * Only one listener is kept; a later call replaces it, and null turns row-body clicks into
	 * no-ops.
	 */
	public void setOnTouchClickListener(onTouchClickListener listener) {
		this.mListener = listener;
	}
	
	private void showPopupWindow(View parent){
		// The popup is built once and reused. Its listeners read selectedPosition at click time, so
		// they always act on the most recent row.
		if (popWindow == null) {
			View view = inflater.inflate(R.layout.pop_select_payment, null);
			popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			initPop(view);
		}
        // These settings are reapplied on every show; a background drawable is needed for outside
        // touches to dismiss the popup.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Called once, when showPopupWindow first builds the popup, so its three listeners are wired
	 * only one time.
	 */
	public void initPop(View view) {
		wx_pay = (TextView) view.findViewById(R.id.wx_pay);
		alipay = (TextView) view.findViewById(R.id.alipay);
		cancel = (LinearLayout) view.findViewById(R.id.cancel_pic);

		wx_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popWindow.dismiss();
				// selectedPosition must still be a valid index. A row removed after the popup opened
				// would shift or invalidate it.
				String productId = String.valueOf(data.get(selectedPosition).getId());
				ShareUtils.getUserId(mContext);

				// 目前只支持所有的产品都可以进行微信支付
				doPays(productId);
			}
		});

		alipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only toasts and leaves the popup open.
				ToastUtil.display(mContext, "该支付方式开发中,敬请期待！");
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes the popup without starting any payment.
				popWindow.dismiss();
			}
		});
	}
	
}
