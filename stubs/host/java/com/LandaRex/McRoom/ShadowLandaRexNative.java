// Stand-in for the CAD engine's natives behind LandaRexNative (native*): no drawing; each call is kept by name and arguments.
package com.LandaRex.McRoom;

import com.LandaRex.Native.LandaRexNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(LandaRexNative.class)
public class ShadowLandaRexNative {

    /** The calls into the engine, e.g. "nativeOpenFile [a.dwg, 1, 0]". */
    public static final List<String> calls = new ArrayList<>();

    private static int call(String name, Object... args) {
        calls.add(name + " " + Arrays.toString(args));
        return 1;
    }

    @Implementation
    protected static int nativeOpenFile(LandaRexNative.natCal nc, String filePath, int iRegen, int iFlag) {
        return call("nativeOpenFile", filePath, iRegen, iFlag);
    }

    @Implementation
    protected static void nativeSendStringToExecute(LandaRexNative.natCal nc, String execute) {
        call("nativeSendStringToExecute", execute);
    }

    @Implementation
    protected static void nativeAddOpenFile(LandaRexNative.natCal nc, String fileName) {
        call("nativeAddOpenFile", fileName);
    }

    @Implementation
    protected static void nativeInitWorkDir(LandaRexNative.natCal nc, String workDir) {
        call("nativeInitWorkDir", workDir);
    }

    @Implementation
    protected static int nativeZoomAll(LandaRexNative.natCal nc) {
        return call("nativeZoomAll");
    }

    @Implementation
    protected static int nativeZoomW(LandaRexNative.natCal nc, float dLBx, float dLBy, float dRTx, float dRTy) {
        return call("nativeZoomW", dLBx, dLBy, dRTx, dRTy);
    }

    @Implementation
    protected static int nativeZoomCenter(LandaRexNative.natCal nc, float dCenterX, float dCenterY) {
        return call("nativeZoomCenter", dCenterX, dCenterY);
    }

    @Implementation
    protected static int nativeZoomScale(LandaRexNative.natCal nc, float dScale) {
        return call("nativeZoomScale", dScale);
    }

    // view and document coordinates are taken as one
    @Implementation
    protected static float[] nativeViewToDoc(LandaRexNative.natCal nc, float dVx, float dVy) {
        call("nativeViewToDoc", dVx, dVy);
        return new float[] {dVx, dVy};
    }

    @Implementation
    protected static float[] nativeDocToView(LandaRexNative.natCal nc, float dDx, float dDy) {
        call("nativeDocToView", dDx, dDy);
        return new float[] {dDx, dDy};
    }

    @Implementation
    protected static long nativeDrawTag(LandaRexNative.natCal nc, String imageFile, float dDx, float dDy, float dScale) {
        call("nativeDrawTag", imageFile, dDx, dDy, dScale);
        return calls.size(); // the tag's id
    }

    @Implementation
    protected static void nativeDeleteObject(LandaRexNative.natCal nc, long lId) {
        call("nativeDeleteObject", lId);
    }

    @Implementation
    protected static void nativeDoCommand(LandaRexNative.natCal nc, int lId) {
        call("nativeDoCommand", lId);
    }
}
