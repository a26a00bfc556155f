/*
 * Runs one car rental order over Bluetooth. On create it checks for BLE support and fills the
 * screen from the "order" intent extra. It then scans for the car using the order id and Bluetooth
 * code. Button presses go through postInstruction. Car replies come back through the data
 * callback. There, carBack first parses framed GPS or RTM messages whenever judge is set, and
 * handleTCUMessage then reacts to door, ignition and event replies by raising the order status and
 * button levels. The flag field marks pairing (119), which changes how disconnects, timeouts and
 * unknown replies are handled. Returning the car runs checkCar, then a GPS frame, then server
 * authorization, then returnCar, then an RTM frame, and finally the order details screen.
 */
package com.telvelio.vellator.using.Comment;

import abe.conversational_warn.CarDialogModify;
import abe.conversational_warn.CustomProgress;
import abe.http.Coolie;
import abe.imodel.ActiveOrderBean;
import abe.qicow.CallTest;
import abe.qicow.GLog;
import abe.qicow.SDLog;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;
import abe.vrice.NoDoubleClickListener;
import abe.vrice.ToastUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.telvelio.vellator.pay.TaskOrderDetailsAct;
import com.telvelio.vellator.using.Comment.CustomBlueooth.CRBlueToothCallback;
import com.telvelio.vellator.using.Comment.CustomBlueooth.CRBlueToothCallbackType;
import com.telvelio.vellator.using.Comment.CustomBlueooth.CRBlueToothDataCallback;
import com.telvelio.vellator.using.Comment.CustomBlueooth.CRBluetoothClass;
import com.telvelio.vellator.using.Comment.CustomBlueooth.CRMTEventType;
import com.telvelio.vellator.using.Comment.CustomBlueooth.CRTMEvent;
import com.telvelio.vellator.using.v3.UsingCar;

import info.dorletra.utils.Utils;

import java.util.HashMap;

/**
 * Of the route search callbacks, only the walking result is used; the map click hooks do nothing.
 */
public class TakeCarAct2 extends BaseActivity implements BaiduMap.OnMapClickListener,
		OnGetRoutePlanResultListener {
	/**
	 * Request code for the system enable-Bluetooth prompt; onActivityResult matches on it.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	/**
	 * Pairing retry limit, compared with connectCount in the disconnect handler.
	 */
	private static final int maxCount = 4;
	private static final String TAG = "TakeCarAct";
	private static UsingCar usingCar;
	String CarId;// 车的id
	private ActiveOrderBean activeOrderBean;// 订单详情bean
	private TextView plate_number;// 车牌号
	String GPS;// 车辆GPS
	private TextView using_car_model;// 车型
	private MapView mapview;// 地图mapView
	private int maxCount123 = 1;

	private TextView take_car_time;// 用车时间

	private String result;

	private TextView lockDoorText, openDoorText;// 可触摸的一个文字

	private TextView current_endurance;// 续航里程

	private BaiduMap useCarMap;
	private String order_id;

	private ProgressDialog waiting;

	private TextView startstation_name, parking_address;

	private RelativeLayout use_car_text_page, use_car_baidu_map;
	private ImageView linear_back_title_map;
	private TextView findCarHelop;
	private ImageView blow, giveBack;// 鸣笛、还车
	private ImageView dianhuoBtn;// 点火
	private CheckBox on_off;// 锁车

	/**
	 * Set to 119 by startScanLe, 200 by the whistle and 203 by the return confirmation. Only 119
	 * is ever tested. It is reset to 0 after each handled reply and in onDestroy.
	 */
	private int flag = 0;

	/**
	 * Pairing attempt counter. It resets to 1 on a GATT subscribe or after pairing gives up.
	 */
	private int connectCount = 1;

	/**
	 * Milliseconds finishActivity waits before closing the screen.
	 */
	private int dismissDelay = 500;

	/**
	 * Set true only when a pair_success event arrives. It gates ignition, return and the active
	 * button levels.
	 */
	private boolean canUsing = false;
	private boolean judge = false;

	/**
	 * Holds the frame carBack is parsing. It is cleared before ignition and before a return, and
	 * after a complete GPS or RTM frame.
	 */
	private String addWrite = "";

	/**
	 * Cleared to 0 on the first UTM reply, so later door opens no longer set judge.
	 */
	private int open = 1;// 首次开门标记
	private int dian = 1;// 首次点火标记
	private int huan = 1;
	private String mpin;// 获取密码

	private String wait_msg = "请稍等";

	/**
	 * Start point comes from the ST_1/ST_2 intent extras (0 when absent); end point comes from the
	 * car GPS string.
	 */
	double startLatitude, startLongitude, endLatitude, endLongitude;

	RouteLine route = null;
	OverlayManager routeOverlay = null;

	RoutePlanSearch mSearch = null; // 搜索模块

	/**
	 * Mirrors the last checkbox value. The door text taps use it to lock only when checked and
	 * unlock only when unchecked.
	 */
	private boolean onOffisChecked = false;// 判断是否为开门状态
	private boolean isOpenBle = false;

	private String blueToothCode;// 蓝牙
	private String orderId;// 订单ID
	/**
	 * Set just before a programmatic setChecked after a confirmed open or lock. The listener call
	 * that follows consumes it instead of sending a command.
	 */
	private boolean isFirst = false;
	/**
	 * Command string from the GPS authorization reply, sent as the key with returnCar.
	 */
	private String command = "";

	/**
	 * Activity Cycle
	 ***/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.using_car_new);
		setupView();
	}

	private void setupView() {

		// Checked before any view is bound, so an unsupported device closes the screen with
		// nothing set up.
		if (!CRBluetoothClass.isBleSupport()) {
			ToastUtil
					.display(context, "检测到当前设备不支持蓝牙4.0服务，不能使用用车等相关功能");
			finish();
		} else {
			// Order matters: initView loads activeOrderBean, setDefaultParams reads the order id
			// and Bluetooth code from it, and bluetoothSetting starts a scan that needs both.
			initView();
			setDefaultParams();
			buttonChange();// 改变按钮样式
			bluetoothSetting();// 蓝牙连接
		}

	}

	/**
	 * InitView
	 **********************/
	private boolean isCanUsingCar() {
		// True only after the car confirms pairing.
		return canUsing;
	}

	private void initView() {

		SDLog.beginCollect("__using_car");

		activeOrderBean = (ActiveOrderBean) getIntent().getSerializableExtra(
				"order");

		linear_back_title_map = (ImageView) findViewById(R.id.linear_back_title_map);
		mapview = (MapView) findViewById(R.id.use_car_map);
		findCarHelop = (TextView) findViewById(R.id.use_car_find_car_help);

		startstation_name = (TextView) findViewById(R.id.txt_startstation_name);

		use_car_text_page = (RelativeLayout) findViewById(R.id.use_car_text_page);
		use_car_baidu_map = (RelativeLayout) findViewById(R.id.use_car_baidu_map);
		parking_address = (TextView) findViewById(R.id.take_car_address);

		current_endurance = (TextView) findViewById(R.id.using_car_num);
		on_off = (CheckBox) findViewById(R.id.car_lock);
		blow = (ImageView) findViewById(R.id.blow);
		giveBack = (ImageView) findViewById(R.id.give_back);
		dianhuoBtn = (ImageView) findViewById(R.id.dianhuoBtn);

		plate_number = (TextView) findViewById(R.id.car_detail);
		take_car_time = (TextView) findViewById(R.id.take_car_time);
		using_car_model = (TextView) findViewById(R.id.using_car_model);
		lockDoorText = (TextView) findViewById(R.id.textView1);
		openDoorText = (TextView) findViewById(R.id.textView2);
		useCarMap = mapview.getMap();
		// After removeViewAt(1) the later children shift down one place. The next call's index 2
		// is therefore the child that was at index 3 before.
		mapview.removeViewAt(1);
		mapview.removeViewAt(2);
		mapview.showZoomControls(false);// 隐藏缩放控件
		mapview.showScaleControl(false);// 隐藏地图上比例尺

		// Asks the server for the car GPS, which in turn plans a walking route, and switches from
		// the text panel to the map panel.
		findCarHelop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 定位
				gpsRequest();

				use_car_text_page.setVisibility(View.GONE);
				use_car_baidu_map.setVisibility(View.VISIBLE);
			}
		});

		linear_back_title_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				use_car_text_page.setVisibility(View.VISIBLE);
				use_car_baidu_map.setVisibility(View.GONE);
			}
		});

		// The whistle is not gated by isCanUsingCar and sends no key.
		blow.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				flag = 200;
				postInstruction(CRMTEventType.whistle, null, "鸣笛中，请稍后");
			}
		});

		dianhuoBtn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				// Until the car has started once (dian is cleared on its STM reply), each press
				// sets judge, so the reply goes through carBack.
				if (dian == 1) {
					judge = true;
				}

				if (isCanUsingCar()) {
					addWrite = "";
					// The PIN dialog's confirm callback sends the ignition command with the
					// entered PIN as its key.
					CarDialogModify carDialog = new CarDialogModify(context);
					carDialog.show(new CarDialogModify.CarinfoListener() {

						@Override
						public void onConfirm(String pin) {
							// When CallTest.isCallEnable() returns true, the typed PIN is replaced
							// by a fixed one.
							if (CallTest.isCallEnable()) {
								pin = "111111";
							}
							mpin = pin;
							postInstruction(CRMTEventType.fire, mpin, "点火中，请稍后");
						}
					});
				} else {
					Utils.showToast(wait_msg);
				}

			}
		});

		// Returning needs the pairing to be done; otherwise only a wait toast shows.
		giveBack.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				if (isCanUsingCar()) {
					confirmGivienCar(); // 弹出是否还车确认
				} else {
					Utils.showToast(wait_msg);
				}
			}
		});

		on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				GLog.e("onChecked changed " + isChecked);
				onOffisChecked = isChecked;

				// A set isFirst swallows this change, so status updates from car replies send
				// nothing.
				if (isFirst) {
					isFirst = false;
				} else {

					if (isChecked) {
						// The box is flipped back at once so it shows the real door state until
						// the car confirms. That setChecked call re-enters this listener with the
						// opposite value and, with isFirst false, also posts the opposite command,
						// so both unlock and lock get queued.
						on_off.setChecked(false);
						postInstruction(CRMTEventType.unlock, null, "开门中，请稍后");
						if (open == 1) {
							judge = true;
						}
					} else {
						on_off.setChecked(true);
						postInstruction(CRMTEventType.lock, null, "锁门中，请稍后");
					}
				}
			}
		});

		// Lock by text tap works only while the box reads open; a pending isFirst is consumed
		// instead of sending.
		lockDoorText.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				if (onOffisChecked) {
					if (isFirst) {
						isFirst = false;
					} else {
						postInstruction(CRMTEventType.lock, null, "锁门中，请稍后");
					}

				}

			}
		});
		openDoorText.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				if (!onOffisChecked) {
					if (isFirst) {
						isFirst = false;
					} else {
						postInstruction(CRMTEventType.unlock, null, "开门中，请稍后");
						if (open == 1) {
							judge = true;
						}
					}

				}
			}
		});

		// 进去页面的实例化
		initViewData();

	}

	/**
	 * The outer catch means a missing field or a badly formed time stops the remaining text from
	 * being filled, without closing the screen.
	 */
	private void initViewData() {
		try {

			dianhuoBtn.setEnabled(true);
			giveBack.setEnabled(true);

			activeOrderBean = (ActiveOrderBean) getIntent().getSerializableExtra(
					"order");
			order_id = activeOrderBean.getOrderid();
			// Stores the order status for other screens before this one changes it.
			ShareUtils.saveOrderStatus(context,activeOrderBean.getOrderstatus());
			GLog.i("activeOrderBean.getOrderstatus()==="
					+ activeOrderBean.getOrderstatus());
			startstation_name.setText("取车地址 : ");

			parking_address.setText(activeOrderBean.getStartStation().getName()
					+ activeOrderBean.getStartStation().getDetailedAddre());

			Log.e("取车地址11",
					activeOrderBean.getStartStation().getDetailedAddre()
							+ activeOrderBean.getStartStation()
									.getDetailedAddre());

			// The inner try lets a missing car object skip plate and model while the pickup time
			// is still filled.
			try {

				if (activeOrderBean.getCarBo() != null) {
					current_endurance.setText(activeOrderBean.getCarBo()
							.getCurrent_endurance()
							+ activeOrderBean.getCarBo().getEndurance_unit());
				}

				plate_number.setText(activeOrderBean.getCarBo()
						.getPlate_number());
				using_car_model.setText(activeOrderBean.getCarBo()
						.getVehicleModel());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// split(" ")[1] keeps the text after the first space. For example "day 09:00" gives
			// "09:00". A value with no space throws, and the outer catch handles it.
			take_car_time.setText("取车时间： "
					+ activeOrderBean.getExpectedEarliestGetcarTimesBo().split(
							" ")[1]
					+ "-"
					+ activeOrderBean.getExpectedLatestGetcarTimesBo().split(
							" ")[1]);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SetDefaultParams
	 ***********************/
	private void setDefaultParams() {
		// Not cancelable, but its back key closes the screen. onDestroy dismisses it.
		waiting = new ProgressDialog(this);
		waiting.setCancelable(false);
		waiting.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean isConsume = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					isConsume = true;
				} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					isConsume = true;
				}

				return isConsume;
			}
		});

		// These two values identify the car to scan for in startScanLe.
		orderId = activeOrderBean.getOrderid();
		blueToothCode = activeOrderBean.getBlueTooths();

	}

	/**
	 * BlueToothSetting
	 *******************/
	private void bluetoothSetting() {
		// Shared Bluetooth object. This screen installs its context and callbacks, and onDestroy
		// closes it and removes the status callback.
		toothClass = CRBluetoothClass.getInstance();
		toothClass.setContext(this);
		toothClass.setCallback(new CRBlueToothCallback() {

			public void blueToothCallback(
					final CRBlueToothCallbackType type) {
				// Status events are handed to the UI thread because each case touches dialogs,
				// toasts or activity state.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						switch (type) {
						case CR_BLUE_TOOTH_CALLBACK_TYPE_UN_SUPPORT:
							Toast.makeText(TakeCarAct2.this,
									"当前设备不支持蓝牙4.0服务，不能使用相关功能",
									Toast.LENGTH_SHORT).show();
							finish();

							break;

						// The prompt's answer arrives in onActivityResult, which rescans or
						// closes.
						case CR_BLUE_TOOTH_CALLBACK_TYPE_UN_OPEN:
							stopProgressDialog();
							Intent enableBtIntent = new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent,
									REQUEST_ENABLE_BT);
							break;

						// A subscription during pairing counts as a connection. The retry count
						// resets and the version string goes to the car.
						case CR_BLUE_TOOTH_CALLBACK_TYPE_GATT_SUBSCRIBE:

							if (flag == 119) {
								connectCount = 1;
								Log.d("CRCarOperateActivicy", "run: 发送版本号");
								toothClass.postString(CRMTEventType.blVersion, "V1.0.0");

							}

							break;

						// Outside pairing, a disconnect shows a toast and rescans. Rescanning sets
						// flag to 119, so further drops count toward the retry limit.
						case CR_BLUE_TOOTH_CALLBACK_TYPE_DISCONNECTED:
							if (flag == 119) {
								// Pairing gives up after maxCount (4) disconnects in a row:
								// connectCount starts at 1 and rises once per retry, so attempts 1
								// to 3 rescan and the fourth closes the screen.
								if (connectCount == maxCount) {
									Toast.makeText(TakeCarAct2.this, "第"
											+ connectCount
											+ "次没有找到订单对应的车辆",
											Toast.LENGTH_SHORT).show();
									connectCount = 1;
									stopProgressDialog();
									finish();

								} else {
									connectCount++;
									startScanLe();
								}
							} else {
								Toast.makeText(TakeCarAct2.this,
										"蓝牙连接不稳定,正在尝试重新连接...",
										Toast.LENGTH_LONG).show();
								startScanLe();
							}
							break;

						// The car was not found by the scan, so the screen closes.
						case CR_BLUE_TOOTH_CALLBACK_TYPE_UN_DISCOVER:

							stopProgressDialog();
							finish();
							break;

						// During pairing a timeout is final and closes the screen; after pairing
						// it only asks the user to retry.
						case CR_BLUE_TOOTH_CALLBACK_TYPE_TIME_OUT:

							stopProgressDialog();
							if (flag == 119) {
								alertMessage("配对失败，请稍后重试或者联系电话客服");

								finish();
							} else {
								alertMessage("车辆无响应，请重试");
							}
							break;

						default:
							break;

						}
					}
				});
			}
		});
		toothClass.setDataCallback(new CRBlueToothDataCallback() {

			@Override
			public void blueToothDataCallback(final String instruction) {
				// Any frame ends the wait dialog, whatever its content.
				stopProgressDialog();

				// judge is set by each door open and ignition press until the first success, the return-car
				// confirmation and every GPS authorization reply, so after any of those the next
				// frame is parsed as a GPS or RTM message before the generic handling.
				if (judge == true) {
					carBack(instruction);// 还车
				}
				handleTCUMessage(instruction);
			}
		});

		// A zero delay still queues the scan behind the current message, so it runs after onCreate
		// returns.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startScanLe();
			}
		}, 0);
	}

	/**
	 * 解析车辆返回的GPS授权或还车报文
	 * 
	 * @param instruction
	 */

	private void carBack(String instruction) {
		// Frame layout as read here: two digits at index 3 to 4 give bodyLength, three letters at
		// 5 to 7 give the type, and the body runs from 8 to bodyLength+3. Example: a 14-character
		// frame ending in "]" with "10" at 3 to 4 and "GPS" at 5 to 7 gives a body of the five
		// characters at 8 to 12. A frame not ending in "]" leaves judge set.
		Log.e("carBack", "还车啦");
		if (judge) {

			addWrite = instruction;

			if (addWrite.endsWith("]")) {// 收到完整报文
				judge = false;
				// Non-digit characters here throw NumberFormatException out of the data callback.
				int bodyLength = Integer.valueOf(addWrite.substring(3, 5));
				result = addWrite.substring(8, bodyLength + 3);
				// The GPS body goes to the server on the UI thread. An RTM frame ends the order.
				if (addWrite.substring(5, 8).equals("GPS")) {
					addWrite = "";
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							accreditGPSRequest(result);
						}
					});
				} else if (addWrite.substring(5, 8).equals("RTM")) {
					addWrite = "";
					onCarReturned();
				}
			}
		}
	}

	// 开启扫描
	private void startScanLe() {
		// startProgressDialog keeps an existing dialog, so its earlier message may stay on screen.
		startProgressDialog("车辆配对，请稍后");
		flag = 119;
		toothClass.scan(orderId, blueToothCode);
	}

	/**
	 * 处理车辆返回的指令
	 * 
	 * @param instruction
	 *            参数
	 */
	private void handleTCUMessage(final String instruction) {

		// Matching uses contains. A frame holding both UTM and STM is treated as a door open.
		Log.e("返回instruction", instruction + "");
		Log.v("Using Car", "TCU返回的指令:" + instruction);

		if (instruction.contains("UTM")) {// 开门回调
			open = 0;
			new Handler(getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// Status 201 makes buttonChange raise the ignition button as well as the
					// whistle.
					activeOrderBean.setOrderstatus(201);
					buttonChange();
				}
			}, 0);
			stopProgressDialog();
			alertMessage("开门成功");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// If the box is already checked, setChecked fires no change. isFirst then
					// stays true and swallows the next toggle or door text tap.
					isFirst = true;
					on_off.setChecked(true);
					Log.e("开蒙成功", "开蒙成功");
					// result holds the body of the last frame carBack parsed, or null if none has
					// been parsed yet.
					openDoorRequest(result);
				}
			});

		} else if (instruction.contains("STM")) {// 点火回调
			dian = 0;
			stopProgressDialog();
			inputViewDismiss();
			alertMessage("点火成功");
			// Status 202 makes buttonChange enable return and switch the address and time to the
			// return values.
			activeOrderBean.setOrderstatus(202);

			buttonChange();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					openDoorRequest(result);
				}
			});
		} else if (instruction.contains("RTM")
				|| (instruction.contains("GPS") && instruction.contains("RTM"))) {// 还车，由 carBack 处理

		} else {
			// Any other frame is looked up as an event. An unknown frame during pairing counts as
			// a pairing failure.
			CRTMEvent event = CRTMEvent.event(instruction);
			if (event == null) {
				stopProgressDialog();
				if (flag == 119) {
					alertMessage("配对失败，请稍后重试或者联系电话客服");
					finishActivity();
				}
			} else {

				inputViewDismiss();

				stopProgressDialog();
				alertMessage(event.msg);

				// Pairing errors and a successful return close the screen after dismissDelay.
				if (event.instruction.equals(CRTMEvent.pair_error_fail.instruction)
						|| event.instruction
								.equals(CRTMEvent.pair_error_wrong.instruction)
						|| event.instruction
								.equals(CRTMEvent.pair_error_no_order.instruction)
						|| event.instruction
								.equals(CRTMEvent.pair_error_no_order_old.instruction)
						|| event.instruction
								.equals(CRTMEvent.return_car_success.instruction)) {
					finishActivity();

				} else if (event.instruction
						.equals(CRTMEvent.pair_success.instruction)) {
					// Only this event makes the car usable; buttonChange then raises the levels
					// for the current status.
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							canUsing = true;
							buttonChange();
						}
					}, 0);

				} else if (event.instruction
						.equals(CRTMEvent.open_door_success.instruction)) {
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							isFirst = true;
							on_off.setChecked(true);
							Log.e("开蒙成功", "开蒙成功");
						}
					}, 0);

				} else if (event.instruction
						.equals(CRTMEvent.lock_door_success.instruction)) {
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							isFirst = true;
							on_off.setChecked(false);
							Log.e("关门成功", "关门成功");
						}
					}, 0);

				}
			}
		}
		// Runs after every reply, so a later disconnect or timeout is treated as a post-pairing
		// event.
		flag = 0;
	}

	/**
	 * 发送还车状态
	 */
	private void sendCarBackStauts(String instruction) {
		// Same frame parsing and dispatch as carBack.
		Log.e("sendCarBackStauts", "还车啦");
		if (judge) {

			addWrite = instruction;

			if (addWrite.endsWith("]")) {// 收到完整报文
				judge = false;
				int bodyLength = Integer.valueOf(addWrite.substring(3, 5));
				result = addWrite.substring(8, bodyLength + 3);
				if (addWrite.substring(5, 8).equals("GPS")) {
					addWrite = "";
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							accreditGPSRequest(result);
						}
					});
				} else if (addWrite.substring(5, 8).equals("RTM")) {
					addWrite = "";
					onCarReturned();
				}
			}
		}
	}

	/********
	 * Coolie 请求GPS授权
	 * 
	 * **********/
	private void accreditGPSRequest(final String result) {
		// Sends the GPS frame body with the order id. msg.what 1 is a reply map, 404 a lost
		// session and 2 a failure.
		String orderNumber = activeOrderBean.getOrderid();
		Coolie.accreditGPS(TakeCarAct2.this, orderNumber, result,
				new Handler() {
					public void handleMessage(Message msg) {

						super.handleMessage(msg);

						switch (msg.what) {

						case 1:
							HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
							final String accreditStatus = map.get(
									"accreditStatus").toString();
							command = map.get("command").toString();
							final String mesg = map.get("mesg").toString();
							if (accreditStatus.equals("true")) {

								// judge is set again in every branch so the car's next frame, such
								// as the RTM after returnCar, is parsed by carBack.
								judge = true;
								// A null message sends returnCar without a new dialog, under the
								// command from the server.
								postInstruction(CRMTEventType.returnCar, command, null);
							} else {
								judge = true;
								Toast.makeText(TakeCarAct2.this, mesg,
										Toast.LENGTH_SHORT).show();
							}
							break;
						case 404:

							AnotherPlaceLogin.sessionLostDialog(TakeCarAct2.this, msg.obj.toString());

							break;
						case 2:
							Toast.makeText(TakeCarAct2.this, msg.obj.toString(),
									Toast.LENGTH_SHORT).show();
							judge = true;
							break;
						default:
							break;
						}
					}
				});

	}

	/**
	 * Coolie Open Door
	 ********************/
	public final void openDoorRequest(final String carData) {
		// Reports the car frame body to the server. Every outcome is only logged, except 404,
		// which shows the session dialog.
		Coolie.operateCar(TakeCarAct2.this, carData, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
					Log.e("开门 点火 请求", "成功");
					break;
				case 404:
					AnotherPlaceLogin.sessionLostDialog(TakeCarAct2.this, msg.obj.toString());
					Log.e("开门 点火 请求", "失败原因");
					break;
				case 2:

					Log.e("开门 点火 请求", "失败");
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 向车辆发送指令
	 */
	private void postInstruction(final int instruction, final String secretKey,
			final String message) {
		// A null message, as used for returnCar after the GPS check, sends without showing a dialog.
		if (message != null) {
			startProgressDialog(message);
		}
		// Sends on the main thread after 500 ms. Each call queues its own send, so quick repeats
		// reach the car separately.
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toothClass.postString(instruction, secretKey);
			}
		}, 500);
	}

	/**
	 * Levels are cumulative: 200 lights whistle, 201 adds ignition and 202 adds return. Any other
	 * status leaves the levels as they were. A car that is not yet usable shows all three at level
	 * 0.
	 */
	private void buttonChange() {
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {

				if (isCanUsingCar()) {

					if (activeOrderBean.getOrderstatus() == 200) {
						blow.getDrawable().setLevel(1);
					} else if (activeOrderBean.getOrderstatus() == 201) {
						blow.getDrawable().setLevel(1);
						dianhuoBtn.getDrawable().setLevel(1);

					} else if (activeOrderBean.getOrderstatus() == 202) {
						blow.getDrawable().setLevel(1);
						dianhuoBtn.getDrawable().setLevel(1);
						giveBack.getDrawable().setLevel(1);
						showReturnAddress();
						backTime();
					}
				} else {
					blow.getDrawable().setLevel(0);
					dianhuoBtn.getDrawable().setLevel(0);
					giveBack.getDrawable().setLevel(0);
				}
			}
		}, 0);
	}

	/**
	 * 切换为还车地址
	 */
	private void showReturnAddress() {

		// Called from buttonChange at status 202, so the pickup address is replaced.
		startstation_name.setText("还车地址 : ");

		parking_address.setText("");
		parking_address.setText(activeOrderBean.getEndStation().getName()
				+ activeOrderBean.getEndStation().getDetailedAddre());

		Log.e("还车地址-----", activeOrderBean.getEndStation().getName()
				+ activeOrderBean.getEndStation().getDetailedAddre());

	}

	/**
	 * 切换为还车时间
	 */
	private void backTime() {

		// Same split as the pickup time; a value with no space throws out of this runnable.
		take_car_time.setText("还车时间： "
				+ activeOrderBean.getExpectedEarliestOffcarTimesBo()
						.split(" ")[1]
				+ "-"
				+ activeOrderBean.getExpectedLatestOffcarTimesBo().split(" ")[1]);
	}

	/**
	 * 提示框
	 *********/
	private void alertMessage(final String message) {
		// Posted to the main looper, so it can be called from the Bluetooth data callback.
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				ToastUtil.display(context, message+"");
				if (message.equals(CRTMEvent.fire_fail)
						|| message.equals(CRTMEvent.fire_pull_charningline)
						|| message.equals(CRTMEvent.fire_pin_error)) {
					ToastUtil.display(context, "各种失败");
				}
			}
		}, 0);
	}

	/**
	 * inputViewDismiss
	 ******************/
	private void inputViewDismiss() {
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 0);
	}

	/**
	 * Clearing the field lets the next startProgressDialog build a fresh dialog with its own
	 * message.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Only one dialog exists at a time. The back key closes the screen and the search key is
	 * swallowed.
	 */
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgress.createDialog(this, false, null);
			progressDialog.setMessage(message);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean isConsume = false;

					if (keyCode == KeyEvent.KEYCODE_BACK) {
						finish();
						isConsume = true;
					} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						isConsume = true;
					}

					return isConsume;
				}
			});
			progressDialog.show();
		}
	}

	/**
	 * Closing is delayed by dismissDelay, unlike the direct finish calls elsewhere.
	 */
	private void finishActivity() {
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				TakeCarAct2.this.finish();
			}
		}, dismissDelay);
	}

	/**
	 * Coolie 车辆GPS请求。
	 */
	private void gpsRequest() {
		// msg.what 1 carries a map whose "GPS" value feeds navigation.
		CarId = activeOrderBean.getCarBo().getId();
		Coolie.getCarGps(TakeCarAct2.this, CarId, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 1:
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					GPS = map.get("GPS").toString();

					navigation();

					break;
				case 404:
					AnotherPlaceLogin.sessionLostDialog(TakeCarAct2.this, msg.obj.toString());
					break;
				case 2:
					Toast.makeText(TakeCarAct2.this, "请求失败啦",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

		});
	}

	/**
	 * navigation to Car
	 */
	public void navigation() {
		// The GPS string is read as "longitude,latitude". For example "116.4,39.9" gives
		// endLongitude 116.4 and endLatitude 39.9.
		String[] en = GPS.split(",");

		endLongitude = Double.parseDouble(en[0]);
		endLatitude = Double.parseDouble(en[1]);
		
		Intent intent=getIntent();
		startLatitude = intent.getDoubleExtra("ST_1", 0);
		startLongitude = intent.getDoubleExtra("ST_2", 0);
		useCarMap.setOnMapClickListener(this);
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		LatLng startLatLng = new LatLng(startLatitude, startLongitude);
		LatLng endLatLng = new LatLng(endLatitude, endLongitude);
		PlanNode startPoint = PlanNode.withLocation(startLatLng);
		PlanNode endPoint = PlanNode.withLocation(endLatLng);

		mSearch.walkingSearch((new WalkingRoutePlanOption()).from(startPoint)
				.to(endPoint));

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
	}

	/**
	 * On confirm, judge is set so the car's reply to checkCar, expected as a GPS frame, is parsed
	 * by carBack.
	 */
	private void confirmGivienCar() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(null);
		alertDialog.setMessage("你是否需要确定还车？");
		alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				judge = true;
				addWrite = "";
				flag = 203;
				postInstruction(CRMTEventType.checkCar, null, "还车中，请稍后");

			}
		});
		alertDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Saves status 401 and opens the order details screen with the last parsed body, then closes
	 * this one.
	 */
	private void onCarReturned() {
		ShareUtils.saveOrderStatus(context, 401);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Log.e("TaskOrderDetailsAct", "支付");
				Intent intent = new Intent(TakeCarAct2.this,
						TaskOrderDetailsAct.class);
				intent.putExtra("result", result);
				startActivity(intent);
				finish();

			}
		});

	}

	/**
	 * 地图操作---百度地图API
	 ***/
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// A null result stops after the toast. Other errors show the toast and then draw nothing.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(TakeCarAct2.this, "没有获取到车辆GPS", Toast.LENGTH_SHORT)
					.show();
			if (result == null) {
				return;
			}
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first route line is drawn, and it replaces any overlay from an earlier
			// search.
			route = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(useCarMap);
			useCarMap.setOnMarkerClickListener(overlay);
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
			}
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}

	}

	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

	/**
	 * onMapClick----(百度API)
	 **/
	public void onMapClick(LatLng point) {

	}

	/**
	 * Activity onResume
	 **************/
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * onStop
	 ***/
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Only the title bar back view is handled; it closes the screen.
		int id = v.getId();
		if (id == R.id.linear_back_title_bar) {
			finish();
		}
	}

	/**
	 * onDestroy
	 ************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("TakeCarAct2", "onDestroy");
		flag = 0;
		// Closes the Bluetooth link and drops the status callback so later events no longer reach
		// this screen.
		if (toothClass != null) {
			waiting.dismiss();
			toothClass.close();
			toothClass.setCallback(null);
			toothClass = null;
		}

	}

	/**
	 * Shared by startProgressDialog and stopProgressDialog; null means no dialog is showing.
	 */
	private CustomProgress progressDialog = null;

	private CRBluetoothClass toothClass;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	
		// Bluetooth turned on restarts the scan; a refusal closes the screen after dismissDelay.
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				startScanLe();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finishActivity();

			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

}
