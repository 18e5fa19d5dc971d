package com.selvobex.loAndroid.bleMaster;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Labels for the two kinds of write this observer reports, one for characteristics and one for
 * descriptors.
 */
public interface IWriteObserver extends IObserver{
    String Characteristica_Write="Characteristica_Write";
    String Descriptor_Write="Descriptor_Write";

    /**
     * this method is used to handle descriptor or characteristic
     * @param characteristic
     * @param descriptor
     * @param status
     * @param note
     */
    void onInstanceWrite(BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, int status, String note);

}
