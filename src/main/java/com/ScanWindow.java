/*
 * Shows a dialog that searches for Bluetooth LE devices, lists each one it finds and, on tap,
 * stops the search and hands the chosen device to the host activity. Lifecycle callbacks drive
 * scanLeDevice: it starts a fresh search on resume and stops it on stop. The shared searchResponse
 * callback fills the adapter and switches the info label between a searching text and a rescan
 * text. Tapping the label while it shows the rescan text starts another search.
 */
package com;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.LandaRex.McRoom.R;
import com.selvobex.liteblelibrary.BluetoothClientProxy;
import com.selvobex.liteblelibrary.interfaces.ISearchResponse;
import com.selvobex.liteblelibrary.model.BluetoothDeviceProxy;
import com.selvobex.liteblelibrary.requests.SearchRequest;
import com.selvobex.loAndroid.utils.LoMath;
import com.selvobex.loAndroid.utils.ScreenUtils;

import java.util.LinkedList;

public class ScanWindow extends BaseDialogFragment {

    public static final String TAG = "com.bralatro.pf5.pro.fragments.ScanWindow";

    private RecyclerView recyclerView;
    private BleAdapter bleAdapter;
    private boolean Try;
    private TextView info;


    @Override
    protected WindowManager.LayoutParams getWindowLayoutParams(WindowManager.LayoutParams params) {
        // The 30 is scaled by screen density to pixels, e.g. density 2 gives a 60 px margin, so on
        // a 1080 px wide screen the dialog is 1020 px wide.
        int margin = LoMath.float2int(30 * ScreenUtils.density);
        params.width = ScreenUtils.width - margin;
        return params;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground starts a new search, which also clears the list shown
        // before.
        scanLeDevice(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the search once the fragment is no longer started.
        scanLeDevice(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The activity is null once the fragment is detached, so the callback is skipped then.
        if (getBleCallbackActivity() != null) {
            getBleCallbackActivity().closeScanWindow();
        }
    }

    @Override
    protected void onDialogBack() {
        dismissAllowingStateLoss();
    }

    @Override
    protected void initUI() {
        //默认为true 返回键不起作用
        setCancelable(false);

        recyclerView = findViewById(R.id.staggeredGridRecyclerView, RecyclerView.class);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider is one scaled-density unit thick, converted to an int.
        recyclerView.addItemDecoration(new ContactsRecyclerViewDivider(
                DividerItemDecoration.VERTICAL,
                LoMath.float2int(ScreenUtils.scaleDensity),
                Color.GRAY));
        // The list starts empty; only the search callback adds devices to it.
        bleAdapter = new BleAdapter(getBleCallbackActivity(),new LinkedList<BluetoothDeviceProxy>());

        bleAdapter.setOnItemClickListener(new BaseStaggeredGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                BluetoothDeviceProxy device = bleAdapter.getItem(position);

                // A device without a MAC address cannot be opened, so only a toast is shown.
                if (device == null || TextUtils.isEmpty(device.getMac())) {
                    Toast.makeText(getActivity(), R.string.bluetoothDevice_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                //停止搜索
                dismissAllowingStateLoss();
                // Stops the search before the device control is opened, rather than waiting for
                // onStop.
                scanLeDevice(false);
                getBleCallbackActivity().openDeviceControl(device);

            }
        });

        recyclerView.setAdapter(bleAdapter);
        info = findViewById(R.id.bw_info, TextView.class);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the label shows the searching text, taps do nothing.
                if (info.getText().equals(getResources().getString(R.string.rescan))) {
                    //如果显示的是重新扫描 则重新扫描
                    scanLeDevice(true);
                }
            }
        });
    }

    /**
     * With enable false, only the stop runs; with true, any running search is stopped before a new
     * one begins.
     */
    private void scanLeDevice(boolean enable) {
        //先停止搜索
        BluetoothClientProxy.getInstance().stopSearch();
        if (enable) {
            // The search starts with no delay and runs for 10000 ms, i.e. 10 seconds.
            SearchRequest request = new SearchRequest.Builder().searchBleDelay(0).searchBleDuration(10000).build();
            BluetoothClientProxy.getInstance().search(request, searchResponse);
            // Clearing here drops devices from the previous search.
            bleAdapter.clear();
        }
    }




    /**
     * 蓝牙信息响应
     */
    private ISearchResponse searchResponse = new ISearchResponse() {

        @Override
        public void onSearchStarted() {
            //显示正在搜索
            info.setText(getResources().getString(R.string.searching));
        }

        @Override
        public void onDeviceFounded(BluetoothDeviceProxy device) {
            bleAdapter.addDevice(device);
        }

        @Override
        public void onSearchStopped() {
            try {
                // Any runtime exception from updating the label is ignored.
                info.setText(R.string.rescan);
            } catch (RuntimeException e) {
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.ble_window;
    }

    public PF5BleApplication getPF5BleApplication(){
        // Relies on the fragment being attached, since a null activity is not checked here.
        return getBleCallbackActivity().getPF5BleApplication();
    }

    public BleCallbackActivity getBleCallbackActivity(){
        // Casts the host to BleCallbackActivity, so the fragment must be shown from such an
        // activity.
        return  getActivity()==null?null:(BleCallbackActivity)getActivity();
    }

}
