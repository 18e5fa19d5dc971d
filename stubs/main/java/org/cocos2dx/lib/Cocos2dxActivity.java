// Stand-in for the cocos2d-x/CAD engine's org.cocos2dx.lib.Cocos2dxActivity (its renderer is not rebuilt): an Activity with an empty view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike cocos2d-x, no GL surface view is created.
        setContentView(new FrameLayout(this));
    }
}
