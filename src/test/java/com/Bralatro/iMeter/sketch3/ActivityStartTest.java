/*
 * Robolectric tests of the launch activity. With setUp(true), startup creates the icon and picture
 * folders under Constant.SDCARD, and each of the four menu entries starts its own screen. With
 * setUp(false), an interrupted permission result shows no toast, while a result with one denial
 * shows the permission message.
 */
package com.Bralatro.iMeter.sketch3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.Bralatro.iMeter.sketch3.util.Constant;
import com.LandaRex.McRoom.Phone;
import com.LandaRex.McRoom.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 1: the app starts on its main menu. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {

    @Test
    public void startsOnTheMenuWhoseEntriesOpenTheFourParts() {
        Intent launch = Phone.setUp(true).getPackageManager().getLaunchIntentForPackage("com.LandaRex.McRoom");
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class, launch).setup().get();

        assertTrue(new File(Constant.SDCARD + "icon").isDirectory());
        assertTrue(new File(Constant.SDCARD + "picture").isDirectory());
        int[] entries = {R.id.md_cad, R.id.md_shijing, R.id.md_excel, R.id.md_services};
        Class<?>[] parts = {AppActivity.class, SketchGridViewActivity1.class, ExcelModelListActivity.class,
                ServiceMainActivity.class};
        // entries and parts are paired by index. getNextStartedActivity removes the intent it
        // returns, so each click is checked against its own launch.
        for (int i = 0; i < entries.length; i++) {
            start.findViewById(entries[i]).performClick();
            assertEquals(parts[i].getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aRefusedPermissionShowsThePermissionToastAndAnInterruptedRequestNone() {
        Phone.setUp(false);
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        // Empty arrays model an interrupted request, and no toast may appear.
        start.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertNull(ShadowToast.getLatestToast());

        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        // One denial among three grants is enough for the toast.
        start.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertEquals(start.getString(R.string.asdasdasda), ShadowToast.getTextOfLatestToast());
    }
}
