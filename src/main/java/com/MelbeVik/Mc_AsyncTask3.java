/*
 * Saves a scene's objects and a screenshot on a background thread, then reports to the measure
 * activity's onPostExecute with code 1; the result is always true.
 */
package com.MelbeVik;

import com.Bralatro.iMeter.sketch3.MeasureActivity1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.LandaRex.McRoom.R;
import com.selvobex.loAndroid.drawingboard.Mc_Object;

import java.util.List;

public class Mc_AsyncTask3 extends Mc_Base_AsyncTask<List<Mc_Object>, Void, Boolean> {
    DBOpenHelper dbOpenHelp;

    private MeasureActivity1 getMeasureActivity1() {
        return (MeasureActivity1) context;
    }

    public Mc_AsyncTask3(MeasureActivity1 context, DBOpenHelper dbOpenHelp) {
        super(context);
        this.dbOpenHelp = dbOpenHelp;
        this.tip = context.getResources().getString(R.string.data_handle);
    }

    @Override
    protected Boolean doInBackground(List<Mc_Object>... args) {
        // Callers pass two lists: the previous objects first and the current ones second.
        List<Mc_Object> olds = args[0];
        List<Mc_Object> news = args[1];
        dbOpenHelp.saveSceneObjects(olds, news);
        // Runs on the worker thread, after the objects are saved.
        getMeasureActivity1().saveShotToFile();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        getMeasureActivity1().onPostExecute(result, 1);
        super.onPostExecute(result);
    }
}
