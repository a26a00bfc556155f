/*
 * Shows the order for a finished trip and lets the user pay it through WeChat. onCreate loads the
 * order directly from the "data" id. Otherwise it asks Coolie for the user's order id, and the
 * shared handler then loads the order, so that path takes two round trips. doPay registers this
 * activity with WXPayEntryActivity and runs NewPayUtils with a WxPayImpl. After a successful
 * payment, paySuc reloads the order so the status and amount are refreshed.
 */
package com.telvelio.vellator.pay;

import abe.http.Coolie;
import abe.imodel.OrderBean;
import abe.qicow.GLog;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvedex.paydemo.NewPayUtils;
import com.talvedex.paydemo.wxapi.OverEventResult;
import com.talvedex.paydemo.wxapi.WXPayEntryActivity;
import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

/**
 * 行程结束后的订单详情与支付。
 * 订单号来自 "data"（旧的用车界面）；还车界面只带 "result"（车辆的还车报文），这时向服务器查询订单号。
 */
public class TaskOrderDetailsAct extends BaseActivity implements OverEventResult {

	private String orderId;

	/**
	 * Set only when an OrderBean reply arrives, just before showOrder runs.
	 */
	private OrderBean bean;

	private Button btn_pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_order_details_act);
		((TextView) findViewById(R.id.tv_title_bar)).setText("订单详情");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		btn_pay = (Button) findViewById(R.id.btn_pay_task_order);
		btn_pay.setOnClickListener(this);
		// The pay button stays hidden until showOrder has filled bean, so doPay only runs once
		// there is an order to read.
		btn_pay.setVisibility(View.GONE);

		orderId = getIntent().getStringExtra("data");
		// A null or empty "data" extra takes the lookup path. The "result" extra is only logged.
		if (Validator.isStrNotEmpty(orderId)) {
			loadOrder();
		} else {
			GLog.e("还车报文:" + getIntent().getStringExtra("result"));
			mWaitDialog.show(null);
			// This reply arrives as what 1 with a String order id, which handler then passes to
			// loadOrder.
			Coolie.getIndentByOrder(this, ShareUtils.getUserId(this), handler);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.linear_back_title_bar) {
			finish();
		} else if (v == btn_pay) {
			doPay();
		}
	}

	private void loadOrder() {
		mWaitDialog.show(null);
		Coolie.get_orderdetails_action(this, orderId, ShareUtils.getUserId(this), handler);
	}

	/**
	 * Coolie 的回复：1 成功（String 为订单号，OrderBean 为订单），2 提示信息，404 在别处登录
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mWaitDialog.dismiss();
			if (msg.what == 1) {
				// The type of msg.obj picks the step. An OrderBean is displayed, and a non-empty
				// String is taken as the order id and loaded. An empty or null id gives the
				// "没有找到订单" toast.
				if (msg.obj instanceof OrderBean) {
					bean = (OrderBean) msg.obj;
					showOrder();
				} else if (Validator.isStrNotEmpty((String) msg.obj)) {
					orderId = (String) msg.obj;
					loadOrder();
				} else {
					Utils.showToast("没有找到订单");
				}
			} else if (msg.what == 404) {
				AnotherPlaceLogin.sessionLostDialog(context, msg.obj.toString());
			} else {
				Utils.showToast(msg.obj.toString());
			}
		}
	};

	private void showOrder() {
		setText(R.id.tv_ordernum_task_order, "订单号码:" + bean.getOrderid());
		setText(R.id.tv_create_date_task_order, "下单时间:" + bean.getCreatedateBo());
		// Pickup and return times go through text(), so a missing time reads "暂无信息". Creation date
		// and station names are shown as they are.
		setText(R.id.tv_getcar_date_task_order, "取车时间:" + text(bean.getActualGetcarTimesBo()));
		setText(R.id.tv_offcar_date_task_order, "还车时间:" + text(bean.getActualOffcarTimesBo()));
		setText(R.id.tv_start_station_task_order, "取车站点:" + bean.getStartStation().getName());
		setText(R.id.tv_end_station_task_order, "还车站点:" + bean.getEndStation().getName());
		if (bean.getSigningBo() != null) {
			setText(R.id.tv_payment_task_order, "支付方式:" + bean.getSigningBo().getSigningname());
		} else {
			setText(R.id.tv_payment_task_order, "支付方式:暂无信息");
		}
		int status = bean.getOrderstatus();
		// Finds the enum constant whose LITERAL equals the status. If none matches, the status
		// view keeps its previous text.
		for (OrderBean.OrderStatusEnum e : OrderBean.OrderStatusEnum.values()) {
			if (e.LITERAL == status) {
				setText(R.id.tv_order_status_task_order, "订单状态:" + e.DES);
			}
		}
		setText(R.id.tv_money_task_order, "应付金额:￥" + bean.getNotPayMoney() + "元");
		// Shown only now, after bean is set.
		btn_pay.setVisibility(View.VISIBLE);
	}

	private String text(String s) {
		// null and "" both give "暂无信息", and any other value is returned unchanged.
		return Validator.isStrNotEmpty(s) ? s : "暂无信息";
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * 以订单号向服务器取该订单账单的微信预支付参数并调起微信
	 */
	private void doPay() {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// WeChat must be installed and support the API; otherwise a dialog asks the user to check
		// for the WeChat client.
		if (msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI()) {
			// Registering before paying lets WXPayEntryActivity.onResp call paySuc or payFail on
			// this screen.
			WXPayEntryActivity.setOverEventResult(this);
			WxPayImpl wpi = new WxPayImpl();
			// The order id serves as the billNumber that WxPayImpl sends to
			// bill!getBilling.action.
			wpi.setBillNumber(bean.getOrderid());
			NewPayUtils pu = new NewPayUtils(this);
			pu.setTaskInter(wpi);
			pu.doPay();
		} else {
			AnotherPlaceLogin.WXAppInstalledDialog(context, "支付操作失败，请确认您的设备是否安装微信客户端");
		}
	}

	/**
	 * WXPayEntryActivity has already posted the prepay id to the server before calling this, so
	 * the reload can show the settled order.
	 */
	@Override
	public void paySuc() {
		loadOrder();
	}

	/**
	 * Nothing to do here, because WXPayEntryActivity has already shown the "支付未完成" toast.
	 */
	@Override
	public void payFail() {
	}

	@Override
	public void cancelSuc() {
	}

	@Override
	public void cancelFail() {
	}
}
