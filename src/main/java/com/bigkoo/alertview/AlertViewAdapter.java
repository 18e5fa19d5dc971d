/*
 * Adapter that turns each string into a centered text row. A string that also appears in the
 * destructive list is shown in red; every other string is shown in blue.
 */
package com.bigkoo.alertview;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * AlertViewCustom 的按钮列表：每个字符串一行，destructive 的为红色
 */
public class AlertViewAdapter extends BaseAdapter {

    private List<String> mDatas;
    private List<String> mDestructive;

    public AlertViewAdapter(List<String> datas, List<String> destructive) {
        this.mDatas = datas;
        this.mDestructive = destructive;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every view this adapter creates is a TextView; only new views get
        // their padding, gravity and size set.
        TextView tvAlert = (TextView) convertView;
        if (tvAlert == null) {
            tvAlert = new TextView(parent.getContext());
            // Padding of 12 dp in pixels: at density 2 this is 24 px.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            tvAlert.setPadding(padding, padding, padding, padding);
            tvAlert.setGravity(Gravity.CENTER);
            tvAlert.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        String data = mDatas.get(position);
        tvAlert.setText(data);
        // Matches by string equality, so two rows with the same text are both red. The color is
        // set on every bind because a recycled view keeps the color of its earlier row.
        if (mDestructive != null && mDestructive.contains(data)) {
            tvAlert.setTextColor(Color.RED);
        } else {
            tvAlert.setTextColor(Color.parseColor("#007AFF"));
        }
        return tvAlert;
    }
}
