/*
 * Android service that hands binding clients a BluetoothServiceImpl and publishes its application
 * context through a static getter, which BluetoothUtils reads. getContext returns null until
 * onCreate has run, and the binder is closed on destroy.
 */
package com.selvobex.liteblelibrary.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.selvobex.liteblelibrary.BluetoothServiceImpl;

public class BluetoothService extends Service {

    private static Context context;
    private BluetoothServiceImpl bluetoothServiceImpl;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the application context rather than the service, so the static field holds no
        // Service instance.
        context = getApplicationContext();
        bluetoothServiceImpl = new BluetoothServiceImpl();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return bluetoothServiceImpl;
    }

    @Override
    public void onDestroy() {
        bluetoothServiceImpl.close();
        super.onDestroy();
    }
}
