/*
 * Callback for a characteristic read, with a result code and the bytes read.
 */
package com.selvobex.liteblelibrary.interfaces;

public interface IBleReadResponse {

    void onResponse(int code, byte[] data);
}
