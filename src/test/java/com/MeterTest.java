/*
 * Exercises the Bluetooth path from the scan window to a filled table cell, using a LaserMeter the
 * tests create. @Before opens an ExcelProjectActivity on a project and a model id. connect()
 * presses the Bluetooth button, waits for a scan, lets the meter advertise and picks it from the
 * list, and measure() presses the measure button and reads the focused cell. Tests vary the
 * meter's reply, the write result, the link, the screen lifecycle and the location permission. Two
 * tests go straight to the Bluetooth service and to PackageParser, and the last connects from the
 * sketch editor.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.Bralatro.iMeter.sketch3.ExcelProjectActivity;
import com.Bralatro.iMeter.sketch3.MeasureActivity1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.PackageParser;
import com.LandaRex.McRoom.LaserMeter;
import com.LandaRex.McRoom.Phone;
import com.LandaRex.McRoom.R;
import com.selvobex.liteblelibrary.BluetoothClient;
import com.selvobex.liteblelibrary.IBluetoothService;
import com.selvobex.liteblelibrary.requests.ConnectRequest;
import com.selvobex.liteblelibrary.services.BluetoothService;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Jobs 7 and 8: the meter is found, connected and measures into a project table. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {

    private Application app;
    private LaserMeter meter;
    private ActivityController<ExcelProjectActivity> screen;
    private ExcelProjectActivity table;

    @Before
    public void openTable() {
        app = Phone.setUp(true);
        // The meter is created with a name and an address, and the toast after connecting shows
        // that name.
        meter = new LaserMeter("iMeter D5", "00:11:22:33:44:55");
        // The project screen is opened on the ids project1 and model1 with the name Kitchen.
        Intent intent = new Intent(app, ExcelProjectActivity.class).putExtra("project_id", "project1")
                .putExtra("project_name", "Kitchen").putExtra("model_id", "model1");
        screen = Robolectric.buildActivity(ExcelProjectActivity.class, intent).setup();
        table = screen.get();
    }

    private void connect() {
        connect(table);
    }

    /** Presses the screen's Bluetooth button and picks the meter from the scan window. */
    private void connect(BleCallbackActivity screen) {
        screen.findViewById(R.id.blooth).performClick();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The meter advertises only after a scan callback is registered; an earlier advertisement
        // would reach no scan.
        Phone.idleUntil(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // Advertising twice must still leave a single entry for the meter in the scan list.
        meter.advertise();
        meter.advertise();
        // The scan window is a fragment found by ScanWindow.TAG, and its dialog holds the device
        // list.
        ScanWindow scan = (ScanWindow) screen.getFragmentManager().findFragmentByTag(ScanWindow.TAG);
        ListView devices = scan.getDialog().findViewById(R.id.staggeredGridRecyclerView);
        Phone.idleUntil(() -> devices.getChildCount() > 0);
        assertEquals(1, devices.getCount());
        devices.getChildAt(0).performClick();
        // Connecting completes on later looper turns, so the helper waits for
        // getPF5BleApplication() to report a connection.
        Phone.idleUntil(() -> screen.getPF5BleApplication().isConnected());
    }

    private EditText focusedCell() {
        TableLayout rows = table.findViewById(R.id.project_table);
        // The first cell of row 1 of project_table is focused, and measured readings land in it.
        EditText cell = (EditText) ((TableRow) rows.getChildAt(1)).getChildAt(0);
        cell.requestFocus();
        return cell;
    }

    private String measure(EditText cell) {
        View button = table.findViewById(R.id.btnMeas);
        // The measure button must be enabled, so measure() is only called after a connection.
        assertTrue(button.isEnabled());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return cell.getText().toString();
    }

    @Test
    public void theMeterPickedInTheScanWindowConnectsASecondPressDisconnectsAndAnotherMeterConnects() {
        connect();
        ImageView icon = table.findViewById(R.id.blooth);
        // A connection switches the icon to bluetooth_a and shows the connetive string followed by
        // the meter's name.
        assertEquals(R.drawable.bluetooth_a, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(table.getString(R.string.connetive) + "iMeter D5", ShadowToast.getTextOfLatestToast());

        // A second press on the same icon disconnects and puts the plain bluetooth icon back.
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(table.getPF5BleApplication().isConnected());
        assertEquals(R.drawable.bluetooth, shadowOf(icon.getDrawable()).getCreatedFromResId());

        meter = new LaserMeter("iMeter D6", "00:11:22:33:44:66");
        // The reading ends in CR LF, but the cell is expected to hold 2.5m without them.
        meter.setReading("2.5m\r\n");
        connect();
        assertEquals("2.5m", measure(focusedCell()));
    }

    @Test
    public void measureSendsDtAndTheReadingFillsTheFocusedCell() {
        connect();
        EditText cell = focusedCell();
        // The meter's reading is not set here, and the test expects 1.234m in the cell.
        assertEquals("1.234m", measure(cell));
        // The last bytes written are the ASCII command dt, then CR, LF and a NUL.
        assertEquals("dt\r\n\0", new String(shadowOf(meter.getGatt()).getLatestWrittenBytes(), StandardCharsets.US_ASCII));
    }

    @Test
    public void aReplyNotBeginningWithDigitsIsNotPassedOn() {
        connect();
        // The reply starts with letters, so the cell is left empty.
        meter.setReading("Er 204\r\n");
        assertEquals("", measure(focusedCell()));
    }

    @Test
    public void aFailedWriteAsksToResend() {
        connect();
        // Making the write fail must bring up the ble_services_resend toast.
        shadowOf(meter.getGatt()).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        measure(focusedCell());
        assertEquals(table.getString(R.string.ble_services_resend), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDroppedLinkIsReportedAndReconnectedOnce() {
        connect();
        meter.drop();
        // A reconnect opens a second GATT, so the test waits for two GATTs and a live connection,
        // after which the ble_services_not_matched toast must have been shown.
        Phone.idleUntil(() -> shadowOf(meter.device).getBluetoothGatts().size() == 2
                && table.getPF5BleApplication().isConnected());
        assertTrue(ShadowToast.showedToast(table.getString(R.string.ble_services_not_matched)));
        // After 30 more seconds there are still exactly two GATTs, so the link was reopened only
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertEquals(2, shadowOf(meter.device).getBluetoothGatts().size());
        assertTrue(table.getPF5BleApplication().isConnected());
    }

    @Test
    public void aSecondScreenClosedAfterTheFirstResumesLeavesTheMeterToTheFirst() {
        // A second screen on the same intent is set up and paused while the first is paused, then
        // the first resumes and the second is destroyed. Connecting and measuring must still work
        // on the first screen.
        ActivityController<ExcelProjectActivity> second = Robolectric.buildActivity(ExcelProjectActivity.class, table.getIntent());
        screen.pause();
        second.setup().pause();
        screen.resume();
        second.stop().destroy();
        connect();
        assertEquals("1.234m", measure(focusedCell()));
    }

    @Test
    public void aCancelledLocationRequestOpensNoScanWindow() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        table.findViewById(R.id.blooth).performClick();
        // Empty permission and result arrays are what a cancelled request delivers, and no
        // ScanWindow may be added after them.
        table.onRequestPermissionsResult(shadowOf(table).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertNull(table.getFragmentManager().findFragmentByTag(ScanWindow.TAG));
    }

    @Test
    public void aConnectWithoutAResponseCallbackConnects() throws Exception {
        // The service is bound directly and asked to connect with a null response callback, and
        // success is shown by a GATT appearing on the meter.
        IBluetoothService service = (IBluetoothService) Robolectric.buildService(BluetoothService.class).create().get().onBind(null);
        Bundle args = new Bundle();
        args.putString(BluetoothClient.EXTRA_MAC, meter.device.getAddress());
        args.putParcelable(BluetoothClient.EXTRA_REQUEST, new ConnectRequest.Builder().build());
        service.callBluetoothApi(BluetoothClient.CONNECT_CODE, args, null);
        Phone.idleUntil(() -> meter.getGatt() != null);
    }

    @Test
    public void areaAndVolumeRecordsInInchesUseTheSquareAndCubicInch() {
        byte[] area = {4, 0, 0, 0, 0, 0, 0, 0, (byte) 0xE8, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Each 24-byte record is parsed with UNIT_TYPE_INCH, and its result string is compared as
        // text.
        assertEquals("1550.003", PackageParser.parse(area, PackageParser.UNIT_TYPE_INCH).result);
        byte[] volume = {5, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        assertEquals("61.024", PackageParser.parse(volume, PackageParser.UNIT_TYPE_INCH).result);
    }

    @Test
    public void measureInTheSketchEditorsLineDialogFillsTheLength() {
        // The scene is created with id -1 and then takes the row id returned by the insert.
        Mc_Scene scene = new Mc_Scene(-1);
        scene.setS_name("Hall");
        DBOpenHelper db = new DBOpenHelper(app);
        scene.setID((int) db.insert("mcScenceTable", null, scene.getValue()));
        ContentValues line = new ContentValues();
        // One stored line runs from (20, 100) to (220, 100) in colour #FF8000 and belongs to the
        // new scene.
        line.put("o_startX", 20f);
        line.put("o_startY", 100f);
        line.put("o_endX", 220f);
        line.put("o_endY", 100f);
        line.put("o_c", "#FF8000");
        line.put("s_id", scene.getID());
        db.insert("mcObjectTable", null, line);
        Intent intent = new Intent(app, MeasureActivity1.class).putExtra("Mc_Scene", scene);
        MeasureActivity1 editor = Robolectric.buildActivity(MeasureActivity1.class, intent).setup().get();
        // The sketch editor is itself a BleCallbackActivity, so the same scan-and-pick connection
        // works from it.
        connect(editor);

        // The test waits until the canvas holds the one stored line before tapping it.
        Phone.idleUntil(() -> editor.getLoCanvas().save().size() == 1);
        View canvas = editor.findViewById(R.id.lo_canvas);
        long now = SystemClock.uptimeMillis();
        // x 120 is halfway along the line from 20 to 220 at y 100, so the tap opens that line's
        // dialog.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120f, 100f, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120f, 100f, 0));
        Dialog lineDialog = ShadowDialog.getLatestDialog();
        lineDialog.findViewById(R.id.line_edit_measure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In the line dialog the reading arrives as sent, CR LF included, unlike in the table
        // cell.
        assertEquals("1.234m\r\n", ((EditText) lineDialog.findViewById(R.id.line_edit_length)).getText().toString());
    }
}
