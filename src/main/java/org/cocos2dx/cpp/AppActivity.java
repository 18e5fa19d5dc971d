/*
 * Cocos2d-x host activity that links MxCADMeaseUtility and a MeasUtility and adds platform
 * actions. onCreate initialises the MxCADMeaseUtility singleton with this activity, then builds a
 * MeasUtility whose GetResult callback hands each result string to that singleton's
 * getDistanceComplete. getDistance and closeMeasDevice pass straight to the MeasUtility.
 * exportFile opens a share chooser, and retCAD closes the activity. Activity results are forwarded
 * to the MeasUtility.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.RalreRex.MeasUtility;
import com.RalreRex.MxCADMeaseUtility;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;

public class AppActivity extends Cocos2dxActivity {
    private MeasUtility measUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MxCADMeaseUtility.getInstance().init(this);
        measUtility = new MeasUtility(this, this, new MeasUtility.MeasCallback() {
            @Override
            public void GetResult(String strResult) {
                MxCADMeaseUtility.getInstance().getDistanceComplete(strResult);
            }
        });
    }

    public void getDistance() {
        // Throws if reached before onCreate, since measUtility is only set there.
        measUtility.GetDistance();
    }

    public void closeMeasDevice() {
        measUtility.CloseMeasDevice();
    }

    // offers the exported file to other apps
    public void exportFile(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // A null title lets the system show its default chooser heading.
        startActivity(Intent.createChooser(intent, null));
    }

    public void retCAD() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches MeasUtility after the base class has seen it.
        measUtility.onActivityResult(requestCode, resultCode, data);
    }
}
