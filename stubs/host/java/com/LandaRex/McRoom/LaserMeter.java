// Stand-in for the Bluetooth laser distance meter, on Robolectric's Bluetooth shadows: it advertises its name to
// the scans running, accepts a GATT connection, offers service FFB0 with the write/notify characteristic FFB2,
// and answers each written "dt" by notifying its reading as ASCII text. Like a phone's BLE stack, it reports
// the GATT events a moment later, through the main looper.
package com.LandaRex.McRoom;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class LaserMeter {

    public static final UUID SERVICE = UUID.fromString("0000FFB0-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000FFB2-0000-1000-8000-00805F9B34FB");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public final BluetoothDevice device;
    private final BluetoothAdapter adapter;
    private final Handler stack = new Handler(Looper.getMainLooper());
    private final byte[] advertisement;
    private String reading = "1.234m\r\n";
    private BluetoothGatt gatt;
    private boolean notifying;

    public LaserMeter(String name, String mac) {
        Context app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        advertisement = new byte[5 + nameBytes.length];
        advertisement[0] = 2; // flags
        advertisement[1] = 1;
        advertisement[2] = 6;
        advertisement[3] = (byte) (nameBytes.length + 1); // complete local name
        advertisement[4] = 9;
        System.arraycopy(nameBytes, 0, advertisement, 5, nameBytes.length);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    /** What the meter will answer to the next measurements. */
    public void setReading(String reading) {
        this.reading = reading;
    }

    /** Sends one advertisement to every scan running on the phone. */
    public void advertise() {
        // Every result carries a fixed signal strength of -50, where a real scan reports the
        // strength it measured.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, advertisement);
        }
    }

    /** The meter switches off: the link drops. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    private void accept(final BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying = false;
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(characteristic);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(characteristic);

        final BluetoothGattCallback app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
                // Callbacks are posted to the main looper here; Android's own stack, when
                // connectGatt is given no Handler, calls them on a binder thread instead.
                stack.post(new Runnable() {
                    @Override
                    public void run() {
                        app.onConnectionStateChange(g, status, newState);
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt g, final int status) {
                stack.post(new Runnable() {
                    @Override
                    public void run() {
                        app.onServicesDiscovered(g, status);
                    }
                });
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                stack.post(new Runnable() {
                    @Override
                    public void run() {
                        app.onDescriptorWrite(g, d, status);
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
                final boolean measure = status == BluetoothGatt.GATT_SUCCESS
                        && new String(c.getValue(), StandardCharsets.US_ASCII).startsWith("dt");
                stack.post(new Runnable() {
                    @Override
                    public void run() {
                        app.onCharacteristicWrite(g, c, status);
                        if (measure && notifying) {
                            byte[] value = reading.getBytes(StandardCharsets.US_ASCII);
                            c.setValue(value);
                            app.onCharacteristicChanged(g, c, value);
                        }
                    }
                });
            }
        });
        shadowOf(newGatt).notifyConnection(device.getAddress());
    }
}
