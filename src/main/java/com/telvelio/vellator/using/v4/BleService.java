/*
 * Bound Android service that drives a car over Bluetooth LE for the active order. It scans until
 * it sees a device whose name equals the order id, then connects. After service discovery it sends
 * a match frame, and only a successful match reply lets the door, ignition, horn and return
 * commands through. Each command runs as a MyRunnable posted on mHandler, which writes and then
 * reads the chosen characteristics. Both GATT callbacks pass the reply text to processEventResp,
 * which updates the connection state, the per-order progress held in the static usingCar, the
 * toggle and the toasts. One command can be in flight at a time, guarded by usingHelper.running,
 * with a 4-second message that clears it.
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

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.using.v3.BluetoothLeClass;
import com.telvelio.vellator.using.v3.FrameChecksum;
import com.telvelio.vellator.using.v3.UsingHelper;

import info.dorletra.utils.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class BleService extends Service {

	/**
	 * Per-order progress flags kept in a static field so they outlive one service instance, and
	 * reused by initCarSTATEView only while orderId matches order_id.
	 */
	private class UsingCar implements Serializable {
		private String orderId;
		private boolean hasDianhuoSuc;
		private boolean hasOpenDoor;
		private int carState;
	}

	/**
	 * A plain Binder, so a bound client gets no reference to this service through onBind.
	 */
	private Binder binder = new Binder();

	private static UsingCar usingCar;
	private static final String TAG = "TakeCarAct";
	public static final String AT_DATA_ACTION = "telvelio.action.wait_parse_data";
	public static final String AT_DATA_SHOW_ACTION = "telvelio.action.show_view";
	public static final String AT_DATA_HIDEN_ACTION = "telvelio.action.hiden_view";
	public static final String AT_DATA_GIVE_BACK_VIEW_ACTION = "telvelio.action.give_back_view";

	private TakeCarAct act;

	private BluetoothLeClass mBLE;
	private Handler mHandler;
	private Handler mHandler2;
	private boolean mScanning;
	private String no_car_msg = "找车中...";
	private String wait_msg = "请稍等";

	private ActiveOrderBean activeOrderBean;
	private String mpin;
	private BleSearchDialog bleSearchDialog;
	private Context context;

	private BluetoothGattCharacteristic mWritegattCharacteristic = null;
	private BluetoothGattCharacteristic mReadgattCharacteristic = null;

	private static final String UUID_KEY_READ = "0000fff1-0000-1000-8000-00805f9b34fb";
	private static final long SCAN_PERIOD = 10000;
	/**
	 * Last command sent; processEventResp matches each reply against it.
	 */
	private UsingHelper.Event event;
	private UsingHelper.CARSTATE state = UsingHelper.CARSTATE.bluetootn_init;
	private boolean canUsing = false;
	/**
	 * Start time for the elapsed durations logged at the scan-to-connect and connect-to-match
	 * steps.
	 */
	private long currTime;
	private long useCarTime;
	private TextView take_car_time;

	private UsingHelper usingHelper;

	/**
	 * While true, every command send also schedules message 501, which frees the busy flag after 4
	 * seconds if no reply arrives.
	 */
	boolean isReSend = true;

	/**
	 * Created with no looper argument, so it binds to the thread that constructs the service, and
	 * posts from BLE callbacks run there.
	 */
	private Handler serviceHandler = new Handler();

	private void runOnUiThread(Runnable r) {
		serviceHandler.post(r);
	}

	BluetoothGattCharacteristic mSCharacteristic;
	private static final String UUID_KEY_DATA = "0000fff1-0000-1000-8000-00805f9b34fb";
	OrderBean orderBean;
	private long cmd_begin_time;

	private CheckBox on_off;
	private ImageView blow;
	private ImageView dianhuoBtn;
	private ImageView giveBack;
	private TextView current_endurance;
	private TextView plate_number;
	private TextView parking_address;
	private String order_id;

	@SuppressLint("NewApi")
	private boolean isFirst = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	boolean enabled = false;

	private boolean isPause = false;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		createInit();
	}

	public void registerReceiverService(TakeCarAct act) {

	}

	public void uiByeDoor() {

	}

	public void uiByeDianhuo() {
		// Ignition needs a matched connection and a door opened earlier for this order; the PIN
		// dialog result goes into mpin, which sendCmd reads when it builds the ignition frame.
		if (isCanUsingCar()) {
			if (usingCar.hasOpenDoor) {
				CarDialog cd = new CarDialog(act);
				cd.show(new CarDialog.CarinfoListener() {
					@Override
					public void onConfirm(String pin) {
						// In call-test mode the entered PIN is replaced by a fixed value before it
						// is sent.
						if (CallTest.isCallEnable()) {
							pin = "111111";
						}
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

	public void uiByeGivecar() {
		if (isCanUsingCar()) {
			// The return confirmation is offered only after an ignition reply has been seen for
			// this order.
			if (usingCar.hasDianhuoSuc) {
				confirmGivienCar();
			} else {
				Utils.showToast("还没有点火");
			}
		} else {
			Utils.showToast(wait_msg);
		}
	}

	public void uiByeBird() {
		// No local check here; sendCmd itself refuses the command and shows the wait message when
		// the car is not matched.
		sendCmd(UsingHelper.Event.callblow);
	}

	/**
	 * Every state change is logged, but only the door states are copied into usingCar, so only
	 * they survive through the static field.
	 */
	private void saveCarSTATE(UsingHelper.CARSTATE state) {
		this.state = state;
		SDLog.writeToFile("::saveCarSTATE->" + state.toString());
		if (usingCar != null
				&& (state == UsingHelper.CARSTATE.opendoor || state == UsingHelper.CARSTATE.closedoor)) {
			usingCar.carState = state.getFlag();
		}
	}

	private void initCarSTATEView() {
		try {
			// Reuses the saved progress when it belongs to the same order; otherwise starts a
			// fresh record for order_id.
			if (usingCar == null || !usingCar.orderId.equals(order_id)) {
				usingCar = new UsingCar();
				usingCar.orderId = order_id;
			}
			// A saved open-door state is restored by checking the toggle; isFirst marks that the
			// check came from a restore.
			if (usingCar.carState == UsingHelper.CARSTATE.opendoor
					.getFlag()) {
				isFirst = true;
				on_off.setChecked(true);
			} else if (usingCar.carState == UsingHelper.CARSTATE.closedoor
					.getFlag()) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 0 shows the search dialog and 1 dismisses it, through the mHandler2 switch.
	 */
	private void showScanView(boolean isShow) {
		if (isShow) {
			mHandler2.sendEmptyMessage(0);
		} else {
			mHandler2.sendEmptyMessage(1);
		}
	}

	private boolean isCanUsingCar() {
		return canUsing;
	}

	/**
	 * Clears every pending post and message on mHandler first, which also drops a queued scan
	 * start (200) and any earlier 501 timeout, so only this command and its new timeout stay
	 * queued.
	 */
	private void sendCmd(Runnable runnable, long delay) {
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(runnable, delay);
		if (isReSend) {
			mHandler.sendEmptyMessageDelayed(501, 4 * 1000);
		}
	}

	/**
	 * 发送命令
	 */
	public boolean sendCmd(UsingHelper.Event event) {
		SDLog.writeToFile("event->" + event.toString() + ",isCanUse="
				+ canUsing);
		// The match frame is the one command allowed before canUsing is set, and only while the
		// link is connected; it runs 200 ms later, the other commands run at once.
		if (event == UsingHelper.Event.bluetooth_matched
				&& state == UsingHelper.CARSTATE.bluetooth_connected) {
			// Returns false without sending while another command waits for a reply.
			if (usingHelper.running)
				return false;
			this.event = event;
			usingHelper.running = true;
			mHandler.removeCallbacksAndMessages(null);
			sendCmd(
					new MyRunnable(FrameChecksum.appendChecksum(event.replaceMatch(
							activeOrderBean, event))), 200);
		} else if (!isCanUsingCar()) {
			usingHelper.running = false;
			Utils.showToast(wait_msg);
			return false;
		} else {
			if (usingHelper.running)
				return false;
			this.event = event;
			usingHelper.running = true;
			mHandler.removeCallbacksAndMessages(null);
			// Ignition frames carry the PIN from mpin, the other commands use their fixed command
			// text, and every frame gets a checksum appended.
			if (event == UsingHelper.Event.dianhuo) {
				sendCmd(
						new MyRunnable(FrameChecksum.appendChecksum(event.replacePin(mpin,
								event))), 0);
			} else
				sendCmd(new MyRunnable(FrameChecksum.appendChecksum(event.getCmd())), 0);
		}
		// True means a command was queued, not that the car accepted it.
		return true;
	}

	private void processEventResp(String code) {
		// Replies shorter than 3 characters are dropped before the busy flag is cleared, so the
		// 501 timeout is what frees the next command.
		if (code.length() < 3) {
			return;
		}
		SDLog.writeToFile("processEventResp code=" + code + "--->"
				+ code.substring(0, code.length() - 3) + "FF]");
		usingHelper.running = false;
		isReSend = true;
		mHandler.removeMessages(501);
		if (event == null) {
			SDLog.writeToFile("processEventResp null");
		} else {
			// The last three characters are replaced with "FF]" before lookup; for example a reply
			// "ABCDEFGHIJ" is looked up as "ABCDEFGFF]".
			UsingHelper.EventResp resp = usingHelper.containsInResp(event,
					code.substring(0, code.length() - 3) + "FF]");
			if (resp != null) {
				// This reply completes the match step, and from here on the door, ignition, horn
				// and return commands are accepted.
				if (resp == UsingHelper.EventResp.match_err_3) {
					state = UsingHelper.CARSTATE.bluetooth_matched;
					canUsing = true;
					SDLog.writeToFile("(2)connected->matched::"
							+ (System.currentTimeMillis() - currTime));
				}
				// This reply shows its message and closes the activity; every other reply goes on
				// to the checks below.
				if (resp == UsingHelper.EventResp.match_err_4) {
					try {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast
										.makeText(
												getApplicationContext(),
												UsingHelper.EventResp.match_err_4.msg,
												200).show();
								act.finish();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (resp == UsingHelper.EventResp.dianhuo_err_3) {
						usingCar.hasDianhuoSuc = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Shows the return window as the part after the first space of
								// each expected time; for example "x 09:00" and "y 10:30" give
								// "09:00-10:30".
								take_car_time
										.setText(activeOrderBean
												.getExpectedEarliestOffcarTimesBo()
												.split(" ")[1]
												+ "-"
												+ activeOrderBean
												.getExpectedLatestOffcarTimesBo()
												.split(" ")[1]);
							}
						});
					}
					if (event == UsingHelper.Event.closedoor) {
						// A failed close puts the toggle back to checked; a failed open puts it
						// back to unchecked, so the toggle follows the car's reported door state.
						if (resp == UsingHelper.EventResp.closedoor_err_2) {
							saveCarSTATE(UsingHelper.CARSTATE.closedoor);
						} else {
							on_off.setChecked(true);
						}
					}
					if (event == UsingHelper.Event.opendoor) {
						if (resp == UsingHelper.EventResp.opendoor_err_2) {
							usingCar.hasOpenDoor = true;
							saveCarSTATE(UsingHelper.CARSTATE.opendoor);
						} else {
							on_off.setChecked(false);
						}
					}
					if (resp == UsingHelper.EventResp.huanche_err_6) {
						onCarReturned();
					}
					if (resp != null) {
						// Drops a queued response toast first, so only the newest reply message is
						// shown.
						mHandler2.removeMessages(500);
						Message msg = new Message();
						msg.what = 500;
						msg.obj = resp.msg;
						mHandler2.sendMessage(msg);
					}
				}
			} else {
				SDLog.writeToFile("processEventResp local null");
			}
		}
	}

	private void onCarReturned() {

	}

	/**
	 * Must run before any command or scan, because it builds both handlers and the BLE wrapper
	 * that every other method uses.
	 */
	public void createInit() {
		try {
			SDLog.beginCollect("__using_car");
			usingHelper = new UsingHelper();
			mHandler2 = new Handler() {
				// Handler for the UI side: 0 and 1 show and hide the search dialog, 3 warns when
				// Bluetooth is off, 500 shows a reply message.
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
							if (!mBLE.isEnabled()) {
								Toast.makeText(context, "请打开蓝牙", Toast.LENGTH_SHORT)
										.show();
							}
							break;
						case 500:
							Toast.makeText(context, (String) msg.obj,
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
					}
				}
			};
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// 200 starts the real LE scan after startLeScan's delay; 501 is the command
					// timeout that clears the busy flag.
					if (msg.what == 200) {
						mBLE.startLeScan(mLeScanCallback);
					} else if (msg.what == 501) {
						usingHelper.running = false;
					}
				}
			};

			mBLE = new BluetoothLeClass(this);

			// When Bluetooth LE cannot start, the service stops itself.
			if (!mBLE.initialize()) {
				Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
						.show();
				Log.e(TAG, "Unable to initialize Bluetooth");
				stopSelf();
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
			bleSearchDialog = new BleSearchDialog(act);
			initCarSTATEView();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
					.show();
			stopSelf();
		}
	}

	private void onBeanConnecting() {
		saveCarSTATE(UsingHelper.CARSTATE.bluetootn_connecting);
	}

	/**
	 * The flag comparison makes a repeated connect callback do nothing once the state is at or
	 * past connected, and currTime is reset to time the match step.
	 */
	private void onBeanConnect() {
		if (state.getFlag() < UsingHelper.CARSTATE.bluetooth_connected
				.getFlag()) {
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
		if (isPause) {
			saveCarSTATE(UsingHelper.CARSTATE.bluetootn_disconnect);
		} else {
			saveCarSTATE(UsingHelper.CARSTATE.bluetootn_disconnect);
		}
		// After any disconnect, commands are refused until a new match reply arrives; a rescan
		// starts unless the UI is paused or a scan is already running.
		canUsing = false;
		if (!isPause && !mScanning) {
			SDLog.writeToFile("::onDisconnect repeat scan>>>");
			if (enableBluetoothOpened()) {
				scanLeDevice(true);
			}
		}
	}

	private void initView() {


	}

	private void confirmGivienCar() {
		AlertDialog alertDialog = new AlertDialog.Builder(act).create();
		alertDialog.setTitle(null);
		alertDialog.setMessage("你是否需要确定还车？");
		alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sendCmd(UsingHelper.Event.huanche);
			}
		});
		alertDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * Called when the screen resumes; it clears the paused flag and scans again once Bluetooth is
	 * on or has been asked to turn on.
	 */
	public void resumeUI() {
		try {
			SDLog.writeToFile("->onResume");

			isPause = false;
			// 确保蓝牙是开启的
			if (enableBluetoothOpened()) {
				scanLeDevice(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			act.finish();
		}
	}

	/**
	 * Returns true when Bluetooth is already on; otherwise returns the enable request result and
	 * records it, so stopUI turns Bluetooth off only if this service turned it on.
	 */
	private boolean enableBluetoothOpened() {
		if (!mBLE.isEnabled()) {
			this.enabled = mBLE.enable();
			return enabled;
		}
		return true;
	}

	/**
	 * Pausing stops the scan, drops queued UI messages, and drops a link that is connected but not
	 * yet matched; the paused flag stops onBeanDisconnect from rescanning.
	 */
	protected void pauseUI() {
		SDLog.writeToFile("->onPause");
		isPause = true;
		mHandler2.removeCallbacksAndMessages(null);
		scanLeDevice(false);
		if (state == UsingHelper.CARSTATE.bluetooth_connected) {
			mBLE.disconnect();
		}
	}

	protected void stopUI() {
		SDLog.endCollect();
		mHandler.removeCallbacksAndMessages(null);
		try {
			mBLE.disconnect();
			mBLE.close();
			if (enabled) {
				mBLE.disable();
			}
		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	private void scanLeDevice(boolean enable) {
		SDLog.writeToFile("::scanLeDevice enable=" + enable);
		if (enable) {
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
	private void startLeScan() {
		showScanView(true);
		mScanning = true;
		// Only sets a delayed message; the adapter scan starts 500 ms later in mHandler, and a
		// sendCmd before then cancels it.
		mHandler.sendEmptyMessageDelayed(200, 500);
	}

	@SuppressLint("NewApi")
	private void stopLeScan() {
		mScanning = false;
		showScanView(false);
		mBLE.stopLeScan(mLeScanCallback);
	}

	private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {
		@Override
		public void onServiceDiscover(BluetoothGatt gatt) {
			// Discovery completion leads to characteristic selection and the match command.
			displayGattServices(mBLE.getSupportedGattServices());
		}
	};

	private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
		@SuppressLint("NewApi")
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic characteristic, int status) {

			// Only successful reads are parsed; a failed decode passes an empty string, which
			// processEventResp ignores for being shorter than 3 characters.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				String msg = "";
				try {
					msg = new String(characteristic.getValue(), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				SDLog.writeToFile("onCharRead " + gatt.getDevice().getName()
						+ " read " + characteristic.getUuid().toString() + " ------------->"
						+ " " + msg);
				processEventResp(msg);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

			// The write callback has no status, so the echoed written value is parsed too; both
			// callbacks can feed replies for one command.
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
	 * Maps 200, 201 and 202 to the open door, ignition and return network requests; their results
	 * come back on mHandler2.
	 */
	private void open_fire_giveBack(final int chose) {
		switch (chose) {
			case 200:
				Coolie.openDoor(act, activeOrderBean.getCarBo().getId() + "",
						activeOrderBean.getOrderid() + "", mHandler2);
				break;
			case 201:
				Coolie.fire(act, activeOrderBean.getCarBo().getId() + "",
						activeOrderBean.getOrderid() + "", mHandler2);
				break;
			case 202:
				Coolie.giveBack(act, activeOrderBean.getCarBo().getId() + "",
						activeOrderBean.getOrderid() + "", mHandler2);
				break;
			default:
				break;
		}
	}

	/**
	 * Clears the saved progress for the order and tells listeners through a broadcast with null
	 * data.
	 */
	public void giveback() {
		usingCar = null;
		processBroadcastEvent(AT_DATA_GIVE_BACK_VIEW_ACTION, null);
	}

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			onDeviceFound(device);
		}
	};

	private void onDeviceFound(BluetoothDevice device) {
		// Results that arrive after scanning stopped are ignored.
		if (!mScanning) {
			SDLog.writeToFile("---1");
			return;
		}
		if (device != null) {
			GLog.writeToFile("->do device=" + device.getName() + ",addr="
					+ device.getAddress() + ",orderId="
					+ activeOrderBean.getOrderid());
		}
		// Connects only to the device named exactly as the order id, and only before a connect has
		// started, so repeated scan results for the same car cause one connect.
		if (device != null
				&& device.getName() != null
				&& device.getName().equals(activeOrderBean.getOrderid())
				&& state.getFlag() < UsingHelper.CARSTATE.bluetootn_connecting
				.getFlag()) {
			try {
				stopLeScan();
				SDLog.writeToFile("---2");
				currTime = System.currentTimeMillis();
				onBeanConnecting();
				mBLE.connect(device.getAddress());
			} catch (NullPointerException npe) {
				SDLog.writeToFile("onDeviceFound->" + npe.getMessage());
				act.finish();
			}
		}

	}

	@SuppressLint("NewApi")
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		// Uses the first service with UUID 0000fff0 and returns after it; the rest of the list is
		// not examined.
		if (gattServices == null)
			return;
		// only the first service with the expected UUID is used
		for (BluetoothGattService gattService : gattServices) {
			Log.e(TAG, "::service uuid :: " + gattService.getUuid());
			if (gattService.getUuid() == null
					|| !gattService.getUuid().toString()
					.equals("0000fff0-0000-1000-8000-00805f9b34fb")) {
				continue;
			}
			int type = gattService.getType();
			Log.e(TAG, "-->service type:" + com.telvelio.vellator.using.v3.Utils.getServiceType(type));

			Log.e(TAG, "-->includedServices size:"
					+ gattService.getIncludedServices().size());
			Log.e(TAG, "-->service uuid:" + gattService.getUuid());
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				Log.e(TAG,
						"---->char uuid:" + gattCharacteristic.getUuid());
				int permission = gattCharacteristic.getPermissions();
				Log.e(TAG,
						"---->char permission:"
								+ com.telvelio.vellator.using.v3.Utils.getCharPermission(permission));

				int property = gattCharacteristic.getProperties();
				Log.e(TAG,
						"---->char property:" + com.telvelio.vellator.using.v3.Utils.getCharPropertie(property));

				byte[] data = gattCharacteristic.getValue();
				if (data != null && data.length > 0) {
					Log.e(TAG,
							"---->char value:" + new String(data));
				}
				// UUID_KEY_READ and UUID_KEY_DATA hold the same string, so both fields get the
				// same characteristic.
				if (gattCharacteristic.getUuid().toString().equals(UUID_KEY_READ))
					mReadgattCharacteristic = gattCharacteristic;

				if (gattCharacteristic.getUuid().toString().equals(UUID_KEY_DATA))
					mWritegattCharacteristic = gattCharacteristic;

			}

			// The match command is sent only when a write characteristic was found in this
			// service.
			if (mWritegattCharacteristic != null) {
				sendCmd(UsingHelper.Event.bluetooth_matched);
			}
			return;
		}

	}

	/**
	 * Broadcasts the action with the text under the extra key "data".
	 */
	public void processBroadcastEvent(String action, String data) {
		Intent intent = new Intent(action);
		intent.putExtra("data", data);
		sendBroadcast(intent);
	}

	/**
	 * Queued on mHandler by sendCmd; order is the complete frame with its checksum already
	 * appended.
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
				// Turns on notifications on both characteristics, sets the same bytes on both,
				// writes and then reads, so the reply can come through either callback.
				mBLE.setCharacteristicNotification(mWritegattCharacteristic,
						true);
				mBLE.setCharacteristicNotification(mReadgattCharacteristic,
						true);
				mWritegattCharacteristic.setValue(order.getBytes());
				mReadgattCharacteristic.setValue(order.getBytes());
				System.out.println("mWritegattCharacteristic.getValue======"
						+ mWritegattCharacteristic.getValue());
				mBLE.writeCharacteristic(mWritegattCharacteristic);
				mBLE.readCharacteristic(mReadgattCharacteristic);
				Log.d(TAG, "执行成功");
			} catch (NullPointerException e) {
				GLog.d("没有搜索到该设备");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
