/*
 * Callback for a connection, with a result code and a list of services.
 */
package com.selvobex.liteblelibrary.interfaces;

import com.selvobex.liteblelibrary.model.BleGattService;

import java.util.List;

public interface IConnectResponse {

    void onResponse(int code, List<BleGattService> data);
}
