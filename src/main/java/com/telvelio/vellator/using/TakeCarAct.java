/*
 * Runs one rental's car session over Bluetooth LE. It scans for a device whose name equals the
 * order id, connects, and takes the fff1 characteristic found during service discovery. It then
 * sends an authentication command, followed by door, horn, ignition and return commands from the
 * buttons. Each command gets a checksum and is written by a MyRunnable. The shared flag field
 * records which command went last, so the write callback knows which action a checksummed success
 * reply confirms. On success the stored order status moves 200 → 201 → 202 → 400, and the server
 * is told at each step. A self-rescheduling 8000 message rescans while disconnected, and
 * onPause/onStop tear the link down.
 */
package com.telvelio.vellator.using;

import abe.conversational_warn.BleSearchDialog;
import abe.conversational_warn.CarDialog;
import abe.http.Coolie;
import abe.imodel.ActiveOrderBean;
import abe.imodel.OrderBean;
import abe.qicow.GLog;
import abe.qicow.SDLog;
import abe.util.AnotherPlaceLogin;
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.telvelio.vellator.pay.TaskOrderDetailsAct;
import com.telvelio.vellator.using.v3.BluetoothLeClass;

import info.dorletra.utils.DateUtils;
import info.dorletra.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.List;

/**
 * Every command runnable, the scan callback, the reply listener and both handlers read and write
 * the fields below.
 */
@SuppressLint("NewApi") public class TakeCarAct extends BaseActivity {

    private static final String TAG = "TakeCarAct";

    /**
     * Both UUID constants hold the same value, so displayGattServices stores the same
     * characteristic in both the write and the read field.
     */
    private static final String UUID_KEY_DATA = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String UUID_KEY_READ = "0000fff1-0000-1000-8000-00805f9b34fb";

    /**
     * Authentication command built in onBeanConnect and posted 2000 ms after the link comes up.
     */
    private MyRunnable mConnect;

    /**
     * The command runnables are kept in fields so that onStop can remove any that are still
     * pending on mHandler.
     */
    private MyRunnable mr1;
    private MyRunnable mr2;
    private MyRunnable mr3;
    private MyRunnable mrBlow;
    private MyRunnable mrGiveBack;

    /**
     * BLE wrapper whose connect, disconnect, service-discovery and data callbacks are wired to
     * this activity in onCreate.
     */
    private BluetoothLeClass mBLE;
    /**
     * Stays null until displayGattServices finds the fff1 characteristic; a command sent earlier
     * hits the NullPointerException caught in MyRunnable.run and is dropped.
     */
    private BluetoothGattCharacteristic mWritegattCharacteristic = null;
    private BluetoothGattCharacteristic mReadgattCharacteristic = null;

    /**
     * The runnable reads mToastRunnableMassege when it runs, so the write callback sets the
     * message before posting it.
     */
    private ToastWriteRunnable toastRunnable = new ToastWriteRunnable();
    private String mToastRunnableMassege = "";

    // 延时扫描时间
    private static final long SCAN_PERIOD = 10000;
    /**
     * Created with the no-argument constructor on the main thread in onCreate, so command
     * runnables, the scan timeout and toasts run on the main looper.
     */
    private Handler mHandler;
    /**
     * True from startLeScan until the timeout or a matching device is found; the scan callback
     * stops the scan and shows "发现该车辆" only while it is true.
     */
    private boolean mScanning;

    /**
     * Holds one of the NOTIFY_* / GIVE_BACK / MATCHING_CAR codes; it is set just before each
     * command is posted, and the last value set decides how the next success reply is handled.
     */
    private int flag = 0;

    private ImageView open;
    private ImageView open2;
    private ImageView close;
    private ImageView close2;
    private ImageView blow;
    private ImageView giveBack;
    private Button dianhuoBtn;

    private TextView take_car_time, take_car_time_text;
    private TextView startStation;
    private Switch on_off;
    private TextView startStationAddress;
    private TextView qucheren;

    private BluetoothAdapter mBluetoothAdapter;

    OrderBean orderBean;

    /**
     * True only when a call to enable() made by this activity returned true; onPause turns the
     * adapter off only in that case.
     */
    boolean enabled = false;

    /**
     * Gate for every button. It is set true on connect and on each success reply. It is cleared on
     * disconnect, pause and stop, and when a scanned device has another name or no name.
     */
    private boolean canUseCar = false;
    private String no_car_msg = "找车中...";

    private TextView plate_number;
    private TextView quche, huanche;
    /**
     * Handles the search dialog (0/1), the Bluetooth reminder (3), the periodic check (8000),
     * scanning (8001) and connecting (9000); it is also passed to the Coolie calls in
     * open_fire_giveBack.
     */
    private Handler mHandler2;
    /**
     * Read from the "order" intent extra in initView; its order id is the device name the scan
     * looks for, and getBlueTooths() is embedded in the authentication command.
     */
    private ActiveOrderBean activeOrderBean;

    /**
     * Device found by the scan callback; message 9000 connects to its address.
     */
    private BluetoothDevice device;
    private BleSearchDialog bleSearchDialog;

    /**
     * Current session state; its flag is compared numerically in the 8000 check and persisted by
     * saveCarSTATE.
     */
    private CARSTATE state = CARSTATE.bluetootn_init;

    private String order_id;
    /**
     * Set when the car is returned: the difference of the two parsed actual times, or 0 when
     * either string is empty.
     */
    private long useCarTime;

    /**
     * Persists the flag under "bima.connect_car_state" so a later onCreate can restore the
     * opened-door view through initCarSTATEView.
     */
    private void saveCarSTATE(CARSTATE state) {
        this.state = state;
        GLog.d("::saveCarSTATE->" + state.toString());
        ShareUtils.saveIntValue(this, "bima.connect_car_state", state.getFlag());
    }

    /**
     * Sends one command string: it turns on notifications for both characteristic fields, sets
     * both values to the command bytes, writes, then reads.
     */
    public class MyRunnable implements Runnable {
        private String order;

        public MyRunnable(String order) {
            this.order = order;
        }

        @SuppressLint("NewApi") @Override
        public void run() {
            // A null mBLE or a null characteristic field (service discovery not done yet) lands in
            // the catch, so the command is only logged as not found.
            try {
                mBLE.setCharacteristicNotification(mWritegattCharacteristic, true);
                mBLE.setCharacteristicNotification(mReadgattCharacteristic, true);

                mWritegattCharacteristic.setValue(order.getBytes());
                mReadgattCharacteristic.setValue(order.getBytes());

                System.out.println("mWritegattCharacteristic.getValue======" + mWritegattCharacteristic.getValue());
                mBLE.writeCharacteristic(mWritegattCharacteristic);// 向透传里写入信息
                mBLE.readCharacteristic(mReadgattCharacteristic);

                Log.d(TAG, "执行成功");
            } catch (NullPointerException e) {
                GLog.d("没有搜索到该设备");
            }
        }
    }

    // 断线重连
    private boolean isPause = false;
    /**
     * Time of the last accepted open request; a second open within 500 ms is refused with "请稍等".
     */
    private long cmd_begin_time;

    /**
     * Message codes for mHandler2 that show or hide the search dialog.
     */
    private static final int DISPLAY = 0;
    private static final int GONE = 1;

    /**
     * Values for flag; NOTIFY_ON (3) is also reused as the mHandler2 message code for the
     * Bluetooth-off reminder.
     */
    private static final int NOTIFY_OPEN = 1;
    private static final int NOTIFY_CLOSE = 2;
    private static final int NOTIFY_ON = 3;
    private static final int NOTIFY_BLOW = 4;
    private static final int MATCHING_CAR = 6;
    private static final int GIVE_BACK = 5;

    /**
     * Flags of 199 and above mean connected or later (199 connected, 200 normal, 201 door opened,
     * 202 ignition), while negative flags mean not connected; the 8000 check relies on this
     * numeric split.
     */
    private enum CARSTATE {
        // 开门
        opendoor(201),
        // 点火
        dianhuo(202),
        // 还车
        huanche(-101),

        /**
         * Used in the shown code only as the lower bound in initCarSTATEView.
         */
        normal(200),
        // 蓝牙未连接
        bluetootn_disconnect(-1),
        // 蓝牙连接中
        bluetootn_connecting(-6),

        /**
         * Threshold in the 8000 check: states at or above 199 are not rescanned.
         */
        bluetooth_connected(199),

        // 开始扫描
        bluetootn_start_scan(-7),

        // 扫描结束
        bluetootn_end_scan(-9),

        bluetootn_init(-8);

        private int flag;

        private CARSTATE(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return this.flag;
        }
    }

    /**
     * Posted on mHandler from the BLE write callback so the toast is shown on the main thread.
     */
    private class ToastWriteRunnable implements Runnable {

        @Override
        public void run() {
            Toast.makeText(context, mToastRunnableMassege, 1000).show();
        }

    }

    /**
     * Restores the door view from the persisted flag: only 201 (opendoor) changes the icons; 202
     * passes the first test but changes nothing. Any exception is only printed.
     */
    private void initCarSTATEView() {
        try {
            qucheren = (TextView) findViewById(R.id.qucheren);
            qucheren.setText("取车人：" + ShareUtils.getNikename(this));
            int state = ShareUtils.getIntValue(this, "bima.connect_car_state");
            if (state > CARSTATE.normal.getFlag()) {
                if (state == CARSTATE.opendoor.getFlag()) {
                    openDoorView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts to mHandler2 instead of touching the dialog directly, so callers on any thread end up
     * showing or hiding it on the main thread.
     */
    private void showScanView(boolean isShow) {
        if (isShow) {
            mHandler2.sendEmptyMessage(DISPLAY);
        } else {
            mHandler2.sendEmptyMessage(GONE);
        }
    }

    /**
     * Sets the same icon visibilities as the checked branch of the lock switch.
     */
    private void openDoorView() {
        close2.setVisibility(View.INVISIBLE);
        close.setVisibility(View.VISIBLE);
        open.setVisibility(View.INVISIBLE);
        open2.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup shows the not-supported toast and finishes the activity.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            findViewById(R.id.linear_back_title_bar2).setOnClickListener(this);
            on_off = (Switch) this.findViewById(R.id.car_lock);

            open = (ImageView) this.findViewById(R.id.open_car);
            open2 = (ImageView) this.findViewById(R.id.open_car2);
            close = (ImageView) this.findViewById(R.id.close_car);
            close2 = (ImageView) this.findViewById(R.id.close_car2);
            blow = (ImageView) this.findViewById(R.id.blow);
            giveBack = (ImageView) this.findViewById(R.id.give_back);
            dianhuoBtn = (Button) this.findViewById(R.id.dianhuoBtn);
            startStation = (TextView) this.findViewById(R.id.take_car_address2);
            startStationAddress = (TextView) this.findViewById(R.id.take_car_detail_address);
            quche = (TextView) this.findViewById(R.id.quche);
            huanche = (TextView) this.findViewById(R.id.huanche);
            take_car_time_text = (TextView) findViewById(R.id.take_car_time_text);
            plate_number = (TextView) this.findViewById(R.id.plate_number);
            take_car_time = (TextView) this.findViewById(R.id.take_car_time);
            findViewById(R.id.dianhuoBtn).setOnClickListener(this);
            blow.setOnClickListener(new View.OnClickListener() {

                @Override /*
				 * 鸣笛
				 * */
                public void onClick(View v) {
                    if (canUseCar) {
                        // appendChecksum replaces the trailing "FF]" with the two-digit checksum;
                        // flag is set before posting so the success reply is read as a horn
                        // result.
                        mrBlow = new MyRunnable(appendChecksum("[MT3WHCFF]"));
                        flag = NOTIFY_BLOW;
                        mHandler.postDelayed(mrBlow, 0);
                    } else {
                        Utils.showToast(no_car_msg);
                    }
                }
            });
            dianhuoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                /*
                 * 点火
                 * */ public void onClick(View v) {
                    if (canUseCar) {
                        // The PIN typed into CarDialog is placed between "[MT9STR" and "FF]"
                        // before the checksum is added.
                        CarDialog carDialog = new CarDialog(TakeCarAct.this.context);
                        carDialog.show(new CarDialog.CarinfoListener(){

                            @Override
                            public void onConfirm(String pin) {
                                mr3 = new MyRunnable(appendChecksum("[MT9STR"+pin+"FF]"));
                                flag = NOTIFY_ON;
                                mHandler.postDelayed(mr3, 0);
                            }
                        });

                    } else {
                        Utils.showToast(no_car_msg);
                    }
                }
            });

            giveBack.setOnClickListener(new View.OnClickListener() { /* 
					 * 还车
					 * */

                @Override
                public void onClick(View v) {
                    if (canUseCar) {
                        // Return is offered only when the stored order status is 202, which the
                        // ignition success reply sets.
                        if (ShareUtils.getOrderStatus(context) == 202) {
                            confirmGivienCar();
                        } else {
                            Utils.showToast("还没有点火");
                        }
                    } else {
                        Utils.showToast(no_car_msg);
                    }
                }
            });

            on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { /*
			 * 开门/锁门
			 * */

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    /**
                     * flag == 1 开门 flag == 2 锁门
                     */
                    if (!isChecked) {
                        // Lock branch: the icons switch to locked before the command is sent,
                        // whether or not the car is connected or replies.
                        close.setVisibility(View.GONE);
                        close2.setVisibility(View.VISIBLE);
                        open2.setVisibility(View.GONE);
                        open.setVisibility(View.VISIBLE);
                        if (canUseCar) {
                            mr2 = new MyRunnable(appendChecksum("[MT3LCKFF]"));
                            flag = NOTIFY_CLOSE;
                            mHandler.postDelayed(mr2, 0);
                        } else {
                            Utils.showToast(no_car_msg);
                        }
                    } else {
                        // Open branch: requests closer than 500 ms apart are dropped before any
                        // icon change.
                        if (System.currentTimeMillis() - cmd_begin_time < 500) {
                            Utils.showToast("请稍等");
                            return;
                        }
                        cmd_begin_time = System.currentTimeMillis();
                        close2.setVisibility(View.INVISIBLE);
                        close.setVisibility(View.VISIBLE);
                        open.setVisibility(View.INVISIBLE);
                        open2.setVisibility(View.VISIBLE);
                        if (canUseCar) {
                            cmd_begin_time = System.currentTimeMillis();
                            mr1 = new MyRunnable(appendChecksum("[MT3OPNFF]"));
                            flag = NOTIFY_OPEN;
                            mHandler.postDelayed(mr1, 0);
                        } else {
                            Utils.showToast(no_car_msg);
                        }
                    }
                }
            });

            // Created on the main thread, so every case below runs on the main looper.
            mHandler2 = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                    case DISPLAY:
                        bleSearchDialog.show();
                        break;

                    case GONE:
                        bleSearchDialog.dismiss();
                        break;

                    // Shown 3000 ms after enableBluetoothOpened asked to turn the adapter on, if
                    // it is still off.
                    case NOTIFY_ON: // 打开蓝牙
                        if (!mBluetoothAdapter.isEnabled()) {
                            Toast.makeText(TakeCarAct.this, "请打开蓝牙", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Reschedules itself every 5000 ms; onResume starts it after 200 ms and
                    // onPause stops it with removeCallbacksAndMessages.
                    case 8000:// 定时扫描

                        // Connected and the car states after it (opened, started) need no scan.
                        if (state.getFlag() >= CARSTATE.bluetooth_connected.getFlag() || state == CARSTATE.bluetootn_start_scan) {
                            Log.e("tag", "8000 scan handle:isPause=" + isPause);
                        } else {
                            // States below 199 other than start_scan — connecting -6, disconnect
                            // -1, init -8, end_scan -9, huanche -101 — trigger an immediate scan
                            // through 8001.
                            Log.e("tag", "8000 scan handle:state=disconnect");
                            mHandler2.sendEmptyMessageDelayed(8001, 0);
                        }
                        mHandler2.sendEmptyMessageDelayed(8000, 5000);

                        break;
                    case 8001:// 扫描
                        Log.e("tag", "8001 scan handle:scanLeDevice going");

                        // Asks for the adapter to be turned on if it is off, recording in enabled
                        // whether the request was accepted; exceptions are ignored and the scan
                        // starts anyway.
                        try {
                            if (!mBluetoothAdapter.isEnabled()) {
                                enabled = mBluetoothAdapter.enable();
                            }
                        } catch (Exception e) {
                        }

                        scanLeDevice(true);
                        break;

                    case 9000:// 连接已发现的车辆
                        // Sent 2000 ms after the scan callback matched a device; it connects to
                        // the address stored in device.
                        mBLE.connect(device.getAddress());
                        break;

                    default:
                        break;
                    }
                }
            };

            mHandler = new Handler();

            // Use this check to determine whether BLE is supported on the device.
            // Then you can
            // selectively disable BLE-related features.
            BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

            // BLE needs API 18 (JELLY_BEAN_MR2); older devices get the toast and the activity
            // finishes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else {
                mBluetoothAdapter = bluetoothManager.getAdapter();

                // Checks if Bluetooth is supported on the device.
                if (mBluetoothAdapter == null) {
                    Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
                            .show();
                    finish();
                } else {
                    // 开启蓝牙
                    mBluetoothAdapter.enable();

                    // The wrapper's connect and disconnect callbacks go to onBeanConnect and
                    // onBeanDisconnect; service discovery and data go to the two listener fields.
                    mBLE = new BluetoothLeClass(this);

                    if (!mBLE.initialize()) {
                        Log.e(TAG, "Unable to initialize Bluetooth");
                        finish();
                    }

                    // 连接断开
                    mBLE.setOnDisconnectListener(new BluetoothLeClass.OnDisconnectListener() {
                        @Override
                        public void onDisconnect(BluetoothGatt gatt) {
                            onBeanDisconnect();
                        }
                    });
                    // 连接成功
                    mBLE.setOnConnectListener(new BluetoothLeClass.OnConnectListener() {

                        @Override
                        public void onConnect(BluetoothGatt gatt) {
                            onBeanConnect();
                        }

                    });

                    mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);

                    mBLE.setOnDataAvailableListener(mOnDataAvailable);
                    // Must exist before onResume posts DISPLAY and before the scan timeout
                    // dismisses it.
                    bleSearchDialog = new BleSearchDialog(context);
                    // initView reads the order and seeds the stored order status before
                    // initCarSTATEView reads the stored state.
                    initView();
                    initCarSTATEView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Marks the car usable and posts the authentication command with flag MATCHING_CAR 2000 ms
     * later. If service discovery has not set the characteristic fields by then, the runnable's
     * catch drops it.
     */
    private void onBeanConnect() {

        GLog.d("::onConnect---");
        state = CARSTATE.bluetooth_connected;
        saveCarSTATE(state);
        canUseCar = true;
        flag = MATCHING_CAR;
        mConnect = new MyRunnable(appendChecksum("[MT9AUT" + activeOrderBean.getBlueTooths() + "FF]"));
        mHandler.postDelayed(mConnect, 2000);
    }

    /**
     * While paused the state becomes init (-8) and no toast is shown; otherwise it becomes
     * disconnect (-1), which makes the next 8000 tick rescan.
     */
    private void onBeanDisconnect() {
        GLog.d("::onDisconnect---");
        canUseCar = false;

        if (isPause) {
            state = CARSTATE.bluetootn_init;
        } else {
            state = CARSTATE.bluetootn_disconnect;
        }
        saveCarSTATE(state);
        if (isPause) {
            return;
        }
        Toast.makeText(this, "距离过远，请走近点~", Toast.LENGTH_SHORT).show();

    }

    /**
     * On confirm it sends the return command with flag GIVE_BACK; the server update and final
     * dialog wait for the success reply.
     */
    private void confirmGivienCar() {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        dialog.setTitle(null);
        dialog.setMessage("你是否需要确定还车？");
        dialog.setButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mrGiveBack = new MyRunnable(appendChecksum("[MT3RTCFF]"));
                flag = GIVE_BACK;
                mHandler.postDelayed(mrGiveBack, 0);
            }
        });

        dialog.setButton2("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the order details: 1 stores the OrderBean, 2 shows the message, 404 shows the
     * session-lost dialog.
     */
    private void getOrderInfo(String orderId) {
        String userId = ShareUtils.getUserId(context);

        Coolie.get_orderdetails_action(context, orderId, userId, new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 404:
                    AnotherPlaceLogin.sessionLostDialog(TakeCarAct.this, msg.obj.toString());
                    break;
                case 1:
                    orderBean = (OrderBean) msg.obj;
                    break;
                case 2:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                }
            };
        });
    }

    /**
     * Stores the order's status in ShareUtils, which starts the 200/201/202 chain the reply
     * handler checks. Any exception is printed, and the remaining labels stay unset.
     */
    private void initView() {
        try {
            activeOrderBean = (ActiveOrderBean) getIntent().getSerializableExtra("order");
            order_id = activeOrderBean.getOrderid();
            ShareUtils.saveOrderStatus(context, activeOrderBean.getOrderstatus());
            Log.d("activeOrderBean.getOrderstatus()===", activeOrderBean.getOrderstatus() + "");
            startStation.setText(activeOrderBean.getStartStation().getName());
            startStationAddress.setText(activeOrderBean.getStartStation().getDetailedAddre());
            // Each time string is split at the first space and its second part kept, so "<date>
            // 09:00" shows as "09:00"; a value without a space throws and lands in the catch.
            take_car_time
                    .setText(activeOrderBean.getExpectedEarliestGetcarTimesBo().split(" ")[1] + "-"
                            + activeOrderBean.getExpectedLatestGetcarTimesBo().split(" ")[1]);
            plate_number.setText(activeOrderBean.getCarBo().getPlate_number());
            no_car_msg = "找车中...";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears isPause before any callback can read it, starts a scan when the adapter is on or the
     * enable request was accepted, and starts the 8000 loop.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            isPause = false;
            if (enableBluetoothOpened()) {
                showScanView(true);
                scanLeDevice(true);
            }
            mHandler2.sendEmptyMessageDelayed(8000, 200);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Returns whether enable() accepted the request, not whether the adapter is already on; a
     * false result also skips the scan in onResume, leaving it to the 8000 loop.
     */
    private boolean enableBluetoothOpened() {
        if (!mBluetoothAdapter.isEnabled()) {
            enabled = mBluetoothAdapter.enable();
            mHandler2.sendEmptyMessageDelayed(NOTIFY_ON, 3000);
            return enabled;
        }
        return true;
    }

    /**
     * isPause is set before disconnect so onBeanDisconnect stores init and stays silent; removing
     * all mHandler2 messages also cancels the 8000 loop and any pending 9000 connect.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        // 停止扫描
        scanLeDevice(false);
        canUseCar = false;
        // 断开连接
        mBLE.disconnect();

        try {
            if (enabled) {
                mBluetoothAdapter.disable();
            }
        } catch (Exception e) {

        }
        mHandler2.removeCallbacksAndMessages(null);
    }

    /**
     * Drops command runnables and toasts still pending on mHandler, then closes the BLE wrapper.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mr1);
        mHandler.removeCallbacks(mr2);
        mHandler.removeCallbacks(mr3);
        mHandler.removeCallbacks(mrBlow);
        mHandler.removeCallbacks(mrGiveBack);
        mHandler.removeCallbacks(mConnect);
        mHandler.removeCallbacks(toastRunnable);

        mBLE.close();
        canUseCar = false;

        showScanView(false);
    }

    /**
     * With enable true it starts a scan and posts a SCAN_PERIOD (10 s) timeout. The timeout sets
     * end_scan only if the state is still start_scan, and keeps the dialog open only when
     * connected. With false it stops the scan and resets the state to init.
     */
    @SuppressLint("NewApi") private void scanLeDevice(final boolean enable) {
        SDLog.writeToFile("::scanLeDevice enable=" + enable);
        if (enable) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    if (state == CARSTATE.bluetootn_start_scan) {
                        saveCarSTATE(CARSTATE.bluetootn_end_scan);
                    }

                    if (canUseCar) {
                    } else {
                        bleSearchDialog.dismiss();
                    }
                    invalidateOptionsMenu();
                }
            }, SCAN_PERIOD);
            mScanning = true;
            state = CARSTATE.bluetootn_start_scan;
            saveCarSTATE(state);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            showScanView(false);
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            state = CARSTATE.bluetootn_init;
            saveCarSTATE(state);
        }
        invalidateOptionsMenu();
    }

    /**
     * The matching work is moved to the UI thread so it runs in order with the handlers and the
     * views.
     */
    @SuppressLint("NewApi") private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    GLog.d("::onLeScan::device name=" + device.getName() + ",order id="
                            + activeOrderBean.getOrderid());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A device whose name differs from the order id clears canUseCar;
                                // a device with no name throws a NullPointerException that the
                                // catch turns into the same result.
                                if (device.getName().equals(activeOrderBean.getOrderid())) {
                                    TakeCarAct.this.device = device;
                                    if (mScanning) {
                                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                                        Toast.makeText(context, "发现该车辆", 1000).show();
                                        showScanView(false);
                                        mScanning = false;
                                    }

                                    // Each matching advertisement received schedules a connect
                                    // 2000 ms later.
                                    mHandler2.sendEmptyMessageDelayed(9000, 2000);

                                } else {
                                    canUseCar = false;
                                }
                            } catch (NullPointerException e) {
                                canUseCar = false;
                            }
                        }
                    });
                }
            };

    /**
     * The dialog can't be cancelled. "确认支付" opens TaskOrderDetailsAct with the order id under
     * "data", while "暂不支付" returns to the station main screen; both finish this activity.
     */
    public void giveback() {
        new AlertDialog.Builder(context).setTitle("旅程结束").setCancelable(false)
                .setMessage("你本次旅程结束，谢谢使用!")
                .setPositiveButton("确认支付", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(TakeCarAct.this, TaskOrderDetailsAct.class);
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
     * chose is the order status before it advances: 200 reports door open, 201 reports ignition
     * and 202 reports return; any other value sends nothing.
     */
    private void open_fire_giveBack(int chose) {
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
            // 还车
            Coolie.giveBack(context, activeOrderBean.getCarBo().getId() + "",
                    activeOrderBean.getOrderid() + "", mHandler2);
            break;
        }
    }

    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover =
            new BluetoothLeClass.OnServiceDiscoverListener() {

                @Override
                public void onServiceDiscover(BluetoothGatt gatt) {
                    // Walks the discovered services to fill the read and write characteristic
                    // fields.
                    displayGattServices(mBLE.getSupportedGattServices());
                }
            };

    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable =
            new BluetoothLeClass.OnDataAvailableListener() {

                @SuppressLint("NewApi") @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                        BluetoothGattCharacteristic characteristic, int status) {
                    // Read results are only logged; replies are handled in onCharacteristicWrite.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        String msg = "";
                        try {
                            msg = new String(characteristic.getValue(), "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "onCharRead " + gatt.getDevice().getName() + " read "
                                + characteristic.getUuid().toString() + " -------------> "
                                + msg);
                    }
                }

                @SuppressLint("NewApi") @SuppressWarnings("deprecation") @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                        BluetoothGattCharacteristic characteristic) {
                    try {
                        // The characteristic's value at write completion is treated as the car's
                        // reply and compared with checksummed reply strings.
                        String reply = new String(characteristic.getValue(), "utf-8");
                        Log.e(TAG, "onCharWrite " + gatt.getDevice().getName() + " write "
                                + characteristic.getUuid().toString() + " ---------------> "
                                + reply);
                        Log.e("appendChecksum([TM5ERR07FF])====", appendChecksum("[TM5ERR07FF]"));
                        // A success reply re-enables the buttons and is interpreted by the last
                        // flag set.
                        if (reply.equals(appendChecksum("[TM3SUCFF]"))) {
                            canUseCar = true;
                            Log.d("OrderStatus==", ShareUtils.getOrderStatus(context) + "");
                            SDLog.writeToFile("::onCharacteristicWrite flag=" + flag);
                            switch (flag) {
                            case NOTIFY_OPEN:
                                mToastRunnableMassege = "开门成功";
                                // Only the first successful open (status 200) notifies the server,
                                // moves the status to 201 and persists opendoor; every success
                                // shows the ignition button.
                                if (ShareUtils.getOrderStatus(context) == 200) {
                                    open_fire_giveBack(ShareUtils.getOrderStatus(context));
                                    ShareUtils.saveOrderStatus(context, 201);
                                    state = CARSTATE.opendoor;
                                    saveCarSTATE(state);
                                }
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        dianhuoBtn.setVisibility(View.VISIBLE);
                                    }
                                });
                                break;

                            case NOTIFY_CLOSE:
                                mToastRunnableMassege = "锁门成功";
                                break;

                            case NOTIFY_ON: // 点火
                                mToastRunnableMassege = "点火成功";
                                int order_status = ShareUtils.getOrderStatus(context);
                                // The server is notified and the status moved to 202 only from
                                // 201; the state and the return-side UI switch on every ignition
                                // success.
                                if (order_status == 201) {
                                    open_fire_giveBack(order_status);
                                    ShareUtils.saveOrderStatus(context, 202);
                                }
                                state = CARSTATE.dianhuo;
                                saveCarSTATE(state);

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        quche.setVisibility(View.GONE);
                                        huanche.setVisibility(View.VISIBLE);
                                        take_car_time_text.setText("还车时间");
                                        take_car_time.setText(
                                                activeOrderBean.getExpectedEarliestOffcarTimesBo()
                                                        .split(" ")[1]
                                                        + "-" + activeOrderBean
                                                        .getExpectedLatestOffcarTimesBo()
                                                        .split(" ")[1]);
                                        startStation
                                                .setText(activeOrderBean.getEndStation().getName());
                                        startStationAddress.setText(activeOrderBean.getEndStation()
                                                .getDetailedAddre());
                                    }
                                });
                                break;

                            case NOTIFY_BLOW: // 鸣笛
                                mToastRunnableMassege = "鸣笛成功";
                                break;

                            case GIVE_BACK: // 还车
                                // When the status isn't 202, the message isn't changed, so the
                                // toast repeats the previous one.
                                if (ShareUtils.getOrderStatus(context) == 202) {
                                    mToastRunnableMassege = "还车成功";
                                    open_fire_giveBack(ShareUtils.getOrderStatus(context));
                                    // Status 400 afterwards makes the return button answer
                                    // "还没有点火".
                                    ShareUtils.saveOrderStatus(context, 400);
                                    state = CARSTATE.huanche;
                                    saveCarSTATE(state);
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if ("".equals(activeOrderBean.getActualOffcarTimesBo())
                                                    || "".equals(
                                                    activeOrderBean.getActualGetcarTimesBo())) {
                                                useCarTime = 0;
                                            } else {
                                                useCarTime = DateUtils.string2Long(
                                                        activeOrderBean.getActualOffcarTimesBo(),
                                                        "yyyy-MM-dd HH:mm") - DateUtils
                                                        .string2Long(
                                                                activeOrderBean
                                                                        .getActualGetcarTimesBo(),
                                                                "yyyy-MM-dd HH:mm");
                                            }

                                            giveback();

                                        }
                                    });
                                }

                                break;

                            case MATCHING_CAR:
                                mToastRunnableMassege = "与车辆配对成功";

                                break;

                            default:
                                break;
                            }

                        } else if (reply.equals(appendChecksum("[TM5ERR00FF]"))) {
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
                        // A toast is posted for every write callback; an unrecognised reply
                        // repeats the last message, which starts out empty.
                        mHandler.postDelayed(toastRunnable, 0);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            };

    /**
     * Logs every service, characteristic and descriptor. It stores characteristics whose UUID is
     * fff1 in both fields, and the last match wins when several services carry one.
     */
    @SuppressLint("NewApi") private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) {
            return;
        }
        for (BluetoothGattService gattService : gattServices) {
            int type = gattService.getType();
            Log.e(TAG, "-->service type:" + com.telvelio.vellator.using.v3.Utils.getServiceType(type));
            Log.e(TAG, "-->includedServices size:" + gattService.getIncludedServices().size());
            Log.e(TAG, "-->service uuid:" + gattService.getUuid());

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                Log.e(TAG, "---->char uuid:" + gattCharacteristic.getUuid());

                int permission = gattCharacteristic.getPermissions();
                Log.e(TAG, "---->char permission:" + com.telvelio.vellator.using.v3.Utils.getCharPermission(permission));

                int property = gattCharacteristic.getProperties();
                Log.e(TAG, "---->char property:" + com.telvelio.vellator.using.v3.Utils.getCharPropertie(property));

                byte[] data = gattCharacteristic.getValue();
                if (data != null && data.length > 0) {
                    Log.e(TAG, "---->char value:" + new String(data));
                }
                if (gattCharacteristic.getUuid().toString().equals(UUID_KEY_READ)) {
                    mReadgattCharacteristic = gattCharacteristic;
                }
                if (gattCharacteristic.getUuid().toString().equals(UUID_KEY_DATA)) {
                    mWritegattCharacteristic = gattCharacteristic;
                }

                for (BluetoothGattDescriptor gattDescriptor : gattCharacteristic.getDescriptors()) {
                    Log.e(TAG, "-------->desc uuid:" + gattDescriptor.getUuid());

                    int descPermission = gattDescriptor.getPermissions();
                    Log.e(TAG, "-------->desc permission:" + com.telvelio.vellator.using.v3.Utils.getDescPermission(descPermission));

                    byte[] desData = gattDescriptor.getValue();
                    if (desData != null && desData.length > 0) {
                        Log.e(TAG, "-------->desc value:" + new String(desData));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only a click from the view with id bun_title_back finishes the activity.
        if (id == R.id.bun_title_back) {
            finish();
        }

    }

    /**
     * Replaces the last three characters with a two-hex-digit XOR checksum and "]". Worked trace:
     * "ABFF]" keeps "AB"; 65 ^ 66 = 3 gives binary "00000011", split into "0000" → "0" and "0011"
     * → "3", so the result is "AB03]". Input shorter than three characters throws
     * StringIndexOutOfBoundsException.
     */
    public String appendChecksum(String parms) {
        String string = parms.substring(0, parms.length() - 3);

        char[] p = string.toCharArray();
        int i = 0;
        char fir = '0';
        //异或
        for (int j = 0; j < p.length; j++) {

            // The first character is held until the second arrives, so a one-character or empty
            // body leaves i at 0 and gets checksum "00".
            if (j == 0) {
                fir = p[j];
            }
            if (j == 1) {
                i = fir ^ p[j];
            }
            if (j > 1) {
                i = i ^ p[j];
            }
        }
        // i is written in binary and left-padded to 8 bits; for values of 256 or more the string
        // is longer, and the high part f takes the extra bits.
        String s = new BigInteger(String.valueOf(i)).toString(2);
        while (s.length() < 8) {
            s = "0" + s;
        }

        // The last four bits form the low hex digit and the rest the high one, each uppercased.
        String f = s.substring(0, s.length() - 4);

        String e = s.substring(s.length() - 4);
        f = new BigInteger(f, 2).toString(16);
        e = new BigInteger(e, 2).toString(16);
        String r = f.toUpperCase() + e.toUpperCase();

        return string + r + "]";
    }
}
