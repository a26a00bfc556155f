/*
 * Runs one car-rental session over Bluetooth LE. It scans for a device whose name equals the order
 * id, connects, and finds the target GATT service. It then sends a pairing frame and relays user
 * commands (horn, door open/close, ignition, return) as checksummed frames written to a
 * characteristic. Replies come back through the read/write callbacks into processEventResp, which
 * maps them to UsingHelper responses and updates the car state, the UI and the per-order UsingCar
 * record. Two main-thread Handlers share the work: mHandler sequences scanning, frame sending and
 * the command timeout, and mHandler2 shows toasts and the search dialog.
 */
package com.telvelio.vellator.using.v4;

import abe.conversational_warn.BleSearchDialog;
import abe.conversational_warn.CarDialog;
import abe.http.Coolie;
import abe.imodel.ActiveOrderBean;
import abe.imodel.OrderBean;
import abe.qicow.CallTest;
import abe.qicow.GLog;
import abe.qicow.SDLog;
import abe.util.ShareUtils;
import abe.vrice.EnterMgr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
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
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.telvelio.vellator.pay.TaskOrderDetailsAct;
import com.telvelio.vellator.using.v3.BluetoothLeClass;
import com.telvelio.vellator.using.v3.FrameChecksum;
import com.telvelio.vellator.using.v3.UsingHelper;

import info.dorletra.utils.DateUtils;
import info.dorletra.utils.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class TakeCarAct extends BaseActivity {
	private static final String TAG = "TakeCarAct";
	/**
	 * Created on the main thread. Message 200 starts the LE scan, message 501 is the command
	 * timeout that clears usingHelper.running, and posted MyRunnables carry frames. sendCmd
	 * removes all three kinds at once, so a pending scan start is dropped when a command is sent.
	 */
	private Handler mHandler;// 常用的Handler

	private ActiveOrderBean activeOrderBean;
	OrderBean orderBean;

	private String order_id;// 当天唯一的订单编号
	private TextView parking_address;// 下车地点
	private TextView current_endurance;// 续航里程
	private TextView plate_number;// 车牌号
	private TextView take_car_time;// 取车时间
	private CheckBox on_off;
	private ImageView blow;// 鸣笛
	private ImageView giveBack;// 确定还车
	private ImageView dianhuoBtn;// 确定点火

	/**
	 * 扫描手机蓝牙
	 */
	private boolean mScanning;
	private static final long SCAN_PERIOD = 10000;
	private BluetoothLeClass mBLE;

	private UsingHelper usingHelper;

	BluetoothGattCharacteristic mSCharacteristic;

	private BluetoothGattCharacteristic mWritegattCharacteristic = null;
	private BluetoothGattCharacteristic mReadgattCharacteristic = null;

	private static final String UUID_KEY_DATA = "0000fff1-0000-1000-8000-00805f9b34fb";
	private static final String UUID_KEY_READ = "0000fff1-0000-1000-8000-00805f9b34fb";

	private String no_car_msg = "找车中...";

	private String wait_msg = "请稍等";

	/**
	 * Set true only when the pairing reply is match_err_3, and set false on disconnect; every
	 * non-pairing command and button requires it.
	 */
	private boolean canUsing = false;

	/**
	 * Handles UI messages: 0 shows the search dialog, 1 dismisses it, 3 warns if Bluetooth is off,
	 * and 500 toasts the String in msg.obj. It is also the handler passed to the Coolie server
	 * requests.
	 */
	private Handler mHandler2;

	private BleSearchDialog bleSearchDialog;// 搜索蓝牙的Dialog

	/**
	 * Flags are compared with < in onBeanConnect and onDeviceFound, so the declared flag order of
	 * CARSTATE decides which transitions are allowed.
	 */
	private UsingHelper.CARSTATE state = UsingHelper.CARSTATE.bluetootn_init;// 当前的车辆状态

	boolean isReSend = true;

	/**
	 * When true, the next on_off change listener call is swallowed. Set it just before a
	 * programmatic setChecked so the UI can be corrected without sending a door command.
	 */
	@SuppressLint("NewApi")
	private boolean isFirst = false;// 先检查

	/**
	 * Records whether this activity switched Bluetooth on, so onStop only turns it back off in
	 * that case.
	 */
	boolean enabled = false;

	/**
	 * True between onPause and onResume; onBeanDisconnect checks it to skip the automatic rescan.
	 */
	private boolean isPause = false;

	/**
	 * The command last sent. processEventResp needs it to interpret the reply code, and it stays
	 * set after the reply.
	 */
	private UsingHelper.Event event;// 当前操作

	private long cmd_begin_time;

	/**
	 * Static, so it outlives this activity instance while the process lives. initCarSTATEView
	 * reuses it only when its orderId matches the current order.
	 */
	private static UsingCar usingCar;// 当前用户点击的操作

	/**
	 * Start time for the timing logs: set when connecting starts, reset once connected, and read
	 * when pairing succeeds.
	 */
	private long currTime ;

	private long useCarTime;

	/**
	 * PIN entered in CarDialog; sendCmd inserts it into the ignition frame via replacePin.
	 */
	private String mpin;

	/**
	 * Fires after GATT service discovery and hands the services to displayGattServices, which
	 * picks the characteristics and starts pairing.
	 */
	private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover
			= new BluetoothLeClass.OnServiceDiscoverListener() {
		@Override
		public void onServiceDiscover(BluetoothGatt gatt) {
			displayGattServices(mBLE.getSupportedGattServices());
		}
	};

	/**
	 * Both callbacks decode the characteristic value as UTF-8 and pass it to processEventResp. If
	 * a read fails to decode, the empty string is passed on and processEventResp drops it by its
	 * length check.
	 */
	private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
		@Override
		@SuppressLint("NewApi")
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				String value = "";
				try {
					value = new String(characteristic.getValue(), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				SDLog.writeToFile("onCharRead " + gatt.getDevice().getName()
						+ " read " + characteristic.getUuid().toString()
						+ " -------------> " + value);
				processEventResp(value);
			}
		}

		@Override
		@SuppressLint("NewApi")
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			String reply;
			try {
				reply = new String(characteristic.getValue(), "utf-8");
				Log.e(TAG, "onCharWrite " + gatt.getDevice().getName()
						+ " write " + characteristic.getUuid().toString()
						+ " ---------------> " + reply);
				processEventResp(reply);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * 保存当前车辆的状态
	 *
	 * @param state
	 */
	private void saveCarSTATE(UsingHelper.CARSTATE state) {
		this.state = state;
		SDLog.writeToFile("::saveCarSTATE->" + state.toString());
		// Only the door states are mirrored into usingCar.carState, so a reopened screen for the
		// same order can restore the lock toggle.
		if (usingCar != null
				&& (state == UsingHelper.CARSTATE.opendoor || state == UsingHelper.CARSTATE.closedoor))
			usingCar.carState = state.getFlag();
	}

	/**
	 * 初始化车辆状态UI
	 */
	private void initCarSTATEView() {
		try {
			// Keeps the static record when it belongs to this order; otherwise a fresh one
			// replaces it. order_id must already be set by initView.
			if (usingCar != null && usingCar.orderId.equals(order_id)) {

			} else {
				usingCar = new UsingCar();
				usingCar.orderId = order_id;
			}
			// Restoring an open door sets isFirst first, so the programmatic check does not resend
			// opendoor.
			if (usingCar.carState == UsingHelper.CARSTATE.opendoor.getFlag()) {
				isFirst = true;
				on_off.setChecked(true);
			}
			if (usingCar.carState == UsingHelper.CARSTATE.closedoor.getFlag()) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否显示扫描图标
	 *
	 * @param isShow
	 */
	private void showScanView(boolean isShow) {
		if (isShow)
			mHandler2.sendEmptyMessage(0);// 显示
		else
			mHandler2.sendEmptyMessage(1);// 隐藏
	}

	/**
	 * 当前车辆是否可以连接
	 *
	 * @return
	 */
	private boolean isCanUsingCar() {
		return canUsing;
	}

	/**
	 * 发送指令
	 *
	 * @param runnable
	 * @param delay
	 */
	private void sendCmd(Runnable runnable, long delay) {
		// Clears every pending message and Runnable so only one frame is queued, including any
		// earlier 501 timeout.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(runnable, delay);
		// After 4000 ms with no reply, message 501 clears usingHelper.running so the next command
		// is accepted; processEventResp cancels it when a reply arrives.
		if (isReSend)
			mHandler.sendEmptyMessageDelayed(501, 4000);
	}

	/**
	 * 发送用户指令
	 *
	 * @param event
	 */
	private boolean sendCmd(UsingHelper.Event event) {
		SDLog.writeToFile("event->" + event.toString() + ",isCanUse="
				+ canUsing);
		// 先将匹配和其他进行分开判断
		// 匹配的最优先
		if (event == UsingHelper.Event.bluetooth_matched
				&& state == UsingHelper.CARSTATE.bluetooth_connected) {
			// Pairing is checked first and only needs the connected state, not canUsing. A second
			// request is refused while usingHelper.running is set, and the 200 ms delay lets the
			// connection settle before the first write.
			if (usingHelper.running) {
				return false;
			}

			this.event = event;

			usingHelper.running = true;
			mHandler.removeCallbacksAndMessages(null);
			// 延时连接匹配优先
			sendCmd(new MyRunnable(FrameChecksum.appendChecksum(event.replaceMatch(
					activeOrderBean, event))), 200);
		} else {
			// 连接完成之后才能操作
			if (!isCanUsingCar()) {
				// Every other command, and pairing outside the connected state, needs canUsing.
				// Returning false lets the lock toggle revert its check.
				usingHelper.running = false;
				Utils.showToast(wait_msg);
				return false;
			}
			// 如果当前正在执行其他操作
			if (usingHelper.running) {
				return false;
			}

			this.event = event;

			usingHelper.running = true;
			mHandler.removeCallbacksAndMessages(null);
			// Ignition frames carry the user PIN; other commands use the fixed frame from
			// event.getCmd(). All frames get a checksum appended before sending.
			if (event== UsingHelper.Event.dianhuo) {
				sendCmd(new MyRunnable(FrameChecksum.appendChecksum(event.replacePin(mpin,
						event))), 0);
			} else {
				sendCmd(new MyRunnable(FrameChecksum.appendChecksum(event.getCmd())), 0);
			}
		}
		return true;
	}

	/**
	 * 处理蓝牙特征值返回的事件(判断返回码是否正确,正确则保存当前状态,并提示当前指令返回的信息)
	 * @param code 当前事件返回的唯一码,根据当前请求的code判断是哪一个操作
	 */
	private void processEventResp(String code) {
		// Replies shorter than 3 chars are ignored entirely, so they neither clear the busy flag
		// nor cancel the timeout.
		if (code.length() < 3) {
			return;
		}
		SDLog.writeToFile("processEventResp code="+code+"--->"+ code.substring(0, code.length() - 3) + "FF]");
		// The last three chars are replaced by "FF]" before lookup, so replies match regardless of
		// their trailing checksum. For example, a 10-char reply keeps its first 7 chars plus "FF]"
		// and stays 10 chars long.
		code = code.substring(0, code.length() - 3) + "FF]";
		// Any reply of usable length frees the command slot and cancels the 501 timeout, even if
		// it is not recognised below.
		usingHelper.running = false;
		isReSend = true;
		mHandler.removeMessages(501);
		if (event == null) {
			SDLog.writeToFile("processEventResp null");
			return;
		}

		UsingHelper.EventResp resps = usingHelper.containsInResp(event, code);
		if (resps == null) {
			SDLog.writeToFile("processEventResp local null");
			return;
		}
		// A successful pairing marks the car usable. The code then falls into the else branch, so
		// its message is toasted too.
		if (resps == UsingHelper.EventResp.match_err_3) {
			state = UsingHelper.CARSTATE.bluetooth_matched;
			canUsing = true;
			SDLog.writeToFile("(2)connected->matched::"
					+ (System.currentTimeMillis() - currTime));
		}
		// This pairing response ends the screen after a toast, and none of the handling below
		// runs.
		if (resps == UsingHelper.EventResp.match_err_4) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						android.widget.Toast.makeText(
								getApplicationContext(),
								UsingHelper.EventResp.match_err_4.msg,
								200).show();
						finish();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {

			// Ignition success unlocks the return button and switches the time label to the
			// expected off-car window, taking the part after the first space of each value.
			if (resps == UsingHelper.EventResp.dianhuo_err_3) {
				usingCar.hasDianhuoSuc = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						take_car_time.setText(activeOrderBean
								.getExpectedEarliestOffcarTimesBo()
								.split(" ")[1]
								+ "-"
								+ activeOrderBean
								.getExpectedLatestOffcarTimesBo()
								.split(" ")[1]);
					}
				});

			}

			// A failed close puts the toggle back to checked without resending anything, because
			// isFirst swallows the change.
			if (event == UsingHelper.Event.closedoor) {
				if (resps == UsingHelper.EventResp.closedoor_err_2) {
					saveCarSTATE(UsingHelper.CARSTATE.closedoor);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isFirst = true;
							on_off.setChecked(true);
						}
					});
				}
			}

			// A successful open records hasOpenDoor, which the ignition button requires; a failure
			// unchecks the toggle.
			if (event == UsingHelper.Event.opendoor) {
				if (resps == UsingHelper.EventResp.opendoor_err_2) {
					usingCar.hasOpenDoor = true;
					saveCarSTATE(UsingHelper.CARSTATE.opendoor);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isFirst = true;
							on_off.setChecked(false);
						}
					});
				}
			}

			// A successful return runs the server request, stores the state and shows the trip-end
			// dialog.
			if (resps == UsingHelper.EventResp.huanche_err_6) {
				onCarReturned();
			}
			// Earlier toasts still queued are dropped so the newest reply message is the one
			// shown.
			if (resps != null) {
				// 先移除其他信息
				mHandler2.removeMessages(500);
				Message msg = new Message();
				msg.what = 500;
				msg.obj = resps.msg;
				mHandler2.sendMessage(msg);
			}
		}
	}

	// 命令返回以后做完成还车的命令请求
	private void onCarReturned() {
		// Server-side return request (code 202), then order status 400 is saved locally before the
		// UI step.
		open_fire_giveBack(202);
		ShareUtils.saveOrderStatus(context, 400);
		saveCarSTATE(UsingHelper.CARSTATE.huanche);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Use time is the difference of the actual off-car and get-car times parsed as
				// "yyyy-MM-dd HH:mm"; it is 0 if either value is empty.
				if (!"".equals(activeOrderBean.getActualOffcarTimesBo())
						&& !"".equals(activeOrderBean.getActualGetcarTimesBo())) {
					useCarTime = DateUtils
							.string2Long(
									activeOrderBean.getActualOffcarTimesBo(),
									"yyyy-MM-dd HH:mm")
							- DateUtils
							.string2Long(
									activeOrderBean
											.getActualGetcarTimesBo(),
									"yyyy-MM-dd HH:mm");
				} else {
					useCarTime = 0;
				}

				giveback();
			}
		});

	}

	/**
	 * Sends one frame: enables notifications on both characteristics, sets the frame bytes on
	 * each, writes, then reads. The replies reach mOnDataAvailable.
	 */
	public class MyRunnable implements Runnable {

		private String order;

		public MyRunnable(String order) {
			this.order = order;
		}

		@Override
		@SuppressLint("NewApi")
		public void run() {
			try {
				mBLE.setCharacteristicNotification(mWritegattCharacteristic, true);
				mBLE.setCharacteristicNotification(mReadgattCharacteristic, true);

				// getBytes() uses the platform default charset here.
				mWritegattCharacteristic.setValue(order.getBytes());
				mReadgattCharacteristic.setValue(order.getBytes());
				System.out.println("mWritegattCharacteristic.getValue======"
						+ mWritegattCharacteristic.getValue());
				mBLE.writeCharacteristic(mWritegattCharacteristic);
				mBLE.readCharacteristic(mReadgattCharacteristic);

				Log.d(TAG, "执行成功");
			} catch (NullPointerException e) {
				// Reached when the characteristics or the connection are not yet available, for
				// example before service discovery; the frame is dropped and the timeout frees the
				// slot.
				GLog.d("没有搜索到该设备");
				return;
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.using_car);

			// Log collection started here is ended in onStop.
			SDLog.beginCollect("__using_car");
			usingHelper = new UsingHelper();
			parking_address = (TextView) findViewById(R.id.take_car_address);// 下车地点
			current_endurance = (TextView) findViewById(R.id.using_car_num);// 续航里程
			on_off = (CheckBox) findViewById(R.id.car_lock);
			blow = (ImageView) findViewById(R.id.blow);
			giveBack = (ImageView) findViewById(R.id.give_back);
			dianhuoBtn = (ImageView) findViewById(R.id.dianhuoBtn);
			plate_number = (TextView) findViewById(R.id.car_detail);
			take_car_time = (TextView) findViewById(R.id.take_car_time);// 取车时间

			// 鸣笛
			blow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendCmd(UsingHelper.Event.callblow);

				}
			});
			// 点火
			dianhuoBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ignition needs a usable connection and a confirmed door open in this order's
					// record; the PIN dialog then sends the command.
					if (isCanUsingCar()) {
						if (usingCar.hasOpenDoor) {
							final CarDialog carDialog = new CarDialog(context);
							carDialog
									.show(new CarDialog.CarinfoListener() {

										@Override
										public void onConfirm(String pin) {
											// In test mode the entered PIN is replaced with a
											// fixed one.
											if (CallTest.isCallEnable()) {
												pin = "111111";
											}
											// 处理PIN
											mpin = pin;
											sendCmd(UsingHelper.Event.dianhuo);
										}
									});
						} else {
							Utils.showToast("还没有开门");
						}

					} else {
						Utils.showToast(wait_msg);
					}
				}

			});
			// 确定还车
			giveBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Returning the car needs a confirmed ignition success first, then a
					// confirmation dialog.
					if (isCanUsingCar()) {
						if (usingCar.hasDianhuoSuc) {
							confirmGivienCar();
						} else {
							Utils.showToast("还没有点火");
						}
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
					// A user toggle sends opendoor or closedoor. If sendCmd refuses, the check is
					// set back, which calls this listener again.
					if (isFirst) {
						isFirst = false;
					} else {
						if (isChecked) {
							if (!sendCmd(UsingHelper.Event.opendoor)) {
								on_off.setChecked(false);
							}
						} else {
							if (!sendCmd(UsingHelper.Event.closedoor)) {
								on_off.setChecked(true);
							}
						}
					}
				}
			});
			// Runs on the main thread, so the dialog and toast work is done there even when posted
			// from Bluetooth callbacks.
			mHandler2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 0:
							bleSearchDialog.show();
							break;
						case 1:
							bleSearchDialog.dismiss();
							break;
						case 3:
							if(!mBLE.isEnabled()){
								Toast.makeText(TakeCarAct.this, "请打开蓝牙", Toast.LENGTH_SHORT).show();
							}
							break;
						case 500:
							Toast.makeText(TakeCarAct.this, (String) msg.obj,
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
					}
				}
			};

			// Only messages 200 and 501 act here; Runnables posted by sendCmd run directly.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 200) {
						mBLE.startLeScan(mLeScanCallback);
					} else if (msg.what == 501) {
						usingHelper.running = false;
					}
				}
			};

			// The listeners below wire connect, disconnect, service discovery and data callbacks
			// to this activity. They must be set before onResume starts scanning.
			mBLE = new BluetoothLeClass(this);
			if (!mBLE.initialize()) {
				Toast.makeText(this, R.string.error_bluetooth_not_supported,
						Toast.LENGTH_SHORT).show();
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}

			mBLE.setOnDisconnectListener(new BluetoothLeClass.OnDisconnectListener() {

				@Override
				public void onDisconnect(BluetoothGatt gatt) {
					onBeanDisconnect();
				}
			});
			mBLE.setOnConnectListener(new BluetoothLeClass.OnConnectListener() {

				@Override
				public void onConnect(BluetoothGatt gatt) {
					onBeanConnect();
				}
			});
			mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
			mBLE.setOnDataAvailableListener(mOnDataAvailable);
			bleSearchDialog = new BleSearchDialog(context);
			// initView must run before initCarSTATEView because it sets order_id from the intent's
			// "order" extra.
			initView();
			initCarSTATEView();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key hides the search dialog before the default handling.
				showScanView(false);
				break;
			default:
				break;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void onBeanConnecting() {
		saveCarSTATE(UsingHelper.CARSTATE.bluetootn_connecting);
	}

	/**
	 * 车辆已连接
	 */
	private void onBeanConnect() {
		// Only advances from a state earlier than connected, so repeated connect callbacks do not
		// reset the state or timer.
		if (state.getFlag() < UsingHelper.CARSTATE.bluetooth_connected.getFlag()) {
			SDLog.writeToFile("(1)scan(connect)->connected::"
					+ (System.currentTimeMillis() - currTime));
			saveCarSTATE(UsingHelper.CARSTATE.bluetooth_connected);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "发现该车辆", 500).show();
				}
			});
			currTime = System.currentTimeMillis();
		}
	}

	private void onBeanDisconnect() {
		GLog.d("::onDisconnect---");
		SDLog.writeToFile("::onDisconnect---");
		// Both branches save the same disconnected state. canUsing is then cleared, so commands
		// wait for a new pairing.
		if (isPause)
			saveCarSTATE(UsingHelper.CARSTATE.bluetootn_disconnect);
		else {
			saveCarSTATE(UsingHelper.CARSTATE.bluetootn_disconnect);
		}
		canUsing = false;
		// Rescans automatically only when visible, not already scanning, and Bluetooth is on or
		// could be switched on.
		if (!isPause && !mScanning) {
			SDLog.writeToFile("::onDisconnect repeat scan>>>");
			if (enableBluetoothOpened())
				scanLeDevice(true);
		}
	}

	private void confirmGivienCar() {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(null);
		alertDialog.setMessage("你是否需要确定还车？");
		alertDialog.setButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(android.content.DialogInterface dialog,
								int which) {
				dialog.dismiss();
				// The return command goes over Bluetooth; the server request and trip-end dialog
				// follow only when the reply is huanche_err_6.
				sendCmd(UsingHelper.Event.huanche);
			}
		});
		alertDialog.setButton2("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(android.content.DialogInterface dialog,
								int which) {
				dialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * 初始化控件显示
	 */
	private void initView() {
		try {
			dianhuoBtn.setEnabled(true);
			giveBack.setEnabled(true);
			// Reads the order from the intent. Any exception stops the remaining label setup, so
			// the plate number, set last, is skipped if an earlier field fails.
			activeOrderBean = (ActiveOrderBean) getIntent()
					.getSerializableExtra("order");
			order_id = activeOrderBean.getOrderid();
			ShareUtils.saveOrderStatus(context,
					activeOrderBean.getOrderstatus());
			GLog.i("activeOrderBean.getOrderstatus()==="
					+ activeOrderBean.getOrderstatus());
			parking_address.setText(activeOrderBean.getEndStation().getName()
					+ activeOrderBean.getEndStation().getDetailedAddre());
			try {
				if(null != activeOrderBean.getCarBo()){
					current_endurance.setText(activeOrderBean.getCarBo()
							.getCurrent_endurance()
							+ activeOrderBean.getCarBo().getEndurance_unit());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each expected get-car time keeps only the part after its first space.
			take_car_time.setText(activeOrderBean.getExpectedEarliestGetcarTimesBo()
					.split(" ")[1]
					+ "-"
					+ activeOrderBean.getExpectedLatestGetcarTimesBo().split(
					" ")[1]);
			plate_number.setText(activeOrderBean.getCarBo().getPlate_number());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onResume() {
		try {
			SDLog.writeToFile("->" + "onResume");
			// Scanning restarts on every resume once Bluetooth is available.
			isPause = false;
			if (enableBluetoothOpened()) {
				registerReceiver();
				scanLeDevice(true);
			}
			super.onResume();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * 判断蓝牙是否打开
	 */
	private boolean enableBluetoothOpened(){//蓝牙设备是否可用 true可用，false不可用
		// If the adapter is off, asks mBLE to enable it and remembers the result in enabled for
		// onStop.
		if(!mBLE.isEnabled()){
			enabled = mBLE.enable();
			return enabled;
		}else {
			return true; //蓝牙可用
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();
		SDLog.writeToFile("->" + "onPause");
		isPause = true;
		// Pending UI messages are dropped so no dialog or toast appears while paused.
		mHandler2.removeCallbacksAndMessages(null);
		scanLeDevice(false);
		// Only the plain connected state is disconnected here; a paired connection stays open
		// until onStop.
		if (state == UsingHelper.CARSTATE.bluetooth_connected) {
			mBLE.disconnect();
		}

	}

	@Override
	@SuppressLint("NewApi")
	protected void onStop() {
		super.onStop();
		SDLog.endCollect();
		// Pending scans, frames and timeouts are cancelled before the GATT connection is closed.
		mHandler.removeCallbacksAndMessages(null);
		try {
			mBLE.disconnect();
			mBLE.close();
			// Bluetooth is switched back off only if this activity enabled it.
			if (enabled) {
				mBLE.disable();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 扫描手机周围的蓝牙
	 *
	 * @param enable
	 *            是否需要扫描手机蓝牙
	 */
	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		SDLog.writeToFile("::scanLeDevice enable=" + enable);
		if (enable) {
			// mScanning guards both directions, so repeated calls neither restart nor re-stop a
			// scan.
			if (!mScanning) {
				saveCarSTATE(UsingHelper.CARSTATE.bluetootn_start_scan);
				startLeScan();
			}
		} else {
			if (mScanning) {
				saveCarSTATE(UsingHelper.CARSTATE.bluetootn_init);
				stopLeScan();
			}
		}
	}

	@SuppressLint("NewApi")
	private void startLeScan() {// 开始扫描蓝牙
		showScanView(true);
		mScanning = true;
		// The actual scan starts 500 ms later through message 200. A sendCmd in between removes
		// that message, and the scan does not start.
		mHandler.sendEmptyMessageDelayed(200, 500);
	}

	@SuppressLint("NewApi")
	private void stopLeScan() {// 结束扫描蓝牙
		// mScanning is cleared first so late scan results are ignored by onDeviceFound.
		mScanning = false;
		showScanView(false);
		mBLE.stopLeScan(mLeScanCallback);
	}

	private void registerReceiver() {
	}

	/**
	 * 车辆还车
	 */
	public void giveback() {
		// Clears the static record so the next order starts fresh. The dialog cannot be dismissed
		// without choosing pay-now, which opens order details, or pay-later, which goes to the
		// main entry; both finish this screen.
		usingCar = null;
		new AlertDialog.Builder(context).setTitle("旅程结束").setCancelable(false)
				.setMessage("你本次旅程结束，谢谢使用!")
				.setPositiveButton("确认支付", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(TakeCarAct.this,
								TaskOrderDetailsAct.class);
						intent.putExtra("data", activeOrderBean.getOrderid());
						startActivity(intent);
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

	/**
	 * 用户请求开门和点火以及还车
	 *
	 * @param chose
	 */
	private void open_fire_giveBack(int chose) {
		// Maps 200, 201 and 202 to the open-door, ignition and return server requests, sending car
		// id and order id as strings; other values do nothing.
		switch (chose) {
			case 200:
				Coolie.openDoor(context, activeOrderBean.getCarBo().getId() + "",
						activeOrderBean.getOrderid() + "", mHandler2);
				break;
			case 201:
				Coolie.fire(context, activeOrderBean.getCarBo().getId() + "",
						activeOrderBean.getOrderid() + "", mHandler2);
				break;
			case 202:
				Coolie.giveBack(context, activeOrderBean.getCarBo().getId() + "",
						activeOrderBean.getOrderid() + "", mHandler2);
				break;

			default:
				break;
		}

	}

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			onDeviceFound(device);
		}
	};

	/**
	 * 处理扫描到的蓝牙设备,设备名与订单号一致时进行连接
	 *
	 * @param device
	 */
	private void onDeviceFound(BluetoothDevice device) {
		// Results arriving after the scan stopped are ignored.
		if (!mScanning) {
			SDLog.writeToFile("---1");
			return;
		}
		if (device != null)
			GLog.writeToFile("->do device=" + device.getName() + ",addr="
					+ device.getAddress()
					+ ",orderId="
					+ activeOrderBean.getOrderid());
		// Connects only to a device named exactly like the order id, and only from a state before
		// connecting, so duplicate scan results start one connection.
		if (device != null
				&& device.getName() != null
				&& device.getName().equals(activeOrderBean.getOrderid())
				&& state.getFlag() < UsingHelper.CARSTATE.bluetootn_connecting
				.getFlag()) {
			try {
				// The scan is stopped before connecting, and the timer restarts to measure the
				// scan-to-connect time.
				stopLeScan();
				SDLog.writeToFile("---2");
				currTime = System.currentTimeMillis();
				onBeanConnecting();
				mBLE.connect(device.getAddress());
			} catch (NullPointerException npe) {
				SDLog.writeToFile("onDeviceFound->" + npe.getMessage());
				finish();
			}
		}
	}

	@SuppressLint("NewApi")
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		// Only the first service whose UUID string equals the literal below is used; the loop
		// breaks after it.
		if (gattServices == null) {
			return;
		}
		for (BluetoothGattService gattService : gattServices) {
			Log.e(TAG, "::service uuid :: " + gattService.getUuid());
			if (gattService.getUuid() == null)
				continue;
			if (!gattService.getUuid().toString()
					.equals("0000fff0-0000-1000-8000-00805f9b34fb")) {
				continue;
			}


			int serviceType = gattService.getType();
			Log.e(TAG,
					"-->service type:"
							+ com.telvelio.vellator.using.v3.Utils.getServiceType(serviceType));

			int includedServicesSize = gattService.getIncludedServices()
					.size();
			Log.e(TAG, "-->includedServices size:"
					+ includedServicesSize);

			String uuid = gattService.getUuid().toString();
			Log.e(TAG, "-->service uuid:" + uuid);
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				Log.e(TAG,
						"---->char uuid:" + gattCharacteristic.getUuid());

				int permission = gattCharacteristic.getPermissions();
				Log.e(TAG,
						"---->char permission:"
								+ com.telvelio.vellator.using.v3.Utils
								.getCharPermission(permission));

				int property = gattCharacteristic.getProperties();
				Log.e(TAG,
						"---->char property:" + com.telvelio.vellator.using.v3.Utils.getCharPropertie(property));

				byte[] data = gattCharacteristic.getValue();
				if (data != null && data.length > 0) {
					Log.e(TAG, "---->char value:" + new String(data));
				}

				// UUID_KEY_READ and UUID_KEY_DATA hold the same string, so the same characteristic
				// is stored in both fields.
				if (gattCharacteristic.getUuid().toString().equals(UUID_KEY_READ)) {
					mReadgattCharacteristic = gattCharacteristic;;
				}
				if (gattCharacteristic.getUuid().toString().equals(UUID_KEY_DATA)) {
					mWritegattCharacteristic = gattCharacteristic;
				}

			}

			// Pairing starts only if a write characteristic was found in this service.
			if(mWritegattCharacteristic!=null)
				 sendCmd(UsingHelper.Event.bluetooth_matched);
			break;
		}
	}


	@Override
	public void onClick(View v) {
		// The title-bar back view closes the screen.
		switch (v.getId()) {
			case R.id.linear_back_title_bar:
				finish();
				break;


		}
	}

	private class UsingCar implements Serializable {

		/**
		 * Ties the record to one order; initCarSTATEView discards records for other orders.
		 */
		private String orderId;

		/**
		 * Holds the getFlag() value of the last confirmed door state.
		 */
		private int carState;

		/**
		 * Set on a confirmed open door; required before ignition.
		 */
		private boolean hasOpenDoor;

		/**
		 * Set on ignition success; required before returning the car.
		 */
		private boolean hasDianhuoSuc;

	}

}
