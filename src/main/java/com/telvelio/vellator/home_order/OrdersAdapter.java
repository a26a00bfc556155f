/*
 * Backs a sticky-header list of rental orders, grouping rows under a header built from the month
 * piece of each order's creation date. getView binds each OrderBean to a recycled row, fills its
 * detail fields through init_order, and wires a cancel button and tap-to-expand behaviour.
 * expandedFlags, indexed like data, records which row shows its detail panel. getOrderInfo and
 * cancelOrder run their requests through ThreadManager and report back by message codes to the
 * Handler, which toasts, removes rows or redraws. setData must run before getView, because it
 * creates expandedFlags.
 */
package com.telvelio.vellator.home_order;

import abe.conversational_warn.WaitDialog;
import abe.http.HttpManager;
import abe.imodel.OrderBean;
import abe.util.ShareUtils;
import abe.vrice.GlobalApp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import info.dorletra.utils.GsonUtils;
import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grouping comes from getHeaderId and getHeaderView, which both read the creation date of the row
 * at the given position.
 */
public class OrdersAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context mContext;
	/**
	 * In history mode only order_layout2 expands and layout3 stays hidden; otherwise order_layout2
	 * and layout3 expand and collapse together.
	 */
	private boolean isHistory;
	/**
	 * Only ever appended to by setData; its positions also index expandedFlags and the positions
	 * captured by row listeners.
	 */
	private List<OrderBean> data = new ArrayList<OrderBean>();
	
	private WaitDialog mWaitDialog;
	
	private ArrayList<String> list;
	/**
	 * Holds "1" for an expanded row and "0" for a collapsed one, one entry per row of data.
	 */
	private String[] expandedFlags;
	boolean onclickFlag = false;
	
	/**
	 * The context must be an Activity, since getOrderInfo and cancelOrder cast it to Activity for
	 * ThreadManager.
	 */
	public void init(Context context) {
		this.mContext = context;
	}
	
	public void init(Context context,ArrayList<String> arrayList,WaitDialog waitDialog) {
		this.list=arrayList;
		this.mContext = context;
		this.mWaitDialog=waitDialog;
		
	}
	
	/**
	 * Appends, then rebuilds expandedFlags at the new size with every entry "0", so each call
	 * collapses all rows; for example, 10 rows plus 5 new gives 15 flags, all "0". A null list
	 * leaves both untouched.
	 */
	public void setData(List<OrderBean> orders) {
		if (orders != null) {
			data.addAll(orders);
			expandedFlags=new String[data.size()];
			for(int i=0;i<expandedFlags.length;i++){
				expandedFlags[i]="0";

			}
		}
	}
	
	public List<OrderBean> getData() {
		return data;
	}
	
	/**
	 * Created with no Looper argument, so it runs messages on the thread that built the adapter;
	 * background requests post here to touch views and list state.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Carries the server's returnMsg text when a request answers with returnFlag 400.
			case -2:
				Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			// Code 0 is posted at the start of every request and code 3 when a row expands in
			// non-history mode; neither does anything.
			case 0:
				break;
			// Sent by cancelOrder on success, with the boxed row position in obj, which is read
			// back through toString.
			case 1:
				Toast.makeText(mContext, "订单已取消", Toast.LENGTH_LONG).show();
				int removed = Integer.parseInt(msg.obj.toString());
				// Example with five rows, cancelling position 1: the bean leaves data, flags 2..4
				// move into 1..3, and slot 4 keeps its previous value while the array length stays
				// five.
				data.remove(removed);
				// The rows after the cancelled one move up, and their expanded states with them.
				System.arraycopy(expandedFlags, removed + 1, expandedFlags, removed, expandedFlags.length - removed - 1);
				notifyDataSetChanged();
				break;
			// Posted after getOrderInfo has merged fresh detail fields into a bean, so the rows
			// are redrawn.
			case 100:
				notifyDataSetChanged();
				break;
			case 3:
				break;
			// Posted from getOrderInfo's finally block whenever no detail was merged.
			case 5:
				Toast.makeText(mContext, "查询失败", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(mContext, "订单取消失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	
	public void setIsHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}
	
	@Override
	public int getCount() {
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
	/**
	 * Binds one row: summary fields, status text, cancel button, detail panel via init_order, then
	 * the expanded state and click listeners for the current position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderBean bean = data.get(position);
		HolderView holderView = null;
		// Inflates the row once with the application context and caches every child lookup in the
		// view's tag; reused views skip the lookups.
		if (convertView == null) {
			holderView = new HolderView();
			
			convertView = LayoutInflater.from(GlobalApp.getInstance()).inflate(R.layout.order_list_item_layout, null);
			holderView.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
			holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			
			holderView.tv_start_station_orderdetails_act = (TextView) convertView.findViewById(R.id.tv_start_station_orderdetails_act);
			holderView.tv_end_station_orderdetails_act = (TextView) convertView.findViewById(R.id.tv_end_station_orderdetails_act);
			holderView.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holderView.tv_ordernum_orderdetails_act = (TextView) convertView.findViewById(R.id.tv_ordernum_orderdetails_act);
			holderView.tv_create_date_orderdetails_act = (TextView) convertView.findViewById(R.id.tv_create_date_orderdetails_act);
			holderView.tv_getcar_date_orderdetails_act = (TextView) convertView.findViewById(R.id.tv_getcar_date_orderdetails_act);
			holderView.tv_offcar_date = (LinearLayout) convertView.findViewById(R.id.tv_offcar_date);
			holderView.tv_offcar_date_orderdetails_act = (TextView) convertView.findViewById(R.id.tv_offcar_date_orderdetails_act);
			holderView.tv_offcar_station = (LinearLayout) convertView.findViewById(R.id.tv_offcar_station);
			holderView.tv_offcar_station_act = (TextView) convertView.findViewById(R.id.tv_offcar_station_act);
			holderView.tv_fee_start_orderdetails_act = (TextView) convertView.findViewById(R.id.tv_fee_start_orderdetails_act);
			holderView.tv_payment_orderdetails_act = (TextView) convertView.findViewById(R.id.tv_payment_orderdetails_act);
			holderView.tv_realname_orderdetails_act = (TextView) convertView.findViewById(R.id.tv_realname_orderdetails_act);
			holderView.layout3 = (LinearLayout) convertView.findViewById(R.id.layout3);
			holderView.order_layout1 = (LinearLayout) convertView.findViewById(R.id.order_layout1);
			holderView.order_layout2 = (LinearLayout) convertView.findViewById(R.id.order_layout2);
			holderView.listbg = (LinearLayout) convertView.findViewById(R.id.listbg);
			holderView.rel_progressbar = (RelativeLayout) convertView.findViewById(R.id.rel_progressbar);
			
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		
		
		// The + "" turns the value into a String, so a null name shows as the text null.
		holderView.tv_start_station_orderdetails_act.setText(bean.getStartStation().getName() + "");
		holderView.tv_end_station_orderdetails_act.setText(bean.getEndStation().getName() + "");
		// Keeps only the text before the first space of the creation date.
		holderView.tv_time.setText(bean.getCreatedateBo().split(" ")[0] + "");
		int status = bean.getOrderstatus();
		// Scans every enum constant for the one whose LITERAL equals the status; if none matches,
		// tv_status keeps whatever text the recycled row last had.
		for (OrderBean.OrderStatusEnum orderStatus : OrderBean.OrderStatusEnum.values()) {
			if (orderStatus.LITERAL == status) {
				holderView.tv_status.setText(orderStatus.DES + "");
			}
		}
		
		// Cancel is offered for exactly three statuses; every other status hides the button.
		if(status == OrderBean.OrderStatusEnum.ADVANCESUCCESS.LITERAL || status ==  OrderBean.OrderStatusEnum.OPENDOOR.LITERAL || status ==  OrderBean.OrderStatusEnum.ACTIVITY.LITERAL){
			holderView.btn_cancel.setVisibility(View.VISIBLE);
		}else{
			holderView.btn_cancel.setVisibility(View.GONE);
		}
		
		init_order(bean, holderView);//数据处理
		
		for (OrderBean.OrderStatusEnum orderStatus : OrderBean.OrderStatusEnum.values()) {
			if (orderStatus.LITERAL == status) {
				holderView.tv_status.setText(orderStatus.DES + "");
			}
		}
		
		// Recreated on each bind so the captured position and bean match the row now shown, not
		// the row this view held before.
		holderView.btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("chg","cancel order>>>");
				cancelOrder(position, bean.getOrderid());
			}
		});
		
		// Recycled views carry the previous row's visibility, so the panel state is re-applied
		// from expandedFlags on every bind.
		if (isHistory) {
			if(expandedFlags[position].equals("1")){
				holderView.order_layout2.setVisibility(View.VISIBLE);
			}else{
				holderView.order_layout2.setVisibility(View.GONE);
			}
		} else {
			if(expandedFlags[position].equals("1")){
				holderView.order_layout2.setVisibility(View.VISIBLE);
				holderView.layout3.setVisibility(View.VISIBLE);
			}else{
				holderView.order_layout2.setVisibility(View.GONE);
				holderView.layout3.setVisibility(View.GONE);
			}
			
		}
		
		if(expandedFlags[position].equals("1")){
			holderView.order_layout2.setVisibility(View.VISIBLE);
		}else{
			holderView.order_layout2.setVisibility(View.GONE);
		}
		
		
		if (isHistory) {
			holderView.layout3.setVisibility(View.GONE);
			// A final copy lets the listener change this row's views.
			final HolderView capturedHolder = holderView;
			holderView.order_layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expanding starts a detail fetch and shows the panel at once with the current
					// bean data; the loop then marks every other row "0", so only one row counts
					// as expanded. For example, flags ["1","0","0"] become ["0","0","1"] after
					// tapping row 2. Panels of other visible rows change only when those rows are
					// rebound.
					if (expandedFlags[position].equals("0")) {
						getOrderInfo(position, bean.getOrderid());  //异步处理数据、刷新界面
						
						capturedHolder.order_layout2.setVisibility(View.VISIBLE);
						expandedFlags[position]="1";
						for(int i=0;i<expandedFlags.length;i++){
							if(position==i){
								
							}else{
								expandedFlags[i]="0";
							}
							
						}
						
					} else {
						capturedHolder.order_layout2.setVisibility(View.GONE);
						expandedFlags[position]="0";
					}
					
				}
			});

			// Tapping the open panel itself collapses it without a request.
			holderView.order_layout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					capturedHolder.order_layout2.setVisibility(View.GONE);
					expandedFlags[position]="0";
				}
			});
		} else {
			final HolderView capturedHolder = holderView;
			holderView.order_layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same flow as history mode plus layout3; the progress bar is shown and hidden
					// within this same click, before the background request returns.
					if (expandedFlags[position].equals("0")) {
						getOrderInfo(position, bean.getOrderid());  //异步处理数据、刷新界面
						capturedHolder.rel_progressbar.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(3);
						capturedHolder.rel_progressbar.setVisibility(View.GONE);
						capturedHolder.order_layout2.setVisibility(View.VISIBLE);
						capturedHolder.layout3.setVisibility(View.VISIBLE);
						expandedFlags[position]="1";
						for(int i=0;i<expandedFlags.length;i++){
							if(position==i){
								
							}else{
								expandedFlags[i]="0";
							}
							
						}
						
					} else {
						capturedHolder.order_layout2.setVisibility(View.GONE);
						capturedHolder.layout3.setVisibility(View.GONE);
						expandedFlags[position]="0";
					}
					
					// Set after any header tap in non-history mode.
					onclickFlag = true;
				}
			});
			holderView.order_layout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					capturedHolder.order_layout2.setVisibility(View.GONE);
					capturedHolder.layout3.setVisibility(View.GONE);
					expandedFlags[position]="0";
				}
			});
		}
		return convertView;
	}
	/**
	 * Fills the detail panel; which times are shown depends on whether the status equals 400.
	 */
	private void init_order(OrderBean bean, HolderView holderView) {
		//数据处理
		if (bean != null) {
			holderView.tv_ordernum_orderdetails_act.setText(bean.getOrderid() + "");
			if (bean.getUserBo() != null) {
				holderView.tv_realname_orderdetails_act.setText(bean.getUserBo().getNikename() + "");
			} else {
				holderView.tv_realname_orderdetails_act.setText("");
			}
			holderView.tv_create_date_orderdetails_act.setText(bean.getCreatedateBo() + "");
			// The pickup text is the day part of the earliest time, then the earliest and latest
			// clock parts, then the weekday, as "day t1-t2(weekday)". A value without a space
			// makes split(" ")[1] throw ArrayIndexOutOfBoundsException, and if either value is
			// empty the field keeps its recycled text.
			if (bean.getOrderstatus() != 400) {
				holderView.tv_offcar_date.setVisibility(View.GONE);
				String earliestGetCar = bean.getExpectedEarliestGetcarTimesBo();
				String latestGetCar = bean.getExpectedLatestGetcarTimesBo();
				if (Validator.isStrNotEmpty(earliestGetCar) && Validator.isStrNotEmpty(latestGetCar)) {
					String date=earliestGetCar.split(" ")[0];
					String earliestTime=earliestGetCar.split(" ")[1];
					String latestTime=latestGetCar.split(" ")[1];
					holderView.tv_getcar_date_orderdetails_act.setText(date + " " + earliestTime + "-" + latestTime + "(" + Validator.dayForWeek(earliestGetCar) + ")");
				}
			} else if (bean.getOrderstatus() == 400) {
				holderView.tv_offcar_date.setVisibility(View.VISIBLE);
				holderView.tv_offcar_station.setVisibility(View.VISIBLE);
				String actualGetCar = bean.getActualGetcarTimesBo();
				String actualOffCar = bean.getActualOffcarTimesBo();

				if (Validator.isStrNotEmpty(actualGetCar) && Validator.isStrNotEmpty(actualOffCar)) {
					String date=actualGetCar.split(" ")[0];
					String getCarTime=actualGetCar.split(" ")[1];
					String offCarDate=actualOffCar.split(" ")[0];
					String offCarTime=actualOffCar.split(" ")[1];
					holderView.tv_getcar_date_orderdetails_act.setText(date + " " + getCarTime + Validator.dayForWeek(actualGetCar));
					holderView.tv_offcar_date_orderdetails_act.setText(offCarDate + " " + offCarTime + Validator.dayForWeek(actualOffCar));
					holderView.tv_offcar_station_act.setText(bean.getEndStation().getName());
				}
			}
			holderView.tv_fee_start_orderdetails_act.setText(bean.getUserGetcarTimesBo() + "");
			if (bean.getSigningBo() != null) {
				holderView.tv_payment_orderdetails_act.setText(bean.getSigningBo().getSigningname() + "");
			} else {
				// Fallback text when the order has no signing record.
				holderView.tv_payment_orderdetails_act.setText("单次用车0.8元/分钟");
			}
		}
	}
	
	/**
	 * Posts userId and orderId and, on returnFlag 200 with non-empty data, copies the listed
	 * detail fields into the existing bean at position, then posts 100. Other fields of that bean,
	 * such as status and stations, are left as they were.
	 */
	private void getOrderInfo(final int position ,final String orderId) {
		ThreadManager.doWork((Activity) mContext, new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				List<NameValuePair> pairs=new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("userId", ShareUtils.getUserId(mContext)));
				pairs.add(new BasicNameValuePair("orderId", orderId));
				String result=HttpManager.getInstance().sendPostRequestReturnStr("https://www.carservice.example/demand!getTravel.action", pairs) ;
				// Only set on the path that merged data; the finally block uses it to decide
				// whether to post 5.
				boolean isOk = false;
				try {
					if (Validator.isStrNotEmpty(result)) {
						JSONObject jo=new JSONObject(result);
						int flag=jo.getInt("returnFlag");
						if(flag==200){
							String itemdata=jo.getString("data");
							if(Validator.isStrNotEmpty(itemdata)) {
								isOk = true;
								OrderBean bean= GsonUtils.parse(itemdata,OrderBean.class);
								// These setters run on the background thread against the same
								// beans the list draws from; the redraw comes from the 100
								// message.
								data.get(position).setActualGetcarTimesBo(bean.getActualGetcarTimesBo());
								data.get(position).setSigningBo(bean.getSigningBo());
								data.get(position).setOrderid(bean.getOrderid());
								data.get(position).setCreatedateBo(bean.getCreatedateBo());
								data.get(position).setUserBo(bean.getUserBo());
								data.get(position).setExpectedEarliestGetcarTimesBo(bean.getExpectedEarliestGetcarTimesBo());
								data.get(position).setExpectedLatestGetcarTimesBo(bean.getExpectedLatestGetcarTimesBo());                 
			                    data.get(position).setUserGetcarTimesBo(bean.getUserGetcarTimesBo());                    
			                    data.get(position).setExpectedEarliestOffcarTimesBo(bean.getExpectedEarliestOffcarTimesBo());   
			                    data.get(position).setExpectedLatestOffcarTimesBo(bean.getExpectedLatestOffcarTimesBo());
								Message msg=new Message();
								msg.what=100;
								handler.sendMessage(msg);
								// The return still runs the finally block, but isOk is already
								// true, so no failure message follows.
								return;
							} 
						} else if(flag==400){
							String message=jo.getString("returnMsg");
							Message msg=new Message();
							msg.what=-2;
							msg.obj=message;
							handler.sendMessage(msg);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs for every outcome except a merge: an empty reply, other flags, parse
					// errors, and also returnFlag 400, which therefore shows both the server
					// message and the failure toast.
					if (!isOk) {
						handler.sendEmptyMessage(5);
					}
				}
			}
		});
	}
	
	/**
	 * Sends the user and order id with the advanceOrder prefix; returnFlag 200 posts code 1 to
	 * remove the row and 400 posts the server message. An empty reply, another flag or a parse
	 * error posts nothing, so the row stays.
	 */
	private void cancelOrder(final int position ,final String orderId) {
		ThreadManager.doWork((Activity) mContext, new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				List<NameValuePair> pairs=new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("advanceOrder.userId", ShareUtils.getUserId(mContext)));
				pairs.add(new BasicNameValuePair("advanceOrder.orderId", orderId));
				String result=HttpManager.getInstance().sendPostRequestReturnStr("https://www.carservice.example/demand!cancelOrder.action", pairs) ;
				Log.e("chg","cancel order>>>result="+result);
				try {
					if (Validator.isStrNotEmpty(result)) {
						JSONObject jo=new JSONObject(result);
						int flag=jo.getInt("returnFlag");
						if(flag==200){
							Message msg=new Message();
							msg.what=1;
							// The int is autoboxed to Integer; the Handler recovers it with
							// parseInt on its string form.
							msg.obj=position;
							handler.sendMessage(msg);
						} else if(flag==400){
							String message=jo.getString("returnMsg");
							Message msg=new Message();
							msg.what=-2;
							msg.obj=message;
							handler.sendMessage(msg);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView textView = new TextView(mContext);
		textView.setText(data.get(position).getCreatedateBo().split(" ")[0].split("-")[1] + "月");
		textView.setTextSize(20);
		textView.setTextColor(Color.RED);
		return textView;
	}
	
	@Override
	public long getHeaderId(int position) {
		// month of the creation date, offset so header ids stay distinct from plain numbers
		return Integer.parseInt((data.get(position).getCreatedateBo().split(" ")[0].split("-")[1]))+4660;
	}
	
	/**
	 * Row view cache stored in the row's tag so getView looks each child up only once.
	 */
	class HolderView {
		TextView tv_time;
		TextView tv_start_station_orderdetails_act;
		TextView tv_end_station_orderdetails_act;
		TextView tv_status;
		TextView tv_ordernum_orderdetails_act;
		TextView tv_create_date_orderdetails_act;
		TextView tv_getcar_date_orderdetails_act;
		LinearLayout tv_offcar_date;
		TextView tv_offcar_date_orderdetails_act;
		LinearLayout tv_offcar_station;
		TextView tv_offcar_station_act;
		TextView tv_fee_start_orderdetails_act;
		TextView tv_payment_orderdetails_act;
		TextView tv_realname_orderdetails_act;

		Button btn_cancel;
		/**
		 * Shown only in non-history mode, together with an expanded order_layout2.
		 */
		LinearLayout layout3;
		LinearLayout listbg;
		/**
		 * Tap target that toggles the row's detail panel.
		 */
		LinearLayout order_layout1;
		/**
		 * The detail panel; tapping it collapses it.
		 */
		LinearLayout order_layout2;
		/**
		 * Made visible and hidden again within the same click in non-history mode.
		 */
		RelativeLayout rel_progressbar;
		
	}
}
