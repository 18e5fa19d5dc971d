/*
 * The Parcel constructor must read in the same order that writeToParcel writes: the service UUID
 * as a Serializable, then the count, then each characteristic UUID.
 */
package com.selvobex.liteblelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// a service UUID and the UUIDs of its characteristics
public class BleGattService implements Parcelable {

    private UUID uuid;
    private List<UUID> characters;

    public BleGattService(UUID uuid, List<UUID> characters) {
        this.uuid = uuid;
        // The list is stored as given; writeToParcel then needs it to be non-null.
        this.characters = characters;
    }

    protected BleGattService(Parcel in) {
        uuid = (UUID) in.readSerializable();
        characters = new ArrayList<>();
        // The count written first tells the reader how many UUIDs follow. For two characteristics
        // this is the int 2 followed by two Serializable UUIDs.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            characters.add((UUID) in.readSerializable());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(uuid);
        dest.writeInt(characters.size());
        for (UUID character : characters) {
            dest.writeSerializable(character);
        }
    }

    public static final Creator<BleGattService> CREATOR = new Creator<BleGattService>() {
        @Override
        public BleGattService createFromParcel(Parcel in) {
            return new BleGattService(in);
        }

        @Override
        public BleGattService[] newArray(int size) {
            return new BleGattService[size];
        }
    };
}
