/*
 * Reaches the services screen through the main menu's entry and checks that each contact line ends
 * with its constant, that the title reads menu_services, and that back closes the screen. open()
 * is shared with the tutorial test, so both start from the same menu path.
 */
package com.Bralatro.iMeter.sketch3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.util.Constant;
import com.LandaRex.McRoom.Phone;
import com.LandaRex.McRoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the services screen shows the vendor's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMainActivityTest {

    /** The services screen as the main menu's md_services opens it. */
    static ServiceMainActivity open() {
        // The phone is set up before any activity is built.
        Phone.setUp(true);
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        start.findViewById(R.id.md_services).performClick();
        // The screen is built from the intent the menu queued, so it receives whatever extras the
        // menu adds.
        return Robolectric.buildActivity(ServiceMainActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theMenuEntryShowsTheVendorContactsAndBackCloses() {
        ServiceMainActivity services = open();

        int[] views = {R.id.service_web, R.id.service_weixin, R.id.service_email, R.id.service_tianmao,
                R.id.service_jindong, R.id.service_phone};
        String[] contacts = {Constant.WEB, Constant.WEIXIN, Constant.EMAIL, Constant.TIANMAO, Constant.JINDONG,
                Constant.PHONE};
        // Views and constants are paired by index, and each text only has to end with its
        // constant, which leaves room for a label in front.
        for (int i = 0; i < views.length; i++) {
            assertTrue(((TextView) services.findViewById(views[i])).getText().toString().endsWith(contacts[i]));
        }
        // The title bar's sketchNameView is reused here and must show the menu_services string.
        assertEquals(services.getString(R.string.menu_services),
                ((TextView) services.findViewById(R.id.sketchNameView)).getText().toString());

        services.findViewById(R.id.backId).performClick();
        assertTrue(services.isFinishing());
    }
}
