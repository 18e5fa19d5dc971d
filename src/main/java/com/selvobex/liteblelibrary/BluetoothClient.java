/*
 * Forwards Bluetooth LE requests to BluetoothService through a bound AIDL interface, packing each
 * request into a Bundle with an operation code and mapping the asynchronous replies back onto the
 * caller's response interface. Search and connect bind the service on demand and block the calling
 * thread until onServiceConnected fires, using a one-shot CountDownLatch; read, write, notify,
 * stopSearch and disConnect run only when the service is already bound and are otherwise dropped
 * silently. The binder and latch are shared state, cleared by close or by the service
 * disconnecting, after which the next search or connect binds again.
 */
package com.selvobex.liteblelibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.selvobex.liteblelibrary.interfaces.IBleNotifyResponse;
import com.selvobex.liteblelibrary.interfaces.IBleReadResponse;
import com.selvobex.liteblelibrary.interfaces.IBleWriteResponse;
import com.selvobex.liteblelibrary.interfaces.IBluetoothClient;
import com.selvobex.liteblelibrary.interfaces.IConnectResponse;
import com.selvobex.liteblelibrary.interfaces.ISearchResponse;
import com.selvobex.liteblelibrary.model.BleGattProfile;
import com.selvobex.liteblelibrary.model.BluetoothDeviceProxy;
import com.selvobex.liteblelibrary.requests.ConnectRequest;
import com.selvobex.liteblelibrary.requests.SearchRequest;
import com.selvobex.liteblelibrary.response.BluetoothResponse;
import com.selvobex.liteblelibrary.services.BluetoothService;
import com.selvobex.liteblelibrary.utils.Rog;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class BluetoothClient implements IBluetoothClient {

    private static final String TAG = "BluetoothClient";

    /**
     * Volatile so a binder set on the connection callback's thread is seen by the thread waiting
     * in bindServiceSync.
     */
    private volatile IBluetoothService mBluetoothService;
    /**
     * Created per bind attempt and counted down once the service connects.
     */
    private CountDownLatch mCountDownLatch;
    public static final String EXTRA_MAC = "extra.mac";
    public static final String EXTRA_REQUEST = "extra.request";
    public static final String EXTRA_BYTE = "extra.byte";
    public static final String EXTRA_SERVICE = "extra.service";
    public static final String EXTRA_CHARACTER = "extra.character";

    /**
     * Operation codes passed as the first argument of callBluetoothApi to select the request.
     */
    public static final int SEARCH_CODE = 1;
    public static final int STOP_SEARCH_CODE = 2;
    public static final int CONNECT_CODE = 3;
    public static final int DISCONNECT_CODE = 4;
    public static final int READ_CODE = 5;
    public static final int WRITE_CODE = 6;
    public static final int NOTIFY_CODE = 7;


    private static volatile IBluetoothClient singleton;
    private Context context;

    public BluetoothClient(Context context) {
        this.context = context;
    }

    /**
     * Lazy, double-checked singleton; the context from the first call is kept for all later binds
     * and contexts passed later are ignored.
     */
    public static IBluetoothClient getInstance(Context context) {
        if (singleton == null) {
            synchronized (BluetoothClient.class) {
                if (singleton == null) {
                    singleton = new BluetoothClient(context);
                }
            }
        }
        return singleton;
    }

    /**
     * Releases the thread blocked in waitBluetoothManagerReady and drops the latch.
     */
    private void notifyBluetoothManagerReady() {
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
            mCountDownLatch = null;
        }
    }

    private void waitBluetoothManagerReady() {
        // Copied to a local because the connection callbacks or close may null the field while
        // this thread waits. An interrupt ends the wait early, possibly leaving mBluetoothService
        // still null.
        CountDownLatch latch = mCountDownLatch;
        try {
            if (latch != null) latch.await();
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Binds first if needed and substitutes an empty Bundle for null args; a RemoteException is
     * swallowed, so the response is then never called.
     */
    private void safeCallBluetoothApi(int code, Bundle args, BluetoothResponse response) {
        bindServiceSync();
        if (mBluetoothService != null) {
            if (args == null) args = new Bundle();
            try {
                mBluetoothService.callBluetoothApi(code, args, response);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Does nothing if the service is not bound yet; unlike safeCallBluetoothApi it neither binds
     * nor replaces null args. Calls are serialized by locking the binder object.
     */
    private void callBluetoothApi(int code, Bundle args, BluetoothResponse response) {
        if (mBluetoothService != null) {
            synchronized (mBluetoothService) {
                try {
                    mBluetoothService.callBluetoothApi(code, args, response);
                } catch (RemoteException ignored) {
                }
            }
        }
    }

    private void bindServiceSync() {
        if (mBluetoothService == null) {
            Intent intent = new Intent();
            intent.setClass(context, BluetoothService.class);
            mCountDownLatch = new CountDownLatch(1);
            // The wait happens only if bindService reports that binding started; on false the
            // caller proceeds with a null service and the request is skipped.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                Rog.e(TAG, "等待服务绑定");
                waitBluetoothManagerReady();
            }
        }
    }

    @Override
    public void search(final SearchRequest searchTask, final ISearchResponse searchResponse) {
        // Held weakly: if the caller keeps no other reference to its listener, search events stop
        // being delivered once it is collected.
        final WeakReference<ISearchResponse> searchResponseWeakReference = new WeakReference<>(searchResponse);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_REQUEST, searchTask);
        safeCallBluetoothApi(SEARCH_CODE, bundle, new BluetoothResponse() {
            @Override
            protected void onAsyncResponse(int code, Bundle data) {
                ISearchResponse response = searchResponseWeakReference.get();
                if (response != null) {
                    // Reply code 0 means started, 1 carries one found device and 2 means stopped;
                    // any other code is ignored.
                    switch (code) {
                        case 0:
                            response.onSearchStarted();
                            break;
                        case 1:
                            if (data != null) {
                                // The reply Bundle is unparcelled with this library's class loader
                                // so its custom Parcelable classes can be found.
                                data.setClassLoader(BluetoothClient.class.getClassLoader());
                                BluetoothDeviceProxy dv = data.getParcelable(EXTRA_REQUEST);
                                if (dv != null) response.onDeviceFounded(dv);
                            }
                            break;
                        case 2:
                            response.onSearchStopped();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void stopSearch() {
        callBluetoothApi(STOP_SEARCH_CODE, null, null);
    }

    @Override
    public void connect(final String mac, final ConnectRequest connectTask, final IConnectResponse connectResponse) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MAC, mac);
        bundle.putParcelable(EXTRA_REQUEST, connectTask);
        safeCallBluetoothApi(CONNECT_CODE, bundle, new BluetoothResponse() {
            @Override
            protected void onAsyncResponse(int code, Bundle data) {
                // Unlike search, the connect listener is captured strongly. It receives the
                // service list when the reply holds a profile, otherwise null with the same code.
                if (connectResponse != null) {
                    if (data != null) {
                        data.setClassLoader(BluetoothClient.class.getClassLoader());
                        BleGattProfile profile = data.getParcelable(EXTRA_REQUEST);
                        if (profile != null) {
                            connectResponse.onResponse(code, profile.getServices());
                            return;
                        }
                    }
                    connectResponse.onResponse(code, null);
                }
            }
        });
    }

    @Override
    public void disConnect(String mac) {
        // A null address makes this a no-op.
        if (mac != null) {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_MAC, mac);
            callBluetoothApi(DISCONNECT_CODE, bundle, null);
        }
    }

    @Override
    public void close() {
        // Unbinding runs under the binder's lock so it does not overlap a call in
        // callBluetoothApi; any exception from unbinding, such as the service not being bound, is
        // ignored.
        if (mBluetoothService != null) {
            synchronized (mBluetoothService) {
                try {
                    context.unbindService(connection);
                } catch (Exception ignored) {
                }
            }
        }
        // Clearing both fields makes the next search or connect bind again.
        mBluetoothService = null;
        mCountDownLatch = null;
    }

    @Override
    public void read(String mac, UUID service, UUID character, final IBleReadResponse bleReadResponse) {
        final WeakReference<IBleReadResponse> bleReadResponseWeakReference = new WeakReference<>(bleReadResponse);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MAC, mac);
        bundle.putSerializable(EXTRA_SERVICE, service);
        bundle.putSerializable(EXTRA_CHARACTER, character);
        callBluetoothApi(READ_CODE, bundle, new BluetoothResponse() {
            @Override
            protected void onAsyncResponse(int code, Bundle data) {
                IBleReadResponse response = bleReadResponseWeakReference.get();
                if (response != null) {
                    data.setClassLoader(BluetoothClient.class.getClassLoader());
                    // Bytes are passed only when the code is 0; other codes deliver null.
                    response.onResponse(code, code == 0 ? data.getByteArray(EXTRA_BYTE) : null);
                }
            }
        });
    }

    @Override
    public void write(String mac, UUID service, UUID character, byte[] value, final IBleWriteResponse bleWriteResponse) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MAC, mac);
        bundle.putByteArray(EXTRA_BYTE, value);
        bundle.putSerializable(EXTRA_SERVICE, service);
        bundle.putSerializable(EXTRA_CHARACTER, character);
        callBluetoothApi(WRITE_CODE, bundle, new BluetoothResponse() {
            @Override
            protected void onAsyncResponse(int code, Bundle data) {
                // Only the status code is reported; a write has no payload.
                if (bleWriteResponse != null)
                    bleWriteResponse.onResponse(code);
            }
        });
    }

    @Override
    public void notify(String mac, UUID service, UUID character, final IBleNotifyResponse bleNotifyResponse) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MAC, mac);
        bundle.putSerializable(EXTRA_SERVICE, service);
        bundle.putSerializable(EXTRA_CHARACTER, character);
        callBluetoothApi(NOTIFY_CODE, bundle, new BluetoothResponse() {
            @Override
            protected void onAsyncResponse(int code, Bundle data) {
                // The notify listener is captured strongly, unlike read's, and gets bytes only for
                // code 0.
                if (bleNotifyResponse != null) {
                    data.setClassLoader(BluetoothClient.class.getClassLoader());
                    bleNotifyResponse.onResponse(code, code == 0 ? data.getByteArray(EXTRA_BYTE) : null);
                }
            }
        });
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder into the AIDL interface before releasing the waiting thread,
            // so the waiter sees a non-null service.
            mBluetoothService = IBluetoothService.Stub.asInterface(service);
            Rog.e(TAG, "服务绑定成功");
            notifyBluetoothManagerReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears state so the next search or connect rebinds, and sends a broadcast with the
            // library's interrupt action.
            mBluetoothService = null;
            mCountDownLatch = null;
            context.sendBroadcast(new Intent("com.selvobex.liteblelibrary.INTERUPT"));
        }
    };
}
