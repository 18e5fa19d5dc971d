// Stand-in for the phone ending the app's process: Robolectric terminates the application after each test,
// and AppApplication.finish would then exit the host's JVM. The app's own part of finish stays; instead of the exit,
// the singletons that a new process would start without are dropped.
package com.LandaRex.McRoom;

import com.AppApplication;
import com.selvobex.liteblelibrary.BluetoothClient;
import com.selvobex.liteblelibrary.BluetoothClientProxy;
import com.selvobex.loAndroid.bleMaster.BleInstance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@Implements(AppApplication.class)
public class ShadowAppApplication extends ShadowApplication {

    @Implementation
    public void finish(int status) {
        BleInstance.getBleInstance().close();
        AppApplication.finishAllActivity();
        ReflectionHelpers.setStaticField(BluetoothClient.class, "singleton", null);
        ReflectionHelpers.setStaticField(BluetoothClientProxy.class, "singleton", null);
    }
}
