// Stand-in for multidex's MultiDexApplication (not served from Maven Central): a plain Application, multidex has no work to do on the JVM.
package android.support.multidex;

import android.app.Application;

/**
 * Unlike multidex's class, attachBaseContext does not call MultiDex.install.
 */
public class MultiDexApplication extends Application {
}
