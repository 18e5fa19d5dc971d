/*
 * Callback for a notification, with a result code and the data bytes.
 */
package com.selvobex.liteblelibrary.interfaces;

public interface IBleNotifyResponse {

    void onResponse(int code, byte[] data);
}
