/*
 * AsyncTask base that shows a progress dialog with the text in tip from onPreExecute until
 * onPostExecute. The user cannot cancel the dialog, and a subclass that overrides onPostExecute
 * must call super to dismiss it.
 */
package com.MelbeVik;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * an AsyncTask showing a progress dialog with the tip while it works
 */
public abstract class Mc_Base_AsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected Context context;
    protected String tip;
    protected ProgressDialog dialog;

    public Mc_Base_AsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        // tip is read only here, so it must be set before execute is called.
        dialog.setMessage(tip);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onPostExecute(Result result) {
        dialog.dismiss();
    }
}
