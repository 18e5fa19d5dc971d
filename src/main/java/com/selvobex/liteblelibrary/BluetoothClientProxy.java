/*
 * Process-wide facade over the BluetoothClient singleton that queues search, stopSearch and
 * connect on the bluetoothIO executor from AppExecutors. Read, write, notify and close go straight
 * to the client on the calling thread. init must run before any other method, since it creates the
 * client and the executor those methods use.
 */
package com.selvobex.liteblelibrary;

import android.content.Context;

import com.selvobex.liteblelibrary.interfaces.IBleNotifyResponse;
import com.selvobex.liteblelibrary.interfaces.IBleReadResponse;
import com.selvobex.liteblelibrary.interfaces.IBleWriteResponse;
import com.selvobex.liteblelibrary.interfaces.IBluetoothClient;
import com.selvobex.liteblelibrary.interfaces.IConnectResponse;
import com.selvobex.liteblelibrary.interfaces.ISearchResponse;
import com.selvobex.liteblelibrary.requests.ConnectRequest;
import com.selvobex.liteblelibrary.requests.SearchRequest;
import com.selvobex.liteblelibrary.utils.AppExecutors;

import java.util.UUID;

public class BluetoothClientProxy implements IBluetoothClient {

    private IBluetoothClient bluetoothClient;
    public Context context;
    private AppExecutors appExecutors;

    /**
     * Calling init again replaces the executor but keeps the client singleton, whose context stays
     * the one from its first creation.
     */
    public void init(Context context) {
        this.context = context;
        bluetoothClient = BluetoothClient.getInstance(context);
        appExecutors = new AppExecutors();
    }

    private static volatile BluetoothClientProxy singleton;

    /**
     * Lazy double-checked singleton; the instance cannot be used until init has been called on it.
     */
    public static BluetoothClientProxy getInstance() {
        if (singleton == null) {
            synchronized (BluetoothClientProxy.class) {
                if (singleton == null) {
                    singleton = new BluetoothClientProxy();
                }
            }
        }
        return singleton;
    }

    @Override
    public void search(final SearchRequest searchTask, final ISearchResponse searchResponse) {
        // Results arrive only through searchResponse, after the executor runs the queued task.
        appExecutors.bluetoothIO().execute(new Runnable() {
            @Override
            public void run() {
                bluetoothClient.search(searchTask, searchResponse);
            }
        });
    }

    @Override
    public void stopSearch() {
        appExecutors.bluetoothIO().execute(new Runnable() {
            @Override
            public void run() {
                bluetoothClient.stopSearch();
            }
        });
    }

    @Override
    public void connect(final String mac, final ConnectRequest connectTask, final IConnectResponse connectResponse) {
        appExecutors.bluetoothIO().execute(new Runnable() {
            @Override
            public void run() {
                bluetoothClient.connect(mac, connectTask, connectResponse);
            }
        });
    }

    @Override
    public void disConnect(String mac) {

    }

    @Override
    public void close() {
        bluetoothClient.close();
    }

    /**
     * Runs on the caller's thread and is dropped by the client if the service is not bound yet,
     * for example before any search or connect.
     */
    @Override
    public void read(String mac, UUID service, UUID character, IBleReadResponse response) {
        bluetoothClient.read(mac, service, character, response);
    }

    @Override
    public void write(String mac, UUID service, UUID character, byte[] value, IBleWriteResponse response) {
        bluetoothClient.write(mac, service, character, value, response);
    }

    @Override
    public void notify(String mac, UUID service, UUID character, IBleNotifyResponse response) {
        bluetoothClient.notify(mac, service, character, response);
    }
}
