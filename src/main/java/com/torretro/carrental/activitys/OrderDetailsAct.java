/*
 * Loads one rental order and lets the user cancel it. The order number comes from the "data"
 * intent extra, and both the load and the cancel POST it on a ThreadManager worker. Each worker
 * only posts message codes to the shared handler, and the handler shows or dismisses the wait
 * dialog, shows toasts and fills the views. The parsed order is written to bean on the worker and
 * read by init after code 100 arrives. A successful cancel triggers a reload, so the status text
 * and the cancel button reflect the new state.
 */
package com.torretro.carrental.activitys;

import abe.http.HttpManager;
import abe.imodel.OrderBean;
import abe.util.ShareUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;

import info.dorletra.utils.GsonUtils;
import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsAct extends BaseActivity{
	
	private Button btn_cancel;
	
	private String orderNum="";
	
	private OrderBean bean=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details_act);
		((TextView) findViewById(R.id.tv_title_bar)).setText("订单详情");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		
		btn_cancel=(Button) findViewById(R.id.btn_cancel_orderdetails_act);
		btn_cancel.setOnClickListener(this);
		
		orderNum=getIntent().getStringExtra("data");
		// Without an order number no request is made and the screen closes at once.
		if(Validator.isStrNotEmpty(orderNum)){
			getOrderInfo();
		}else{
			finish();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.linear_back_title_bar){
			finish();
		}else if(v==btn_cancel){
			cancelOrder();
		}
	}
	
	private void getOrderInfo(){
		ThreadManager.doWork(null, new Runnable() {
			
			@Override
			public void run() {
				// Code 0 opens the wait dialog before the request. Each path then posts at least
				// one code that dismisses it.
				handler.sendEmptyMessage(0);
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", ShareUtils.getUserId(context)));
				params.add(new BasicNameValuePair("orderId", orderNum));
				String result=HttpManager.getInstance().sendPostRequestReturnStr("https://www.carrental.example/demand!getTravel.action", params);
				// isOk becomes true only after data is parsed and code 100 is posted. Every other
				// outcome posts code 5 in finally, so a 400 reply shows its server message and
				// then the query-failed toast.
				boolean isOk=false;
				try {
					if(Validator.isStrNotEmpty(result)){
						JSONObject jo=new JSONObject(result);
						int flag=jo.getInt("returnFlag");
						if(flag==200){
							String data=jo.getString("data");
							if(Validator.isStrNotEmpty(data)){
								isOk=true;
								// bean is assigned before code 100 is sent, so init on the handler
								// thread reads the new order.
								bean=GsonUtils.parse(data, OrderBean.class);
								handler.sendEmptyMessage(100);
							}
						}else if(flag==400){
							String str=jo.getString("returnMsg");
							Message msg=new Message();
							msg.what=-2;
							msg.obj=str;
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(!isOk){
						handler.sendEmptyMessage(5);
					}
				}
			}
		});
	}
	
	private void cancelOrder(){
		ThreadManager.doWork(null, new Runnable() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("advanceOrder.userId", ShareUtils.getUserId(context)));
				params.add(new BasicNameValuePair("advanceOrder.orderId", orderNum));
				String result=HttpManager.getInstance().sendPostRequestReturnStr("https://www.carrental.example/demand!cancelOrder.action", params);
				// finally posts code 1 on returnFlag 200 and code 6 otherwise. Code 6 has no
				// branch of its own and falls to the handler's cancel-failed case.
				boolean ok=false;
				try {
					if(Validator.isStrNotEmpty(result)){
						JSONObject jo=new JSONObject(result);
						int flag=jo.getInt("returnFlag");
						if(flag==200){
							ok=true;
						}else if(flag==400){
							String str=jo.getString("returnMsg");
							Message msg=new Message();
							msg.what=-2;
							msg.obj=str;
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(ok){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(6);
					}
				}
			}
		});
	}

	Handler handler=new Handler(){
		
	
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Codes: 0 shows the wait dialog, 1 means cancelled, -2 carries a server message, 100
			// means loaded, 5 means load failed. Any other value, such as 6, means cancel failed.
			if(msg.what==0){
				mWaitDialog.show(null);
			}else if(msg.what==1){
				Toast.makeText(context, "订单已取消", Toast.LENGTH_LONG).show();
				mWaitDialog.dismiss();
				// Reloading after a cancel makes init run again, which updates the status text and
				// the cancel button's visibility.
				getOrderInfo();
			}else if(msg.what==-2){
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
				mWaitDialog.dismiss();
			}else if(msg.what==100){
				init();
				mWaitDialog.dismiss();
			}else if(msg.what==5){
				Toast.makeText(context, "查询失败", Toast.LENGTH_LONG).show();
				mWaitDialog.dismiss();
			}else{
				Toast.makeText(context, "订单取消失败", Toast.LENGTH_LONG).show();
				mWaitDialog.dismiss();
			}
		};
	};
	
	private void init(){
		if(bean!=null){
			setText(R.id.tv_ordernum_orderdetails_act, "订单号码:"+bean.getOrderid());
			setText(R.id.tv_create_date_orderdetails_act, "下单时间:"+bean.getCreatedateBo());
			setText(R.id.tv_realname_orderdetails_act, "下单人:"+bean.getUserBo().getNikename());
			
			String earliestGetCar=bean.getExpectedEarliestGetcarTimesBo();
			String latestGetCar=bean.getExpectedLatestGetcarTimesBo();
			
			// Both values are split on a space into date and time, and the date comes from the
			// earliest one. For example, "D 09:00" and "D 11:00" render as "D 09:00-11:00"
			// followed by the weekday of the earliest value.
			if(Validator.isStrNotEmpty(earliestGetCar)&&Validator.isStrNotEmpty(latestGetCar)){
				String date=earliestGetCar.split(" ")[0];
				String earliestTime=earliestGetCar.split(" ")[1];
				String latestTime=latestGetCar.split(" ")[1];
				setText(R.id.tv_getcar_date_orderdetails_act, "取车时间:"+date+" "+earliestTime+"-"+latestTime+"("+Validator.dayForWeek(earliestGetCar)+")");
			}
			
			String earliestOffCar=bean.getExpectedEarliestOffcarTimesBo();
			String latestOffCar=bean.getExpectedLatestOffcarTimesBo();
			
			if(Validator.isStrNotEmpty(earliestOffCar)&&Validator.isStrNotEmpty(latestOffCar)){
				String date=earliestOffCar.split(" ")[0];
				String earliestTime=earliestOffCar.split(" ")[1];
				String latestTime=latestOffCar.split(" ")[1];
				setText(R.id.tv_offcar_date_orderdetails_act, "还车时间:"+date+" "+earliestTime+"-"+latestTime+"("+Validator.dayForWeek(earliestOffCar)+")");
			}
			
			setText(R.id.tv_start_station_orderdetails_act, "取车站点:"+bean.getStartStation().getName());
			setText(R.id.tv_end_station_orderdetails_act, "还车站点:"+bean.getEndStation().getName());
			
			// With no signing object the payment field shows a placeholder text instead.
			if(bean.getSigningBo()!=null){
				setText(R.id.tv_payment_orderdetails_act, bean.getSigningBo().getSigningname()+"");
			}else{
				setText(R.id.tv_payment_orderdetails_act, "暂无信息");
			}
			
			
			int status=bean.getOrderstatus();
			// Only the ADVANCESUCCESS and ACTIVITY statuses allow cancelling; every other status
			// hides the button.
			if(status==OrderBean.OrderStatusEnum.ADVANCESUCCESS.LITERAL||status==OrderBean.OrderStatusEnum.ACTIVITY.LITERAL){
				btn_cancel.setVisibility(View.VISIBLE);
			}else{
				btn_cancel.setVisibility(View.GONE);
			}
			OrderBean.OrderStatusEnum[] statuses=OrderBean.OrderStatusEnum.values();
			// Each enum constant whose LITERAL equals the status writes its DES. If none matches,
			// the status view keeps its previous text.
			for(OrderBean.OrderStatusEnum e:statuses){
				if(e.LITERAL==status){
					setText(R.id.tv_order_status_orderdetails_act, "订单状态:"+e.DES);
				}
			}
		}
		
	}
	
	/**
	 * Looks up the view by id and casts it to TextView on every call.
	 */
	private void setText(int id,String text){
		((TextView) findViewById(id)).setText(text);
	}
}
