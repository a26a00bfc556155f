/*
 * Shows one bill's details in a centred popup and passes the user's choices back through
 * BillDetailWindowListener. The constructor inflates the layout once and wraps it in a focusable
 * PopupWindow. setBillInfo stores the bill and fills the views, attaching check-order and pay taps
 * that pass that bill to the listener. show centres the popup in the parent's window, and dismiss
 * closes it. Views are filled only by setBillInfo with a non-null bill, so it should run before
 * show.
 */
package com.torretro.carrental.dialog;

import abe.imodel.BillBean;
import abe.vrice.GlobalApp;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvelio.vellator.R;

import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

public class BillDetailWindow {
	private BillDetailWindowListener listener ;
	private BillBean bean ;
	private Context mContext ;
	View contentView = null;
	private PopupWindow window ;
	
	public BillDetailWindow(Context context , BillDetailWindowListener listener ) {
		mContext = context ;
		contentView = LayoutInflater.from(mContext).inflate(R.layout.bill_detail_window_layout, null);
		
        // The popup is 80% of the screen width (a 1080 px screen gives 864 px) and as tall as its
        // content, and the last argument makes it focusable so it takes key and touch input.
        window = new PopupWindow(contentView , (int) (Utils.getScreenWidth() * 0.8) , WindowManager.LayoutParams.WRAP_CONTENT, true);
        
        // A popup with a background can close on a touch outside it or on back, so an empty
        // drawable is set rather than none.
        window.setBackgroundDrawable(new BitmapDrawable());
        
        this.listener = listener ;
	}
	
	/**
	 * May be called again with another bill: the same views are refilled and their click listeners
	 * replaced.
	 */
	public void setBillInfo(BillBean bean){
		this.bean = bean ;
		init();
	}
	
	private void init(){
		if(bean != null){
			TextView tv_BillNum = (TextView) contentView.findViewById(R.id.tv_id_bill_detail_window);
			tv_BillNum.setText("账单号:"+bean.getBillNumber());
			
			TextView tv_orderNum = (TextView) contentView.findViewById(R.id.tv_orderid_bill_detail_window);
			TextView tv_check = (TextView) contentView.findViewById(R.id.tv_checkorder_bill_detail_window);
			String orderNum = bean.getOrderNumber();
			// An empty order number hides both the order line and its check link with GONE, so
			// they take no space in the layout.
			if(Validator.isStrNotEmpty(orderNum)){
				tv_orderNum.setVisibility(View.VISIBLE);
				tv_check.setVisibility(View.VISIBLE);
				
				tv_orderNum.setText("订单号:"+orderNum);
				tv_check.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.onCheckOrderClicked(bean);
					}
				});
			}
			else{
				tv_orderNum.setVisibility(View.GONE);
				tv_check.setVisibility(View.GONE);
			}
			
			TextView tv_billtime = (TextView) contentView.findViewById(R.id.tv_time_bill_detail_window);
			tv_billtime.setText("日期:"+bean.getSbillStartTimes());
			
			TextView tv_billtype = (TextView) contentView.findViewById(R.id.tv_type_bill_detail_window);
			int type = bean.getBillType();
			// Types other than 0 and 1 leave the type text unchanged, showing the layout's default
			// or the previous bill's value.
			if(type == 0){
				tv_billtype.setText("类型:基本消费");
			}
			else if(type == 1){
				tv_billtype.setText("类型:月租");
			}
			
			TextView tv_cost = (TextView) contentView.findViewById(R.id.tv_cost_bill_detail_window);
			tv_cost.setText("消费金额:"+bean.getBillCost()+"元");
			
			TextView tv_status = (TextView) contentView.findViewById(R.id.tv_status_bill_detail_window);
			TextView tv_pay = (TextView) contentView.findViewById(R.id.tv_pay_bill_detail_window);
			int status = bean.getIsClosingAccount();
			// Status 0 shows green paid text and hides the pay link; any other value shows red
			// unpaid text and a pay link that hands the bill to the listener.
			if(status == 0){
				tv_status.setTextColor(GlobalApp.getInstance().getColor(R.color.ui_green_n));
				tv_status.setText("已支付");
				tv_pay.setVisibility(View.GONE);
			}
			else{
				tv_status.setTextColor(GlobalApp.getInstance().getColor(R.color.red_n));
				tv_status.setText("未支付");
				
				tv_pay.setVisibility(View.VISIBLE);
				tv_pay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.onPayClicked(bean);
					}
				});
			}
			
			contentView.findViewById(R.id.btn_closed_bill_detail_window).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	public void show(View parent){
		window.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	public void dismiss(){
		if(window != null)
			window.dismiss();
	}
	
	public interface BillDetailWindowListener{
		void onCheckOrderClicked(BillBean bill);
		void onPayClicked(BillBean bill);
	}
}
