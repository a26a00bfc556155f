/*
 * Finds a BLE peripheral by name, connects to it over GATT, subscribes to one characteristic and
 * exchanges text instructions with it. Each stage is reported through CRBlueToothCallback, and
 * each complete reply goes through CRBlueToothDataCallback. One shared instance is used, and
 * setContext must run before scan because it supplies the Context and the main-looper Handler that
 * the later steps use. Scan results, connection changes, service discovery and descriptor writes
 * each trigger the next step: stop scanning and connect, discover services, resolve the
 * characteristic and enable notifications, then report GATT_SUBSCRIBE. After that, postString
 * writes an instruction and notification chunks are joined until one ends with ']'.
 */
package com.telvelio.vellator.using.Comment.CustomBlueooth;

import abe.vrice.GlobalApp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.telvelio.vellator.using.Comment.CRUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 打开蓝牙
 * 配对
 * 获取当前蓝牙连接状态
 * ---------------------------------------------------
 * 连接蓝牙
 * 发送指令
 * 断开连接
 *
 */
public class CRBluetoothClass {
    /**
     * This is 180000 ms (3 × 60 × 1000). scanRunable is posted with this delay when a scan starts,
     * and it ends the scan with UN_DISCOVER if no match has stopped the scan first.
     */
    private static final long SCAN_PERIOD = (3 *60*1000);//回收蓝牙扫描句柄扫描三分钟没有扫描到新蓝牙的情况
    private static final String TAG = CRBluetoothClass.class.getSimpleName();
    /**
     * This is 30000 ms. postString posts exchangRunnable with this delay, and a reply ending in
     * ']' cancels it.
     */
    private static final long TIME_OUT = (30 * 1000); //蓝牙指令发送超时时间
    /**
     * Both key UUIDs hold the same value, so displayGattServices stores the matching
     * characteristic in both the write field and the read field.
     */
    private static final String UUID_KEY_DATA = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String UUID_KEY_READ = "0000fff1-0000-1000-8000-00805f9b34fb";
    /**
     * This is the standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it turns on notifications from the peripheral.
     */
    private static final String UUID_CLIENT_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * scan sets this value, and it is sent as the data of the pair instruction when a blVersion
     * exchange returns the pair-success reply.
     */
    private String pairCode;
    /**
     * This field is volatile so that the double-checked locking in getInstance publishes a fully
     * built instance.
     */
    private static volatile CRBluetoothClass bluetoothClass = null;
    private BluetoothAdapter myBlueTooth;
    private BluetoothManager manager;
    private Context context;
    /**
     * scan sets this name. A scan result must match it exactly, while removeLinkRecorde unpairs
     * any bonded device whose name contains it.
     */
    private String bluetoothName;
    private String receiveData; //蓝牙接收的数据对象的接收缓存
    private CRBlueToothCallback callback;
    private CRBlueToothDataCallback dataCallback;
    /**
     * This is true from postString until one of three things happens: a reply ending in ']'
     * arrives, the timeout fires, or close runs. Notifications that arrive outside that window are
     * dropped.
     */
    private boolean exchanging = false; //正在数据交互
    private boolean scanning;//当前正在扫描蓝牙
    private BluetoothGatt connectGatt;
    /**
     * scan sets this to true, so a later disconnect is reported as DISCONNECTED. close clears it,
     * so the next disconnect closes and drops connectGatt instead of being reported.
     */
    private boolean autoDisconnect; //是否自动断开蓝牙
    /**
     * setContext creates this Handler once, on the main looper. Both timeout Runnables are posted
     * to it, so setContext must be called before scan or postString.
     */
    private Handler timeoutHandle;//定时开启 关闭 蓝牙扫描
    private BluetoothDevice connectedDevice;
    private BluetoothGattCharacteristic mWritegattCharacteristic = null;//蓝牙指令写入对象
    private BluetoothGattCharacteristic mReadgattCharacteristic = null;//蓝牙返回数据对象

    /**
     * Holds the action and data of the current instruction. postString fills it, and
     * onCharacteristicChanged reads its event type to detect the blVersion case.
     */
    public CRMTEventType eventType=new CRMTEventType();

    /**
     * Runs TIME_OUT after postString. It acts only while a reply is still pending and a callback
     * is set: it clears exchanging and reports TIME_OUT.
     */
    private Runnable exchangRunnable = new Runnable() {

        @Override
        public void run() {
            if (callback != null) {
                if (exchanging) {
                    Log.v(TAG, "run: 数据发送超时");
                    exchanging = false;
                    callback.blueToothCallback(
                            CRBlueToothCallbackType.CR_BLUE_TOOTH_CALLBACK_TYPE_TIME_OUT);
                }
            }
        }
    };
    /**
     * Runs SCAN_PERIOD after a scan starts, unless the scan is stopped first.
     * scanBluetoothDevice(false) stops the scan and also removes this Runnable, so the order is:
     * stop the scan, then report UN_DISCOVER.
     */
    private Runnable scanRunable = new Runnable() {
        @Override
        public void run() {
            scanBluetoothDevice(false);
            if (callback != null) {
                callback.blueToothCallback(
                        CRBlueToothCallbackType.CR_BLUE_TOOTH_CALLBACK_TYPE_UN_DISCOVER);
            }
        }
    };
    private LeScanCallback scanCallback = new LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // onLeScan is called on a Bluetooth binder thread, so the name check and the connect
            // are moved to the main looper, where the other state changes also run.
            final Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(new Runnable() {
                public void run() {
                    try {
                        String  deviceName = getBluetoothName(device);
                        Log.e(TAG, "发现蓝牙设备" + deviceName);
                        Log.e(TAG, "当前订单号" + bluetoothName);
                        // The match is exact and case-sensitive. A device with no name gives a
                        // null deviceName, so equals throws and the catch below logs it and skips
                        // that device.
                        if (deviceName.equals(bluetoothName)) {
                            // Posting again with zero delay runs the connect as a later message on
                            // the main looper, after the current message finishes.
                            mainHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Log.e(TAG, "当前订单号" + bluetoothName + "连接的蓝牙名称"
                                            + device.getName());
                                    // Several advertisements from the target can be queued before
                                    // the scan stops. The scanning check avoids a second stop, but
                                    // each queued match still calls autoConnectBle, which replaces
                                    // the previous client.
                                    if (scanning) {
                                        scanBluetoothDevice(false);
                                    }
                                    connectedDevice = device;
                                    // connectedDevice must be set before autoConnectBle, because
                                    // autoConnectBle connects to it.
                                    autoConnectBle();
                                }
                            }, 0);
                        }
                    }
                    catch (NullPointerException e)
                    {
                        Log.v(TAG, "run: 扫描失败") ;
                    }
                }
            });
        }
    };

    private CRBluetoothClass() {
    }

    /**
     * 关闭当前蓝牙
     */
    public void close() {
        // Tears down in this order: the pending timeout, bonds, the device, callbacks, the scan,
        // then the link. The callbacks are nulled before the disconnect, so no DISCONNECTED is
        // reported. Setting autoDisconnect to false makes the disconnect handler close
        // connectGatt.
        receiveData = null;
        if (exchanging) {
            this.exchanging = false;
            timeoutHandle.removeCallbacks(exchangRunnable);
        }
        // This uses the adapter. If initMyBlueTooth has not yet set the adapter, the
        // NullPointerException is caught inside this call.
        removeLinkRecorde();
        if (connectedDevice != null) {
            connectedDevice = null;
        }
        if (callback != null) {
            callback = null;
        }
        if (dataCallback != null) {
            dataCallback = null;
        }
        if (scanning) {
            scanBluetoothDevice(false);
        }
        if (connectGatt != null)
        {
            autoDisconnect = false;
            connectGatt.disconnect();
        }
    }

    /**
     * 清除蓝牙配对信息
     */
    public void removeLinkRecorde() {
        try
        {
            // Any NullPointerException in this block is caught below and ends the loop. That
            // covers a missing adapter, a null bluetoothName, or a bonded device without a name.
            if (myBlueTooth.getBondedDevices().isEmpty() == false)
            {
                Set<BluetoothDevice> pairedDevices = myBlueTooth.getBondedDevices();
                Iterator<BluetoothDevice> it;
                for (it = pairedDevices.iterator(); it.hasNext(); ) {
                    BluetoothDevice btd = it.next();
                    String deviceName = this.getBluetoothName(btd);
                    // This is a substring match. For example, a bonded device named "ABC123" is
                    // unpaired when bluetoothName is "ABC".
                    if (deviceName.contains(this.bluetoothName)) {
                        unpairDevice(btd);
                    }
                }
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    private void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is looked up and called through reflection. Any failure, including the
            // method being absent, is only logged.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 检测设备是否支持低功耗蓝牙
     */
    public static boolean isBleSupport() {
        // Uses the application from GlobalApp instead of the stored context, so it works before
        // setContext has been called.
        GlobalApp application = GlobalApp.getInstance();
        // BLE needs API level 18 (JELLY_BEAN_MR2), so older releases always report no support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return application.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE);
        } else {
            return false;
        }
    }

    private static void startFetch(BluetoothDevice device) {
        Class cl;
        try {
            cl = Class.forName("android.bluetooth.BluetoothDevice");
        } catch (ClassNotFoundException e) {
            cl = null;
            Log.e(TAG, "android.bluetooth.BluetoothDevice not found.");
        }
        if (cl != null) {
            Class[] param = {};
            Method method = null;
            try {
                method = cl.getMethod("fetchUuidsWithSdp", param);
            } catch (NoSuchMethodException ex) {
                method = null;
                Log.e(TAG, "fetchUuidsWithSdp not found.");
            }
            if (method != null) {
                Object[] args = {};
                try {
                    method.invoke(device, args);
                } catch (Exception ex) {
                    Log.e(TAG, "Failed to invoke fetchUuidsWithSdp method.");
                }
            }
        }
    }

    /**
     * 公有的 静态的  获得单例实例的方法
     */
    public static CRBluetoothClass getInstance() {
        // Double-checked locking. The first check skips the lock once the instance exists, and the
        // second check inside the lock stops two threads from each creating an instance.
        if (bluetoothClass == null) {
            synchronized (CRBluetoothClass.class) {
                if (bluetoothClass == null) {
                    bluetoothClass = new CRBluetoothClass();
                }
            }
        }
        return bluetoothClass;
    }

    /**
     * 关闭之前的连接后重新连接蓝牙
     */
    public void autoConnectBle() {
        // The previous GATT client is closed, not only disconnected, so its resources are released
        // before a new client is created.
        if (connectGatt != null) {
            connectGatt.close();
            connectGatt = null;
        }
        // autoConnect=false asks for a direct connection. connectedDevice and context must already
        // be set. The result arrives in mGattCallback.onConnectionStateChange.
        connectGatt = connectedDevice.connectGatt(context, false,
                mGattCallback);
    }

    /**
     * 配置当前蓝牙功能运行的上下文环境
     * @param context
     */
    public void setContext(Context context) {
        // The Handler is built only from the first Context passed in. Later calls replace context
        // but keep that Handler.
        if (timeoutHandle == null) {
            timeoutHandle = new Handler(context.getMainLooper());
        }
        this.context = context;
    }

    public void scan(String blueToothName, String pairCode) {
        // scan also re-arms autoDisconnect, so disconnects are reported again after a close. If
        // initMyBlueTooth fails, it has already reported UN_SUPPORT or UN_OPEN, and no scan
        // starts.
        this.bluetoothName = blueToothName;
        this.pairCode = pairCode;
        this.autoDisconnect = true;
        if (initMyBlueTooth()) {
            scanBlueToothes(true);
        }
    }

    public boolean bluetoothOpen() {
        // Uses the adapter that initMyBlueTooth cached, so scan must have run at least once first.
        // turnOnBluetooth has no such precondition.
        return myBlueTooth.enable();
    }

    /**
     * Sends one instruction, which eventType builds from action and data and which is encoded in
     * the default charset. The reply is then collected in onCharacteristicChanged.
     */
    public void postString(int action, String data) {
        /**
         * 之前接收的数据清空接收对象
         */
        receiveData = null;
        eventType.setEventType(action,data);
        // exchanging is set before the write so that notifications answering this instruction are
        // collected.
        exchanging = true;
        // GATT_SUBSCRIBE must have been reported first, because displayGattServices resolves both
        // characteristics. Before that, a NullPointerException is caught and logged here, and no
        // timeout is posted.
        try {
            String writeData = eventType.getInstruction();
            System.out.println("给蓝牙发送的指令"+writeData);
            mWritegattCharacteristic.setValue(writeData.getBytes());
            mReadgattCharacteristic.setValue(writeData.getBytes());
            System.out.println("mWritegattCharacteristic.getValue======"+mWritegattCharacteristic.getValue());
            connectGatt.writeCharacteristic(mWritegattCharacteristic);
            connectGatt.readCharacteristic(mReadgattCharacteristic);
            // If the reply does not end within TIME_OUT (30000 ms), exchangRunnable reports
            // TIME_OUT.
            timeoutHandle.postDelayed(exchangRunnable, TIME_OUT);
        } catch (NullPointerException e) {
            Log.v(TAG, "没有搜索到该设备 ");
        }
    }

    public void setCallback(CRBlueToothCallback callback) {
        this.callback = callback;
    }

    public void setDataCallback(CRBlueToothDataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    private boolean initMyBlueTooth() {// 蓝牙前期操作
        // Checks run in this order: the BluetoothManager, its adapter, then whether the adapter is
        // enabled. The first failing check reports UN_SUPPORT, UN_SUPPORT or UN_OPEN respectively
        // and returns false. The manager and adapter are cached, and context must already be set.
        if (manager == null)
        {
            manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null)
            {
                Log.e(TAG, "当前设备不支持蓝牙4.0 ");
                if (callback != null)
                {
                    callback.blueToothCallback(CRBlueToothCallbackType.CR_BLUE_TOOTH_CALLBACK_TYPE_UN_SUPPORT);
                }
                return false;
            }
        }
        if (myBlueTooth == null)
        {
            myBlueTooth = manager.getAdapter();
        }
        if (myBlueTooth == null)
        {
            Log.e(TAG, "当前设备不支持蓝牙4.0 ");
            if (callback != null)
            {
                callback.blueToothCallback(CRBlueToothCallbackType.CR_BLUE_TOOTH_CALLBACK_TYPE_UN_SUPPORT);
            }
            return false;
        }
        else if (myBlueTooth.isEnabled() == false)
        {
            Log.e(TAG, "用户没有打开蓝牙");
            if (callback != null)
            {
                callback.blueToothCallback(CRBlueToothCallbackType.CR_BLUE_TOOTH_CALLBACK_TYPE_UN_OPEN);
            }
            return false;
        }
        return true;
    }

    private void scanBlueToothes(boolean startScan) {
        // The timeout is posted only when no scan is running, so calling scan again keeps the
        // first deadline instead of adding a second one. startLeScan is called either way.
        if (startScan) {
            if (!scanning) {
                // 扫描超时后停止扫描并回调未搜索到蓝牙
                timeoutHandle.postDelayed(scanRunable,
                        SCAN_PERIOD);
            }
            scanBluetoothDevice(true);
        } else {
            scanBluetoothDevice(false);
        }
    }

    /**
     * 扫描蓝牙
     *
     * @param startScan boolean
     */
    private void scanBluetoothDevice(boolean startScan) {

        // Stopping also cancels scanRunable, so a scan ended by a match or by close never reports
        // UN_DISCOVER.
        if (startScan) {
            scanning = true;
            myBlueTooth.startLeScan(scanCallback);
        } else {
            scanning = false;
            timeoutHandle.removeCallbacks(scanRunable);
            myBlueTooth.stopLeScan(scanCallback);
        }

    }

    private String getBluetoothName(BluetoothDevice device) {
        Log.e(TAG, "当前设备" + device.getName() + "连接状态"
                + device.getBondState());
        // Falls back to getName when getAliasName is not present on the device class. If
        // getAliasName exists, its result replaces the name even when that result is null.
        String deviceAlias = device.getName();
        try {
            Method method = device.getClass().getMethod("getAliasName");
            if (method != null) {
                deviceAlias = (String) method.invoke(device);
            }
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        return deviceAlias;
    }

    private List<BluetoothGattService> getSupportedGattServices() {
        // Returns null until autoConnectBle has created a client, and displayGattServices returns
        // immediately on null.
        if (connectGatt == null)
            return null;
        return connectGatt.getServices();
    }

    /**
     * 显示蓝牙服务
     *
     * @param gattServices
     */
    private void displayGattServices(final List<BluetoothGattService> gattServices) {
        // The loop runs as a main-looper message because displayGattServices is called from
        // onServicesDiscovered on a binder thread.
        if (gattServices == null) return;
        try {
            final Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    // Runs on the main looper; enables notifications on the matching
                    // characteristic and writes its client configuration. GATT_SUBSCRIBE is
                    // reported once the car has taken that write (onDescriptorWrite).
                    for (BluetoothGattService gattService : gattServices) {
                        int type = gattService.getType();
                        Log.e(TAG, "-->service type:" + CRUtils.getServiceType(type));
                        Log.e(TAG, "-->includedServices size:"
                                + gattService.getIncludedServices().size());
                        Log.e(TAG, "-->service uuid:" + gattService.getUuid());
                        List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                                .getCharacteristics();
                        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                            Log.e(TAG, "---->char uuid:" + gattCharacteristic.getUuid());

                            int permission = gattCharacteristic.getPermissions();
                            Log.e(TAG, "---->char permission:" + CRUtils.getCharPermission(permission));

                            int property = gattCharacteristic.getProperties();
                            Log.e(TAG, "---->char property:" + CRUtils.getCharPropertie(property));

                            byte[] data = gattCharacteristic.getValue();
                            if (data != null && data.length > 0) {
                                Log.e(TAG, "---->char value:" + new String(data));
                            }
                            // Every characteristic whose UUID matches is stored, so the last match
                            // in service order is the one kept.
                            if (gattCharacteristic.getUuid().toString()
                                    .equals(UUID_KEY_READ)) {
                                mReadgattCharacteristic = gattCharacteristic;
                                connectGatt.setCharacteristicNotification(
                                        mReadgattCharacteristic, true);
                                // The car notifies only once its client configuration
                                // descriptor is written.
                                BluetoothGattDescriptor descriptor = mReadgattCharacteristic
                                        .getDescriptor(UUID.fromString(UUID_CLIENT_CONFIG));
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                connectGatt.writeDescriptor(descriptor);
                            }
                            // UUID_KEY_DATA equals UUID_KEY_READ, so this branch matches the same
                            // characteristic as the branch above.
                            if (gattCharacteristic.getUuid().toString()
                                    .equals(UUID_KEY_DATA)) {
                                mWritegattCharacteristic = gattCharacteristic;
                                connectGatt.setCharacteristicNotification(
                                        mWritegattCharacteristic, true);
                            }

                        }

                    }
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "displayGattServices失败:" + e.getMessage());
        }
    }


    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Only newState is checked, not status. Both branches move their work to the main
            // looper.
            if (newState == BluetoothProfile.STATE_CONNECTED) // 如果连接成功
            {
                final Handler mainHandler = new Handler(context.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "蓝牙已经连接");
                        if (callback != null) {
                            callback.blueToothCallback(CRBlueToothCallbackType.CR_BLUE_TOOTH_CALLBACK_TYPE_CONNECTED);
                        }
                        boolean discoveryStarted = false;
                        // Uses the connectGatt field rather than the gatt argument. The results
                        // arrive in onServicesDiscovered.
                        discoveryStarted = connectGatt.discoverServices();
                        /**
                         * 启动蓝牙服务结果回调
                         */
                        if (discoveryStarted == true) {
                            Log.e(TAG, "启动蓝牙服务成功");
                        } else {
                            Log.e(TAG, "启动蓝牙服务失败");
                        }
                    }
                }, 0);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) // 已经断开
            {
                final Handler mainHandler = new Handler(context.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "蓝牙断开链接");
                        // A true value means scan armed the link, so the drop is reported, both
                        // timeouts are cancelled, and connectGatt is kept. A false value means
                        // close has run, so the client is closed and released.
                        if (autoDisconnect)
                        {
                            if (callback != null) {
                                callback.blueToothCallback(CRBlueToothCallbackType.CR_BLUE_TOOTH_CALLBACK_TYPE_DISCONNECTED);
                            }
                            timeoutHandle.removeCallbacks(exchangRunnable);
                            timeoutHandle.removeCallbacks(scanRunable);
                        }
                        else
                        {
                            connectGatt.close();
                            connectGatt = null;
                        }
                    }
                }, 0);

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Runs on the binder thread, so GATT_SUCCESS is reported there, not on the main
            // looper. Characteristics are resolved only when a callback is set, because
            // displayGattServices is called inside that check. Statuses other than success and
            // failure are only logged.
            if (status == BluetoothGatt.GATT_SUCCESS) // 启动蓝牙服务成功
            {
                if (callback != null) {
                    callback.blueToothCallback(CRBlueToothCallbackType.CR_BLUE_TOOTH_CALLBACK_TYPE_GATT_SUCCESS);
                    displayGattServices(getSupportedGattServices());
                }
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                if (callback != null) {
                    callback.blueToothCallback(CRBlueToothCallbackType.CR_BLUE_TOOTH_CALLBACK_TYPE_GATT_FAILURE);
                }
            } else {
                Log.v(TAG, "当前蓝牙server的状态" + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status) {
            // The car takes one GATT request at a time, so the first instruction waits for this.
            final Handler mainHandler = new Handler(context.getMainLooper());
            // GATT_SUBSCRIBE is reported whatever the descriptor write status is.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.blueToothCallback(CRBlueToothCallbackType.CR_BLUE_TOOTH_CALLBACK_TYPE_GATT_SUBSCRIBE);
                    }
                }
            }, 0);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            try {
                // Only logs the written value, decoded as UTF-8. Nothing else in this class
                // depends on this callback.
                String written=new String(characteristic.getValue(),"utf-8");
                System.out.println("写入的数据"+written);
                Log.e(TAG, "onCharWrite " + gatt.getDevice().getName() + " write "
                        + characteristic.getUuid().toString()
                        + " ---------------> " + written);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "数据转换失败:" + e.getMessage());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
                // Notifications that arrive while no instruction is pending are dropped.
                if (exchanging) {
                    try {
                        String msg = new String(characteristic.getValue(), "UTF-8");
                        Log.v(TAG, "收到的蓝牙指令" + msg);
                        System.out.println("收到的蓝牙指令" + msg);
                        // Chunks are joined in arrival order. For example, "[12" followed by "34]"
                        // gives "[1234]", which is handled once and then the buffer is cleared.
                        if (receiveData == null) {
                            receiveData = msg;
                        } else {
                            receiveData += msg;
                        }
                        // A chunk ending in ']' marks the end of the reply, and the timeout is
                        // cancelled before the reply is handled.
                        if (msg.endsWith("]"))
                        {
                            exchanging = false;
                            timeoutHandle.removeCallbacks(exchangRunnable);
                            // During a blVersion exchange, a whole reply matching the pair success
                            // instruction is not passed on; it starts the pair exchange with
                            // pairCode instead.
                            if (eventType.getEventType()==CRMTEventType.blVersion&&CRTMEvent.pair_success_instruction.instruction.equals(receiveData))
                            {
                                // postString clears receiveData, sets exchanging again and posts a
                                // new timeout, so the pair reply is collected as a separate
                                // exchange.
                                postString(CRMTEventType.pair,pairCode);
                            }
                            else {
                                if (dataCallback != null) {
                                    dataCallback
                                            .blueToothDataCallback(receiveData);
                                }
                            }
                            // Cleared after both branches. After the pair postString the buffer is
                            // already null.
                            receiveData = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "数据转换失败:" + e.getMessage());
                    }
                }

        }
    };

    /**
     * 关闭蓝牙
     * @return
     */
    public boolean turnOffBluetooth(){
        // Uses the default adapter, not myBlueTooth, so it works without setContext or scan.
        // Returns false when the device has no adapter.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null){
            return  bluetoothAdapter.disable();
        }
        return false;
    }

    /**
     * 打开蓝牙
     * @return
     */
    public boolean turnOnBluetooth(){
        // Works like turnOffBluetooth but enables the adapter. True means the asynchronous state
        // change has started.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null){
            return  bluetoothAdapter.enable();
        }
        return false;
    }

}
