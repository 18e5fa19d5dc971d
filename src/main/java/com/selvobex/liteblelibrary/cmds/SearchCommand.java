/*
 * Runs BLE scans in rounds. Each process call stops any active scan, sleeps for the request's init
 * delay, starts a scan with the API the platform level offers, reports code 0 and arms a timeout
 * for the work duration. When the timeout fires it stops the legacy scan and calls process again
 * on a new thread, so the sleep never runs on the main looper, until the request's times count
 * reaches zero and stop runs. Every scan result is wrapped in a BluetoothDeviceProxy and sent with
 * code 1, and stop reports code 2.
 */
package com.selvobex.liteblelibrary.cmds;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.selvobex.liteblelibrary.BluetoothClient;
import com.selvobex.liteblelibrary.BluetoothServiceImpl;
import com.selvobex.liteblelibrary.model.BluetoothDeviceProxy;
import com.selvobex.liteblelibrary.requests.SearchRequest;
import com.selvobex.liteblelibrary.utils.BluetoothUtils;
import com.selvobex.liteblelibrary.utils.Rog;

public class SearchCommand extends Command<SearchRequest> {

    private static final String TAG = "SearchCommand";

    /**
     * Used below API level 21, where the newer scanner is unavailable.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback=new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            BluetoothDeviceProxy deviceProxy = new BluetoothDeviceProxy(bluetoothDevice.getAddress(), scanRecord, bluetoothDevice.getName());
            Bundle bundle=new Bundle();
            bundle.putParcelable(BluetoothClient.EXTRA_REQUEST,deviceProxy);
            onResponse(1,bundle);
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback scanCallback=new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results without a device are skipped, and the raw scan record bytes are passed
                // on unchanged.
                if(result.getDevice()!=null) {
                    BluetoothDeviceProxy deviceProxy = new BluetoothDeviceProxy(result.getDevice().getAddress(), result.getScanRecord().getBytes(), result.getDevice().getName());
                    Bundle bundle=new Bundle();
                    bundle.putParcelable(BluetoothClient.EXTRA_REQUEST,deviceProxy);
                    onResponse(1,bundle);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        };


    private Runnable searchTimeOut=new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter bluetoothAdapter= BluetoothUtils.getBluetoothAdapter();
            // Only the legacy scan is stopped here; the process call that follows stops whichever
            // scan is active.
            if(bluetoothAdapter!=null)bluetoothAdapter.stopLeScan(leScanCallback);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    process();
                }
            }).start();
        }
    };


    public SearchCommand(BluetoothServiceImpl bluetoothService, int command,SearchRequest request) {
        super(bluetoothService, command,request);
    }


    @Override
    public void process() {
        BluetoothAdapter bluetoothAdapter= BluetoothUtils.getBluetoothAdapter();
        if(bluetoothAdapter!=null) {
            // For example, times 2 scans and stores 1, then scans again and stores 0, and the
            // third call stops. Zero or negative values stop at once without scanning.
            int times = getRequest().getTimes();
            // Removing the pending timeout and stopping the scan first makes a repeated process
            // call restart the round rather than run two scans.
            mainThreadHandler.removeCallbacks(searchTimeOut);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                BluetoothLeScanner bluetoothLeScanner=bluetoothAdapter.getBluetoothLeScanner();
                bluetoothLeScanner.stopScan(scanCallback);
            }else {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
            int remaining = times - 1;
            if (times > 0) {
                // Blocks the calling thread for the init delay before each round.
                SystemClock.sleep(getRequest().getInitDelay());
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    BluetoothLeScanner bluetoothLeScanner=bluetoothAdapter.getBluetoothLeScanner();
                    bluetoothLeScanner.startScan(scanCallback);
                }else {
                    bluetoothAdapter.startLeScan(leScanCallback);
                }
                onResponse(0,null);
                mainThreadHandler.postDelayed(searchTimeOut, getRequest().getWorkDuration());
                // The decremented count is stored only after the scan has started and the timeout
                // is armed.
                getRequest().setTimes(remaining);
            }else {
                stop();
            }
        }
    }

    @Override
    public void stop() {
        // super.stop lets the service drop this command before scanning is halted and code 2 is
        // sent.
        super.stop();

            mainThreadHandler.removeCallbacks(searchTimeOut);
            BluetoothAdapter bluetoothAdapter = BluetoothUtils.getBluetoothAdapter();
            if (bluetoothAdapter != null){
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    BluetoothLeScanner bluetoothLeScanner=bluetoothAdapter.getBluetoothLeScanner();
                    bluetoothLeScanner.stopScan(scanCallback);
                    Rog.e(TAG,"搜索终止:"+Thread.currentThread());
                }else {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    Rog.e(TAG,"搜索终止:"+Thread.currentThread());
                }
            }
            // Code 2 is sent even when no adapter is available.
            onResponse(2,null);
    }


}
