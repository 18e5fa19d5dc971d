/*
 * Shows measurement records, each a map of string fields, as rows of the measure_data layout.
 * Callers fill and edit the backing list through the add, update, remove and clear methods, none
 * of which notifies the attached list, so notifyDataSetChanged has to follow them for the rows to
 * redraw. getView then formats each map into five text fields through a cached holder.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.LandaRex.McRoom.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Class : MeasureListAdapter
 * @Description : 功能描述 -- 测量数据列表加载器
 */
public class MeasureListAdapter extends BaseAdapter {
	
	private Activity cx;
	private LayoutInflater mInflator;
	private ArrayList<HashMap<String,String>> dataList;
	
	public MeasureListAdapter(Activity context) {
		cx = context;
		mInflator = cx.getLayoutInflater();
		dataList = new ArrayList<HashMap<String,String>>();
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}
	
	public void addDataList(HashMap<String,String> dataArrayList) {
		dataList.add(dataArrayList);
	}
	
	/**
	 * Replaces the entry at index; index must lie within 0..size-1, or ArrayList throws.
	 */
	public void updateDataListIndex(HashMap<String,String> dataArrayList, int index) {
		dataList.set(index, dataArrayList);
	}
	
	public void removeDataList(int position) {
		dataList.remove(position);
	}
	
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public HashMap<String,String> getHashMap(int position) {
		return dataList.get(position);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = mInflator.inflate(R.layout.measure_data, null);
			viewHolder = new ViewHolder();
			viewHolder.sketch_id = (TextView) view.findViewById(R.id.sketch_id);
			viewHolder.name = (TextView) view.findViewById(R.id.measure_name);
			viewHolder.length = (TextView) view.findViewById(R.id.length);
			viewHolder.gradient = (TextView)view.findViewById(R.id.gradient);
			viewHolder.description = (TextView)view.findViewById(R.id.description);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		HashMap<String,String> data = dataList.get(position);
		viewHolder.sketch_id.setText(data.get("sketch_id"));
		viewHolder.name.setText(data.get("measure_name"));
		viewHolder.description.setText(data.get("description"));
		String du_data="°";
		// 是否是坡度
		if(data.get("inlince")!=null&&!"".equals(data.get("inlince").trim().toString())){
			viewHolder.gradient.setText(data.get("inlince")+du_data);
		}else{
			viewHolder.gradient.setText("");
		}
		
		
		// Compared as text after trimming: "0" or a missing value shows "0.000m", while "0.0" or
		// "1.25" is shown unchanged, with no unit added.
		if (data.get("measure_data") != null
				&& !"0".equals(data.get("measure_data").trim().toString())) {
			viewHolder.length.setText("" + data.get("measure_data"));
		} else {
			viewHolder.length.setText("0.000m");
		}
		
		return view;
	}
	
	/**
	 * Nested holder used by this adapter's getView, separate from the package-level ViewHolder.
	 */
	class ViewHolder {
		TextView  sketch_id;
		TextView  name;
		TextView  length;
		TextView  gradient;
		TextView  description;
	}
	
	public void clear() {
		dataList.clear();
	}
}
