/*
 * Listener for the stages of one BLE connection: connecting to a device, connected, timed out,
 * disconnected, and the services that were discovered.
 */
package com.selvobex.loAndroid.bleMaster;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public interface IConnectStateChange {
    void onStateConnected();

    void onStateDisconnected();

    void onStateConnecting(BluetoothDevice bluetoothDevice);

    void onStateConnectTimeout();

    void onServicesDiscovered(List<BluetoothGattService> bluetoothGattServices);
}
