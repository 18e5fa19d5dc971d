/*
 * Performs one GATT operation on a characteristic that a bundle names by service and
 * characteristic UUID. setGatt must run before process: it resolves the characteristic and takes
 * the bytes to write. process either writes those bytes when the code is WRITE_CODE, or otherwise
 * enables notifications through the client config descriptor, and answers -1 at once if nothing
 * could be issued. The forwarded gatt callbacks become responses: 0 on success, -1 on failure,
 * with notified bytes under EXTRA_BYTE.
 */
package com.selvobex.liteblelibrary.cmds;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;

import com.selvobex.liteblelibrary.BluetoothClient;
import com.selvobex.liteblelibrary.requests.Request;

import java.util.UUID;

// write (6) and notify (7) on one characteristic of the connected gatt
public class UuidCommand extends Command<Request> {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private byte[] bytes;

    public UuidCommand(ConnectCommand connectCommand, int code) {
        super(code);
    }

    /**
     * The characteristic stays null if the gatt or either UUID is missing, or if the service is
     * not found, and process then answers -1.
     */
    public void setGatt(Bundle bundle, BluetoothGatt gatt) {
        this.gatt = gatt;
        characteristic = null;
        bytes = bundle.getByteArray(BluetoothClient.EXTRA_BYTE);
        UUID service = (UUID) bundle.getSerializable(BluetoothClient.EXTRA_SERVICE);
        UUID character = (UUID) bundle.getSerializable(BluetoothClient.EXTRA_CHARACTER);
        if (gatt != null && service != null && character != null) {
            BluetoothGattService gattService = gatt.getService(service);
            if (gattService != null) {
                characteristic = gattService.getCharacteristic(character);
            }
        }
    }

    @Override
    public void process() {
        boolean issued = false;
        if (gatt != null && characteristic != null) {
            if (getCode() == BluetoothClient.WRITE_CODE) {
                characteristic.setValue(bytes);
                issued = gatt.writeCharacteristic(characteristic);
            } else if (gatt.setCharacteristicNotification(characteristic, true)) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    issued = gatt.writeDescriptor(descriptor);
                }
            }
        }
        // The immediate -1 response keeps the caller from waiting for a callback that will never
        // come.
        if (!issued) {
            onResponse(-1, new Bundle());
        }
    }

    public void onCharacteristicWrite(BluetoothGattCharacteristic c, int status) {
        onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1, new Bundle());
    }

    public void onCharacteristicChanged(BluetoothGattCharacteristic c) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(BluetoothClient.EXTRA_BYTE, c.getValue());
        onResponse(0, bundle);
    }

    @Override
    public void stop() {
        super.stop();
        gatt = null;
        characteristic = null;
        bytes = null;
    }
}
