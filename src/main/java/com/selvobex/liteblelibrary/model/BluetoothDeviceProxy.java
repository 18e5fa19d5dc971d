/*
 * Parcelable snapshot of a scanned device: its MAC, raw scan record and name. Equality and hash
 * use only the MAC, so two snapshots of one device with a different name or record count as the
 * same, for example in a set. The Parcel constructor reads the fields in the order writeToParcel
 * writes them: MAC, record, name.
 */
package com.selvobex.liteblelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BluetoothDeviceProxy implements Parcelable {

    private String mac;
    private byte[] scanRecord;
    private String name;

    public BluetoothDeviceProxy(String mac, byte[] scanRecord, String name) {
        this.mac = mac;
        this.scanRecord = scanRecord;
        this.name = name;
    }

    protected BluetoothDeviceProxy(Parcel in) {
        mac = in.readString();
        // A null record written by writeByteArray comes back as null here.
        scanRecord = in.createByteArray();
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public boolean equals(Object obj) {
        // mac must not be null, or this and hashCode throw NullPointerException.
        return obj instanceof BluetoothDeviceProxy && mac.equals(((BluetoothDeviceProxy) obj).mac);
    }

    @Override
    public int hashCode() {
        return mac.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeByteArray(scanRecord);
        dest.writeString(name);
    }

    public static final Creator<BluetoothDeviceProxy> CREATOR = new Creator<BluetoothDeviceProxy>() {
        @Override
        public BluetoothDeviceProxy createFromParcel(Parcel in) {
            return new BluetoothDeviceProxy(in);
        }

        @Override
        public BluetoothDeviceProxy[] newArray(int size) {
            return new BluetoothDeviceProxy[size];
        }
    };
}
