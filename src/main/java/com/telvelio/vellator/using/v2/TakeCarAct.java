/*
 * Drives one car order over Bluetooth. It reads the order from the launching intent, scans for a
 * device whose name equals the order id, connects through BluetoothLeClass and sends bracketed
 * text commands to the car. Each button builds a command with appendChecksum, records in flag
 * which command is in flight, and posts a MyRunnable that writes it to the characteristic chosen
 * in displayGattServices. The reply reaches onCharacteristicWrite, where flag decides what a
 * success means. Per-order progress lives in the static usingCar and the state code is also
 * persisted through ShareUtils, while the lifecycle methods start and stop scanning, the receiver
 * and the connection.
 */
package com.telvelio.vellator.using.v2;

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
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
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

import info.dorletra.utils.DateUtils;
import info.dorletra.utils.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.List;

public class TakeCarAct extends BaseActivity {
	private static final String TAG = "TakeCarAct";
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice device;
	private BluetoothLeClass mBLE;
	/**
	 * Scan timeout in milliseconds: scanLeDevice posts a runnable that stops discovery 10 seconds
	 * after it starts.
	 */
	private static final long SCAN_PERIOD = 10000;
	/**
	 * Both UUID constants hold the same value, so displayGattServices stores the same matching
	 * characteristic in both the write field and the read field.
	 */
	private static final String UUID_KEY_DATA = "0000fff1-0000-1000-8000-00805f9b34fb";
	private static final String UUID_KEY_READ = "0000fff1-0000-1000-8000-00805f9b34fb";
	private BluetoothGattCharacteristic mWritegattCharacteristic = null;
	private BluetoothGattCharacteristic mReadgattCharacteristic = null;
	private ImageView blow,giveBack,dianhuoBtn;
	private Handler mHandler;
	private Handler mHandler2;
	private CheckBox on_off;
	
	/**
	 * Sends one command string to the car. The constructor only stores the string, so each button
	 * press builds a new instance and posts it on mHandler.
	 */
	public class MyRunnable implements Runnable {
		private String order;
		public MyRunnable(String order){
			this.order = order;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			// Notifications are turned on for both characteristic fields and the command's bytes
			// (platform default charset) go into both. Then a write and a read are issued, and
			// their outcomes come back through mOnDataAvailable.
			try {
				mBLE.setCharacteristicNotification(
						mWritegattCharacteristic, true);
				mBLE.setCharacteristicNotification(
						mReadgattCharacteristic, true);
				mWritegattCharacteristic.setValue(order.getBytes());
				mReadgattCharacteristic.setValue(order.getBytes());
				System.out.println("mWritegattCharacteristic.getValue======" + mWritegattCharacteristic.getValue());
				mBLE.writeCharacteristic(mWritegattCharacteristic);
				mBLE.readCharacteristic(mReadgattCharacteristic);
				
				Log.d(TAG, "执行成功");
			}catch (NullPointerException e){
				// Both characteristic fields stay null until service discovery has matched them,
				// so a command posted before that is dropped with only this log line.
				GLog.d("没有搜索到该设备");
			
			}
		}
	}

	/**
	 * Keeps scanLeDevice to one scan, with one pending timeout, at a time. It is set in
	 * startLeScan and cleared in stopLeScan.
	 */
	private boolean mScanning;
	private Runnable scanTimeout;
	/**
	 * Posted command runnables are kept in fields so that onStop can remove any that are still
	 * waiting on mHandler.
	 */
	private MyRunnable mr1, mr2, mr3,mConnect,mrBlow,mrGiveBack;
	private ActiveOrderBean activeOrderBean;
	private String order_id;
	private TextView parking_address, take_car_time, plate_number;
	private String no_car_msg = "找车中...", wait_msg = "请稍等";
	private BleSearchDialog bleSearchDialog;
	/**
	 * State codes for the link and the car. Negative values track Bluetooth stages, 199 means
	 * connected, the 200s follow door and ignition commands, and 400 follows a return.
	 * saveCarSTATE persists getFlag, so these numbers are what the shared preference and
	 * usingCar.carState hold.
	 */
	private enum CARSTATE {
		opendoor(201), dianhuo(202), huanche(400), 
		closedoor(200), 
		bluetooth_connected(199), 
		bluetootn_disconnect(-1), bluetootn_connecting(-6), bluetootn_start_scan(-7), bluetootn_end_scan(
				-9), bluetootn_init(-8);

		private int flag;

		public int getFlag() {
			return flag;
		}

		/**
		 * Maps a stored code back to a constant. Only 200, 201, 202 and 203 have cases; every
		 * other code, negative ones included, gives bluetootn_init.
		 */
		public CARSTATE findState(int flag) {
			switch (flag) {
			case 200:
				return closedoor;
			case 201:
				return opendoor;
			case 202:
				return dianhuo;
			case 203:// 未定义
				return huanche;
			default:
				return bluetootn_init;
			}
		}

		private CARSTATE(int flag) {
			this.flag = flag;
		}
	}

	/**
	 * In-memory state. onPause reads it to decide whether to disconnect, and the scan timeout
	 * reads it so that it does not overwrite a connected state.
	 */
	private CARSTATE state = CARSTATE.bluetootn_init;
	OrderBean orderBean;
	/**
	 * Time of the last accepted open-door request, used for the 500 ms debounce in the lock
	 * checkbox listener.
	 */
	private long cmd_begin_time;
	/**
	 * Difference of the order's two actual times as parsed by DateUtils.string2Long, computed
	 * after a successful return; it is zero when either string is empty.
	 */
	private long useCarTime;

	/**
	 * Sets the field, logs the change, persists the numeric flag under "bima.connect_car_state"
	 * and mirrors it into usingCar when one exists.
	 */
	private void saveCarSTATE(CARSTATE state) {
		this.state = state;
		GLog.d("::saveCarSTATE->" + state.toString());
		SDLog.writeToFile("::saveCarSTATE->" + state.toString());
		ShareUtils.saveIntValue(this, "bima.connect_car_state", state.getFlag());
		if (usingCar != null) {
			usingCar.carState = state.getFlag();
		}
	}

	/**
	 * Needs order_id, so it must run after initView. The static usingCar is reused only when it
	 * belongs to the same order; otherwise a fresh one with false door and ignition flags replaces
	 * it. The saved state code is then copied in, whichever order it was written for.
	 */
	private void initCarSTATEView() {
		try {
			if (usingCar == null || !usingCar.orderId.equals(order_id)) {
				usingCar = new UsingCar();
				usingCar.orderId = order_id;
			}
			int state = ShareUtils.getIntValue(this, "bima.connect_car_state");
			usingCar.carState = state;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes showing and hiding the search dialog through mHandler2 messages 0 and 1, so both run
	 * on the main looper even when a scan stops from a callback.
	 */
	private void showScanView(boolean isShow) {
		if (isShow) {
			mHandler2.sendEmptyMessage(0);
		} else {
			mHandler2.sendEmptyMessage(1);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.using_car);
			SDLog.beginCollect("__using_car");
			parking_address = (TextView) this.findViewById(R.id.take_car_address);
			on_off = (CheckBox) this.findViewById(R.id.car_lock);
			blow = (ImageView) this.findViewById(R.id.blow);
			giveBack = (ImageView) this.findViewById(R.id.give_back);
			dianhuoBtn = (ImageView) this.findViewById(R.id.dianhuoBtn);
			plate_number = (TextView) this.findViewById(R.id.car_detail);
			take_car_time = (TextView) this.findViewById(R.id.take_car_time);
			
			blow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// canUseCar is true only between a connect (or a success reply) and a
					// disconnect or onStop, so commands are refused with the wait message while no
					// link exists.
					if (canUseCar) {
						// flag is set before the runnable is posted so that onCharacteristicWrite
						// matches the reply to this command. A later button press overwrites it.
						mrBlow = new MyRunnable(appendChecksum("[MT3WHCFF]"));
						flag = 4;
						mHandler.postDelayed(mrBlow, 0);

					} else {
						Utils.showToast(wait_msg);
					}
				}
			});

			dianhuoBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (canUseCar) {
						// hasOpenDoor is set only by a success reply to the open command, so the
						// PIN dialog appears only after the door was opened for this order.
						if (usingCar.hasOpenDoor) {
							final CarDialog carDialog = new CarDialog(context);
							carDialog.show(new CarDialog.CarinfoListener() {

								@Override
								public void onConfirm(String pin) {
									// When CallTest.isCallEnable() is true, the typed PIN is
									// replaced by the fixed "111111" before it goes into the
									// command.
									if (CallTest.isCallEnable()) {
										pin = "111111";
									}
									// The PIN sits between "[MT9STR" and "FF]". appendChecksum
									// then swaps the trailing FF for the checksum of everything
									// before it.
									mr3 = new MyRunnable(appendChecksum("[MT9STR" + pin
											+ "FF]"));
									flag = 3;
									mHandler.postDelayed(mr3, 0);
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

			giveBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (canUseCar) {
						// Return is offered only after an ignition success reply has set
						// hasDianhuoSuc, and confirmGivienCar asks once more before sending.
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
					if (isChecked) {
						// Checking the box within 500 ms of the previous accepted open attempt is
						// rejected with a toast. Unchecking has no such debounce.
						if (System.currentTimeMillis() - cmd_begin_time < 500) {
							Utils.showToast("请稍等");
						} else {
							cmd_begin_time = System.currentTimeMillis();
							// open door
							if (canUseCar) {
								cmd_begin_time = System.currentTimeMillis();
								mr1 = new MyRunnable(appendChecksum("[MT3OPNFF]"));
								flag = 1;
								mHandler.postDelayed(mr1, 0);
							} else {
								Utils.showToast(wait_msg);
							}
						}
					} else { // close door
						if (canUseCar) {
							mr2 = new MyRunnable(appendChecksum("[MT3LCKFF]"));
							flag = 2;
							mHandler.postDelayed(mr2, 0);
						} else {
							Utils.showToast(wait_msg);
						}

					}
				}
			});

			// Main-thread handler for UI work requested from callbacks: 0 shows and 1 hides the
			// search dialog, 3 warns if Bluetooth is off, and 500 toasts the string in msg.obj. It
			// is also passed to the Coolie calls in open_fire_giveBack.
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
						if (!mBluetoothAdapter.isEnabled()) {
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

			// Main-thread handler that runs the command runnables and the scan timeout; onStop
			// removes pending commands from it.
			mHandler = new Handler();
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			try {
				mBluetoothAdapter = bluetoothManager.getAdapter();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Without an adapter the activity closes at once. Otherwise Bluetooth is switched on
			// here, and BluetoothLeClass is created and given the connect, disconnect, service and
			// data listeners.
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, R.string.error_bluetooth_not_supported,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				mBluetoothAdapter.enable();
				mBLE = new BluetoothLeClass(this);
				if (!mBLE.initialize()) {
					SDLog.writeToFile("Unable to initialize Bluetooth");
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
				// initView must come first because it sets order_id, which initCarSTATEView
				// compares against usingCar.
				initView();
				initCarSTATEView();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Static, so the order's door and ignition progress outlives this activity instance. It is
	 * cleared in giveback and replaced in initCarSTATEView when the order id differs.
	 */
	private static UsingCar usingCar;

	/**
	 * Marks the link usable, then schedules the authentication command, built from the order's
	 * getBlueTooths value, 2000 ms later with flag 6. If service discovery has not filled the
	 * characteristic fields by then, MyRunnable drops the command.
	 */
	private void onBeanConnect() {
		GLog.d("::onConnect---");
		SDLog.writeToFile("::onConnect---");
		canUseCar = true;
		saveCarSTATE(CARSTATE.bluetooth_connected);

		flag = 6;
		mConnect = new MyRunnable(appendChecksum("[MT9AUT" + activeOrderBean.getBlueTooths() + "FF]"));
		mHandler.postDelayed(mConnect, 2000);	
				
	}

	/**
	 * Runs on link loss, including the disconnect that onPause itself requests. The distance toast
	 * is shown only while the activity is not paused.
	 */
	private void onBeanDisconnect() {
		GLog.d("::onDisconnect---");
		SDLog.writeToFile("::onDisconnect---");
		canUseCar = false;
		if (isPause) {
			saveCarSTATE(CARSTATE.bluetootn_disconnect);
		} else {
			saveCarSTATE(CARSTATE.bluetootn_disconnect);
		}
		if(!isPause){
			Toast.makeText(this, "距离过远，请走近点~",Toast.LENGTH_SHORT).show();	
		}
	}

	/**
	 * Sends "[MT3RTCFF]" with flag 5 only after the user confirms; cancel just closes the dialog.
	 */
	private void confirmGivienCar() {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(null);
		dialog.setMessage("你是否需要确定还车？");
		dialog.setButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				mrGiveBack = new MyRunnable(appendChecksum("[MT3RTCFF]"));
				flag = 5;
				mHandler.postDelayed(mrGiveBack, 0);

			}
		});
		dialog.setButton2("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Code of the command last posted: 1 open, 2 lock, 3 ignition with PIN, 4 "[MT3WHCFF]", 5
	 * return and 6 authentication. onCharacteristicWrite reads it to interpret a success reply.
	 */
	private int flag = 0;
	/**
	 * Set true on connect and on each success reply, and false on disconnect and in onStop.
	 */
	private boolean canUseCar = false;

	/**
	 * Only the title bar's back area is handled; it closes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back_title_bar:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Reads the ActiveOrderBean passed as the "order" extra, stores its id and status, and fills
	 * the address, time window and plate views. The ignition and return buttons start disabled and
	 * are enabled by success replies.
	 */
	private void initView() {
		try {
			dianhuoBtn.setEnabled(false);
			giveBack.setEnabled(false);
			activeOrderBean = (ActiveOrderBean) getIntent().getSerializableExtra(
					"order");
			order_id = activeOrderBean.getOrderid();
			ShareUtils.saveOrderStatus(context,activeOrderBean.getOrderstatus());
			GLog.i("activeOrderBean.getOrderstatus()==="+activeOrderBean.getOrderstatus());
			parking_address.setText(activeOrderBean.getEndStation().getName()
					+ activeOrderBean.getEndStation().getDetailedAddre());
			// Each expected time is split on spaces and element 1 is kept, so a "date time" value
			// shows only its time part. A value without a space throws, which is caught below and
			// leaves the plate text unset.
			take_car_time.setText(activeOrderBean
					.getExpectedEarliestGetcarTimesBo().split(" ")[1]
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
			SDLog.writeToFile("->onResume");
			isPause = false;
			// The receiver is registered only when the adapter is on or its enable() request was
			// accepted. Scanning starts at once when the adapter is on, else when it reports
			// STATE_ON, as discovery fails while Bluetooth is still turning on.
			if (enableBluetoothOpened()) {
				registerReceiver();
				if (mBluetoothAdapter.isEnabled()) {
					scanLeDevice(true);// 搜索蓝牙设备
				}
			}
			super.onResume();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * True only when enableBluetoothOpened itself switched Bluetooth on; onStop then switches it
	 * off again.
	 */
	boolean enabled = false;

	/**
	 * Returns true when the adapter is already on; otherwise it returns the result of the enable()
	 * request, which may still be in progress when true comes back.
	 */
	private boolean enableBluetoothOpened() {
		boolean opened;
		if (!mBluetoothAdapter.isEnabled()) {
			enabled = mBluetoothAdapter.enable();
			opened = enabled;
		} else {
			opened = true;
		}
		return opened;
	}

	private boolean isPause = false;

	@Override
	protected void onPause() {
		super.onPause();
		// onResume skips registerReceiver when Bluetooth could not be enabled.
		if (receiverRegistered) {
			unregisterReceiver(mReceiver);
			receiverRegistered = false;
		}
		SDLog.writeToFile("->onPause");
		isPause = true;
		// Queued dialog and toast requests are dropped so they do not run while paused. The scan
		// is then stopped, and an open link is disconnected.
		mHandler2.removeCallbacksAndMessages(null);
		scanLeDevice(false);
		if (state == CARSTATE.bluetooth_connected) {
			mBLE.disconnect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDLog.endCollect();
			
		// Removes every command runnable that may still be waiting, so no write is attempted after
		// close() below; canUseCar is reset so buttons refuse until a new connect.
		mHandler.removeCallbacks(mr1);
		mHandler.removeCallbacks(mr2);
		mHandler.removeCallbacks(mr3);
		mHandler.removeCallbacks(mrBlow);
		mHandler.removeCallbacks(mrGiveBack);
		mHandler.removeCallbacks(mConnect);
		try{	
			mBLE.close();// 断开服务
			// Bluetooth is switched off only when this activity turned it on in
			// enableBluetoothOpened.
			if (enabled) {
				mBluetoothAdapter.disable();
			}}catch (Exception e) {
		}
		canUseCar = false;
	}

	/**
	 * 扫描蓝牙设备
	 * 
	 * @param enable
	 */
	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		SDLog.writeToFile("::scanLeDevice enable=" + enable);
		// A start request is ignored while a scan runs, so only one timeout is pending. A stop
		// request cancels that timeout, and it resets the state to bluetootn_init only if a scan
		// was running.
		if (enable) {
			if (!mScanning) {
				// After SCAN_PERIOD the scan ends, and the state becomes bluetootn_end_scan unless
				// a connection was made in the meantime.
				scanTimeout = new Runnable() {

					@Override
					public void run() {
						stopLeScan();
						if (state != CARSTATE.bluetooth_connected) {
							saveCarSTATE(CARSTATE.bluetootn_end_scan);
						}
					}
				};
				mHandler.postDelayed(scanTimeout, SCAN_PERIOD);
				startLeScan();
				saveCarSTATE(CARSTATE.bluetootn_start_scan);
			}
		} else {
			// The timeout belongs to the scan stopped here, so it cannot end the next one early.
			mHandler.removeCallbacks(scanTimeout);
			if (mScanning) {
				stopLeScan();
				saveCarSTATE(CARSTATE.bluetootn_init);
			}
		}

	}

	/**
	 * Uses classic discovery through startDiscovery, whose results arrive as ACTION_FOUND
	 * broadcasts in mReceiver, and shows the search dialog via mHandler2.
	 */
	private void startLeScan() {
		showScanView(true);
		mScanning = true;
		mBluetoothAdapter.startDiscovery();
		setProgressBarIndeterminateVisibility(true);
	}

	private void stopLeScan() {
		showScanView(false);
		mScanning = false;
		mBluetoothAdapter.cancelDiscovery();
		setProgressBarIndeterminateVisibility(false);
	}

	private boolean receiverRegistered = false;

	/**
	 * Handles the three actions registered in registerReceiver. Each found device goes to
	 * onDeviceFound, the end of discovery is only logged, and a switch to STATE_ON starts the scan
	 * that onResume skipped while Bluetooth was turning on.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				final BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				SDLog.writeToFile("++++" + device.getAddress() + ",bounce="
						+ device.getBondState());
					onDeviceFound(device);
				
				} else if (action
						.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				SDLog.writeToFile("搜索蓝牙设备");
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
					&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
				scanLeDevice(true);
			}

		}
	};

	/**
	 * Sets receiverRegistered so that onPause unregisters only what was registered.
	 */
	private void registerReceiver() {
		// 注册接收发现新设备事件、搜索结束的事件、蓝牙开启的事件
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BluetoothDevice.ACTION_FOUND);
		mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, mFilter);
		receiverRegistered = true;

	}
	 /**
	  * Ends the trip: clears the static usingCar so the next order starts without door or ignition
	  * progress, and shows a non-cancelable dialog. One button opens TaskOrderDetailsAct with the
	  * order id and the other calls EnterMgr.fixStationStartMain; both finish this activity.
	  */
	 public void giveback () {
		 usingCar = null;
		 new AlertDialog.Builder(context)
				.setTitle("旅程结束")
				.setCancelable(false)
				.setMessage("你本次旅程结束，谢谢使用!")

				.setPositiveButton("确认支付",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										TakeCarAct.this,
										TaskOrderDetailsAct.class);
								intent.putExtra("data",
										activeOrderBean
												.getOrderid());
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton("暂不支付",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								EnterMgr.fixStationStartMain(TakeCarAct.this);
								finish();
							}
						}).create().show();
	 }
	/**
	 * @param chose 200 开门  --使用中; 201 点火  --使用中; 202 还车  -完成
     */
	private  void open_fire_giveBack(int chose) {

		// Passes the car id and order id, both as strings, with mHandler2 to the matching Coolie
		// call. Any other code does nothing.
		switch (chose) {

			case 200:
				Coolie.openDoor(context, activeOrderBean.getCarBo().getId() + "", activeOrderBean.getOrderid()+"", mHandler2);
				break;
			case 201:
				Coolie.fire(context, activeOrderBean.getCarBo().getId() + "", activeOrderBean.getOrderid() + "", mHandler2);
				break;
			case 202:
				Coolie.giveBack(context, activeOrderBean.getCarBo().getId() + "", activeOrderBean.getOrderid() + "", mHandler2);
				break;
		}

	}

	/**
	 * A device is accepted only when its name equals the order id. The connect then runs on the UI
	 * thread, stopping a running scan first and remembering the device. A NullPointerException
	 * there leaves canUseCar false.
	 */
	private void onDeviceFound(final BluetoothDevice device) {
		if (device != null && device.getName() != null && device.getName().equals(activeOrderBean.getOrderid())) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									TakeCarAct.this.device = device;
									if (mScanning) {
										stopLeScan();
										Toast.makeText(context, "发现该车辆", 1000).show();
									}
									mBLE.connect(device.getAddress());
								}catch (NullPointerException e){
									canUseCar = false;

								}
							}
						});

		}
	}





	/**
	 * 服务发现后解析 GATT 服务与特征
	 */
	private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {
		@Override
		public void onServiceDiscover(BluetoothGatt gatt) {
			// Service discovery is what fills the two characteristic fields that MyRunnable writes
			// to, so commands work only after this callback.
			displayGattServices(mBLE.getSupportedGattServices());
		}
	};

	private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

		@SuppressLint("NewApi")
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Read results are only decoded as UTF-8 and logged; command outcomes are decided in
			// onCharacteristicWrite.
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

				SDLog.writeToFile("onCharRead " + gatt.getDevice().getName()
						+ " read " + characteristic.getUuid().toString()
						+ " -------------> " + msg);

			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			 try {
				final String reply = new String(characteristic.getValue(),
						"utf-8");
				SDLog.writeToFile("onCharWrite " + gatt.getDevice().getName()
						+ " write " + characteristic.getUuid().toString()
						+ " ---------------> " + reply);
				Log.e("appendChecksum([TM5ERR07FF])====", appendChecksum("[TM5ERR07FF]"));
				String mToastRunnableMassege = "";
				// The reply is compared with checksummed expected strings, so it must carry the
				// same appendChecksum suffix to match. "[TM3SUCFF]" is the success reply and also
				// sets canUseCar; its meaning depends on flag.
				if (reply.equals(appendChecksum("[TM3SUCFF]"))) {
					canUseCar = true;
					Log.d("OrderStatus==",
							ShareUtils.getOrderStatus(context) + "");
					SDLog.writeToFile("::onCharacteristicWrite flag=" + flag);
					switch (flag) {
					case 1:// 执行开门操作

						mToastRunnableMassege = "开门成功";
						// On open success: the action is reported with code 200, hasOpenDoor is
						// set, order status 201 and state opendoor are saved, and the ignition
						// button is enabled.
						open_fire_giveBack(200);// 开门
						usingCar.hasOpenDoor = true;
						ShareUtils.saveOrderStatus(context, 201);
						saveCarSTATE(CARSTATE.opendoor);
						dianhuoBtn.setEnabled(true);
						break;
					case 2:// 执行关门操作
						mToastRunnableMassege = "锁门成功";
						ShareUtils.saveOrderStatus(context, 200);
						break;
					case 3:// 执行使车辆点火操作
						mToastRunnableMassege = "点火成功";
						giveBack.setEnabled(true);
						usingCar.hasDianhuoSuc = true;
						open_fire_giveBack(201);

						saveCarSTATE(CARSTATE.dianhuo);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// After ignition the time row switches from the expected pick-up
								// window to the expected drop-off window, on the UI thread because
								// this callback comes from the Bluetooth stack.
								take_car_time.setText(activeOrderBean
										.getExpectedEarliestOffcarTimesBo()
										.split(" ")[1]
										+ "-"
										+ activeOrderBean
												.getExpectedLatestOffcarTimesBo()
												.split(" ")[1]);
							}
						});
						break;

					case 4:// 执行鸣笛操作
						mToastRunnableMassege = "鸣笛成功";
						break;
					case 5:// 执行还车操作

						mToastRunnableMassege = "还车成功";
						open_fire_giveBack(202);

						ShareUtils.saveOrderStatus(context, 400);
						saveCarSTATE(CARSTATE.huanche);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								 // The duration is the difference of the two actual times parsed
								 // with pattern "yyyy-MM-dd HH:mm", or zero when either string is
								 // empty; after that the end-of-trip dialog is shown.
								 if (!"".equals(activeOrderBean.getActualOffcarTimesBo())
										&& !"".equals(activeOrderBean.getActualGetcarTimesBo())) {
										useCarTime = DateUtils.string2Long(
												activeOrderBean.getActualOffcarTimesBo(),
												"yyyy-MM-dd HH:mm")
												- DateUtils
														.string2Long(activeOrderBean.getActualGetcarTimesBo(),
																"yyyy-MM-dd HH:mm");
									 
								 }else {
									 useCarTime = 0;
								}
								giveback();

							}
						});
						
						break;
					case 6:
						mToastRunnableMassege = "与车辆配对成功";
						break;
					default:
						break;
					}

				} else if (reply.equals(appendChecksum("[TM5ERR00FF]"))) {
					// Each "[TM5ERRnnFF]" reply maps to its own message. A reply matching none of
					// these strings leaves the message empty.
					mToastRunnableMassege = "不可识别信息";
				} else if (reply.equals(appendChecksum("[TM5ERR01FF]"))) {
					mToastRunnableMassege = "认证码不匹配";

				} else if (reply.equals(appendChecksum("[TM5ERR03FF]"))) {
					mToastRunnableMassege = "执行开锁指令失败";

				} else if (reply.equals(appendChecksum("[TM5ERR04FF]"))) {
					mToastRunnableMassege = "执行落锁指令失败";

				} else if (reply.equals(appendChecksum("[TM5ERR05FF]"))) {
					mToastRunnableMassege = "执行允许点火指令失败";

				} else if (reply.equals(appendChecksum("[TM5ERR06FF]"))) {
					mToastRunnableMassege = "PIN码错误";
				} else if (reply.equals(appendChecksum("[TM5ERR07FF]"))) {
					Log.e("车门没有关=====", "车门没有关");
					mToastRunnableMassege = "车门没关";
				}
				SDLog.writeToFile("::mToastRunnableMassege->"
						+ mToastRunnableMassege + ",flag=" + flag);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						SDLog.writeToFile("::enter ui");
						if (TakeCarAct.this.flag == 6) {
							if (usingCar.carState > CARSTATE.closedoor
									.getFlag()) {
								if (usingCar.carState == CARSTATE.opendoor
										.getFlag()) {

								}

							}
						}

					}
				});
				// Removing pending 500 messages first means only the newest reply message is
				// toasted when several replies arrive in quick succession.
				mHandler2.removeMessages(500);
				Message msg = new Message();
				msg.what = 500;
				msg.obj = mToastRunnableMassege;
				mHandler2.sendMessage(msg);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	};

	// Device scan callback.
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		// Sends each LE scan result through the same name check as the discovery results.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			GLog.d("::onLeScan::device name=" + device.getName()
					+ ",order id=" + activeOrderBean.getOrderid());
				onDeviceFound(device);
		}

	};

	@SuppressLint("NewApi")
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		// Logs every service, characteristic and descriptor and keeps the characteristics whose
		// UUID string matches; when several match, the last one seen wins. A null list leaves both
		// fields as they were.
		if (gattServices == null)
			return;
		for (BluetoothGattService gattService : gattServices) {
			int type = gattService.getType();
			SDLog.writeToFile("-->service type:"
					+ com.telvelio.vellator.using.v3.Utils.getServiceType(type));
			SDLog.writeToFile("-->includedServices size:"
					+ gattService.getIncludedServices().size());
			SDLog.writeToFile("-->service uuid:" + gattService.getUuid());

			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				SDLog.writeToFile("---->char uuid:"
						+ gattCharacteristic.getUuid());

				int permission = gattCharacteristic.getPermissions();
				SDLog.writeToFile("---->char permission:"
						+ com.telvelio.vellator.using.v3.Utils
								.getCharPermission(permission));

				int property = gattCharacteristic.getProperties();

				SDLog.writeToFile("---->char property:"
						+ com.telvelio.vellator.using.v3.Utils
								.getCharPropertie(property));

				byte[] data = gattCharacteristic.getValue();
				if (data != null && data.length > 0) {
					SDLog.writeToFile("---->char value:" + new String(data));
				}
				if (gattCharacteristic.getUuid().toString()
						.equals(UUID_KEY_READ)) {
					mReadgattCharacteristic = gattCharacteristic;
				}

				if (gattCharacteristic.getUuid().toString()
						.equals(UUID_KEY_DATA)) {
					mWritegattCharacteristic = gattCharacteristic;
				}

				// loops through available Descriptors
				List<BluetoothGattDescriptor> gattDescriptors = gattCharacteristic
						.getDescriptors();
				for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
					SDLog.writeToFile("-------->desc uuid:"
							+ gattDescriptor.getUuid());

					int descPermission = gattDescriptor.getPermissions();
					SDLog.writeToFile("-------->desc permission:"
							+ com.telvelio.vellator.using.v3.Utils
									.getDescPermission(descPermission));

					byte[] desData = gattDescriptor.getValue();
					if (desData != null && desData.length > 0) {
						SDLog.writeToFile("-------->desc value:"
								+ new String(desData));
					}
				}
			}
		}
	}

	/**
	 * Per-order progress: hasOpenDoor gates the ignition dialog, hasDianhuoSuc gates the return,
	 * and carState mirrors the code last passed to saveCarSTATE.
	 */
	private class UsingCar implements Serializable {
		private String orderId;
		private boolean hasOpenDoor;
		private boolean hasDianhuoSuc;
		private int carState;

	}

	/**
	 * Replaces the last three characters, normally "FF]", with a two-digit hex XOR of all
	 * preceding characters plus a closing bracket. For "[MT3OPNFF]" the kept part is "[MT3OPN";
	 * the XOR of 0x5B, 0x4D, 0x54, 0x33, 0x4F, 0x50 and 0x4E is 0x20, so the result is
	 * "[MT3OPN20]". ASCII input keeps the XOR below 128, so two digits result; a one-character
	 * prefix gives "00", and input shorter than three characters throws.
	 */
	public String appendChecksum(String parms) {
		String string = parms.substring(0, parms.length() - 3);
		char[] p = string.toCharArray();
		int i = 0;
	    // The first character always overwrites this starting value before it is used.
	    char fir = 0x30;
		for (int j = 0; j < p.length; j++) {
			if (j == 0) {
				fir = p[j];
			}
			if (j == 1) {
				i = fir^p[j];
			}
			if (j > 1) {
				i = i ^ p[j];

			}
		}
		// Padded to eight bits so both nibbles exist, e.g. 5 becomes "00000101" and gives "05".
		String s = new BigInteger(String.valueOf(i)).toString(2);
		while (s.length() < 8) {
			s = "0" + s;
		}
		 // The high four bits become f and the low four bits become e, and each converts to one
		 // hex digit.
		 String f = s.substring(0, s.length() - 4);
		 String e = s.substring(s.length() - 4);
		 f = new BigInteger(f, 2).toString(16);
		 e = new BigInteger(e, 2).toString(16);
		 String r = f.toUpperCase() + e.toUpperCase();
		return string + r + "]";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SDLog.writeToFile("onclick" + item.getTitle());
		// Closes the activity when the selected item's title is empty, then lets the base class
		// handle the item too.
		if (item.getTitle().equals("")) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	public void initSupportActionBar() {
	}

}
