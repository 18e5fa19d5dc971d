/*
 * Caches a sketch grid cell's check icon, rounded thumbnail and title views.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.RoundAngleImageView;

class ViewHolder {
    public ImageView checkImage;
    public RoundAngleImageView image;
    public TextView title;
}
