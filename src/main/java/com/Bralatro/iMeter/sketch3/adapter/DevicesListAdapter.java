/*
 * ListView adapter over Bluetooth devices found by a scan. Each row uses the platform two-line
 * layout, with the name in text1 and the address in text2. addNewDevice and clear change the list
 * only, so the caller has to call notifyDataSetChanged for the list view to update.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * the Bluetooth devices found by a scan, one row (name, address) each
 */
public class DevicesListAdapter extends BaseAdapter {
    private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private LayoutInflater inflater;

    public DevicesListAdapter(Activity activity) {
        inflater = activity.getLayoutInflater();
    }

    public void addNewDevice(BluetoothDevice device) {
        // contains uses BluetoothDevice.equals, which compares addresses, so a device reported by
        // several scan results is listed once.
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }

    public BluetoothDevice getDevice(int position) {
        return devices.get(position);
    }

    public void clear() {
        devices.clear();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable after clear or when the order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its two texts are replaced.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // getName can be null for a device that reports no name, and then the first line stays
        // empty.
        BluetoothDevice device = devices.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getAddress());
        return convertView;
    }
}
