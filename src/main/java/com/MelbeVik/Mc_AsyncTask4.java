/*
 * Deletes a list of scenes from the database on a background thread and then notifies the sketch
 * grid activity's onPostExecute with code 10; the result is always true.
 */
package com.MelbeVik;

import com.Bralatro.iMeter.sketch3.SketchGridViewActivity1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.LandaRex.McRoom.R;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import java.util.Iterator;
import java.util.List;

public class Mc_AsyncTask4 extends Mc_Base_AsyncTask<List<Mc_Scene>, Void, Boolean> {
    DBOpenHelper dbOpenHelp;
    private SketchGridViewActivity1 getSketchGridViewActivity1() {
        return (SketchGridViewActivity1) context;
    }
    public Mc_AsyncTask4(SketchGridViewActivity1 context, DBOpenHelper dbOpenHelp) {
        super(context);
        this.dbOpenHelp = dbOpenHelp;
        this.tip = context.getResources().getString(R.string.data_handle);
    }

    @Override
    protected Boolean doInBackground(List<Mc_Scene>... args) {
        Iterator<Mc_Scene> iterator = args[0].iterator();
        // Locking the list keeps other code that synchronizes on the same list from changing it
        // while deleteScenes walks the iterator.
        synchronized (args[0]) {
            dbOpenHelp.deleteScenes(iterator);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        getSketchGridViewActivity1().onPostExecute(result, 10);
        super.onPostExecute(result);
    }
}
