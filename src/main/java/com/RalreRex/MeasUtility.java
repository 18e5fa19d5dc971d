/*
 * Drives a Bluetooth LE distance meter through ACSUtility. GetDistance scans for ports, opens the
 * chosen one and sends the "dt" request, and each package received is decoded and passed to the
 * MeasCallback on the UI thread. When a scan finds two or more ports the user picks one in
 * BloothActivity, whose result must be routed into onActivityResult. The step counter mStep and
 * the port fields are shared between the public calls and the ACSUtility callbacks, which advance
 * or reset them.
 */
package com.RalreRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch3.BloothActivity;
import com.Bralatro.iMeter.sketch3.util.ACSUtility;

import java.io.UnsupportedEncodingException;

import org.apache.http.util.ByteArrayBuffer;

public class MeasUtility {
    private ProgressDialog mProgressDialog;

    private static final String TAG = "MeasUtility";
    /**
     * Request code for the port picker; onActivityResult matches it.
     */
    public static final int REQEEST_ENUM_PORTS = 10;
    public static final int REQUEST_ENABLE_BT = 11;

    private String mReceivedData;
    private String mSendData;

    BluetoothAdapter mBluetoothAdapter;

    /**
     * 0 means a scan is needed, 1 a port is selected but not open, 2 a port is open and ready for
     * requests.
     */
    private int mStep = 0;
    private ACSUtility util;
    private boolean isPortOpen = false;
    private ACSUtility.blePort mCurrentPort;
    private ACSUtility.blePort mSelectedPort;
    /**
     * Ports found in the current scan; set back to 0 once a scan that found ports ends.
     */
    private int mTotalPort = 0;
    private Activity activity;
    private Context context;

    private ACSUtility.IACSUtilityCallback userCallback = new ACSUtility.IACSUtilityCallback() {

        @Override
        public void utilReadyForUse() {}

        @Override
        public void didFoundPort(final ACSUtility.blePort newPort) {
            Log.d(TAG, "didFoundPort,mTotalPort=" + mTotalPort);
            // The first port found is selected directly; the second launches the picker and clears
            // the selection, and later ports change nothing. A scan finding three ports counts 1,
            // 2, 3 and leaves the choice to the user.
            mTotalPort++;
            if(mTotalPort == 2){
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getProgressDialog().cancel();
                mSelectedPort = null; // the user picks the port
                intent.setClass(activity, BloothActivity.class);
                activity.startActivityForResult(intent, REQEEST_ENUM_PORTS);
            }else if(mTotalPort == 1){
                    mSelectedPort = newPort;
            }
        }

        @Override
        public void didFinishedEnumPorts() {

            Log.d(TAG,"didFinishedEnumPorts");

            if(mTotalPort > 0) {
                // With two or more ports the selection stays null until the user picks, so mStep
                // stays 0; a single port, or a pick made before the scan ended, gives 1 and is
                // opened here.
                mStep = mSelectedPort == null ? 0 : 1;
                if(util.openPort(mSelectedPort))
                {

                }
                // Zero marks the scan as over, which tells onActivityResult to open a port picked
                // later.
                mTotalPort = 0;
            }else{
                getProgressDialog().cancel();
                showFailDialog("Search for the device", "No available device");
            }
        }

        @Override
        public void didOpenPort(ACSUtility.blePort port,Boolean bSuccess) {
            Log.d(TAG, "The port is open ? "+bSuccess);
            getProgressDialog().cancel();
            if(bSuccess) {
                // The first distance request is sent as soon as the port opens.
                mStep = 2;
                isPortOpen = true;
                mCurrentPort = port;
                sendData("dt");
                showFailDialog("Open Port", "Device connected success");
            } else {
                showFailDialog("Open Port", "Open port failed");
            }
        }

        @Override
        public void didClosePort(ACSUtility.blePort port) {
            isPortOpen = false;
            mCurrentPort = null;
            if(getProgressDialog().isShowing()) {
                getProgressDialog().dismiss();
            }
            Toast.makeText(activity, "Disconnected from Peripheral", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void didPackageReceived(ACSUtility.blePort port, byte[] packageToSend) {
            StringBuilder sb = new StringBuilder();
            String temp_str = "";
            try {
                // If the UTF-8 conversion throws, the empty string is passed on.
                temp_str = new String(packageToSend, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append(temp_str);
            mReceivedData = sb.toString();
            // Posted to the UI thread so receivers of the result may touch views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    measCallback.GetResult(mReceivedData);
                }
            });
        }

        @Override
        public void heartbeatDebug() {
        }

        @Override
        public void didPackageSended(boolean succeed) {
        }
    };

    private MeasCallback measCallback;

    /**
     * Bluetooth is checked at construction; if it is off or absent, the system enable request
     * starts at once.
     */
    public MeasUtility(Context con, Activity act, MeasCallback cb)
    {
        context = con;
        activity = act;
        measCallback = cb;
        util = new ACSUtility(con, userCallback);
        ActivityBluetoothServer();
    }

    /**
     * Each call moves one step: with mStep 0 a scan starts via enumAllPorts(10f), with 1 the
     * selected port is opened, with 2 another "dt" request is written.
     */
    public void GetDistance(){
        if(mStep == 0) {
            getProgressDialog().show();
            util.enumAllPorts(10f);
        }
        else if(mStep == 1) {
            util.openPort(mSelectedPort);
        }
        else if(mStep == 2) {
            sendData("dt");
        }
    }

    public void CloseMeasDevice() {
       util.closePort();
    }

    private void sendData(String data){
        // The starting capacity is half the string length, for "dt" 1 byte; the buffer grows on
        // append to hold both bytes, encoded in the platform default charset.
        ByteArrayBuffer bab = new ByteArrayBuffer(data.length()/2);

        byte[] dataBytes = data.getBytes();

        bab.append(dataBytes, 0, dataBytes.length);

        if(!util.writePort(bab.toByteArray())) {
            // A failed write drops back to step 0, so the next GetDistance starts a new scan.
            mStep = 0;
            showFailDialog("Open Port", "Open port failed");
        }
    }

    public void ActivityBluetoothServer() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported and enabled on the device.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Called after the enable request returns; the activity closes if Bluetooth is still off.
     */
    public void BluetoothServerCallback() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported and enabled on the device.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Toast.makeText(activity, "Bluetooth Disable...Quit...", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    /**
     * Returns true when the request code belongs to this class so the activity can skip its own
     * handling; the enable branch runs for any result code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ret = true;

        if (requestCode == REQEEST_ENUM_PORTS && resultCode == Activity.RESULT_OK) {
            // The picker must return the device under BluetoothDevice.EXTRA_DEVICE; a pick that
            // arrives mid-scan is kept and opened by didFinishedEnumPorts.
            BluetoothDevice device = data.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
            // Remember the port chosen by the user
            mSelectedPort = util.new blePort(device);
            if (mTotalPort == 0) { // the scan has ended: open the port picked
                mStep = 1;
                util.openPort(mSelectedPort);
            }
        }
        else if (requestCode == REQUEST_ENABLE_BT) {
            BluetoothServerCallback();
        }else {
            ret = false;
        }

        return ret;
    }

    private void showSuccessDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Open Port")
                .setMessage("open port success")
                .setPositiveButton("comfirm",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    private void showFailDialog(String StrTitle, String StrMsg) {
        new AlertDialog.Builder(activity)
                .setTitle(StrTitle)
                .setMessage(StrMsg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * One dialog is created lazily and reused, so cancel and dismiss in the callbacks act on the
     * same instance that GetDistance shows.
     */
    private ProgressDialog getProgressDialog() {
        if(mProgressDialog != null) {
            return mProgressDialog;
        }
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Load...");

        return mProgressDialog;
    }

    /**
     * Receives the decoded text of each package on the UI thread.
     */
    public interface MeasCallback {
        void GetResult(String strResult);
    }
}
