/*
 * Base activity for screens that receive BLE events from PF5BleApplication, registering itself as
 * the application's one listener while resumed. The application calls back onConnecting and
 * onReconnecting, which show a non-cancelable progress dialog, and onStatusCallBack, which clears
 * that dialog and may toast. It also calls bleMenuStatus, handleData and didOpenPort. Opening the
 * scan window runs a location chain that resumes through onActivityResult or
 * onRequestPermissionsResult. The ScanWindow fragment is removed on stop, state restore and
 * destroy.
 */
package com;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.LandaRex.McRoom.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvobex.liteblelibrary.model.BluetoothDeviceProxy;
import com.selvobex.loAndroid.bleMaster.BleInstance;

public abstract class BleCallbackActivity extends Activity {
    /**
     * Two request codes: this one for the permission prompt, the next for the location settings
     * screen.
     */
    private final static int REQUEST_COARSE_LOCATION = 0;
    private final static int REQUEST_COARSE_GPS_LOCATION = 11;

    /**
     * Connection dialog created by createBleInfo; onStatusCallBack dismisses it and clears the
     * reference.
     */
    private MaterialDialog dialog;
    public BleCallbackActivity() {
    }

    /**
     * True if either provider is on; for example, GPS off with network on still counts.
     */
    private final boolean isGpsEnable() {
        LocationManager locationManager = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * On API 23+ the scan window opens only when a location provider is on and coarse location is
     * granted. Otherwise it sends the user to location settings or asks for the permission, and
     * the matching result callback continues the flow. Older versions open the window directly.
     */
    private void mayRequestLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGpsEnable()) {
                int locationPermission =
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    }
                    ActivityCompat.requestPermissions(this,
                            new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_COARSE_LOCATION);
                } else {
                    ScanWindow scanWindow = new ScanWindow();
                    scanWindow.show(this.getFragmentManager(), ScanWindow.TAG);
                }
            } else {
                Intent intent= new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_COARSE_GPS_LOCATION);
            }

        } else {
            ScanWindow scanWindow = new ScanWindow();
            scanWindow.show(this.getFragmentManager(), ScanWindow.TAG);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        if (requestCode == REQUEST_COARSE_LOCATION) {
            // A denial, or an empty result array as when the prompt is cancelled, opens nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                ScanWindow scanWindow = new ScanWindow();
                scanWindow.show(this.getFragmentManager(), ScanWindow.TAG);
            } else if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            }

            // The activity's own request code is consumed here; other codes go to the superclass.
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void openScanWindow() {
        // Removing any existing ScanWindow first keeps a second call from stacking two fragments
        // under the same tag.
        closeScanWindow();
        mayRequestLocation();
    }

    public void openDeviceControl(BluetoothDeviceProxy bluetoothDevice) {
        this.getPF5BleApplication().openDeviceControl(bluetoothDevice, false);
    }

    public void closeScanWindow() {
        Fragment fragment = this.getFragmentManager().findFragmentByTag(ScanWindow.TAG);
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal run after state is saved, as from onStop,
            // where commit() would throw IllegalStateException.
            this.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth enable result: on OK the scan flow starts again; otherwise the window is
        // closed and a notice is shown.
        if (requestCode == BleInstance.REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                openScanWindow();
            } else {
                this.closeScanWindow();
                new MaterialDialog.Builder(this).title(R.string.tip).content(R.string.cancel_ble).positiveText(R.string.alert_dialog_ok).show();
            }
            return;
        }
        // Returning from location settings reopens the scan only if a provider is now enabled.
        if (requestCode == REQUEST_COARSE_GPS_LOCATION && isGpsEnable()) {
            openScanWindow();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A ScanWindow fragment restored with the saved state is removed.
        this.closeScanWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.closeScanWindow();
    }

    /**
     * Subclasses that return false are never registered as listener and never cleared.
     */
    public boolean isListener() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.isListener()) {
            // Registered on each resume, so the most recently resumed activity receives the
            // application's BLE events.
            this.getPF5BleApplication().setBleListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.closeScanWindow();
        // Cleared only if this activity is still the registered listener, so an activity that
        // resumed later keeps its registration.
        if (this.isListener() && this.getPF5BleApplication().bleListener == this) {
            this.getPF5BleApplication().setBleListener(null);
        }
    }
    /**
     * Hook run on the top activity's UI thread with the new connection flag; empty by default.
     */
    public void bleMenuStatus(boolean isConnected) {
    }
    public abstract void handleData(byte[] data);

    public PF5BleApplication getPF5BleApplication() {
        return (PF5BleApplication) this.getApplication();
    }

    public abstract void didOpenPort();

    private void clearDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.dialog = null;
    }

    /**
     * With isStop false the dialog shows indeterminate progress and no button; with true it has an
     * OK button. The user cannot cancel either one.
     */
    private void createBleInfo(String content, boolean isStop) {
        if (!isStop) {
            this.dialog = new MaterialDialog.Builder(this).title(R.string.tip).content(content).progress(true, 0).cancelable(false).show();
        } else {
            this.dialog = new MaterialDialog.Builder(this).title(R.string.tip).content(content).positiveText(R.string.alert_dialog_ok).cancelable(false).show();
        }
    }

    public void onStatusCallBack(int Status) {
        // Any status first ends the connecting dialog. CONNECTED and MATCHING then show nothing
        // more, and unknown codes only dismiss the dialog.
        this.clearDialog();
        switch (Status) {
            case PF5BleApplication.CONNECTED: {

            }
            break;
            case PF5BleApplication.DISCONNECTED: {
                Toast.makeText(this, R.string.ble_disconnected, Toast.LENGTH_SHORT).show();
            }
            break;
            case PF5BleApplication.CONNECT_TIMEOUT: {
                Toast.makeText(this, R.string.ble_connect_timeout, Toast.LENGTH_SHORT).show();
            }
            break;
            case PF5BleApplication.DISMATCHING: {
                Toast.makeText(this, R.string.ble_services_not_matched, Toast.LENGTH_SHORT).show();
            }
            break;
            case PF5BleApplication.MATCHING: {

            }
            break;
            case PF5BleApplication.RESEND: {
                Toast.makeText(this, R.string.ble_services_resend, Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    public void onConnecting(BluetoothDevice bluetoothDevice) {
        // The message is the ble_info text followed by the name and the address on separate lines,
        // using none_name when the name is null.
        String name = bluetoothDevice.getName() == null ? this.getResources().getString(R.string.none_name) : bluetoothDevice.getName();
        String info = this.getResources().getString(R.string.ble_info).concat(("\n" + name + "\n" + bluetoothDevice.getAddress()));
        this.createBleInfo(info, false);
    }

    /**
     * Builds the same message from plain strings; PF5BleApplication.onStateConnecting calls this
     * overload.
     */
    public void onConnecting(String name, String mac) {
        name = name == null ? this.getResources().getString(R.string.none_name) : name;
        String info = this.getResources().getString(R.string.ble_info).concat(("\n" + name + "\n" + mac));
        this.createBleInfo(info, false);
    }

    public void onReconnecting(String name, String mac) {
        name = name == null ? this.getResources().getString(R.string.none_name) : name;
        // Uses the ble_info1 text as prefix, with the same layout and progress dialog.
        String info = this.getResources().getString(R.string.ble_info1).concat(("\n" + name + "\n" + mac));
        this.createBleInfo(info, false);
    }
}
