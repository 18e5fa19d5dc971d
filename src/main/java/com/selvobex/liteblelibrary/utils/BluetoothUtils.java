/*
 * Static Bluetooth helpers that reach the system through BluetoothService's static context, so
 * every method except refreshGattCache needs that service created first, or getContext returns
 * null and the call throws.
 */
package com.selvobex.liteblelibrary.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.selvobex.liteblelibrary.services.BluetoothService;

public class BluetoothUtils {

    public static boolean isBleSupported() {
        return BluetoothService.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // False both when the device has no adapter and when Bluetooth is switched off.
        return adapter != null && adapter.isEnabled();
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        // A missing manager gives a null adapter rather than an exception.
        BluetoothManager manager = (BluetoothManager) BluetoothService.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    // hidden BluetoothGatt.refresh() drops the cached services
    public static boolean refreshGattCache(BluetoothGatt gatt) {
        try {
            // Looked up by reflection because refresh is not public API; any failure, including a
            // missing method, gives false.
            return (Boolean) gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (Exception e) {
            return false;
        }
    }
}
