/*
 * Holds one single-thread executor, so Bluetooth I/O tasks run one at a time, in submission order.
 */
package com.selvobex.liteblelibrary.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    private final Executor bluetoothIO = Executors.newSingleThreadExecutor();

    public Executor bluetoothIO() {
        return bluetoothIO;
    }
}
