/*
 * Drives the booking panel that opens once a pickup site and a return site are chosen.
 * calculateStationWay stores both sites and fires reply-handler requests: resources for the time
 * ruler, a pickup estimate and a default package, or a default vehicle and a default package,
 * depending on the pickup site's useAtp. Each success raises requestCount and each failure lowers
 * it, and submitBtnEnable compares that count with maxCount to enable the submit button. Ruler
 * callbacks keep startTime and the time label current. continueCreditSupport starts a credit check
 * whose DataResultInter callbacks clear running and hide the panel through bdf. setIntent must run
 * before setData, because setData dereferences bdf.
 */
package com.telvelio.vellator.car_rule.v3;

import abe.http.Coolie;
import abe.imodel.Site;
import abe.imodel.StationForDrawInfo;
import abe.qicow.GLog;
import abe.util.AnotherPlaceLogin;
import abe.util.JXConstants;
import abe.util.ShareUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseFragment;
import com.telvelio.vellator.deposit.api.CreditResourcerImpl;
import com.telvelio.vellator.deposit.api.DataResultInter;
import com.telvelio.vellator.deposit.api.DepositErrType;
import com.telvelio.vellator.index.reside.BaiDuMapFragment;
import com.telvelio.vellator.view.DrawerView;

import info.dorletra.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for submit and back, as the ruler's time listener, and as the
 * receiver of credit-check results.
 */
public class RuleCarPlaceConfirmTimeFrag extends BaseFragment implements
		View.OnClickListener, DrawerView.TimeSelectedListener, DataResultInter {

	public static final String ORDER_ACTIVITY_CHANGE_FRAGEMENT = "com.torretro.carrental.activitys.OrderActivity_change_fragement";
	/**
	 * Set in initUI and cleared in destroy, so it points at the live instance only between those
	 * two calls.
	 */
	public static RuleCarPlaceConfirmTimeFrag self;

	private ImageView car_rule_back_s;
	private Site takeCarSite;
	private Site alsoCarSite;
	private Site groupId;
	private TextView car_rule_type;
	private View submitBtn;
	private Activity context;
	private DrawerView ruler;
	private Intent intent;
	private TextView descTime;
	private TextView car_rule_name, car_rule_ruler_time, car_rule_fee, car_rule_pay_way_on;
	private FrameLayout rulecar_placetime_fragment;
	private View bottom;
	Integer carId;
	private BaiDuMapFragment bdf;
	private ImageButton car_rule_next;
	private String startTime;

	@Override
	public View initUI(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.rule_car_place_time_v3, null);
		self = this;
		return view;
	}

	/**
	 * Request codes 1, 2 and 3; the pickers in setData use 802 and 803 instead.
	 */
	public final static  int ALSO_CAR_RESULT = 0x1;
	public final static  int TAKE_CAR_RESULT = ALSO_CAR_RESULT + 1;
	public final static  int MAP_SELECT = ALSO_CAR_RESULT + 2;
	private int serviceId;
	/**
	 * -1 means no package chosen yet. calculatePayWayReq turns it into 1, its success handler
	 * replaces it with serviceId, and a travel pick replaces it with the signing id.
	 */
	long currSelectPackageId = -1L;
	private int productType;
	private String productName;
	private int productId;

	@Override
	public void setData() {
		car_rule_name = (TextView) findViewById(R.id.car_rule_name);
		rulecar_placetime_fragment = (FrameLayout) findViewById(R.id.rulecar_placetime_fragment);

		car_rule_ruler_time = (TextView) findViewById(R.id.car_rule_ruler_time);
		car_rule_type = (TextView) findViewById(R.id.car_rule_type);

		car_rule_fee = (TextView) findViewById(R.id.car_rule_fee);
		car_rule_pay_way_on = (TextView) findViewById(R.id.car_rule_pay_way_on);

		submitBtn = findViewById(R.id.car_rule_submit);
		ruler = (DrawerView) findViewById(R.id.ruler);
		ruler.setTimeSelectedListener(this);

		/** 监听按钮 */
		submitBtn.setOnClickListener(this);

		car_rule_back_s = (ImageView) findViewById(R.id.car_rule_back_s);

		bottom = findViewById(R.id.car_rule_container_bottom);
		car_rule_next = (ImageButton) findViewById(R.id.car_rule_next);
		rulecar_placetime_fragment.setVisibility(View.GONE);
		// Needs bdf from setIntent and a live BaiDuMapFragment.selfInstance, otherwise this line
		// throws a NullPointerException.
		bdf.switcher.bindViews(bdf.getCar_rule_start(), bdf.getCar_rule_end(),
				bdf.getCar_rule_travel(),
				BaiDuMapFragment.selfInstance.tileGroupView);

		bdf.getCar_rule_swaper().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swapping is skipped only when both station fields are empty, so one filled field
				// is enough to swap.
				if (bdf.getCar_rule_start().getText().toString().isEmpty()
						&& bdf.getCar_rule_end().getText().toString().isEmpty()) {
				} else {
					bdf.switcher.swapStations();
				}
			}
		});

		car_rule_back_s.setOnClickListener(this);

		car_rule_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The car picker opens only once a car id is known, from fetchTravelCarType or an
				// earlier pick. The result for code 802 arrives through the host activity.
				if (carId != null) {
					Intent intent = new Intent(getActivity(),
							AutoSelectedCar.class);
					intent.putExtra("id", takeCarSite.getId());

					getActivity().startActivityForResult(intent, 802);
				}
			}
		});

		car_rule_pay_way_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AutoSelectedTravel.class);
				// The package picker is scoped to the pickup site's operation area group, and its
				// result for code 803 also comes back through the host activity.
				intent.putExtra("groupId", takeCarSite.getOperationAreaGroupID());
				intent.putExtra("groupName", takeCarSite.getOperationAreaGroupName());
				getActivity().startActivityForResult(intent, 803);
			}
		});

		search_station();
	}

	public void setIntent(Intent intent, BaiDuMapFragment bdf) {
		this.intent = intent;
		this.bdf = bdf;
		context = bdf.getActivity();
	}

	public void search_station() {

		// systimestring holds the time when this screen opened, and calculatePassport later uses it
		// as the pickup time. It is not updated when the ruler changes.
		systimestring = DateUtils.long2String(System.currentTimeMillis(),
				"yyyy-MM-dd HH:mm");
		// The label shows the open time until the ruler reports a selection through selected.
		setTime(systimestring);
	}

	private void autoSiteSelected() {

	}

	/**
	 * Used only when the pickup site's useAtp is 1. On success it shows "model mileage km plate"
	 * and records carId; on failure it clears carId and shows the server's message instead.
	 */
	private void fetchTravelCarType() {
		Log.i("chg", "获取默认车辆中");
		car_rule_type.setText("派车中，请稍后...");
		Coolie.fetchTravelCarType(getActivity(), takeCarSite.getId(),
				JXConstants.distanceKm, new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							// The reply map must hold vehicleModel, mile, id and plateNumber, and
							// id must parse as an int. Otherwise toString or parseInt throws
							// before the count changes.
							HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
							String vehicleModel = map.get("vehicleModel")
									.toString();
							String mile = map.get("mile").toString();
							Integer id = Integer.parseInt(map.get("id")
									.toString());
							carId = id;
							String plateNumber = map.get("plateNumber")
									.toString();
							car_rule_type.setText(vehicleModel + " " + mile
									+ "km " + plateNumber);
							requestCount++;
							submitBtnEnable();
							break;
						case 2:
							/* 当出现条件错误时 */
							carId = null;
							// With maxCount 2, a failed car fetch followed by a successful package
							// request leaves the count at -1+1 = 0, so submit stays disabled
							// unless JXConstants.loading is set.
							requestCount--;
							submitBtnEnable();
							car_rule_type.setText(msg.obj.toString());
							break;

						}
					};
				});
	}

	public void search_recently_station() {

	}

	String systimestring;
	private HashMap orderInfo;

	/**
	 * Requires orderInfo from calculatePassport and both sites from calculateStationWay. It adds
	 * station ids and names to the reply map in place.
	 */
	public void continue2CalculatePassport() {
		GLog.i("continue2CalculatePassport ..");

		int beginStationId = takeCarSite.getId();
		int endStationId = alsoCarSite.getId();

		orderInfo.put("beginStationId", beginStationId);
		orderInfo.put("beginStationName", takeCarSite.getName());
		orderInfo.put("endStationId", endStationId);
		orderInfo.put("endStationName", alsoCarSite.getName());
		orderInfo.put("serviceId", "serviceId");
		orderInfo.put("serviceName", "serviceName");

		// A pickup time returned by the server under userInputGetCarTimes wins; otherwise the open
		// time in systimestring is used.
		if (orderInfo.get("userInputGetCarTimes") != null) {

			String time_converter = (String) orderInfo
					.get("userInputGetCarTimes");
			orderInfo.put("userGetCarTimes", time_converter);

		} else {
			orderInfo.put("userGetCarTimes", systimestring);
		}

		if (orderInfo.get("useTime") != null) {
			orderInfo.put("local_usetime", JXConstants.useTime);
		} else {
			orderInfo.put("local_usetime", JXConstants.useTime);
		}
	}

	// 自选取车方式
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Expects a non-null data Intent with a "data" string array and a numeric "carId" string.
		// A null carId makes Integer.valueOf throw a NumberFormatException.
		String[] strs = data.getStringArrayExtra("data");
		String carIdString = data.getStringExtra("carId");
		carId = Integer.valueOf(carIdString);
		car_rule_type.setText(strs[0]);
	}

	// 自选合约 方式
	public void onActivityResultTravel(int requestCode, int resultCode,
			Intent data) {

		String[] strs = data.getStringArrayExtra("data");
		autoChooseTravelPo = (AutoChooseTravelPo) data
				.getSerializableExtra("autochoosetravelpo");
		autoChooseTravelPo.getMoney();

		// 显示合约方式
		currSelectPackageId = autoChooseTravelPo.getSigningId().intValue();
		productId = autoChooseTravelPo.getProductId();

		// Cleared first, so when strs is null or empty, setSpinner leaves the label blank rather
		// than stale.
		car_rule_pay_way_on.setText("");

		// This local shadows the field, so the productType field keeps the value from
		// calculatePayWayReq. Type 0 shows money as minutes, 1 or 5 shows it as a price, and any
		// other type leaves the fee label unchanged.
		int productType = autoChooseTravelPo.getProductType();
		if (productType == 0) {
			car_rule_fee.setText(autoChooseTravelPo.getMoney() + "分钟");
		} else if (productType == 1 || productType == 5) {
			car_rule_fee.setText("￥" + autoChooseTravelPo.getMoney());
		}

		setSpinner(strs);
	}

	/**
	 * A null or empty array leaves the label untouched; otherwise only the first element is shown.
	 */
	public void setSpinner(String[] data) {

		if (data == null || data.length == 0) {
		} else {
			car_rule_pay_way_on.setText(data[0]);
		}

	}

	@SuppressWarnings("unchecked")
	private void calculatePayWayReq(int beginStationId, int endStationId) {

		Log.i("chg", "获取默认合约中");

		int userId = new Integer(ShareUtils.getUserId(context));
		if (currSelectPackageId == -1)
			currSelectPackageId = 1;

		String currPackageId = "1";

		String currPackageName = "请稍后...";
		// Shows a placeholder until the reply replaces it with the package name or an error.
		setSpinner(new String[] { currPackageName });

		// The request always sends package id "1" from currPackageId, whatever currSelectPackageId
		// holds.
		Coolie.defaultService(context, userId, JXConstants.useTime,
				currPackageId, beginStationId, endStationId, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
							serviceId = Integer.parseInt(map.get("serviceId")
									.toString());
							productId = Integer.parseInt(map.get("productId")
									.toString());
							productName = map.get("productName").toString();
							productType = Integer.parseInt(map.get(
									"productType").toString());
							String price = map.get("productPrice").toString();
							String rate = map.get("rate").toString();
							String money = map.get("money").toString();

							if (price != null && !"".equals(price)) {
								Double.parseDouble(price);
							}
							if (rate != null && !"".equals(rate)) {
								Double.parseDouble(rate);
							}

							try {
								// For example, name "Basic" with rate "0.5" on a type other than 0
								// shows "     Basic（0.5元/分钟）". Type 0 shows the indented name
								// alone.
								if (productType == 0) {
									setSpinner(new String[] { "     "
											+ productName });
								} else {
									setSpinner(new String[] { "     "
											+ productName + "（" + rate + "元/分钟）" });
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							if (productType == 0) {
								car_rule_fee.setText((money) + "分钟");
							} else if (productType == 1 || productType == 5) {
								car_rule_fee.setText("￥" + money);
							}

							// Stores the service id, which continueCreditSupport later sends as
							// the package id.
							currSelectPackageId = serviceId;

							requestCount++;
							submitBtnEnable();
							break;
						case 2:
							/* 当出现条件错误时 */
							setSpinner(new String[] { " " + msg.obj.toString() });
							requestCount--;
							submitBtnEnable();
							break;
						// A lost session shows a dialog and leaves requestCount alone, so the
						// submit state is not re-evaluated.
						case 404:
							AnotherPlaceLogin.sessionLostDialog(getActivity(), msg.obj.toString());
							break;
						}
					}

				});

	}

	/**
	 * 预提交订单
	 */
	public void submitNormalOrder() {
		Log.e("tag", "running=" +running);
		// running blocks a second submission while a credit check is in flight. Every
		// DataResultInter callback clears it.
		if(!running){
			continueCreditSupport();
		}
	}

	private void continueCreditSupport() {
		// Set before the request is built, so a second tap during the check is ignored by
		// submitNormalOrder.
		running = true;
		String beginStationId = String.valueOf(takeCarSite.getId());
		String endStationId = String.valueOf(alsoCarSite.getId());
		 // startTime is whatever the ruler last reported. If no time was selected it is null, and
		 // a null carId is sent as the string "null". impl is kept because the callbacks below
		 // call depositReq on it.
		 impl = new CreditResourcerImpl(
				startTime, beginStationId, endStationId,
				String.valueOf(currSelectPackageId), String.valueOf(productId),
				JXConstants.useTime, String.valueOf(carId),
				String.valueOf(JXConstants.distanceKm));
		impl.initData(this);
	}

	/**
	 * 按取车时间请求预计信息，结果写入 orderInfo
	 * 
	 * @param destGetCarTimeStr
	 */
	public void calculatePassport(final String destGetCarTimeStr) {
		// When the time is null nothing is sent and the count never moves. With maxCount 3 the
		// best case is then 2 < 3, so submit stays disabled unless loading is set.
		if (destGetCarTimeStr != null) {
			Coolie.getCalculateTime(context, takeCarSite.getId(),
					alsoCarSite.getId(), destGetCarTimeStr,
					JXConstants.useTime, new Handler() {
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 1:

								// The reply map becomes orderInfo, and continue2CalculatePassport
								// adds fields to it. A null map is still counted as a success.
								orderInfo = (HashMap) msg.obj;
								if (orderInfo == null) {
									GLog.i("map is null");
								} else {
									continue2CalculatePassport();
								}
								requestCount++;
								submitBtnEnable();
								break;
							case 2:
								requestCount--;
								submitBtnEnable();
								Toast.makeText(context, msg.obj.toString(),
										Toast.LENGTH_LONG).show();
								break;

							}
						}

						;
					});
		}
	}

	@Override
	public void onClick(View v) {
		// Submission itself is delegated to bdf. Back sets animJudge so that the next showBottom
		// replays the slide-in.
		switch (v.getId()) {
		case R.id.car_rule_submit:
			bdf.submitRuleCar();
			break;
		case R.id.car_rule_back_s:
			animJudge = 1;
			ruleAnimOut();
			break;
		}
	}

	private CreditResourcerImpl impl;
	private boolean running = false;
	private AutoChooseTravelPo autoChooseTravelPo;

	// 订单提交成功
	@Override
	public void onSuccess(Object tradeNo) {
		running = false;
		// The toast, the panel hide and the station refresh run only when the check reports a
		// limited deposit holder; otherwise the call only clears running.
		if (impl.isHolerDepositLimited()) {
			Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
			bdf.hideRuleCarPlaceTime(0);

			BaiDuMapFragment.selfInstance.getStationNum();
		}

	}

	// 错误操作
	@Override
	public void onErr(DepositErrType errType) {
		running = false;
		// Only an insufficient-deposit error starts a deposit request; any other type just
		// re-allows submission.
		if (errType == DepositErrType.DESPOSIT_AMOUNT_NOT_MUCH) {
			impl.depositReq();
		}

	}

	// 错误弹框
	@Override
	public void onErrMsg(String msg) {
		running = false;

		// Hides the panel with 1, the same code the back animation uses, then hands the message to
		// impl for a deposit dialog.
		bdf.hideRuleCarPlaceTime(1);

		impl.depositReq2(msg);
	}

	// 缴纳押金
	@Override
	public void onErrPay(String result) {
		running = false;
		bdf.hideRuleCarPlaceTime(1);

	}

	@Override
	public void onErrError(String result) {
		running = false;
	}

	public void searchAvailableResource() {
		if (takeCarSite == null || alsoCarSite == null) {
		} else {
			String startTime = DateUtils.long2String(
					System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
			// Truncates to the start of the hour: "HH:37" split on ":" becomes "HH:00".
			String[] everystart = startTime.split(":");
			startTime = everystart[0] + ":00";

			// The window ends 7 days ahead. 7*24*60*60*1000 = 604,800,000 ms, which fits in an
			// int.
			String endTime = DateUtils.long2String(System.currentTimeMillis()
					+ 7 * 24 * 60 * 60 * 1000, "yyyy-MM-dd HH:mm");

			Coolie.searchAvailableResource(context, startTime, endTime,
					takeCarSite.getId() + "", alsoCarSite.getId() + "",
					new Handler() {
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 1:
								List<StationForDrawInfo> stationInfos = (List<StationForDrawInfo>) msg.obj;
								// An empty list leaves the ruler as it is and the count unchanged,
								// so submit stays disabled while maxCount is 3.
								if (stationInfos.size() == 0) {

								} else {
									ruler.setStationInfos(stationInfos);
									String time = DateUtils.long2String(
											System.currentTimeMillis()
													+ 10 * 60 * 1000,
											"yyyy-MM-dd HH:mm");
									// 首行展示10分钟后的时间
									GLog.e("::cashTime::" + time);
									updateRulerWithTime(time);

									requestCount++;
									submitBtnEnable();
								}
								break;
							case 2:
								requestCount--;
								submitBtnEnable();
								Toast.makeText(context, msg.obj.toString(),
										Toast.LENGTH_LONG).show();
								break;

							}
						};
					});
		}
	}

	private void updateRulerWithTime(String time) {
		ruler.move2Time(time);

	}

	// 改变时间
	@Override
	public void selected(String time, boolean canBuy) {
		GLog.i("selected == " + canUse);
		if (time != null) {
			startTime = time;
			canUse = canBuy;
			setTime(startTime);
		}
	}

	private boolean canUse = true;
	/**
	 * "EEEE" gives the full weekday name in the default locale. dateFa must match the "yyyy-MM-dd
	 * HH:mm" strings used throughout.
	 */
	private SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
	private SimpleDateFormat dateFa = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public void setTime(String time) {
		GLog.d("startTime=" + time);
		// For "yyyy-MM-dd HH:mm", the label shows HH:mm in green, then "MM-dd" from substring(5),
		// then the weekday. An unparseable string is only logged and leaves the label unchanged.
		String[] dateAndTime = time.split(" ");
		try {
			String weekday = dateFm.format(dateFa.parse(time));

			car_rule_ruler_time.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;" + "<font color='#1BBC9B'>" + dateAndTime[1] + "</font>" + "&nbsp;&nbsp;&nbsp;" + dateAndTime[0].substring(5)   + " (" + weekday + ")"));

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void selected(String time,boolean canBuy,String index) {
		try {
			GLog.i("selected 2 == " + canUse);
			setTime(time);
			canUse = canUse;
			startTime = time;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClear() {

	}

	/**
	 * Starts at 0, so submit is enabled until calculateStationWay sets a target.
	 */
	private Integer maxCount = 0;

	private void submitBtnEnable() {

		/** 判断返回的条件是否全部执行完毕 */
		if (this.requestCount < this.maxCount && (!JXConstants.loading)) {
			this.submitBtn.setEnabled(false);
		} else {
			this.submitBtn.setEnabled(true);
		}
	}

	private Integer requestCount = 0;

	public void calculateStationWay(Site takeCarSite, Site alsoCarSite) {
		this.takeCarSite = takeCarSite;
		this.alsoCarSite = alsoCarSite;
		// Resets the count and carId for the new pair of sites. The submit check right after uses
		// the maxCount left from the previous call, which is 0 on first use.
		requestCount = 0;
		carId = null;
		submitBtnEnable();

		// getUseAtp must not return null, or unboxing throws. Values other than 0 or 1 keep the
		// old maxCount and run only the package request.
		Integer useAtp = takeCarSite.getUseAtp();

		if (useAtp == 0) {
			// Three counted requests in this mode: resources, the pickup estimate and the default
			// package. It passes systimestring, which is null unless search_station has already
			// run.
			maxCount = 3;

			searchAvailableResource();
			calculatePassport(systimestring);
		} else if (useAtp == 1) {
			// Two counted requests in this mode: the default car and the default package.
			maxCount = 2;
			fetchTravelCarType();
		}

		calculatePayWayReq(takeCarSite.getId(), alsoCarSite.getId());

	}

	private String text;

	@Override
	public void destroy() {
		self = null;
	}

	// 判断是从哪个里面传来的请求
	public void showBottom(Integer judge) {
		switch (judge) {
		case 0:
			rulecar_placetime_fragment.setVisibility(View.VISIBLE);
			car_rule_type.setVisibility(View.GONE);// 隐藏车辆类型选择 只显示时间
													// 和费用类型
			car_rule_next.setVisibility(View.GONE);// 隐藏箭头
			bdf.getCar_rule_travel().setVisibility(View.VISIBLE);
			car_rule_name.setText("取车时间");
			if (animJudge == 1) {
				ruleAnimIn();
				animJudge = 0;
			}

			break;
		case 1 :   // 隐藏时间和时间尺
			rulecar_placetime_fragment.setVisibility(View.VISIBLE);
			car_rule_ruler_time.setVisibility(View.GONE);
			ruler.setVisibility(View.GONE);
			bdf.getCar_rule_travel().setVisibility(View.VISIBLE);
			car_rule_name.setText("默认车辆");
			if (animJudge == 1) {
				ruleAnimIn();
				animJudge = 0;
			} 
			break;
		default:
			Toast.makeText(getActivity(), "信息有误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 1 means the panel is dismissed or was never shown, so the next showBottom slides it in;
	 * showBottom resets it to 0.
	 */
	int animJudge=1;
	Animation anim;
	// 点击取消  逆版动画
	private void ruleAnimOut() {

			// 初始化动画效果
			anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.bottom_push_out);
			// Fill-after keeps the pushed-out position after the animation ends, and the end
			// listener then hides the panel and tells bdf with 1.
			anim.setFillAfter(true);
			anim.setFillEnabled(true);
			// 注册动画的监听
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
					rulecar_placetime_fragment.setVisibility(View.GONE);
					bdf.hideRuleCarPlaceTime(1);
				}
			});
			rulecar_placetime_fragment.startAnimation(anim);
	}

	// 点击取车还车  动画
	private void ruleAnimIn() {
			anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.bottom_push_in);
			// Fill-after keeps the final slid-in position, and the end listener makes sure the
			// panel is visible.
			anim.setFillAfter(true);
			anim.setFillEnabled(true);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					rulecar_placetime_fragment.setVisibility(View.VISIBLE);
				}
			});

			rulecar_placetime_fragment.startAnimation(anim);
	}
}
