/*
 * Wraps one BLE GATT link as a serial port to a device that offers service FFB0 with
 * characteristic FFB2. enumAllPorts scans for a set time and reports each address once. openPort
 * starts a connection, and the gatt callback then discovers services and enables notifications by
 * writing the client config descriptor. Only when that write succeeds is the port marked open and
 * reported with didOpenPort true; any earlier failure goes through openFailed. The fields gatt,
 * characteristic, currentPort and portOpen are shared by the caller's thread and the Bluetooth
 * callback thread, and a null currentPort makes late gatt events return early.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * BLE serial port over the meter's service: scan, open, write, notifications.
 * Callbacks are delivered on the main thread.
 */
public class ACSUtility {
	/**
	 * openPort only succeeds when the device exposes this service and this characteristic, and the
	 * characteristic carries the client config descriptor.
	 */
	private static final UUID SERVICE_UUID = UUID.fromString("0000FFB0-0000-1000-8000-00805F9B34FB");
	private static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000FFB2-0000-1000-8000-00805F9B34FB");
	/**
	 * The standard Client Characteristic Configuration descriptor; writing
	 * ENABLE_NOTIFICATION_VALUE to it turns notifications on.
	 */
	private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

	private Context context;
	private IACSUtilityCallback callback;
	private Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothAdapter adapter;

	/**
	 * Addresses seen in the current scan. enumAllPorts clears it, so a device is reported once per
	 * scan.
	 */
	private Set<String> foundAddresses = new HashSet<String>();
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;
	private blePort currentPort;
	/**
	 * Becomes true only after the notification descriptor write succeeds, and writePort refuses to
	 * write until then.
	 */
	private boolean portOpen;

	public ACSUtility(Context context, IACSUtilityCallback callback) {
		this.context = context;
		this.callback = callback;
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// utilReadyForUse is posted rather than called, so it runs after this constructor has
		// returned and the caller has stored the instance.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ACSUtility.this.callback.utilReadyForUse();
			}
		});
	}

	public class blePort {
		public BluetoothDevice _device;

		public blePort(BluetoothDevice device) {
			_device = device;
		}
	}

	/**
	 * With no adapter no scan starts, but didFinishedEnumPorts still fires after the delay. For
	 * example, 1.5 seconds becomes a 1500 ms delay.
	 */
	public void enumAllPorts(float seconds) {
		foundAddresses.clear();
		if (adapter != null) {
			adapter.startLeScan(scanCallback);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.stopLeScan(scanCallback);
				}
				callback.didFinishedEnumPorts();
			}
		}, (long) (seconds * 1000));
	}

	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Set.add returns false for an address already present, so repeated
					// advertisements from one device yield a single didFoundPort.
					if (foundAddresses.add(device.getAddress())) {
						callback.didFoundPort(new blePort(device));
					}
				}
			});
		}
	};

	/**
	 * A previous gatt is closed without posting didClosePort. The true result only means
	 * connectGatt returned a handle, and the real outcome arrives later through didOpenPort.
	 */
	public boolean openPort(blePort port) {
		if (port == null || port._device == null) {
			return false;
		}
		if (gatt != null) {
			gatt.close();
		}
		currentPort = port;
		portOpen = false;
		characteristic = null;
		BluetoothGatt g = port._device.connectGatt(context, false, gattCallback);
		// If openFailed already ran during connectGatt, currentPort is now null, and the handle is
		// not kept.
		if (currentPort == port) {
			gatt = g; // not already failed inside connectGatt
		}
		return g != null;
	}

	/**
	 * Returns false until the port is open. True only means the write was queued, and its outcome
	 * comes later through didPackageSended.
	 */
	public synchronized boolean writePort(byte[] value) {
		if (gatt == null || !portOpen || characteristic == null) {
			return false;
		}
		characteristic.setValue(value);
		return gatt.writeCharacteristic(characteristic);
	}

	/**
	 * The fields are cleared before disconnecting, so gatt events arriving afterwards see a null
	 * currentPort and return early. The port is captured first so that didClosePort can name it.
	 */
	public synchronized void closePort() {
		if (gatt == null) {
			return;
		}
		BluetoothGatt g = gatt;
		final blePort port = currentPort;
		gatt = null;
		currentPort = null;
		characteristic = null;
		portOpen = false;
		g.disconnect();
		g.close();
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.didClosePort(port);
			}
		});
	}

	// the port could not be opened: drop the link and report it
	private void openFailed(BluetoothGatt g) {
		// The port is captured before currentPort is cleared, so the failure report names the port
		// that was being opened.
		final blePort port = currentPort;
		gatt = null;
		currentPort = null;
		characteristic = null;
		g.disconnect();
		g.close();
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.didOpenPort(port, false);
			}
		});
	}

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (currentPort == null) {
				return; // closed by closePort
			}
			// A successful connection moves on to service discovery. If discovery cannot even
			// start, the open fails.
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				if (!g.discoverServices()) {
					openFailed(g);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A disconnect after the open completed counts as a close, and a disconnect before
				// it counts as a failed open.
				if (portOpen) {
					closePort();
				} else {
					openFailed(g);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			if (currentPort == null) {
				return;
			}
			// A missing service, characteristic or descriptor, or a failed discovery status, all
			// end in openFailed.
			BluetoothGattService service = g.getService(SERVICE_UUID);
			BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
			BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CONFIG_UUID);
			if (status != BluetoothGatt.GATT_SUCCESS || d == null || !g.setCharacteristicNotification(c, true)) {
				openFailed(g);
				return;
			}
			// The characteristic is stored before the descriptor write, so it is ready for
			// writePort as soon as portOpen turns true.
			characteristic = c;
			d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			if (!g.writeDescriptor(d)) {
				openFailed(g);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			if (currentPort == null) {
				return;
			}
			if (status != BluetoothGatt.GATT_SUCCESS) {
				openFailed(g);
				return;
			}
			portOpen = true;
			final blePort port = currentPort;
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.didOpenPort(port, true);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
			// Every write completion is forwarded, whether or not a port is still open.
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.didPackageSended(status == BluetoothGatt.GATT_SUCCESS);
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			final blePort port = currentPort;
			// The bytes are copied here, so that a later notification setting a new value on the
			// same characteristic cannot change what the main thread delivers.
			final byte[] value = c.getValue().clone();
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.didPackageReceived(port, value);
				}
			});
		}
	};

	public interface IACSUtilityCallback {
		void utilReadyForUse();

		void didFoundPort(blePort port);

		void didFinishedEnumPorts();

		void didOpenPort(blePort port, Boolean bSuccess);

		void didClosePort(blePort port);

		void didPackageReceived(blePort port, byte[] packageToSend);

		void heartbeatDebug();

		void didPackageSended(boolean succeed);
	}
}
