/*
 * A process-wide singleton that holds the application context. It is created by the first init
 * call and cleared by close, so getBleInstance returns null before init and after close.
 * checkBlueToothEnable reads the adapter through BluetoothManager and, when Bluetooth is off or
 * absent, starts the system enable request.
 */
package com.selvobex.loAndroid.bleMaster;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

/**
 * keeps the application context and checks that Bluetooth is on
 */
public class BleInstance {
    public static final int REQUEST_ENABLE_BT = 60001;

    private static BleInstance instance;
    private Context context;

    private BleInstance(Context context) {
        // Only the application context is stored statically, so no activity is kept alive by this
        // singleton.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        // Later init calls are ignored until close clears the instance.
        if (instance == null) {
            instance = new BleInstance(context);
        }
    }

    public static BleInstance getBleInstance() {
        return instance;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * true when Bluetooth is on, otherwise asks the user to turn it on (answered in onActivityResult with REQUEST_ENABLE_BT)
     */
    public boolean checkBlueToothEnable(Activity activity) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null && adapter.isEnabled()) {
            return true;
        }
        // This also runs when there is no adapter at all, so the caller gets false and the request
        // is still started.
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        return false;
    }

    public void close() {
        context = null;
        instance = null;
    }
}
