/*
 * Reads every saved scene from the database on a background thread and delivers the list to the
 * sketch grid activity's onPostExecute with code 0, before the base task's own post-execute step
 * runs.
 */
package com.MelbeVik;

import com.Bralatro.iMeter.sketch3.SketchGridViewActivity1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.LandaRex.McRoom.R;
import com.bumptech.glide.Glide;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import java.util.List;

public class Mc_AsyncTask extends Mc_Base_AsyncTask<Void, Void, List<Mc_Scene>> {
    DBOpenHelper dbOpenHelp;
    private SketchGridViewActivity1 getSketchGridViewActivity1() {
        return (SketchGridViewActivity1) context;
    }
    public Mc_AsyncTask(SketchGridViewActivity1 context, DBOpenHelper dbOpenHelp) {
        super(context);
        this.dbOpenHelp = dbOpenHelp;
        this.tip = context.getResources().getString(R.string.data_reading);
    }

    @Override
    protected List<Mc_Scene> doInBackground(Void... args) {
        // Glide requires disk-cache clearing off the main thread, which is why it runs here and
        // not in onPostExecute.
        Glide.get(context).clearDiskCache();
        return dbOpenHelp.loadScenes();
    }

    @Override
    protected void onPostExecute(List<Mc_Scene> result) {
        getSketchGridViewActivity1().onPostExecute(result, 0);
        super.onPostExecute(result);
    }
}
