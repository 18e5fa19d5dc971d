/*
 * Bridges native code to the cocos2d-x AppActivity. Its static methods post export, distance,
 * device-close and return requests to the activity's UI thread, and distance results go back
 * through the native onGetDistanceComplete. init must run before any static forwarder, since they
 * all dereference the stored activity.
 */
package com.RalreRex;

import com.LandaRex.Native.LandaRexNative;

import org.cocos2dx.cpp.AppActivity;

public class MxCADMeaseUtility {
    /**
     * Created on the first getInstance call; the activity itself is held statically.
     */
    private static MxCADMeaseUtility instance = null;
    private static AppActivity activity = null;
    public static LandaRexNative mxNative = new LandaRexNative();

    public static MxCADMeaseUtility getInstance()
    {
        if( instance == null )
        {
            instance = new MxCADMeaseUtility();
        }

        return instance;
    }

    public void init(AppActivity activity) {
        MxCADMeaseUtility.activity = activity;
    }

    public static void exportFile(final String sFile) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.exportFile(sFile);
            }
        });
    }

    public static void getDistance() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getDistance();
            }
        });
    }

    public static void closeMeasDevice(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.closeMeasDevice();
            }
        });
    }

    public static void retCAD() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.retCAD();
            }
        });
    }

    /**
     * Declared here and implemented in native code.
     */
    public static native void onGetDistanceComplete(String result);

    /**
     * Instance entry point that passes a reading string straight to the native callback.
     */
    public void getDistanceComplete(String sDist) {
        onGetDistanceComplete(sDist);
    }
}
