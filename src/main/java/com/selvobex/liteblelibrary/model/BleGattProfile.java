/*
 * Parcelable list of services built from a map of service UUID to a map of characteristic UUID to
 * characteristic, keeping only the UUIDs. Parcelling writes the services as a typed list, and
 * reading fills the same field back through BleGattService.CREATOR.
 */
package com.selvobex.liteblelibrary.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleGattProfile implements Parcelable {

    private List<BleGattService> services = new ArrayList<>();

    public BleGattProfile(Map<UUID, Map<UUID, BluetoothGattCharacteristic>> profile) {
        for (Map.Entry<UUID, Map<UUID, BluetoothGattCharacteristic>> entry : profile.entrySet()) {
            // The key set is copied into a new list, so later changes to the map do not reach the
            // service; the order follows the map's iteration order.
            services.add(new BleGattService(entry.getKey(), new ArrayList<>(entry.getValue().keySet())));
        }
    }

    protected BleGattProfile(Parcel in) {
        // readTypedList fills the empty list created with the field, which is why the field is
        // initialized where it is declared.
        in.readTypedList(services, BleGattService.CREATOR);
    }

    public List<BleGattService> getServices() {
        return services;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(services);
    }

    public static final Creator<BleGattProfile> CREATOR = new Creator<BleGattProfile>() {
        @Override
        public BleGattProfile createFromParcel(Parcel in) {
            return new BleGattProfile(in);
        }

        @Override
        public BleGattProfile[] newArray(int size) {
            return new BleGattProfile[size];
        }
    };
}
