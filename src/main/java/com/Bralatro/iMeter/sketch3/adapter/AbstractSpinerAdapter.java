/*
 * Base for spinner adapters that keeps the Context it is given for subclasses.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.content.Context;

/**
 * base of the spinner adapters
 */
public abstract class AbstractSpinerAdapter<T> {
    protected Context mContext;

    public AbstractSpinerAdapter(Context context) {
        mContext = context;
    }
}
