/*
 * Adapter from BluetoothGattCallback to an IBluetoothGattResponse: each event is forwarded with
 * the same statuses and objects, but without the BluetoothGatt. Because the gatt is dropped, the
 * listener cannot tell which connection an event came from, so each connection needs its own
 * instance and listener. The response must not be null, or the first event throws
 * NullPointerException.
 */
package com.selvobex.liteblelibrary.response;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.selvobex.liteblelibrary.interfaces.IBluetoothGattResponse;

// the byte[] overloads of API 33+ call these by default
public class BluetoothGattResponse extends BluetoothGattCallback {

    private IBluetoothGattResponse response;

    public BluetoothGattResponse(IBluetoothGattResponse response) {
        this.response = response;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // status is the result of the operation and newState the new connection state, for example
        // BluetoothProfile.STATE_CONNECTED; both are passed on unchanged.
        response.onConnectionStateChange(status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Only the status is forwarded; the services themselves are reached through the gatt,
        // which the listener does not receive.
        response.onServicesDiscovered(status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        response.onCharacteristicRead(characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        response.onCharacteristicWrite(characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // No status is passed, and the changed value is read from the characteristic that is
        // forwarded.
        response.onCharacteristicChanged(characteristic);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        response.onDescriptorRead(descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        response.onDescriptorWrite(descriptor, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // The signal strength is forwarded with its status, and the value is meaningful only when
        // the status reports success.
        response.onReadRemoteRssi(rssi, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // The negotiated MTU is forwarded together with the status of the request.
        response.onMtuChanged(mtu, status);
    }
}
