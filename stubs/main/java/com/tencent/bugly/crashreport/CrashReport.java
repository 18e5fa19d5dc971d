// Stand-in for Tencent Bugly's CrashReport (not served from Maven Central): the crash-report service, it sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    /**
     * appId and isDebug are ignored.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        // nothing is reported
    }
}
