/*
 * Owns the app's single BLE connection and forwards its events to the BleCallbackActivity held in
 * bleListener. openDeviceControl connects by MAC and reacts to the client's response codes. For
 * code 3 it stores the device, sets the connected flag, tells the listener and subscribes to
 * notifications, whose payload reaches the listener through handleData1. For code 8 it reports
 * DISMATCHING, disconnects and may reconnect once. send writes ASCII commands to the same
 * characteristic; the connected flag and sends share a class-level lock, and a broadcast receiver
 * closes the client on the library's interrupt action.
 */
package com;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.selvobex.liteblelibrary.BluetoothClientProxy;
import com.selvobex.liteblelibrary.interfaces.IBleNotifyResponse;
import com.selvobex.liteblelibrary.interfaces.IBleWriteResponse;
import com.selvobex.liteblelibrary.interfaces.IConnectResponse;
import com.selvobex.liteblelibrary.model.BleGattService;
import com.selvobex.liteblelibrary.model.BluetoothDeviceProxy;
import com.selvobex.liteblelibrary.requests.ConnectRequest;
import com.selvobex.loAndroid.bleMaster.BleInstance;
import com.selvobex.loAndroid.bleMaster.IConnectStateChange;
import com.selvobex.loAndroid.utils.Rog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PF5BleApplication extends AppApplication implements IConnectStateChange {

    /**
     * Status codes handed to BleCallbackActivity.onStatusCallBack.
     */
    public static final int CONNECTED = 0;
    public static final int CONNECT_TIMEOUT = 1;
    public static final int DISCONNECTED = 2;
    public static final int DISMATCHING = 3;
    public static final int MATCHING = 4;
    public static final int RESEND = 5;

    /**
     * Closes the client whenever the interrupt action arrives; registered in onCreate and
     * unregistered in onTerminate.
     */
    private static BroadcastReceiver inner = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothClientProxy.getInstance().close();
        }
    };

    private final String Service_UUID = "0000FFB0-0000-1000-8000-00805F9B34FB";
    private final String Characteristic_SIGNAL_UUID = "0000FFB1-0000-1000-8000-00805F9b34Fb";
    private final String Characteristic_MAIN_UUID = "0000FFB2-0000-1000-8000-00805F9B34FB";
    private final String Descriptor_UUID = "00002902-0000-1000-8000-00805F9B34FB";

    /**
     * Package-visible so BleCallbackActivity.onDestroy can compare identity. While it is null,
     * openDeviceControl does not connect and incoming data is not delivered.
     */
    BleCallbackActivity bleListener;
    private BluetoothDeviceProxy bluetoothDevice;
    private BluetoothGattCharacteristic signal;
    private BluetoothGattCharacteristic main;

    private volatile boolean connected;

    /**
     * Both writes and the notification subscription use this service and characteristic pair.
     */
    UUID UUID_SERVER = UUID.fromString(Service_UUID);//服务UUID
    UUID UUID_CHARWRITE = UUID.fromString(Characteristic_MAIN_UUID);//写特征UUID
    /**
     * Allows one automatic reconnect; it is reset to 0 on success and by setConnected.
     */
    private transient volatile int retryCount;

    @Override
    public void onCreate() {
        super.onCreate();
        BleInstance.init(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selvobex.liteblelibrary.INTERUPT");
        this.registerReceiver(this.inner, filter);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    public void onTerminate() {
        // Unregistered before super.onTerminate, because the parent's onTerminate calls finish(),
        // which ends the process.
        this.unregisterReceiver(this.inner);
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees Glide's in-memory image cache under memory pressure.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }


    public boolean isConnected() {
        // Uses the same class-level lock as setConnected1 and send.
        synchronized (PF5BleApplication.class) {
            return this.connected;
        }
    }

    /**
     * Unlike setConnected, this keeps the stored device and retry count. Under the class lock it
     * sets the flag, closes the client when the flag is false, and posts the menu update.
     */
    private void setConnected1(boolean connected) {
        synchronized (PF5BleApplication.class) {
            this.connected = connected;
            if (!connected) {
                BluetoothClientProxy.getInstance().close();
            }
            if (this.getTopActivity() != null) {
                // bleMenuStatus touches views, so it runs on the top activity's UI thread; with no
                // tracked activity the update is skipped.
                this.getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bleListener != null) {
                            bleListener.bleMenuStatus(connected);
                        }
                    }
                });
            }
        }
    }

    /**
     * Also forgets the device and retry count, so a later drop cannot trigger the automatic
     * reconnect, which needs a stored device.
     */
    public void setConnected(boolean connected) {
        bluetoothDevice = null;
        retryCount = 0;
        setConnected1(connected);
    }

    public void openScanWindow(BleCallbackActivity activity) {
        // The scan starts only when the Bluetooth check returns true.
        if (BleInstance.getBleInstance().checkBlueToothEnable(activity)) {
            activity.openScanWindow();
        }
    }

    public void openDeviceControl(final BluetoothDeviceProxy bluetoothDevice, boolean isReconnect) {
        if (this.bleListener != null) {
            if (isReconnect) {
                this.onStateReconnecting(bluetoothDevice.getName(), bluetoothDevice.getMac());
            } else {
                this.onStateConnecting(bluetoothDevice.getName(), bluetoothDevice.getMac());
            }
            ConnectRequest request = new ConnectRequest.Builder().connectBleDuration(20000).build();
            BluetoothClientProxy.getInstance().connect(bluetoothDevice.getMac(), request, new IConnectResponse() {
                @Override
                public void onResponse(int code, List<BleGattService> data) {
                    if (code == -3) {
                        Rog.e("开始连接" + Thread.currentThread());
                    } else if (code == -4) {//重新连接
                        Rog.e("准备重新连接" + Thread.currentThread());
                    } else if (code == 3) {
                        // The device is stored before reallyConnected1 runs, because subscribing
                        // needs a non-empty getDeviceMac.
                        PF5BleApplication.this.bluetoothDevice = bluetoothDevice;
                        setConnected1(true);
                        reallyConnected1();
                        retryCount = 0;
                        Rog.e("连接成功" + Thread.currentThread());
                    } else if (code == 8) {
                        noMatcher1();
                        setConnected1(false);
                        // Reconnects only after an earlier success stored a device. Trace: a
                        // connect succeeds (retryCount 0), the link drops with code 8, a retry
                        // starts and retryCount becomes 1. If that retry drops again before code
                        // 3, 1 != 0 so nothing more is tried; a successful retry resets the count
                        // to 0.
                        if (PF5BleApplication.this.bluetoothDevice != null && retryCount == 0) {
                            openDeviceControl(PF5BleApplication.this.bluetoothDevice, true);
                            retryCount++;
                        }
                        Rog.e("连接关闭" + Thread.currentThread());
                    }
                }
            });
        }
    }

    private void handleData(byte[] respData) {}

    /**
     * Passes data on only when its text starts with one or more digits: "12,ok" is delivered,
     * while "ok12" or an empty payload is dropped.
     */
    private void handleData1(byte[] data) {

        if (this.bleListener != null && data != null) {
            // Decoded with the platform default charset only for the digit check; the listener
            // receives the original bytes.
            String text = new String(data);
            Pattern pattern = Pattern.compile("^\\d+");
            Matcher m = pattern.matcher(text);
            if (m.find()) {
                this.bleListener.handleData(data);
            }
        }
    }

    /**
     * Writes only while connected and with a stored device; a command such as "12" becomes two
     * bytes, and characters outside ASCII are encoded as '?'. A nonzero write result or an
     * encoding failure reports RESEND.
     */
    public void send(String command) {
        if (this.isConnected()) {
            synchronized (PF5BleApplication.class) {
                if (!TextUtils.isEmpty(getDeviceMac())) {

                    try {
                        byte[] data = command.getBytes("ASCII");
                        BluetoothClientProxy.getInstance().write(getDeviceMac(), UUID_SERVER, UUID_CHARWRITE, data, new IBleWriteResponse() {
                            @Override
                            public void onResponse(int code) {
                                if (code != 0) {
                                    PF5BleApplication.this.bleListener.onStatusCallBack(RESEND);
                                }
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        this.bleListener.onStatusCallBack(RESEND);
                    }
                }
            }
        }
    }

    public String getDeviceName() {
        // Returns an empty string rather than null when no device is stored.
        return this.bluetoothDevice == null ? "" : this.bluetoothDevice.getName();
    }

    private String getDeviceMac() {

        return this.bluetoothDevice == null ? "" : this.bluetoothDevice.getMac();
    }

    private void reallyConnected() {
    }

    /**
     * Tells the listener CONNECTED and calls didOpenPort, then subscribes to notifications so
     * incoming data flows through bleNotifyResponse.
     */
    private void reallyConnected1() {
        if (this.bleListener != null) {
            this.bleListener.onStatusCallBack(CONNECTED);
            this.bleListener.didOpenPort();
        }
        if (!TextUtils.isEmpty(this.getDeviceMac())) {
            BluetoothClientProxy.getInstance().notify(this.getDeviceMac(), UUID_SERVER, UUID_CHARWRITE, this.bleNotifyResponse);
        }
    }

    /**
     * The response code is ignored; every payload goes to handleData1, which filters it.
     */
    private IBleNotifyResponse bleNotifyResponse = new IBleNotifyResponse() {
        @Override
        public void onResponse(int code, byte[] data) {
            PF5BleApplication.this.handleData1(data);
        }
    };

    /**
     * These interface callbacks have empty bodies; state here changes through the connect response
     * in openDeviceControl and through setConnected.
     */
    @Override
    public void onStateConnected() {
    }

    @Override
    public void onStateDisconnected() {
    }

    @Override
    public void onStateConnecting(BluetoothDevice bluetoothDevice) {
    }

    /**
     * Forwards to the listener's onConnecting, which shows the progress dialog.
     */
    public void onStateConnecting(String deviceName, String deviceMac) {
        if (this.bleListener != null) {
            this.bleListener.onConnecting(deviceName, deviceMac);
        }
    }

    public void onStateReconnecting(String deviceName, String deviceMac) {
        if (this.bleListener != null) {
            this.bleListener.onReconnecting(deviceName, deviceMac);
        }
    }

    @Override
    public void onStateConnectTimeout() {
    }

    @Override
    public void onServicesDiscovered(List<BluetoothGattService> bluetoothGattServices) {
    }

    public void noMatcher() {

    }

    /**
     * Reports DISMATCHING to the listener, which dismisses its dialog and shows a toast.
     */
    public void noMatcher1() {
        if (this.bleListener != null) {
            this.bleListener.onStatusCallBack(DISMATCHING);
        }
    }

    /**
     * Monitor taken by setBleListener.
     */
    private Object lock = new Object();

    public void setBleListener(BleCallbackActivity bleListener) {
        synchronized (this.lock) {
            this.bleListener = bleListener;
        }
    }


}
