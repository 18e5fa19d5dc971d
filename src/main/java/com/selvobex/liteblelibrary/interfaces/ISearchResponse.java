/*
 * Scan callbacks for start, each device found as a proxy, and stop.
 */
package com.selvobex.liteblelibrary.interfaces;

import com.selvobex.liteblelibrary.model.BluetoothDeviceProxy;

public interface ISearchResponse {

    void onSearchStarted();

    void onDeviceFounded(BluetoothDeviceProxy device);

    void onSearchStopped();
}
