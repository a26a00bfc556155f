/*
 * Wraps one Android Bluetooth LE GATT client connection and turns its system callbacks into four
 * optional listener interfaces. initialize() must succeed first, since it loads the
 * BluetoothAdapter that connect(), scanning and the enable checks use. connect() resolves an
 * address to a device and opens a GATT connection whose events arrive in mGattCallback. A
 * connected state starts service discovery, discovered services go to the service listener, and
 * reads and notifications go to the data listener. mBluetoothGatt holds the current connection;
 * connect() replaces it and close() clears it.
 */
package com.telvelio.vellator.using.v3;

import abe.qicow.SDLog;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeClass {

    private final static String TAG = BluetoothLeClass.class.getSimpleName();

    /**
     * Each listener may stay null; every callback checks for null and otherwise drops the event.
     */
    private OnServiceDiscoverListener mOnServiceDiscoverListener;

    private OnDataAvailableListener mOnDataAvailableListener;

    private OnConnectListener mOnConnectListener;

    private OnDisconnectListener mOnDisconnectListener;

    public void setOnConnectListener(OnConnectListener l) {
        mOnConnectListener = l;
    }

    public void setOnDisconnectListener(OnDisconnectListener l) {
        mOnDisconnectListener = l;
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
        mOnServiceDiscoverListener = l;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener l) {
        mOnDataAvailableListener = l;
    }

    private BluetoothManager mBluetoothManager;

    private BluetoothAdapter mBluetoothAdapter;

    private String mBluetoothDeviceAddress;

    /**
     * Null before the first connect() and after close(); while null, the read, write and
     * notification methods only log and return.
     */
    private BluetoothGatt mBluetoothGatt;

    private Context mContext;

    public BluetoothLeClass(Context c) {

        mContext = c;

    }

    /**
     * Caches the BluetoothManager after the first successful lookup but fetches the adapter again
     * on every call. Returns false when the manager or adapter is unavailable or any exception is
     * thrown.
     */
    public boolean initialize() {

        boolean retValue = true;

        try {
            if (mBluetoothManager == null) {

                mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);

                if (mBluetoothManager == null) {

                    Log.e(TAG, "Unable to initialize BluetoothManager.");

                    return false;
                }
            }

            mBluetoothAdapter = mBluetoothManager.getAdapter();

            if (mBluetoothAdapter == null) {

                Log.e(TAG, "Unable to obtain a BluetoothAdapter.");

                retValue = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            retValue = false;
        }

        return retValue;

    }

    /**
     * Returns false without connecting when initialize() has not produced an adapter or the
     * address is null. True means only that an attempt was started; the outcome arrives later in
     * onConnectionStateChange.
     */
    public boolean connect(final String address) {

        if (mBluetoothAdapter == null || address == null) {

            SDLog.writeToFile("BluetoothAdapter not initialized or unspecified address.");

            return false;
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

        if (device == null) {

            SDLog.writeToFile("Device not found.  Unable to connect.");
            return false;
        }

        synchronized (this) {

            // autoConnect is false, so a single direct attempt is made. The previous
            // mBluetoothGatt is closed first, so its client slot is released.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);

        }

        SDLog.writeToFile("Trying to create a new connection.");

        mBluetoothDeviceAddress = address;

        return true;
    }

    /**
     * Keeps the BluetoothGatt object, so the STATE_DISCONNECTED callback still fires and close()
     * is still needed to release it.
     */
    public void disconnect() {

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {

            SDLog.writeToFile( "BluetoothAdapter not initialized");

            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * After this, read, write and notification calls log and return until connect() runs again.
     */
    public void close() {

        if (mBluetoothGatt != null) {

            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }


    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                if (newState == BluetoothProfile.STATE_CONNECTED) {

                    if (mOnConnectListener != null) {

                        mOnConnectListener.onConnect(gatt);

                    }

                    Log.e(TAG, "蓝牙已经连接");

                    // Uses the stored mBluetoothGatt rather than the gatt argument. The boolean
                    // only says whether the request was queued; the services arrive in
                    // onServicesDiscovered.
                    if (mBluetoothGatt.discoverServices()) {

                        Log.e(TAG, "启动蓝牙服务成功");

                    } else {

                        Log.e(TAG, "启动蓝牙服务失败");

                    }

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                    if (mOnDisconnectListener != null) {

                        mOnDisconnectListener.onDisconnect(gatt);

                    }

                    Log.i(TAG, "Disconnected from GATT server.");

                    Log.e(TAG, "断开蓝牙连接");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // The listener runs only on GATT_SUCCESS; a failed status, or success with no listener
            // set, is logged instead.
            if (status == BluetoothGatt.GATT_SUCCESS && mOnServiceDiscoverListener != null) {

                mOnServiceDiscoverListener.onServiceDiscover(gatt);

            } else {
                SDLog.writeToFile( "onServicesDiscovered received: " + status);
            }

        }

        @SuppressWarnings("unused")
        public void readCharacteristic(BluetoothGattCharacteristic characteristic) {

            if (mBluetoothAdapter == null || mBluetoothGatt == null) {

                Log.w(TAG, "BluetoothAdapter not initialized");

                return;

            }

            mBluetoothGatt.readCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if (mOnDataAvailableListener != null) {

                mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notified values go to the listener's onCharacteristicWrite, so that method receives
            // changed values, not write confirmations.
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);

            }

        }

    };

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {

            SDLog.writeToFile( "BluetoothAdapter not initialized");

            return;

        }

        mBluetoothGatt.readCharacteristic(characteristic);

    }

    /**
     * Only routes this characteristic's notifications locally to onCharacteristicChanged; no
     * descriptor on the peripheral is written here.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {

            SDLog.writeToFile( "BluetoothAdapter not initialized");

            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);


    }

    /**
     * Only the characteristic is passed on, so the caller sets its value beforehand.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {

            SDLog.writeToFile( "BluetoothAdapter not initialized");

            return;
        }
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Null without a connection; otherwise the list holds the services from the last discovery.
     */
    public List<BluetoothGattService> getSupportedGattServices() {

        if (mBluetoothGatt == null)
            return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * isEnabled, startLeScan, enable and stopLeScan use mBluetoothAdapter without a null check, so
     * each throws NullPointerException unless initialize() has succeeded.
     */
    public boolean isEnabled() {

        return mBluetoothAdapter.isEnabled();
    }

    public void startLeScan(BluetoothAdapter.LeScanCallback mLeScanCallback) {

        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    public boolean enable() {

        return mBluetoothAdapter.enable();
    }

    public void disable() {

    }

    public void stopLeScan(BluetoothAdapter.LeScanCallback mLeScanCallback) {

        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    public interface OnConnectListener {

        void onConnect(BluetoothGatt gatt);
    }

    public interface OnDisconnectListener {

        void onDisconnect(BluetoothGatt gatt);
    }

    public interface OnServiceDiscoverListener {

        void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDataAvailableListener {

        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    /**
     * Any exception, including one from a null adapter before initialize(), is printed and
     * reported as false.
     */
    public boolean isDiscoverting() {
        boolean retValue = false;
        try {
            retValue = mBluetoothAdapter.isDiscovering();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retValue;
    }
}
