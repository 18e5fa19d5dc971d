// Stand-in for the CAD engine's native MxCADMeaseUtility.onGetDistanceComplete: it keeps and prints each distance the app hands over.
package com.LandaRex.McRoom;

import com.RalreRex.MxCADMeaseUtility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(MxCADMeaseUtility.class)
public class ShadowMxCADMeaseUtility {

    /** The distances the engine got, in order. */
    public static final List<String> distances = new ArrayList<>();

    @Implementation
    protected static void onGetDistanceComplete(String result) {
        distances.add(result);
        System.out.println("CAD engine: distance " + result.trim());
    }
}
