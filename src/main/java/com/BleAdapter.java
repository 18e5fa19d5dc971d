/*
 * Adapter listing scanned BLE devices, using the list, context and click listener of its
 * staggered-grid base. addDevice appends only devices not already present, and each bound row
 * shows the device name, or a fallback label, and its MAC.
 */
package com;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LandaRex.McRoom.R;
import com.selvobex.liteblelibrary.model.BluetoothDeviceProxy;

import java.util.List;

public class BleAdapter extends BaseStaggeredGridAdapter<BaseStaggeredGridAdapter.BluetoothDeviceViewHolder, BluetoothDeviceProxy> {

    public BleAdapter(Context context, List<BluetoothDeviceProxy> list) {
        super(context, list);
    }

    public BluetoothDeviceProxy getItem(int pos) {
        return list.get(pos);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void addDevice(BluetoothDeviceProxy device) {
        // Uses equals of BluetoothDeviceProxy, so repeated scan reports of an equal device add
        // nothing; a new device is appended and only that last position is announced.
        if (!list.contains(device)) {
            list.add(device);
            notifyItemInserted(list.size() - 1);
        }
    }

    @Override
    public BluetoothDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.ble_container, parent, false);
        return new BluetoothDeviceViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(BluetoothDeviceViewHolder holder, int position) {
        BluetoothDeviceProxy bluetoothDevice = getItem(position);
        if (bluetoothDevice != null) {
            holder.name.setText(bluetoothDevice.getName());
            // TextUtils.isEmpty is true for both null and "", so either name is replaced by the
            // none_name string.
            if (TextUtils.isEmpty(bluetoothDevice.getName())) {
                holder.name.setText(this.context.getString(R.string.none_name));
            }
            holder.address.setText(bluetoothDevice.getMac());
        }
    }
}
