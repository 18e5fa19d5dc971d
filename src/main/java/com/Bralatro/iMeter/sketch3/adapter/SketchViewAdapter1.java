/*
 * Fills a grid of saved sketch scenes whose first cell is a fixed create tile, so cell p shows
 * list element p-1. Each scene cell loads its JPEG thumbnail from the ListShot folder on external
 * storage through Glide and carries a check icon that toggles the scene's delete flag. The context
 * must be a SketchGridViewActivity1, whose gHighSelectIndex picks the one cell that reloads its
 * thumbnail.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.RoundAngleImageView;
import com.Bralatro.iMeter.sketch3.SketchGridViewActivity1;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.LandaRex.McRoom.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import java.util.List;

/**
 * @Class : SketchViewAdapter1
 * @Description :布局文件加载器
 */
public class SketchViewAdapter1 extends BaseAdapter {
    private Context context;
    //封装图片资源类数组
    private List<Mc_Scene> list;
    private LayoutInflater inflater;


    /**
     * Casts the stored context, so it throws ClassCastException if the adapter was built with any
     * other context.
     */
    public SketchGridViewActivity1 getSketchGridViewActivity1() {
        return ((SketchGridViewActivity1) this.context);
    }

    public SketchViewAdapter1(Context context, List<Mc_Scene> list) {
        this.context = context;
        this.list = list;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra cell for the create tile at position 0.
        return list.size() + 1;
    }

    @Override
    public Mc_Scene getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sketch_view_item, null);
            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.ItemText);
            holder.image = (RoundAngleImageView) convertView.findViewById(R.id.ItemImage);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.ItemCheck);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            // Hidden here and made visible again for scenes, because recycled cells move between
            // the tile and scene positions.
            holder.checkImage.setVisibility(View.GONE);
            holder.title.setText(context.getString(R.string.create));
            holder.image.setImageResource(R.drawable.new_add);
        } else {
            final Mc_Scene mc_scene = list.get(position - 1);

            final View temp = convertView;
            holder.title.setText(mc_scene.getS_name());
            String random = "";
            // A random signature makes Glide treat the highlighted scene's image as new and read
            // the file again; with gHighSelectIndex 2 that is position 3, list element 2, while
            // other cells keep the empty signature and their cached image.
            if (getSketchGridViewActivity1().gHighSelectIndex + 1 == position) {
                random = "" + Math.random();
            }

            Glide.with(context).load(Constant.SDCARD.concat("ListShot/").concat(mc_scene.getImageFileName()).concat(".jpg"))
                    .signature(new StringSignature(random)).crossFade()//淡入淡出加载
                    .placeholder(R.drawable.placeholder)//加载中显示的占位图
                    .into(holder.image);//需要填充的ImageView

            holder.checkImage.setVisibility(View.VISIBLE);
            holder.checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the shared scene object and mirrors it on the cell's view
                    // under adapter_state.
                    mc_scene.delete = !mc_scene.delete;
                    temp.setTag(R.id.adapter_state, mc_scene.delete);//这里从设-delete主要是为了保存选中标记
                    holder.checkImage.setImageResource(mc_scene.delete ? R.drawable.icon_check : R.drawable.icon_unchecked);
                }
            });
            // Set on every bind, since a recycled cell may still show another scene's check state.
            holder.checkImage.setImageResource(mc_scene.delete ? R.drawable.icon_check : R.drawable.icon_unchecked);

        }
        return convertView;
    }
}
