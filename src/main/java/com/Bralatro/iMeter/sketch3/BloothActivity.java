/*
 * Scans for Bluetooth LE devices for a fixed period, lists them and returns the one the user picks
 * to the activity that started this screen. onStart attaches the list adapter and starts a scan,
 * and a delayed runnable on the same handler stops it after SCAN_PERIOD, hides the progress bar,
 * shows the refresh button and sets the title from the device count. Each scan callback moves to
 * the UI thread and adds the device to DevicesListAdapter. Tapping a row stops any running scan
 * and returns the device with RESULT_OK; the back view or back key returns RESULT_CANCELED.
 * mScanning is the flag shared by the scan start, the timeout and the row tap.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.adapter.DevicesListAdapter;
import com.LandaRex.McRoom.R;

public class BloothActivity extends ListActivity {
    private static final int RESULT_SUCCESS_CODE = RESULT_OK;
    private static final int RESULT_FIAL_CODE = RESULT_CANCELED;

    /**
     * Scan length in milliseconds: 10000 ms, so the delayed stop fires 10 seconds after each scan
     * starts.
     */
    private static final long SCAN_PERIOD = 10000;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter mBluetoothAdapter = null;

    private DevicesListAdapter device_list;
    /**
     * Created on the main thread in onCreate, so posted runnables run there and may touch views.
     */
    private Handler mHandler;
    /**
     * True between startLeScan and the next stop; onListItemClick reads it so it only stops a scan
     * that is still running.
     */
    private boolean mScanning;

    private TextView sketchNameView;
    private ImageView refleshBtn;
    private ImageView shareBtn;
    private ProgressBar progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blooth_main_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mHandler = new Handler();
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        device_list = new DevicesListAdapter(this);

        TextView backView = (TextView) findViewById(R.id.backId);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_FIAL_CODE);
                finish();
            }
        });

        sketchNameView = (TextView) findViewById(R.id.sketchNameView);
        sketchNameView.setText(getString(R.string.search_device));
        refleshBtn = (ImageView) findViewById(R.id.refreshs);
        shareBtn = (ImageView) findViewById(R.id.share);
        refleshBtn.setBackgroundResource(R.drawable.refresh_main);
        // Refresh stays hidden until the first timeout, so the button cannot start a second scan
        // while one is running.
        refleshBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        refleshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting again also posts a new 10-second stop, which brings the button back
                // when it fires.
                scanBLEDevices(true);
                refleshBtn.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both run on every onStart, so returning to this screen rescans; the list is not cleared
        // here, only in onDestroy.
        setListAdapter(device_list);
        scanBLEDevices(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        device_list.clear();
        scanBLEDevices(false);
        // Drops the pending timeout, which would otherwise run after destruction and touch views
        // that are gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void scanBLEDevices(final boolean enable) {
        if (enable) {
            // The stop is posted before the scan starts, and each call with true posts its own
            // runnable.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    progress.setVisibility(View.GONE);
                    refleshBtn.setVisibility(View.VISIBLE);
                    // An empty list after the timeout shows the failure title; otherwise the user
                    // is asked to choose a device.
                    if (device_list.getCount() == 0) {
                        sketchNameView.setText(getString(R.string.search_deivce_failed));
                    } else {
                        sketchNameView.setText(getString(R.string.choose_deivce));
                    }
                }
            }, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // onLeScan can arrive off the main thread, so adapter changes and
                    // notifyDataSetChanged run on the UI thread; the callback fires for every
                    // advertisement, so it is up to addNewDevice how repeated devices are handled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            device_list.addNewDevice(device);
                            device_list.notifyDataSetChanged();
                        }
                    });
                }
            };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled; repeats and other keys return false without
        // calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            setResult(RESULT_FIAL_CODE);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final BluetoothDevice device = device_list.getDevice(position);
        if (device == null) return;
        if (mScanning) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;
        }
        Intent retIt = new Intent();
        Bundle deviceinfo = new Bundle();
        // The device is Parcelable and is sent under the platform key
        // BluetoothDevice.EXTRA_DEVICE, where the caller reads it from the result intent.
        deviceinfo.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
        retIt.putExtras(deviceinfo);
        setResult(RESULT_SUCCESS_CODE, retIt);
        finish();
    }
}
