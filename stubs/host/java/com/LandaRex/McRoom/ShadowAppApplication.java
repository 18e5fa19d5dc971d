// Stand-in for the phone ending the app's process: Robolectric terminates the application after each test,
// and AppApplication.finish would then exit the host's JVM. The app's own part of finish stays; the exit is left out.
package com.LandaRex.McRoom;

import com.AppApplication;
import com.selvobex.loAndroid.bleMaster.BleInstance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(AppApplication.class)
public class ShadowAppApplication extends ShadowApplication {

    @Implementation
    public void finish(int status) {
        BleInstance.getBleInstance().close();
        AppApplication.finishAllActivity();
    }
}
