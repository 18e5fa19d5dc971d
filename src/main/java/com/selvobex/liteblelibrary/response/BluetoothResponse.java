/*
 * Takes an IResponse callback on whatever thread delivers it and re-posts it to the main looper,
 * so subclasses get onAsyncResponse on the UI thread.
 */
package com.selvobex.liteblelibrary.response;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selvobex.liteblelibrary.IResponse;

public abstract class BluetoothResponse extends IResponse.Stub {

    /**
     * Bound to the main looper at construction, so an instance may be created on any thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onResponse(final int code, final Bundle data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAsyncResponse(code, data);
            }
        });
    }

    protected abstract void onAsyncResponse(int code, Bundle data);
}
