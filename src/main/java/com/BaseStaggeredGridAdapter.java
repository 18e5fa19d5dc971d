/*
 * Generic RecyclerView adapter base that holds a context, a list of items and an optional click
 * listener; subclasses create and bind the view holders. The item count is the list size, so the
 * list must not be null. The nested BluetoothDeviceViewHolder shows a name and an address and
 * reports clicks on its row, with its position, to the listener it was built with.
 */
package com;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.LandaRex.McRoom.R;

import java.util.List;

public abstract class BaseStaggeredGridAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    protected Context context;
    /**
     * Stored as given, so changes the caller makes to this list are what the adapter counts and
     * shows.
     */
    protected List<T> list;
    protected OnItemClickListener onItemClickListener;

    public BaseStaggeredGridAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    /**
     * 一行蓝牙设备：名称和地址，点击时报告所在位置
     */
    public static class BluetoothDeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView address;

        /**
         * The holder keeps the listener passed in here, so setting a new listener on the adapter
         * later does not reach holders already created.
         */
        public BluetoothDeviceViewHolder(View itemView, final OnItemClickListener onItemClickListener) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            address = (TextView) itemView.findViewById(R.id.address);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item
                        // is being removed, and that value is passed on unchanged.
                        onItemClickListener.onItemClickListener(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
