/*
 * Backs a grid of titled sketch images, keeping each item's check state in a list parallel to the
 * pictures. Every add, delete and rebuild changes both lists together, so index i in each refers
 * to the same item. Tapping an item's check icon flips its flag and its icon at once.
 * checkChangeState flips a flag and redraws through notifyDataSetChanged, and getSelelctItem
 * exposes the flags.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.RoundAngleImageView;
import com.Bralatro.iMeter.sketch3.util.SingleSketchView;
import com.Bralatro.iMeter.sketch3.util.Trace;
import com.LandaRex.McRoom.R;

import java.util.ArrayList;
import java.util.List;

public class ExcelListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SingleSketchView> pictures = new ArrayList<SingleSketchView>();
	ArrayList<Boolean> checkList = new ArrayList<Boolean>();
	RelativeLayout.LayoutParams layoutParams;


	public ExcelListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	/**
	 * Builds one unchecked item per image; titles needs at least as many entries as images.
	 */
	public ExcelListAdapter(ArrayList<String> titles, ArrayList<Bitmap> images, Context context) {
		inflater = LayoutInflater.from(context);


		for (int i = 0; i < images.size(); i++) {
			SingleSketchView picture = new SingleSketchView(titles.get(i), images.get(i));
			pictures.add(picture);
			checkList.add(false);
		}
	}
	public void AddItem(SingleSketchView ssv){
		pictures.add(ssv);
		checkList.add(false);
	}
	public void AddItem(String title, Bitmap image){
		SingleSketchView picture = new SingleSketchView(title, image);
		
		pictures.add(picture);
		checkList.add(false);
	}
	/**
	 * Removes from both lists to keep them aligned; no notify is sent.
	 */
	public void DeleteItem(int index){
		pictures.remove(index);
		checkList.remove(index);
	}

	public ArrayList<Boolean> getSelelctItem(){
		// Returns the live flag list, not a copy. After updateData it no longer reflects the
		// adapter.
		return checkList;
	}

	@Override
	public int getCount() {
		return pictures != null ? pictures.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null rather than throwing.
		return position >= pictures.size() ? null : pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	public View getView(final int position, View convertView, ViewGroup parent) {
		Trace.i("getView!!!");
		ViewHolder holder;
		if(convertView == null){
			Trace.i("convertView is null!!!");
			convertView = inflater.inflate(R.layout.sketch_view_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.ItemText);
			holder.image = (RoundAngleImageView) convertView.findViewById(R.id.ItemImage);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.ItemCheck);
			convertView.setTag(holder);
		}else{
			Trace.i("convertView is ok!!!");
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.title.setText(pictures.get(position).getTitle());
		holder.image.setImageBitmap(pictures.get(position).getImage());
		holder.checkImage.setVisibility(View.VISIBLE);
		if(checkList.get(position)){
			holder.checkImage.setImageResource(R.drawable.icon_check);
		}else{
			holder.checkImage.setImageResource(R.drawable.icon_unchecked);
		}

		// A new listener with this call's position is set on every bind, so a recycled check icon
		// toggles the row it now shows. It swaps the icon directly without redrawing the grid.
		holder.checkImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(checkList.get(position)){
					checkList.set(position, false);
					holder.checkImage.setImageResource(R.drawable.icon_unchecked);
					
				}else{
					checkList.set(position, true);
					holder.checkImage.setImageResource(R.drawable.icon_check);
					
				}

			}
		});
		return convertView;
	}
	public void checkChangeState(int pos){
		checkList.set(pos, !checkList.get(pos));
		this.notifyDataSetChanged();
	}

	public void updateData(ArrayList<String> titles, ArrayList<Bitmap> images){
		// Replaces both lists with new ones built from the arguments, all unchecked. The caller
		// must notify the adapter to redraw.
		pictures= new ArrayList<>();
		checkList=new ArrayList<>();
		for (int i = 0; i < images.size(); i++) {
			SingleSketchView picture = new SingleSketchView(titles.get(i), images.get(i));
			pictures.add(picture);
			checkList.add(false);
		}
	}
}
