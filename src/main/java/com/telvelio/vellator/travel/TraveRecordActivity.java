/*
 * Shows one trip's record for an order id passed in the intent, and lets the user open the paid or
 * unpaid payment lists, open the order detail, or pay the outstanding amount. init reads the
 * intent extras and creates a TravelItemsDataSource for the order, and each onResume calls refresh
 * on it. refreshContentView fills the labels and stores the bill id used by later taps. The pay
 * button stays hidden until a record with deal status 1 is shown; pressing it opens a popup whose
 * first option runs doPay through NewPayUtils, using the bill number from the intent.
 */
package com.telvelio.vellator.travel;

import abe.util.AnotherPlaceLogin;
import abe.vrice.DirectoryHelp;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseCompatActivity;
import com.telvelio.vellator.deposit.ui.datasource.TravelItemsData;
import com.telvelio.vellator.deposit.ui.datasource.TravelItemsDataSource;
import com.telvelio.vellator.pay.WxPayImpl;
import com.rental.view.CircularImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talvedex.paydemo.NewPayUtils;

/**
 * @Desc: 行程记录
 */
@SuppressWarnings("deprecation")
public class TraveRecordActivity extends BaseCompatActivity implements View.OnClickListener {
	private TextView txv_vehicleModel;
	private TextView txv_plateNumber;
	private TextView txv_actualGetcarTime;
	private TextView txv_notPayMoney;
	private TextView txv_paidMoney;
	private CircularImageView img_carlogo;
	private String orderId;// 订单的id
	private RelativeLayout rel_notPay;
	private RelativeLayout rel_Pay;
	private RelativeLayout rel_travel_order_detail;
	private Button payButton;
	private int orderStatus;
	private TravelItemsDataSource source;
	/**
	 * Created while the activity is constructed, so it posts to the main thread;
	 * refreshContentView relies on this to update views when called from another thread.
	 */
	private Handler mainHandler = new Handler();
	private String logoUrl;
	private String billId;
	private String orderNumber;
	private String billSn;
	private PopupWindow popWindow;
	private TextView wx_pay;
	private TextView alipay;
	private LinearLayout cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trave_record);
		((TextView) findViewById(R.id.tv_title_bar)).setText("出行记录");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		initSupportActionBar("出行记录");
		init();
	}

	private void init() {
		txv_vehicleModel = (TextView) findViewById(R.id.Txv_vehicleModel);
		txv_plateNumber = (TextView) findViewById(R.id.Txv_plateNumber);
		txv_actualGetcarTime = (TextView) findViewById(R.id.Txv_actualGetcarTime);
		txv_notPayMoney = (TextView) findViewById(R.id.Txv_notPayMoney);
		txv_paidMoney = (TextView) findViewById(R.id.Txv_paidMoney);
		img_carlogo = (CircularImageView) findViewById(R.id.Img_carlogo);
		rel_notPay = (RelativeLayout) findViewById(R.id.Rel_notPay);
		rel_Pay = (RelativeLayout) findViewById(R.id.Rel_Pay);
		payButton = (Button) findViewById(R.id.Btn_pay);
		// 得到传过来的订单ID
		orderId = getIntent().getStringExtra("orderId");
		billSn = getIntent().getStringExtra("billSn");

		// Defaults to 1 when the caller passes no status.
		orderStatus = getIntent().getIntExtra("orderStatus", 1);
		rel_travel_order_detail = (RelativeLayout) findViewById(R.id.Rel_Travel_order_detail);
		rel_notPay.setOnClickListener(this);
		rel_Pay.setOnClickListener(this);
		rel_travel_order_detail.setOnClickListener(this);
		payButton.setOnClickListener(this);
		// Stays hidden until refreshContentView sees a record whose deal status is 1.
		payButton.setVisibility(View.GONE);
		// Built once per activity; refresh runs on every onResume, so values changed while another
		// screen was open are reloaded on return.
		source = new TravelItemsDataSource(this, orderId);

	}

	/**
	 * May be called from any thread, because every view update runs inside a Runnable posted to
	 * mainHandler. Each value is joined with an empty string, so a null getter result is shown as
	 * the text null.
	 */
	public void refreshContentView(final TravelItemsData travelItemsData) {
		mainHandler.post(new Runnable() {
			public void run() {
				txv_vehicleModel.setText(travelItemsData.getVehicleModel() + "");
				txv_plateNumber.setText(travelItemsData.getPlateNumber() + "");
				txv_actualGetcarTime.setText(travelItemsData.getActualGetcarTime() + "");
				txv_notPayMoney.setText(travelItemsData.getNotPayMoney() + "");
				txv_paidMoney.setText(travelItemsData.getPaidMoney() + "");
				logoUrl = travelItemsData.getLogoURL();
				DirectoryHelp.loadBlackEarsAvartar(TraveRecordActivity.this, logoUrl, img_carlogo);
				// orderNumber is only written to the log in doPay; billId is what goPayRecord
				// passes on.
				orderNumber = travelItemsData.getOrderId();
				// 订单的账单id
				billId = travelItemsData.getBillId().toString();
				// 判断dealStatus状态来显示按钮
				payButton.setVisibility(travelItemsData.getDealStatus() == 1 ? View.VISIBLE : View.GONE);
			
			}
		});
	}

	protected void onResume() {
		super.onResume();
		source.refresh();
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		 
		int i = v.getId();
		if (i == R.id.Rel_notPay) {
			// goPayRecord receives 1 for the unpaid row and 0 for the paid row; both open
			// TravelPayorNoPayActivity for the same bill.
			goPayRecord(1);

		} else if (i == R.id.Rel_Pay) {
			goPayRecord(0);

		} else if (i == R.id.Rel_Travel_order_detail) {
			Intent it = new Intent();
			it.setClass(this, TravelRecordDetailActivity.class);
			it.putExtra("orderId", orderId);
			startActivity(it);

		} else if (i == R.id.Btn_pay) {
			Log.e("支付", "点击开始支付");
			showPopupWindow(payButton);
		}

	}

	/**
	 * billId is null until refreshContentView has run, so a tap before the record loads sends a
	 * null bill id.
	 */
	private void goPayRecord(int payType) {
		Intent intent = new Intent();
		intent.setClass(this, TravelPayorNoPayActivity.class);
		Bundle b = new Bundle();
		b.putInt("payType", payType);
		b.putString("billId", billId);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * The amount is parsed straight from its label, so the label must hold a plain number;
	 * Double.valueOf throws NumberFormatException otherwise, for example on the text null. The
	 * bill number comes from the intent's billSn extra, not from the loaded record.
	 */
	private void doPay() {
		Log.e("支付", "txv_notPayMoney:" + txv_notPayMoney.getText().toString()
				+ "orderNumber" + orderNumber);
		if (isWXAppInstalledAndSupported()) {
			WxPayImpl wxPay = new WxPayImpl();
			wxPay.setBillNumber(billSn);
			// 实例化了PayUtils.
			NewPayUtils payUtils = new NewPayUtils(this, Double.valueOf(txv_notPayMoney.getText().toString()), billSn);
			payUtils.setTaskInter(wxPay);
			payUtils.doPay();
		} else {
			// Without a usable WeChat client no payment starts; only the dialog is shown.
			AnotherPlaceLogin.WXAppInstalledDialog(context, "支付操作失败，请确认您的设备是否安装微信客户端");
		}
	}

	// 判断是否安装 微信-----openSDK
	private boolean isWXAppInstalledAndSupported() {
		// Returns true only when the client is installed and also supports the API; if either
		// check fails the result is false.
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		return msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
	}

	/**
	 * 选择支付方式界面
	 * 
	 * @param view
	 */
	private void showPopupWindow(View view) {
		// The popup and its listeners are built on the first tap and reused for later taps.
		if (popWindow == null) {
			View popupView = LayoutInflater.from(context).inflate(
					R.layout.pop_select_payment, null);
			// The popup fills the screen and is focusable, so it takes key and touch input while
			// shown.
			popWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
			initPop(popupView);
		}
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// A background drawable is set so that, on older Android releases, outside touches and the
		// back key can dismiss the popup.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void initPop(View view) {
		wx_pay = (TextView) view.findViewById(R.id.wx_pay);
		alipay = (TextView) view.findViewById(R.id.alipay);
		cancel = (LinearLayout) view.findViewById(R.id.cancel_pic);
		wx_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup closes before doPay runs.
				popWindow.dismiss();
				// 选择微信支付
				doPay();
			}
		});

		alipay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This option leaves the popup open and only shows a notice.
				Toast.makeText(context, "该支付方式开发中,敬请期待！", Toast.LENGTH_LONG).show();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
	}

}
