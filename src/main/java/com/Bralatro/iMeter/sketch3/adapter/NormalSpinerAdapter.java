/*
 * Specializes AbstractSpinerAdapter for String items, only passing the context to the base
 * constructor.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.content.Context;

/**
 * @Class : NormalSpinerAdapter
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

    public NormalSpinerAdapter(Context context) {
        super(context);
    }
}
