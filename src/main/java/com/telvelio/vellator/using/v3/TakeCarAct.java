/*
 * Drives the pick-up screen for an active rental order. It shows the order's station, times and
 * car details, finds the car over Bluetooth LE by matching the device name to the order id, and
 * sends framed commands for horn, doors, ignition and return. onResume starts a scan,
 * onDeviceFound connects, and service discovery picks the command characteristics. A set_version
 * reply followed by a bluetooth_matched reply then unlocks the controls through canUsing. sendCmd
 * keeps one command in flight via usingHelper.running, and processEventResp matches each reply
 * from onCharacteristicWrite against the pending event, while door and ignition progress is cached
 * in the static UsingCar.
 */
package com.telvelio.vellator.using.v3;

import abe.conversational_warn.BleSearchDialog;
import abe.conversational_warn.CarDialog;
import abe.http.Coolie;
import abe.imodel.ActiveOrderBean;
import abe.imodel.OrderBean;
import abe.qicow.CacheHelp;
import abe.qicow.CallTest;
import abe.qicow.GLog;
import abe.qicow.SDLog;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;
import abe.vrice.EnterMgr;
import abe.vrice.NoDoubleClickListener;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.telvelio.vellator.index.reside.BaiDuMapActivity;
import com.telvelio.vellator.pay.TaskOrderDetailsAct;
import com.telvelio.vellator.using.v3.BluetoothLeClass.OnConnectListener;
import com.telvelio.vellator.using.v3.BluetoothLeClass.OnDataAvailableListener;
import com.telvelio.vellator.using.v3.BluetoothLeClass.OnDisconnectListener;
import com.telvelio.vellator.using.v3.BluetoothLeClass.OnServiceDiscoverListener;
import com.telvelio.vellator.using.v3.UsingHelper.CARSTATE;
import com.telvelio.vellator.using.v3.UsingHelper.Event;
import com.telvelio.vellator.using.v3.UsingHelper.EventResp;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * 取车主页面
 */

public class TakeCarAct extends BaseActivity implements BaiduMap.OnMapClickListener,
		OnGetRoutePlanResultListener {

	@SuppressWarnings("unused")
	private static final String USING_CAR = "usingCar";
	private static final long SCAN_PERIOD = 10000;

	/**
	 * Comes from the "order" intent extra. Its orderstatus (200, 201, 202) decides which buttons
	 * buttonChange lights, and its id is both the Bluetooth device name searched for and the check
	 * that the cached UsingCar belongs to this order.
	 */
	private ActiveOrderBean activeOrderBean;
	private BleSearchDialog bleSearchDialog;
	private TextView take_car_time, using_car_model, plate_number,
			parking_address, current_endurance, startstation_name;
	private TextView findCarHelop;
	private RelativeLayout use_car_text_page, use_car_baidu_map;
	private MapView mapview;
	private ImageView blow, giveBack, dianhuoBtn, linear_back_title_map;// 鸣笛按钮,还车,点火,地图返回
	private CheckBox on_off;// 开关门
	private BaiduMap useCarMap;
	String CarId;
	private UsingHelper usingHelper;
	private static final String TAG = "TakeCarAct";
	double startLatitude, startLongitude;
	double endLatitude, endLongitude;
	/**
	 * Both keys are compared against characteristics of the fff0 service in displayGattServices.
	 * The one matching UUID_KEY_READ becomes the read characteristic and the one matching
	 * UUID_KEY_DATA becomes the write characteristic.
	 */
	private static final String UUID_KEY_READ = "0000fff1-0000-1000-8000-00805f9b34fb";
	private static final String UUID_KEY_DATA = "0000fff1-0000-1000-8000-00805f9b34fb";
	BluetoothManager manager;
	BluetoothGattCharacteristic mSCharacteristic;
	RoutePlanSearch mSearch = null; // 搜索模块
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	private BluetoothGattCharacteristic mWritegattCharacteristic = null;
	private BluetoothGattCharacteristic mReadgattCharacteristic = null;
	/**
	 * PIN typed into the ignition dialog; sendCmd reads it when building the dianhuo frame.
	 */
	private String mpin;
	private long useCarTime;
	/**
	 * Command awaiting a reply. processEventResp looks replies up against it and ignores every
	 * reply while it is null.
	 */
	private UsingHelper.Event event;
	private String no_car_msg = "找车中...";
	private String wait_msg = "请稍等";
	/**
	 * Set only by a match_err_3 reply and cleared on every disconnect. sendCmd and the button
	 * listeners refuse car commands while it is false.
	 */
	private boolean canUsing = false; // 蓝牙匹配成功后才可操作车辆

	/**
	 * Connection progress, written through saveCarSTATE, which also persists the door states.
	 * onBeanConnect and onDeviceFound compare flags with less-than, so the code relies on the
	 * flags rising from scanning through connecting to connected.
	 */
	private UsingHelper.CARSTATE state = UsingHelper.CARSTATE.bluetootn_init;
	/**
	 * While true, each sendCmd(Runnable, long) also queues message 501 four seconds later. That
	 * message clears usingHelper.running, so a lost reply cannot block later commands.
	 */
	boolean isReSend = true;
	/**
	 * Retry counter shared by the version and matching handshakes in processEventResp; each branch
	 * there decides how high it may climb.
	 */
	private int certification = 0;
	@SuppressLint("NewApi")

	private boolean isFirst = false;
	/**
	 * Records whether enableBluetoothOpened switched the adapter on, so that onStop turns it off
	 * again only in that case.
	 */
	boolean enabled = false;
	/**
	 * Set in onPause and cleared in onResume; onBeanDisconnect skips its automatic rescan while
	 * this is true.
	 */
	private boolean isPause = false;
	String GPS;
	OrderBean orderBean;
	private Handler mHandler2;
	private String order_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.using_car_new);
			// Starts per-screen log collection, which onStop ends with SDLog.endCollect.
			SDLog.beginCollect("__using_car");
			usingHelper = new UsingHelper();
			/** 地图==================================== **/
			linear_back_title_map = (ImageView) findViewById(R.id.linear_back_title_map);
			mapview = (MapView) findViewById(R.id.use_car_map);
			findCarHelop = (TextView) findViewById(R.id.use_car_find_car_help);// 找车
			startstation_name = (TextView) findViewById(R.id.txt_startstation_name);// 地址标题
			use_car_text_page = (RelativeLayout) findViewById(R.id.use_car_text_page);// 正常模式下显示
			use_car_baidu_map = (RelativeLayout) findViewById(R.id.use_car_baidu_map);// 当找车时候显示

			/** 正常模式******=================== **/
			parking_address = (TextView) findViewById(R.id.take_car_address);// 取车地址
			current_endurance = (TextView) findViewById(R.id.using_car_num);// 当前续航里程
			on_off = (CheckBox) findViewById(R.id.car_lock);
			blow = (ImageView) findViewById(R.id.blow);
			giveBack = (ImageView) findViewById(R.id.give_back);// 还车
			dianhuoBtn = (ImageView) findViewById(R.id.dianhuoBtn);// 点火


			plate_number = (TextView) findViewById(R.id.car_detail);// 车牌号
			take_car_time = (TextView) findViewById(R.id.take_car_time);
			using_car_model = (TextView) findViewById(R.id.using_car_model);// 车型

			useCarMap = mapview.getMap();
			// The second removal counts from the already shortened child list, so it drops the
			// view that was originally at index 3.
			mapview.removeViewAt(1);
			mapview.removeViewAt(2);
			mapview.showZoomControls(false);
			mapview.showScaleControl(false);
			// Swaps the detail page for the map page and asks the server for the car position. The
			// route is drawn later, when gpsRequest's reply reaches navigation.
			findCarHelop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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

			// canUsing is still false here, so all three buttons start dimmed until matching
			// succeeds.
			buttonChange();
			blow.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					sendCmd(Event.callblow);
				}
			});
			dianhuoBtn.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {

					// dian starts at 1, so only the first tap arms judge. With judge set,
					// onCharacteristicWrite collects reply chunks into addWrite, and
					// processEventResp later checks that buffer for the STM prefix after a
					// successful ignition.
					if(dian==1){
						judge=true;
						dian=0;
					}
					
					// Ignition needs a matched car and a recorded successful door opening; without
					// hasOpenDoor the tap does nothing. addWrite is emptied so the ignition reply
					// starts a fresh packet.
					if (isCanUsingCar()) {
						if (usingCar.hasOpenDoor) {
							addWrite="";
							CarDialog carDialog = new CarDialog(context);
							carDialog.show(new CarDialog.CarinfoListener() {
								@Override
								public void onConfirm(String pin) {
									// When CallTest.isCallEnable() is true, the typed PIN is
									// replaced by a fixed one before the frame is built.
									if (CallTest.isCallEnable()) {
										pin = "111111";
									}
									mpin = pin;
									Log.d("PIN码：", "******");

									sendCmd(Event.dianhuo);
								}

							});
						}
					} else {
						info.dorletra.utils.Utils.showToast(wait_msg);
					}
				}
			});
			// Return is offered only after a successful ignition has been recorded in the cached
			// UsingCar.
			giveBack.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					if (isCanUsingCar()) {
						if (usingCar.hasDianhuoSuc) {
							confirmGivienCar();
						}
					} else {
						info.dorletra.utils.Utils.showToast(wait_msg);
					}
				}
			});

			on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {

					GLog.e("onChecked changed " + isChecked);
					// isFirst swallows the one change event fired when initCarSTATEView restores
					// the checked state from cache or a failed door reply reverts it, so neither
					// sends a command.
					if (isFirst) {
						isFirst = false;
					} else {
						// A refused open (not matched yet, or another command still awaiting its
						// reply) flips the switch back to closed. Only the first accepted open
						// arms reply collection through judge.
						if (isChecked) {
							if (sendCmd(Event.opendoor)) {
								if (open == 1) {
									judge = true;
									open = 0;
								}

							} else {
								on_off.setChecked(false);
							}
						} else {
							if (sendCmd(Event.closedoor)) {

							} else {
								on_off.setChecked(true);
							}
						}
					}
				}
			});
			// UI-side messages: 0 shows and 1 hides the scan dialog, 3 warns when the adapter is
			// off, 404 opens the session-lost dialog, and 500 toasts a reply text posted by
			// processEventResp.
			mHandler2 = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 0:
							bleSearchDialog.show();
							break;
						case 1:
							bleSearchDialog.dismiss();
							break;

						case 3:
							if (!mBLE.isEnabled()) {
								Toast.makeText(TakeCarAct.this, "请打开蓝牙", Toast.LENGTH_SHORT)
										.show();
							}
							break;
						case 404:
							// 用户在异地登陆
							AnotherPlaceLogin.sessionLostDialog(TakeCarAct.this,
									msg.obj.toString());
							break;

						case 500:
							Toast.makeText(TakeCarAct.this, (String) msg.obj, Toast.LENGTH_SHORT)
									.show();
							break;
						default:
							break;
					}
				}
			};
			// Command-side messages: 200 starts the delayed LE scan queued by startLeScan, and 501
			// is the reply timeout that frees usingHelper.running. sendCmd clears this handler
			// before each command, which also drops any pending 200 or 501.
			mHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					if (msg.what == 200) {
						mBLE.startLeScan(mLeScanCallback);
					} else if (msg.what == 501) {
						usingHelper.running = false;
					}
				}

			};

			mBLE = new BluetoothLeClass(this);
			if (!mBLE.initialize()) {
				Toast.makeText(this, R.string.error_bluetooth_not_supported,
						Toast.LENGTH_SHORT).show();
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}
			if (!isSupportBle4()) {
				Toast.makeText(this, R.string.error_bluetooth_not_supported,
						Toast.LENGTH_SHORT).show();
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}

			// Disconnects reset usability and may trigger a rescan; connects advance the state.
			// Service discovery selects the characteristics and starts the handshake, and the data
			// listener carries the car's replies.
			mBLE.setOnDisconnectListener(new OnDisconnectListener() {
				@Override
				public void onDisconnect(BluetoothGatt gatt) {
					onBeanDisconnect();
				}
			});
			mBLE.setOnConnectListener(new OnConnectListener() {
				@Override
				public void onConnect(BluetoothGatt gatt) {
					onBeanConnect();
				}
			});
			mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
			mBLE.setOnDataAvailableListener(mOnDataAvailable);
			bleSearchDialog = new BleSearchDialog(context);

			// initView must run before initCarSTATEView, because it sets order_id, which decides
			// whether the cached UsingCar belongs to this order.
			initView();

			initCarSTATEView();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * Always updates the in-memory state and logs it, but only the two door states are copied into
	 * the cached UsingCar. A recreated screen can therefore restore the door switch and nothing
	 * else about the connection.
	 */
	private void saveCarSTATE(CARSTATE state) {
		this.state = state;
		SDLog.writeToFile("::saveCarSTATE->" + state.toString());

		if (usingCar != null
				&& (state == CARSTATE.opendoor || state == CARSTATE.closedoor)) {
			usingCar.carState = state.getFlag();
			saveUsingCar();
		}
	}

	/**
	 * Static, so it outlives a single activity instance. initCarSTATEView reloads it from the
	 * cache under USING_CAR, and giveback sets it to null.
	 */
	private static UsingCar usingCar;

	private void saveUsingCar() {
		if (usingCar != null)
			CacheHelp.saveObj(usingCar, USING_CAR);
	}

	private void initCarSTATEView() {
		try {
			// When nothing is cached, temp.toString() throws. The exception is caught and printed,
			// and execution continues to the order check below with usingCar unchanged.
			UsingCar temp = (UsingCar) CacheHelp.getObj(USING_CAR);
			GLog.e("cache usingCar  " + temp.toString());
			if (temp != null) {
				usingCar = temp;
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
		}
		try {
			// A missing object, or one saved for another order, is replaced by a fresh UsingCar
			// for this order. Door and ignition flags therefore never carry over between orders.
			if (usingCar == null || !usingCar.orderId.equals(order_id)) {
				usingCar = new UsingCar();
				usingCar.orderId = order_id;
				saveUsingCar();
			}

			if (usingCar.carState == CARSTATE.opendoor.getFlag()) {
				isFirst = true;
				on_off.setChecked(true);
			}
			CARSTATE.closedoor.getFlag();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to mHandler2 instead of touching the dialog directly, so the dialog is always changed
	 * on the main looper whichever thread calls this.
	 */
	private void showScanView(boolean isShow) {
		if (isShow) {
			mHandler2.sendEmptyMessage(0);
		} else {
			mHandler2.sendEmptyMessage(1);
		}
	}

	private Handler mHandler;

	private boolean isCanUsingCar() {
		return canUsing;
	}

	/**
	 * Leaves at most one pending frame: any earlier queued frame, scan start or timeout is removed
	 * before the new frame is posted.
	 */
	private void sendCmd(Runnable runnable, long delay) {
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(runnable, delay);
		if(isReSend) mHandler.sendEmptyMessageDelayed(501, 4000);
	}

	/**
	 * A match request passes while the state is exactly bluetooth_connected, and any command
	 * passes once canUsing is true. set_version is also let through before matching; everything
	 * else toasts the wait message and returns false. The method also returns false while a
	 * previous command still awaits its reply.
	 */
	private boolean sendCmd(Event event) {
		SDLog.writeToFile("event->" + event.toString() + ",isCanUse="
				+ canUsing);
		if (event == Event.bluetooth_matched// 如果是匹配的话直接用匹配的Command
				&& state == CARSTATE.bluetooth_connected) {

		} else if (isCanUsingCar()) {

		} else {
			if (event != Event.set_version) {
				usingHelper.running = false;
				info.dorletra.utils.Utils.showToast(wait_msg);
				return false;
			}
		}

		if (usingHelper.running)
			return false;
		this.event = event;
		usingHelper.running = true;
		mHandler.removeCallbacksAndMessages(null);
		// The frame builder depends on the event. The match frame is built from the order,
		// ignition inserts the PIN, the final return inserts the server-supplied command, and all
		// other events use their fixed command. Each frame gets FrameChecksum.appendChecksum, and
		// only the match frame is delayed, by 200 ms.
		if (event == Event.bluetooth_matched && state == CARSTATE.bluetooth_connected) {
			sendCmd(new MyRunnable(FrameChecksum.appendChecksum(event.replaceMatch(
					activeOrderBean, event))), 200);

		} else if (event == Event.dianhuo) {
			sendCmd(new MyRunnable(FrameChecksum.appendChecksum(event.replacePin(mpin, event))), 0);
			Log.e("发送点火认证指令FrameChecksum.appendChecksum(event.getCmd())",
					""+event);
		} else if (event == Event.huanche_end) {
			sendCmd(new MyRunnable(FrameChecksum.appendChecksum(event.replaceHuanChe(command,
					event))), 0);
		} else {
			sendCmd(new MyRunnable(FrameChecksum.appendChecksum(event.getCmd())), 0);
		}
		return true;
	}

	/**
	 * Handles one reply frame for the pending event. Any reply frees usingHelper.running and
	 * cancels the 501 timeout, even when no EventResp matches it.
	 */
	private void processEventResp(final String code) {
		if (event == null) {
			SDLog.writeToFile("processEventResp null");
			return;
		}
		Log.e("(3)event", "" + event.flag+"  "+event.cmd);
		usingHelper.running = false;

        isReSend=true;
		mHandler.removeMessages(501);
		EventResp resp = null;
		// The two characters before the closing bracket are replaced with FF before lookup, so
		// "[ABC12]" is looked up as "[ABCFF]". Replies of three characters or fewer never match
		// and leave resp null.
		if (code.length() > 3) {
			resp = usingHelper.containsInResp(event,code.substring(0, code.length() - 3)+"FF]");
			String codes = code.substring(0, code.length() - 3)+"FF]";
			Log.e("resp", resp+"");
			Log.e("codes", codes+"");
		}

		if (resp == null) {
			SDLog.writeToFile("processEventResp local null");
			return;
		}
		Log.e("--------resp------",resp.msg+resp.code);
		// Every matched reply except the version check is shown as a toast through mHandler2
		// message 500; removeMessages drops an earlier toast not yet shown.
		if (event != Event.set_version) {
			android.os.Message msg = new android.os.Message();
			msg.what = 500;
			msg.obj = resp.msg;
			mHandler2.removeMessages(500);
			mHandler2.sendMessage(msg);
		}

		// Branches test the reply itself first and the pending event only for the door commands. A
		// reply listed in an earlier branch is handled there whatever command was sent.
		if (resp == EventResp.match_err_3) {
			// Successful match: commands are unlocked and the buttons relit. state is assigned
			// directly here, so this step is not persisted.
			state = CARSTATE.bluetooth_matched;
			canUsing = true;
			buttonChange();
			SDLog.writeToFile("(2)connected->matched::"
					+ (System.currentTimeMillis() - currTime));
			/** 匹配成功 **/

		} else if (resp == EventResp.match_err_1) {
			try {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(
								getApplicationContext(),
								EventResp.match_err_1.msg,
								200);
						toast.show();
						finish();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (resp == EventResp.match_err_2) {
			// Starting from 0, the first two err_2 replies each resend the match and raise the
			// counter. The third resends, raises it to 3, then toasts, finishes the screen and
			// resets the counter.
			if (certification < 3) {
				sendCmd(Event.bluetooth_matched);
				certification++;
			}

			if (certification == 3) {
				toastMsg(EventResp.match_err_2.msg);
				try {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									EventResp.match_err_1.msg,
									200);
							toast.show();
							finish();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				certification = 0;
			}
		} else if (resp == EventResp.match_err_4
				|| resp == EventResp.match_err_5) {
			/** 订单完结 **/
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "订单已完结请到我的出行查看订单",
								200).show();
						finish();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resp == EventResp.dianhuo_err_3) {
			Log.e("点火成功","点火成功");
			/** 点火成功 **/
			usingCar.hasDianhuoSuc = true;
			saveUsingCar();
			activeOrderBean.setOrderstatus(202);
			buttonChange();

			// When the collected packet has STM at index 5, its body (result, extracted in
			// onCharacteristicWrite) goes to the server through openDoorRequest. The UTM check
			// after an opening below works the same way.
			if (addWrite.startsWith("STM", 5)) {
				addWrite="";
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						openDoorRequest(result);
					}
				});

			}

		} else if (event == Event.closedoor) {
			/** 关门回应 **/
			if (resp == EventResp.closedoor_err_2) {
				// Successful close persists the closed-door state and sets order status 200, which
				// leaves only the horn lit.
				saveCarSTATE(CARSTATE.closedoor);
				activeOrderBean.setOrderstatus(200);
				buttonChange();

			} else {

				// A failed close flips the switch back to open on the UI thread. isFirst makes the
				// listener skip that change, so no open command is sent.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isFirst = true;
						on_off.setChecked(true);
					}
				});
			}
		} else if (event == Event.opendoor) {
			/** 开门回应 **/
			if (resp == EventResp.opendoor_err_2) {
				// Successful open records hasOpenDoor, which the ignition button requires, and
				// sets order status 201.
				usingCar.hasOpenDoor = true;
				saveUsingCar();
				saveCarSTATE(CARSTATE.opendoor);
				activeOrderBean.setOrderstatus(201);
				buttonChange();
				if (addWrite.startsWith("UTM", 5)) {
					addWrite="";
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							openDoorRequest(result);
						}
					});

				}

			} else {
				// A failed open flips the switch back to closed on the UI thread. isFirst makes the
				// listener skip that change, so no closedoor command is sent.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isFirst = true;
						on_off.setChecked(false);
					}
				});
			}
		} else if (resp == EventResp.set_version_err_1) {
			// Version accepted: the match request follows on the UI thread, continuing the
			// handshake started in displayGattServices.
			Log.e("(4)收到蓝牙版本校验成功",""+resp.code+resp.msg);
			  runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e("(5)发送身份校验", "sendCmd(Event.bluetooth_matched");
						sendCmd(Event.bluetooth_matched);
					}
				});
		} else if (resp == EventResp.set_version_err_2) {
				// Version retries share certification. From 0, the first err_2 reply resends and
				// sets 1. The second resends and sets 2, then opens BaiDuMapActivity and resets
				// the counter to 0.
				if (certification < 3) {
					sendCmd(Event.set_version);
					certification++;
				}
				if(certification==2){
					toastMsg(EventResp.set_version_err_2.msg);
					Intent intent = new Intent(this, BaiDuMapActivity.class);
					startActivity(intent);
					certification = 0;
				}
		}

	}

	/**
	 * Posts the toast to the UI thread, so callers need not be on it.
	 */
	private void toastMsg(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
			}
		});
	}

	/**
	 * 确认还车
	 */
	private void onCarReturned() {
		// Stores order status 401 locally, then opens the order details with the body of the last
		// collected packet.
		ShareUtils.saveOrderStatus(context, 401);
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(TakeCarAct.this,
						TaskOrderDetailsAct.class);
				intent.putExtra("result", result);
				startActivity(intent);
			}
		});
	}

	/**
	 * Posted to the main looper so reply handlers can call it. Levels build up with order status:
	 * 200 lights the horn, 201 adds ignition, and 202 adds return and switches the header to the
	 * return address and time. Without canUsing all three drop to level 0.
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

	private void showReturnAddress() {
		startstation_name.setText("还车地址 : ");
		parking_address.setText("");
		parking_address
				.setText(activeOrderBean.getEndStation().getName()
						+ activeOrderBean.getEndStation().getDetailedAddre());
		Log.e("还车地址-----", activeOrderBean.getEndStation().getName()
				+ activeOrderBean.getEndStation().getDetailedAddre());
	}

	/**
	 * Shows only the text after the first space of each expected drop-off time, so "X 10:30" gives
	 * "10:30".
	 */
	private void backTime() {
		take_car_time.setText("还车时间： "
				+ activeOrderBean.getExpectedEarliestOffcarTimesBo()
						.split(" ")[1]
				+ "-"
				+ activeOrderBean.getExpectedLatestOffcarTimesBo().split(" ")[1]);
	}

	private BluetoothLeClass mBLE;
	private boolean mScanning;
	/**
	 * Scan results are handed to the main looper before onDeviceFound, so state, mScanning and
	 * connection start are only touched on that thread.
	 */
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			@SuppressWarnings("deprecation")
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					onDeviceFound(device);
				}
			});
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back dismisses the scan dialog before the default back handling runs.
		case KeyEvent.KEYCODE_BACK:
			showScanView(false);
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void onBeanConnecting() {
		saveCarSTATE(CARSTATE.bluetootn_connecting);
	}

	/**
	 * Acts only while the state's flag is below bluetooth_connected's, so a repeated connect
	 * callback does not reset a later state. currTime restarts here to time the
	 * connected-to-matched step that processEventResp logs.
	 */
	private void onBeanConnect() {
		if (state.getFlag() < CARSTATE.bluetooth_connected.getFlag()) {
			SDLog.writeToFile("(1)scan(connect)->connected::"
					+ (System.currentTimeMillis() - currTime));
			saveCarSTATE(CARSTATE.bluetooth_connected);
			runOnUiThread(new Runnable() {
				public void run() {

					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});

					Toast.makeText(TakeCarAct.this.context, "发现该车辆", 500)
							.show();
				}
			});
			currTime = System.currentTimeMillis();
		}
	}

	/**
	 * Every disconnect drops usability and dims the buttons. A rescan starts only when the screen
	 * is in the foreground and no scan is running, and only after the adapter is enabled or
	 * already on.
	 */
	private void onBeanDisconnect() {
		GLog.d("::onDisconnect---");
		SDLog.writeToFile("::onDisconnect---");
		if (isPause) {
			saveCarSTATE(CARSTATE.bluetootn_disconnect);
		} else {
			saveCarSTATE(CARSTATE.bluetootn_disconnect);

		}
		canUsing = false;
		buttonChange();

		if (isPause || mScanning) {
		} else {
			SDLog.writeToFile("::onDisconnect repeat scan>>>");
			if (enableBluetoothOpened()) {
				scanLeDevice(true);
			}
		}
	}

	/**
	 * Discovery results go to displayGattServices, which starts the command handshake.
	 */
	private OnServiceDiscoverListener mOnServiceDiscover = new OnServiceDiscoverListener() {
		@Override
		public void onServiceDiscover(BluetoothGatt gatt) {
			displayGattServices(mBLE.getSupportedGattServices());
		}

	};
	/**
	 * While judge is true, onCharacteristicWrite collects reply chunks into addWrite until one
	 * ends with "]". open and dian let the door and ignition buttons arm judge only on their first
	 * use.
	 */
	private boolean judge = false;
	private String addWrite = "";
	private int open = 1;
	private int dian = 1;
	private int huan = 1;

	/**
	 * Read results are only logged; the car's replies are taken from the characteristic value
	 * delivered to onCharacteristicWrite.
	 */
	private OnDataAvailableListener mOnDataAvailable = new OnDataAvailableListener() {
		@Override
		@SuppressLint("NewApi")
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				String msg = "";
				try {
					msg = new String(characteristic.getValue(), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				SDLog.writeToFile("onCharRead " + gatt.getDevice().getName()
						+ " read " + characteristic.getUuid().toString()
						+ " -------------> " + msg);
			}
		}

		@Override
		@SuppressLint("NewApi")
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			try {
				String reply = new String(characteristic.getValue(), "utf-8");

				if (judge) {
					addWrite += reply;
					if (addWrite.endsWith("]")) {
						judge = false;
						int bodyLength = bodyLength(addWrite);
						// Drops packets whose length field is missing, below 5 or beyond the
						// buffer. With a length field of 12, the buffer needs at least 15
						// characters and result becomes characters 8 to 14.
						if (bodyLength < 5 || 3 + bodyLength > addWrite.length()) {
							addWrite = "";
						} else {
							result = addWrite.substring(8, 3 + bodyLength);
						}

						// The prefix at index 5 picks the follow-up: GPS sends the body to the
						// server for authorisation, and RTM finishes the return. Any other prefix
						// keeps the buffer so processEventResp can check it for STM or UTM.
						if (addWrite.startsWith("GPS", 5)) {
							addWrite = "";
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									accreditGPSRequest(result);
								}
							});

						} else if (addWrite.startsWith("RTM", 5)) {
							addWrite = "";
							onCarReturned();
						}
					}
				}

				Log.e(TAG, "onCharWrite " + gatt.getDevice().getName()
						+ " write " + characteristic.getUuid().toString()
						+ " ---------------> " + reply);
				Log.e("(2)收到蓝牙返回信息processEventResp(reply)", reply);
				// Every chunk, collected or not, is also passed on as a reply to the pending
				// command.
				processEventResp(reply);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	};
	/**
	 * Reads the two characters at positions 3 and 4 as a decimal length, so "07" gives 7. A string
	 * shorter than 5 characters or a non-numeric field gives -1.
	 */
	private static int bodyLength(String packet) {
		if (packet.length() < 5) {
			return -1;
		}
		try {
			return Integer.parseInt(packet.substring(3, 5));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private long cmd_begin_time;
	private long currTime;
	/**
	 * Body of the last complete collected packet; passed to accreditGPSRequest, openDoorRequest
	 * and the order details screen.
	 */
	private String result;
	/**
	 * Server-supplied value from accreditGPSRequest, which sendCmd inserts into the huanche_end
	 * frame.
	 */
	private String command = "";

	/**
	 * Only results that arrive during a scan count, and the device name must equal the order id.
	 * The state check below lets only the first match start a connection, because later duplicates
	 * find the state already at bluetootn_connecting.
	 */
	private void onDeviceFound(BluetoothDevice device) {
		if (!mScanning) {
			SDLog.writeToFile("---1");
		} else {
		
			if (device != null) {
				GLog.writeToFile("->do device" + "=" + device.getName() + ",addr="
						+ device.getAddress() + ",orderId="
						+ activeOrderBean.getOrderid());
			}
			if (device != null && device.getName() != null
					&& device.getName().equals(activeOrderBean.getOrderid())) {
				if (state.getFlag() < CARSTATE.bluetootn_connecting.getFlag()) {
					try {
						Handler handler = new Handler(context.getMainLooper());
						// Posting defers the connect until the current callback ends. stopLeScan
						// clears mScanning first, so any further results are dropped at the top of
						// this method.
						handler.postDelayed(new Runnable() {
							public void run() {
								stopLeScan();
								SDLog.writeToFile("---2");
								currTime = System.currentTimeMillis();
								onBeanConnecting();
								mBLE.connect(device.getAddress());
							}
						}, 0);
					} catch (NullPointerException npe) {
						SDLog.writeToFile("onDeviceFound->" + npe.getMessage());
						finish();
					}
				}
			}
		}
	}

	/**
	 * Searches on the main looper and stops at the first fff0 service. If that service yields a
	 * write characteristic, set_version is sent as the first handshake step.
	 */
	@SuppressLint("NewApi")
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;

		final List<BluetoothGattService> server = gattServices;
		try {
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					for (BluetoothGattService gattService : server) {

						Log.e(TAG, "::service uuid :: " + gattService.getUuid());
						if (gattService.getUuid() != null
								&& gattService.getUuid().toString()
										.equals("0000fff0-0000-1000-8000-00805f9b34fb")) {
							int type = gattService.getType();
							Log.e(TAG,
									"-->service type:"
											+ Utils.getServiceType(type));
							Log.e(TAG, "-->includedServices size:"
									+ gattService.getIncludedServices().size());
							Log.e(TAG, "-->service uuid:"
									+ gattService.getUuid());

							List<BluetoothGattCharacteristic> gattCharacteristics = gattService
									.getCharacteristics();
							for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
								Log.e(TAG,
										"---->char uuid:"
												+ gattCharacteristic.getUuid());

								int permission = gattCharacteristic
										.getPermissions();
								Log.e(TAG,
										"---->char permission:"
												+ Utils.getCharPermission(permission));

								int property = gattCharacteristic
										.getProperties();
								Log.e(TAG,
										"---->char property:"
												+ Utils.getCharPropertie(property));

								byte[] data = gattCharacteristic.getValue();
								if (data != null && data.length > 0) {
									Log.e(TAG, "---->char value:"
											+ new String(data));
								}
								if (gattCharacteristic.getUuid().toString()
										.equals(UUID_KEY_READ)) {

									mReadgattCharacteristic = gattCharacteristic;

								}
								if (gattCharacteristic.getUuid().toString()
										.equals(UUID_KEY_DATA)) {
									mWritegattCharacteristic = gattCharacteristic;

								}
							}
							if (mWritegattCharacteristic != null) {
								sendCmd(Event.set_version);
								Log.e("(1)发送蓝牙版本校验", "sendCmd(Event.set_version)");
							}
							// Returns from the posted runnable, so services listed after fff0 are
							// not examined.
							return;
						}

					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("displayGattServices失败", e.getMessage());
		}
	}

	/**
	 * The platform scan itself starts 500 ms later through mHandler message 200. mScanning is set
	 * now, so repeated scan requests in the meantime are ignored.
	 */
	@SuppressLint("NewApi")
	private void startLeScan() {
		showScanView(true);
		mScanning = true;
		mHandler.sendEmptyMessageDelayed(200, 500);

	}

	@SuppressLint("NewApi")
	private void stopLeScan() {
		mScanning = false;
		showScanView(false);
		mBLE.stopLeScan(mLeScanCallback);
	}

	/**
	 * Stops any scan and drops pending UI messages. The link is disconnected here only when the
	 * state is exactly bluetooth_connected, while onStop disconnects and closes unconditionally.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		mapview.onPause();
		SDLog.writeToFile("->onPause");
		isPause = true;

		mHandler2.removeCallbacksAndMessages(null);
		scanLeDevice(false);
		if (state == CARSTATE.bluetooth_connected) {
			mBLE.disconnect();
		}
	}

	/**
	 * Bluetooth is enabled and scanning restarted on every return to the foreground; any exception
	 * finishes the screen.
	 */
	@Override
	protected void onResume() {
		try {
			SDLog.writeToFile("->onResume");
			isPause = false;
			if (enableBluetoothOpened()) {
				registerReceiver();
				scanLeDevice(true);
			}
			super.onResume();
			mapview.onResume();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	/**
	 * Returns true when the adapter is already on; otherwise returns the result of the enable
	 * request and remembers it in enabled.
	 */
	private boolean enableBluetoothOpened() {
		if (!mBLE.isEnabled()) {
			enabled = mBLE.enable();
			return enabled;
		}
		return true;
	}

	/**
	 * Tears down the GATT link and turns the adapter back off if this screen switched it on;
	 * exceptions here are ignored.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onStop() {
		super.onStop();
		SDLog.endCollect();
		mHandler.removeCallbacksAndMessages(null);
		try {
			mBLE.disconnect();
			mBLE.close();
			if (enabled)
				mBLE.disable();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		mapview.onDestroy();
		super.onDestroy();
	}

	/**
	 * Both directions depend on mScanning: starting while scanning, or stopping while idle, does
	 * nothing. Each real change records the matching state.
	 */
	@SuppressLint("NewApi")
	private void scanLeDevice(boolean enable) {
		SDLog.writeToFile("::scanLeDevice enable=" + enable);
		if (enable) {
			Log.e("开始扫描mScanning", mScanning + "");
			if (!mScanning) {
				saveCarSTATE(CARSTATE.bluetootn_start_scan);
				startLeScan();
			}
		} else {
			if (mScanning) {
				saveCarSTATE(CARSTATE.bluetootn_init);
				stopLeScan();
			}
		}
	}

	/**
	 * Reads the order from the intent and fills the pick-up page. The inner try lets a missing car
	 * object leave the car fields empty without skipping the pick-up time.
	 */
	private void initView() {
		try {

			dianhuoBtn.setEnabled(true);
			giveBack.setEnabled(true);
			activeOrderBean = (ActiveOrderBean) getIntent().getSerializableExtra(
					"order");
			order_id = activeOrderBean.getOrderid();
			ShareUtils.saveOrderStatus(context, activeOrderBean.getOrderstatus());
			GLog.i("activeOrderBean.getOrderstatus()===" + activeOrderBean.getOrderstatus());
			/********** 设置页面数据********************* **/
			startstation_name.setText("取车地址 : ");
			parking_address.setText(activeOrderBean.getStartStation().getName()
					+ activeOrderBean.getStartStation().getDetailedAddre());
			Log.e("取车地址11", activeOrderBean.getStartStation().getDetailedAddre()
					+ activeOrderBean.getStartStation().getDetailedAddre());
			try {
				if (activeOrderBean.getCarBo() != null) {
					current_endurance.setText(activeOrderBean.getCarBo()
							.getCurrent_endurance()
							+ activeOrderBean.getCarBo().getEndurance_unit());
				}
				plate_number.setText(activeOrderBean.getCarBo().getPlate_number());// 车牌号设置
				using_car_model.setText(activeOrderBean.getCarBo().getVehicleModel());// 车型
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Uses the text after the first space of each expected pick-up time, so "X 10:30"
			// becomes "10:30". A value with no space throws, and the outer catch ends the setup.
			take_car_time.setText("取车时间： "
					+ activeOrderBean.getExpectedEarliestGetcarTimesBo().split(" ")[1]
					+ "-"
					+ activeOrderBean.getExpectedLatestGetcarTimesBo().split(
							" ")[1]);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void registerReceiver() {

	}

	/**
	 * 判断设备是否支持蓝牙4.0
	 */
	private boolean isSupportBle4() {
		return getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * 还车后返回站点开始界面
	 */
	public void giveback() {
		// Only the in-memory object is cleared here; the copy cached under USING_CAR is not
		// touched.
		usingCar = null;
		new AlertDialog.Builder(context).setTitle("旅程结束").setCancelable(false)
				.setMessage("本次旅程结束，谢谢使用!")
				.setPositiveButton("确认支付", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}

				}).setNegativeButton("暂不支付", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						EnterMgr.fixStationStartMain(TakeCarAct.this);

						finish();
					}

				}).create().show();
	}

	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {
		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
	}

	/**
	 * 请求权限，后台点火，还车
	 */
	private void accreditGPSRequest(String command) {
		// Sends the collected GPS body with the order id to the server. On success the returned
		// command is stored, and huanche_end is sent when accreditStatus is "true". Every reply
		// path except 404 re-arms judge so the next reply is collected.
		String orderNumber = activeOrderBean.getOrderid();

		Coolie.accreditGPS(this, orderNumber, command,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:

							HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
							String accreditStatus = map.get("accreditStatus")
									.toString();
							TakeCarAct.this.command = map.get("command").toString();
							String mesg = map.get("mesg").toString();
							if (accreditStatus.equals("true")) {
								judge = true;
								sendCmd(Event.huanche_end);

							} else {
								judge = true;
								Toast.makeText(TakeCarAct.this, mesg,
										Toast.LENGTH_SHORT).show();
							}

							break;
						// 请求失败
						case 2:
							Toast.makeText(TakeCarAct.this, msg.obj.toString(),
									Toast.LENGTH_SHORT).show();
							judge = true;

							break;
						case 404:
							// 用户在异地登陆
							AnotherPlaceLogin.sessionLostDialog(TakeCarAct.this,
									msg.obj.toString());

							break;
						}
					}
				});
	}

	/**
	 * 确定还车
	 */
	private void confirmGivienCar() {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(null);
		dialog.setMessage("你是否需要确定还车？");
		dialog.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				// Arming judge and emptying addWrite before sending huanche lets the car's answer
				// be collected fresh and checked in onCharacteristicWrite for the GPS prefix.
				judge = true;
				addWrite = "";
				sendCmd(Event.huanche);
			}
		});
		dialog.setButton2("取消",

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
		dialog.show();

	}

	/**
	 * 远控器开门请求
	 */
	public final void openDoorRequest(String uuid) {

		// Forwards the body collected after an opening or ignition to the server; only the
		// session-lost reply is handled.
		Coolie.operateCar(TakeCarAct.this, uuid,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 404:
							// 用户在异地登陆
							AnotherPlaceLogin.sessionLostDialog(TakeCarAct.this,
									msg.obj.toString());

							break;
						default:
							break;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();// 获取被点击控件的id
		switch (id) {
		case R.id.linear_back_title_bar:
			finish();
			break;
		}
	}

	/**
	 * 请求车辆GPS位置
	 */
	private void gpsRequest() {

		CarId = activeOrderBean.getCarBo().getId();

		// On success the "GPS" value is stored and navigation plots the walking route to it.
		Coolie.getCarGps(TakeCarAct.this, CarId, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:

					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					GPS = map.get("GPS").toString();
					navigation();
					break;
				// 请求失败
				case 2:
					Toast.makeText(TakeCarAct.this, "请求失败啦", Toast.LENGTH_SHORT)
							.show();
					break;
				case 404:
					// 用户在异地登陆
					AnotherPlaceLogin.sessionLostDialog(TakeCarAct.this,
							msg.obj.toString());

					break;
				}
			}
		});

	}

	public void navigation() {


		// GPS is split at commas as longitude then latitude, so "12.5,34.5" gives longitude 12.5
		// and latitude 34.5. The start point comes from the ST_1 (latitude) and ST_2 (longitude)
		// extras, with 0 when they are absent.
		String[] en = GPS.split(",");
		endLongitude = Double.parseDouble(en[0]);
		endLatitude = Double.parseDouble(en[1]);
		Intent intent = getIntent();
		startLatitude = intent.getDoubleExtra("ST_1", 0);
		startLongitude = intent.getDoubleExtra("ST_2", 0);

		// 注册事件监听
		useCarMap.setOnMapClickListener(this);

		// A new search object is created for each request; its result arrives in
		// onGetWalkingRouteResult.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		LatLng starLatLng = new LatLng(startLatitude, startLongitude);
		LatLng endLatLng = new LatLng(endLatitude, endLongitude);

		PlanNode stNode = PlanNode.withLocation(starLatLng);
		PlanNode enNode = PlanNode.withLocation(endLatLng);
		mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(
				enNode));

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Any error, including an ambiguous address, ends here with a toast, so only error-free
		// results reach the drawing code below.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(TakeCarAct.this, "没有获取到车辆GPS", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Draws only the first route line and zooms the map to fit it; the overlay also
			// receives marker clicks.
			route = result.getRouteLines().get(0);
			MyWalkingRouteOverlay overlay = new MyWalkingRouteOverlay(
					useCarMap);

			useCarMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();

		}

	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

	/**
	 * One command frame for the GATT link. mHandler runs it, so writes happen one at a time on the
	 * main looper, and clearing that handler in sendCmd cancels a frame not yet sent.
	 */
	public class MyRunnable implements Runnable {

		private String order;

		public MyRunnable(String order) {
			this.order = order;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			try {
				// Notifications are enabled on both characteristics before every write. If
				// discovery has not set them, the NullPointerException is caught and only logged.
				mBLE.setCharacteristicNotification(
						mWritegattCharacteristic, true);
				mBLE.setCharacteristicNotification(
						mReadgattCharacteristic, true);

				// The frame is written to the write characteristic, and a read of the read
				// characteristic is requested afterwards.
				mWritegattCharacteristic.setValue(order.getBytes());
				mReadgattCharacteristic.setValue(order.getBytes());
				System.out.println("mWritegattCharacteristic.getValue======"
						+ mWritegattCharacteristic.getValue());

				mBLE.writeCharacteristic(
						mWritegattCharacteristic);
				mBLE.readCharacteristic(
						mReadgattCharacteristic);
				Log.d(TAG, "执行成功");
			} catch (NullPointerException e) {
				GLog.d("没有搜索到该设备");
			}
		}

	}

}
