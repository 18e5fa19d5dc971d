/*
 * Callback for a characteristic write, which reports only a result code.
 */
package com.selvobex.liteblelibrary.interfaces;

public interface IBleWriteResponse {

    void onResponse(int code);
}
