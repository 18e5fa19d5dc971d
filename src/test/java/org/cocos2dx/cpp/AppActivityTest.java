/*
 * Checks that the CAD screen, opened through the menu's md_cad button, passes meter readings to
 * the engine through the static MxCADMeaseUtility calls. Each test drives the app through those
 * statics. LaserMeter objects play the Bluetooth meters, and the distances list records what
 * reached onGetDistanceComplete. Because a meter's advertise reaches only scans already running,
 * each test calls getDistance before advertising. It then runs the main looper so that the scan
 * timeout, GATT callbacks and dialogs take effect.
 */
package org.cocos2dx.cpp;

import static com.LandaRex.McRoom.ShadowMxCADMeaseUtility.distances;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.Bralatro.iMeter.sketch3.ActivityStart;
import com.Bralatro.iMeter.sketch3.BloothActivity;
import com.LandaRex.McRoom.LaserMeter;
import com.LandaRex.McRoom.Phone;
import com.LandaRex.McRoom.R;
import com.RalreRex.MxCADMeaseUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 12: the CAD screen (from the menu's md_cad) measures with the meter for the engine. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private AppActivity cad;

    @Before
    public void openTheCadScreenFromTheMenu() {
        // Turns on Bluetooth, the GPS provider and mounted storage, and grants the listed
        // permissions, all before any activity is built.
        Phone.setUp(true);
        // distances is static and outlives each test, so it is emptied here; otherwise checks such
        // as size() == 1 would count readings from earlier tests.
        distances.clear();
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        // The click only records the started intent in the shadow; the next line builds
        // AppActivity from exactly that intent, so the CAD screen gets whatever extras the menu
        // put in.
        start.findViewById(R.id.md_cad).performClick();
        cad = Robolectric.buildActivity(AppActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    // the scan of MeasUtility (10 s) runs out
    private static void scanEnds() {
        // Advancing the paused main looper's clock runs every task posted with a delay of up to 10
        // s, so the scan timeout fires without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void getDistanceHandsTheMeterReadingToTheEngine() {
        LaserMeter meter = new LaserMeter("iMeter", "00:11:22:33:44:55");
        // The scan must be running before advertise, which only reaches scan callbacks already
        // registered.
        MxCADMeaseUtility.getDistance();
        meter.advertise();
        scanEnds();
        // The reading reaches the engine through posted callbacks, so the looper is run until it
        // arrives, with its line ending kept.
        Phone.idleUntil(() -> distances.size() == 1);
        assertEquals("1.234m\r\n", distances.get(0));

        // the next one on the open port
        meter.setReading("2.500m\r\n");
        // No new advertisement or scan wait comes before this call, so this reading can only come
        // over the connection made for the first.
        MxCADMeaseUtility.getDistance();
        Phone.idleUntil(() -> distances.size() == 2);
        assertEquals("2.500m\r\n", distances.get(1));

        MxCADMeaseUtility.closeMeasDevice();
        // Runs the posted disconnect work so that the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Disconnected from Peripheral", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportFileOffersTheFileAndRetCadLeaves() {
        // The path becomes a file URI in the EXTRA_STREAM of an ACTION_SEND, which is wrapped in a
        // chooser intent.
        MxCADMeaseUtility.exportFile("/sdcard/plan.dwg");
        Intent chooser = shadowOf(cad).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("file:///sdcard/plan.dwg", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        MxCADMeaseUtility.retCAD();
        assertTrue(cad.isFinishing());
    }

    @Test
    public void withoutAMeterTheEngineGetsNothingAndNoDeviceIsShown() {
        // No LaserMeter is created, so the scan finds nothing; after the timeout only the dialog
        // appears, and the engine gets no distance.
        MxCADMeaseUtility.getDistance();
        scanEnds();
        assertEquals("No available device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(distances.isEmpty());
    }

    @Test
    public void withSeveralMetersThePickedOneMeasures() {
        LaserMeter first = new LaserMeter("iMeter A", "00:11:22:33:44:55");
        LaserMeter second = new LaserMeter("iMeter B", "00:11:22:33:44:66");
        second.setReading("7.700m\r\n");
        MxCADMeaseUtility.getDistance();
        first.advertise();
        second.advertise();
        // With two meters found, the app starts BloothActivity for a result instead of measuring
        // right away.
        shadowOf(Looper.getMainLooper()).idle();

        // the picker lists the meters it finds; the user taps the second one
        Intent pick = shadowOf(cad).getNextStartedActivityForResult().intent;
        assertEquals(BloothActivity.class.getName(), pick.getComponent().getClassName());
        BloothActivity picker = Robolectric.buildActivity(BloothActivity.class, pick).setup().get();
        // The picker lists only what it hears while it runs, so both meters advertise again; a
        // count of 2 shows each is listed once.
        first.advertise();
        second.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.getListView();
        assertEquals(2, list.getCount());
        // Position 1 is the second meter, which advertised second, as the 7.700 reading below
        // confirms.
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not return activity results by itself, so the picker's result intent is
        // handed to the CAD screen here.
        shadowOf(cad).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        scanEnds();
        Phone.idleUntil(() -> distances.size() == 1);
        assertEquals("7.700m\r\n", distances.get(0));
    }

    @Test
    public void withSeveralMetersTheOnePickedAfterTheScanEndsMeasures() {
        LaserMeter first = new LaserMeter("iMeter A", "00:11:22:33:44:55");
        LaserMeter second = new LaserMeter("iMeter B", "00:11:22:33:44:66");
        second.setReading("7.700m\r\n");
        MxCADMeaseUtility.getDistance();
        first.advertise();
        second.advertise();
        scanEnds();
        // Here the pick comes only after the scan has timed out, with a result intent built by
        // hand that carries the second meter under EXTRA_DEVICE.
        Intent pick = shadowOf(cad).getNextStartedActivityForResult().intent;
        shadowOf(cad).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, second.device));
        Phone.idleUntil(() -> distances.size() == 1);
        assertEquals("7.700m\r\n", distances.get(0));
    }
}
