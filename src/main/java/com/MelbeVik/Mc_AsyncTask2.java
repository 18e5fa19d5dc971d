/*
 * Loads the objects stored for one scene on a background thread and hands them to the measure
 * activity's onPostExecute with code 0, then runs the base task's post-execute step.
 */
package com.MelbeVik;

import com.Bralatro.iMeter.sketch3.MeasureActivity1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.LandaRex.McRoom.R;
import com.selvobex.loAndroid.drawingboard.Mc_Object;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import java.util.List;

public class Mc_AsyncTask2 extends Mc_Base_AsyncTask<Void, Void, List<Mc_Object>> {
    DBOpenHelper dbOpenHelp;
    private Mc_Scene mc_scene;

    private MeasureActivity1 getMeasureActivity1() {
        return (MeasureActivity1) context;
    }

    public Mc_AsyncTask2(MeasureActivity1 context, DBOpenHelper dbOpenHelp, Mc_Scene mc_scene) {
        super(context);
        this.mc_scene = mc_scene;
        this.dbOpenHelp = dbOpenHelp;
        this.tip = context.getResources().getString(R.string.data_reading);
    }

    @Override
    protected List<Mc_Object> doInBackground(Void... args) {
        // The numeric scene ID becomes a string by concatenation with an empty string, so 42
        // becomes "42".
        return dbOpenHelp.loadSceneObjects(mc_scene.getID() + "");
    }

    @Override
    protected void onPostExecute(List<Mc_Object> result) {
        getMeasureActivity1().onPostExecute(result, 0);
        super.onPostExecute(result);
    }
}
