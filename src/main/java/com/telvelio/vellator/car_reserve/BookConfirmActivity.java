/*
 * Shows a car-booking confirmation screen built from the "orderInfo" map in the launching Intent:
 * pickup and return stations, pickup and return time windows, and a price for the package.
 * initData fills the text views and then calls defaultService, whose server reply sets serviceId,
 * productId, productType and the per-minute rate. getRatebyTime then multiplies that rate by the
 * minutes between the start of the pickup window and the start of the return window.
 * submitOrderClick sends the order through Coolie with those ids, using the running flag to drop
 * taps while a request is pending. getCheckFirepw posts a PIN check result from a worker thread to
 * handler, which submits the order and opens BaiDuMapActivity when the submit succeeds.
 */
package com.telvelio.vellator.car_reserve;

import abe.http.Coolie;
import abe.http.HttpManager;
import abe.imodel.SigningPo;
import abe.util.AnotherPlaceLogin;
import abe.util.JXConstants;
import abe.util.ShareUtils;
import abe.vrice.EnterMgr;
import abe.vrice.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.telvelio.vellator.index.reside.BaiDuMapActivity;

import info.dorletra.utils.DateUtils;
import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BookConfirmActivity extends BaseActivity {
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	/**
	 * Request code matched in onActivityResult; a result for it carries a SigningPo under the
	 * "packageId" extra.
	 */
	public static final int SELECT_PACKAGE_REQ = 1;
	public static final int MY_CONTRACT_ACTIVITY = 2;
	// 获取车站的地点
	private TextView getCarSiteName;
	private TextView alsoCarSiteName;
	// 获取车时间和日期
	private TextView getCarDate;
	private TextView getCartime;
	// 归还车辆时间和日期
	private TextView offCarDate;
	private TextView offCartime;
	// 提交订单和其他套餐按钮，报价单
	private Button submitOrder;
	private Button otherPackage;
	private TextView packageName;
	private TextView rate;

	/**
	 * Read by key throughout: station names, the four expected-time strings, beginStationId and
	 * endStationId (cast to Integer, so they must hold Integer values) and userGetCarTimes (a
	 * String).
	 */
	private HashMap<String, Object> orderInfo;
	private int serviceId;
	private int productId;
	private String productName;
	private String expLastOffCarTimes;
	private int productType;
	/**
	 * -1 means no package chosen; defaultService turns it into 1 and then into serviceId on
	 * success, and onActivityResult sets it from the picked SigningPo.
	 */
	long currSelectPackageId = -1;
	/**
	 * Set before a submit request goes out and cleared when its handler gets any message, so taps
	 * in between are ignored.
	 */
	private boolean running = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		findViewById(R.id.submitOrder).setOnClickListener(this);
		findViewById(R.id.prePage).setOnClickListener(this);
		otherPackage = (Button) findViewById(R.id.otherPackage);
		otherPackage.setOnClickListener(this);
		this.getCarSiteName = (TextView) findViewById(R.id.getCarSiteName);
		this.alsoCarSiteName = (TextView) findViewById(R.id.alsoCarSiteName);
		this.getCarDate = (TextView) findViewById(R.id.getCarDate);
		this.getCartime = (TextView) findViewById(R.id.getCartime);
		this.offCarDate = (TextView) findViewById(R.id.offCarDate);
		this.offCartime = (TextView) findViewById(R.id.offCartime);
		this.packageName = (TextView) findViewById(R.id.packageName);
		this.rate = (TextView) findViewById(R.id.rate);
		this.submitOrder = (Button) findViewById(R.id.submitOrder);
		// Stays disabled until defaultService reports a package, so an order never goes out with
		// serviceId and productId still 0.
		this.submitOrder.setEnabled(false);

		// Views must be bound first, because initData writes into them and may call finish.
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		orderInfo = (HashMap<String, Object>) intent.getSerializableExtra("orderInfo");
		// Without the extra the screen closes, and defaultService is never called.
		if (orderInfo == null) {
			Log.e("tag", "order info is null");
			finish();
		} else {
			this.getCarSiteName.setText(orderInfo.get("beginStationName").toString());
			this.alsoCarSiteName.setText(orderInfo.get("endStationName").toString());
			// Each time string is expected as date and clock split by one space, e.g. "<date>
			// 08:00"; the date and start clock come from the earliest time, the end clock from the
			// latest, giving "08:00-10:00". Every key read here must be present, since toString is
			// called on each value.
			if (Validator.isStrNotEmpty(orderInfo.get("expEarGetCarTimes").toString())
					&& Validator.isStrNotEmpty(orderInfo.get("expLastGetCarTimes").toString())) {
				String t1 = orderInfo.get("expEarGetCarTimes").toString();
				String date = t1.split(" ")[0];
				String earTime = t1.split(" ")[1];
				String t2 = orderInfo.get("expLastGetCarTimes").toString();

				String lastTime = t2.split(" ")[1];
				// getRatebyTime later reads this text back and takes its first 10 characters as
				// the date, so the layout "date weekday" must stay.
				this.getCarDate.setText(date + " " + Validator.dayForWeek(t1));
				this.getCartime.setText(earTime + "-" + lastTime);
			}
			if (Validator.isStrNotEmpty(orderInfo.get("expEarOffCarTimes").toString())
					&& Validator.isStrNotEmpty(orderInfo.get("expLastOffCarTimes").toString())) {
				String t1 = orderInfo.get("expEarOffCarTimes").toString();
				String date = t1.split(" ")[0];
				String earTime = t1.split(" ")[1];
				String t2 = orderInfo.get("expLastOffCarTimes").toString();
				String lastTime = t2.split(" ")[1];
				this.offCarDate.setText(date + " " + Validator.dayForWeek(t1));
				this.offCartime.setText(earTime + "-" + lastTime);
			}
			defaultService();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitOrder:
			this.submitOrderClick(v);
			break;
		case R.id.prePage:
			this.prePageClick(v);
			break;
		case R.id.otherPackage:
			// Asks the server for the default package again, which refreshes the package label and
			// the price.
			this.defaultService();

			this.otherPackageClick(v);
			break;
		}
	}

	private void otherPackageClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_PACKAGE_REQ) {
			// The chosen package replaces the label and currSelectPackageId, but not serviceId or
			// productId, which are what submitOrderClick sends.
			SigningPo productPackage = (SigningPo) data.getSerializableExtra("packageId");
			this.currSelectPackageId = productPackage.getId();
			this.packageName.setText(productPackage.getSigningname() + "");
		} else if (requestCode == MY_CONTRACT_ACTIVITY) {
			Toast.makeText(context, "合约已经签订", Toast.LENGTH_LONG).show();
		}

	}

	private void prePageClick(View v) {
		finish();

	}

	private void submitOrderClick(View v) {
		Log.e("tag", "running=" + running);
		if (!running) {
			running = true;
			int beginStationId = (Integer) orderInfo.get("beginStationId");
			int endStationId = (Integer) orderInfo.get("endStationId");
			String userGetCarTimes = (String) orderInfo.get("userGetCarTimes");
			// The stored user id is a string and must parse as an int.
			int userId = new Integer(ShareUtils.getUserId(context));
			// currentPackageId is not passed here. The order is sent with serviceId and productId,
			// which defaultService set from the server reply; the button is enabled only then.
			int currentPackageId = (int) currSelectPackageId;
			Coolie.submitOrder(context, beginStationId, endStationId, userGetCarTimes, userId, serviceId,
					productId, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// Cleared before the switch so that success, an error or any other
							// code all allow another submit.
							running = false;
							switch (msg.what) {
							// 1 is success and goes to the station main screen; 2 shows the server
							// text in msg.obj; 404 shows the session-lost dialog.
							case 1:
								Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
								EnterMgr.fixStationStartMain(BookConfirmActivity.this);
								break;
							case 2:
								ToastUtil.display(BookConfirmActivity.this.context, msg.obj.toString());
								break;
							case 404:
								AnotherPlaceLogin.sessionLostDialog(BookConfirmActivity.this, msg.obj.toString());
								break;
							default:
								break;
							}
						}
					});
		}
	}

	/**
	 * Returns false for null or empty input, or when the stored "guide_activity" value equals
	 * "false" ignoring case; a missing key reads as the default and counts as a first entry.
	 */
	private boolean isFirstEnter(Context context, String className) {
		if (context == null || className == null || "".equalsIgnoreCase(className))
			return false;
		String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE)
				.getString(KEY_GUIDE_ACTIVITY, "");// 取得相应的值，如果没有该值，说明还未写入
		if (mResultStr.equalsIgnoreCase("false"))
			return false;
		else
			return true;
	}

	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final int SWITCH_GUIDACTIVITY = 1001;
	private static final int SWITCH_MAINACTIVITY = 1000;
	/**
	 * Used both as mHandler's message code and as the expected returnFlag in getCheckFirepw.
	 */
	private static final int SUCCESS = 200;

	/**
	 * On SUCCESS it opens BaiDuMapActivity through go; handler's submit callbacks post SUCCESS
	 * after a 200 ms delay.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				go(BaiDuMapActivity.class);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void showLoginDialog() {
	}

	/**
	 * 设置默认套餐
	 */
	private void defaultService() {
		int userId = new Integer(ShareUtils.getUserId(context));
		if (currSelectPackageId == -1) {
			currSelectPackageId = 1;
		}
		int useTime = JXConstants.useTime;
		// The request always asks for package "1", whatever currSelectPackageId holds.
		String packageId = "1";
		Coolie.defaultService(context, userId, useTime, packageId, (Integer) orderInfo.get("beginStationId"),
				(Integer) orderInfo.get("endStationId"), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							// msg.obj must be a map with all six keys; serviceId, productId and
							// productType must parse as ints.
							HashMap<String, Object> packageInfor = (HashMap<String, Object>) msg.obj;
							serviceId = Integer.parseInt(packageInfor.get("serviceId").toString());
							productId = Integer.parseInt(packageInfor.get("productId").toString());
							productName = packageInfor.get("productName").toString();
							productType = Integer.parseInt(packageInfor.get("productType").toString());
							String price = packageInfor.get("productPrice").toString();
							String productRate = packageInfor.get("rate").toString();
							double proRate = 0.0;
							if (price != null && !"".equals(price)) {
								double dd = Double.parseDouble(price);
							}
							// When the rate is empty, proRate stays 0.0, so the total shown is
							// 0.0.
							if (productRate != null && !"".equals(productRate)) {
								proRate = Double.parseDouble(productRate);
							}
							// Label reads as product name followed by the per-minute rate in yuan.
							packageName.setText(productName + "（" + productRate + "元/分钟）");
							getRatebyTime(proRate);
							currSelectPackageId = serviceId;
							// Only now do serviceId and productId hold server values, so submit
							// becomes possible.
							submitOrder.setEnabled(true);
							break;
						case 2:
							Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
							break;
						case 404:
							AnotherPlaceLogin.sessionLostDialog(BookConfirmActivity.this, msg.obj.toString());
							break;
						}
					}
				});

	}

	/**
	 * 根据使用时间计算费用
	 * 
	 * @param proRate
	 */
	public void getRatebyTime(double proRate) {
		// Both views hold "start-end" clocks set by initData; only the start of each window is
		// used, e.g. "08:00-10:00" gives "08:00" and "18:00-20:00" gives "18:00".
		String starttime = getCartime.getText().toString();
		String endtime = offCartime.getText().toString();
		String[] startTimeArr = starttime.split("-");
		String[] endTimeArr = endtime.split("-");
		String startTime = startTimeArr[0];
		String endTime = endTimeArr[0];
		// substring(0, 10) keeps the "yyyy-MM-dd" part of the shown date, e.g. "2016-03-15" of
		// "2016-03-15 周二". Both the pickup and return strings are cut the same way before parsing.
		String start = getCarDate.getText().toString().substring(0, 10) + " " + startTime + ":00";
		String end = offCarDate.getText().toString().substring(0, 10) + " " + endTime + ":00";

		long startMillionSeconds = DateUtils.string2Long(start, "yyyy-MM-dd HH:mm:ss");
		long endMillionSeconds = DateUtils.string2Long(end, "yyyy-MM-dd HH:mm:ss");
		// The division is done in long arithmetic, so a partial minute is dropped before it
		// becomes a double: 3 hours is 10,800,000 ms, i.e. 180 minutes, and at a rate of 0.5 this
		// gives 90.0.
		double seconds = (endMillionSeconds - startMillionSeconds) / 1000 / 60;
		double totalPrice = seconds * proRate;
		this.rate.setText(String.valueOf(totalPrice));

	}

	/**
	 * 获取支付平台是否支付过支付密码 此密码用于提交订单
	 */
	private void getCheckFirepw() {
		// Copied into a final local so the Runnable on the worker thread can read it.
		final String userId = new String(ShareUtils.getUserId(context));
		ThreadManager.doWork(null, new Runnable() {

			@Override
			public void run() {
				// The user id goes as a form parameter in a POST, and the reply is parsed as JSON.
				String url = "https://www.service.example/userphone!checkPinExist.action";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", userId));
				String result = HttpManager.getInstance().sendPostRequestReturnStr(url, params);
				boolean flag = false;
				try {
					if (result != null) {
						JSONObject json = new JSONObject(result);
						// Only a returnFlag of 200 counts as success; a null reply, bad JSON or
						// any other flag leaves flag false.
						if (json.getInt("returnFlag") == SUCCESS) {
							flag = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// In finally so that handler gets exactly one message, 1 or -1, even after a
					// parse error.
					if (flag) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(-1);
					}
				}
			}
		});
	}

	/**
	 * Created during field setup on the activity's thread, so its handleMessage runs there. It
	 * reads only orderInfo and the fields set by defaultService, not msg.what, so it submits after
	 * both results, 1 and -1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int beginStationId = (Integer) orderInfo.get("beginStationId");
			int endStationId = (Integer) orderInfo.get("endStationId");
			String userGetCarTimes = (String) orderInfo.get("userGetCarTimes");
			int userId = new Integer(ShareUtils.getUserId(context));
			int currentPackageId = (int) currSelectPackageId;

			// For productType 5 the call passes serviceId and productId, as submitOrderClick does;
			// for other types it passes currentPackageId and serviceId in those two slots.
			if (productType == 5) {
				Coolie.submitOrder(context, beginStationId, endStationId, userGetCarTimes, userId, serviceId,
						productId, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:
									// On success it starts BaiDuMapActivity at once with the
									// Intent from msg.obj, and mHandler opens it again through go
									// 200 ms later.
									mHandler.sendEmptyMessageDelayed(SUCCESS, 200);
									Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
									Intent intent = (Intent) msg.obj;
									intent.setClass(context, BaiDuMapActivity.class);
									startActivity(intent);
									break;
								case 2:
									Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
									break;
								case 404:
									AnotherPlaceLogin.sessionLostDialog(BookConfirmActivity.this, msg.obj.toString());
									break;
								}
							}
						});
			} else {
				// Unlike the branch above, this callback has no 404 case, so a lost session shows
				// no dialog here.
				Coolie.submitOrder(context, beginStationId, endStationId, userGetCarTimes, userId, currentPackageId,
						serviceId, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:
									mHandler.sendEmptyMessageDelayed(SUCCESS, 200);
									Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
									Intent intent = (Intent) msg.obj;
									intent.setClass(context, BaiDuMapActivity.class);
									startActivity(intent);
									break;
								case 2:
									Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
									break;
								}
							}
						});
			}

		};
	};
}
