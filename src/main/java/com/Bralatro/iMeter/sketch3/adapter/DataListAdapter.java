/*
 * Binds a list of string maps to measurement rows. Each row shows its 1-based position, the
 * data_time and delete_id text, a type name chosen by the name_type number, and up to four values
 * with suffixes. setUnit chooses the suffix set used by later binds. For each value, setHolder
 * picks unit, unitArea, unitVolume or a fixed literal according to the type number. The add,
 * remove and clear methods change the list without notifying, so callers must call
 * notifyDataSetChanged themselves.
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

public class DataListAdapter extends BaseAdapter {

    private Activity cx;
    private LayoutInflater mInflator;
    private ArrayList<HashMap<String, String>> dataList;
    /**
     * Suffixes appended in setHolder. unit defaults to "m", paired with the matching unitArea and
     * unitVolume values.
     */
    private String unit = "m";
    private String unitArea = "m\u864f";
    private String unitVolume = "m\u9c81";

    public DataListAdapter(Activity c) {
        cx = c;
        mInflator = cx.getLayoutInflater();
        dataList = new ArrayList<HashMap<String, String>>();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    public void addDataList(HashMap<String, String> hashMap) {
        dataList.add(hashMap);
    }

    public void removeDataList(int position) {
        // Removes by index and shifts later rows up. An index outside the list throws
        // IndexOutOfBoundsException.
        dataList.remove(position);
    }

    public void setUnit(String u) {
        // Only "m" and "ft" switch unitArea and unitVolume. Any other string replaces unit alone
        // and keeps the previous pair. Rows already on screen change only at their next bind.
        unit = u;
        if ("m".equals(unit)) {
            unitArea = "m\u864f";
            unitVolume = "m\u9c81";
        } else if ("ft".equals(unit)) {
            unitArea = "ft\u864f";
            unitVolume = "ft\u9c81";
        }
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public HashMap<String, String> getHashMap(int pos) {
        return dataList.get(pos);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Inflated rows cache their TextViews in a ViewHolder stored as the view tag, so recycled
        // rows skip findViewById.
        if (view == null) {
            view = mInflator.inflate(R.layout.data_mea_all_main, null);

            holder = new ViewHolder();

            holder.Delete_id = (TextView) view.findViewById(R.id.delete_id);
            holder.Name_Type = (TextView) view.findViewById(R.id.name_type);
            holder.All_Length = (TextView) view.findViewById(R.id.all_length);
            holder.length1 = (TextView) view.findViewById(R.id.length1);
            holder.length2 = (TextView) view.findViewById(R.id.length2);
            holder.length3 = (TextView) view.findViewById(R.id.length3);
            holder.dataTime = (TextView) view.findViewById(R.id.dataTime);

            holder.count = (TextView) view.findViewById(R.id.count);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        HashMap<String, String> dataHashMap = dataList.get(position);
        // The count shows the position plus 1, so the first row reads 1 whatever the stored data.
        holder.count.setText(String.valueOf(position + 1));
        holder.dataTime.setText(dataHashMap.get("data_time"));
        holder.Delete_id.setText(dataHashMap.get("delete_id"));
        setHolder(holder, dataHashMap);
        return view;
    }

    class ViewHolder {
        TextView Delete_id;
        TextView Name_Type;
        TextView All_Length;
        TextView length1;
        TextView length2;
        TextView length3;
        TextView dataTime;
        TextView count;
    }

    public void clear() {
        dataList.clear();

    }

    private void setHolder(ViewHolder holder, HashMap<String, String> dataHashMap) {
        // name_type must be an integer string; a missing or non-numeric value makes parseInt throw
        // NumberFormatException. Values 0 to 17 pick measure_0 to measure_17, and anything else
        // picks measure_unknow.
        int index = Integer.parseInt(dataHashMap.get("name_type"));
        int nameId ;
        switch (index){
            case 0:
                nameId = R.string.measure_0;
                break;
            case 1:
                nameId = R.string.measure_1;
                break;
            case 2:
                nameId = R.string.measure_2;
                break;
            case 3:
                nameId = R.string.measure_3;
                break;
            case 4:
                nameId = R.string.measure_4;
                break;
            case 5:
                nameId = R.string.measure_5;
                break;
            case 6:
                nameId = R.string.measure_6;
                break;
            case 7:
                nameId = R.string.measure_7;
                break;
            case 8:
                nameId = R.string.measure_8;
                break;
            case 9:
                nameId = R.string.measure_9;
                break;
            case 10:
                nameId = R.string.measure_10;
                break;
            case 11:
                nameId = R.string.measure_11;
                break;
            case 12:
                nameId = R.string.measure_12;
                break;
            case 13:
                nameId = R.string.measure_13;
                break;
            case 14:
                nameId = R.string.measure_14;
                break;
            case 15:
                nameId = R.string.measure_15;
                break;
            case 16:
                nameId = R.string.measure_16;
                break;
            case 17:
                nameId = R.string.measure_17;
                break;
            default:
                nameId = R.string.measure_unknow;
                break;
        }
        holder.Name_Type.setText(cx.getString(nameId));
        StringBuilder temp = new StringBuilder();
        temp.append(dataHashMap.get("all_length"));
        // Total suffix: types 4, 11, 14 and 15 take unitArea, types 5, 16 and 17 take unitVolume,
        // and all others take unit. For example, type 14 with all_length "12.5" shows "12.5"
        // followed by unitArea.
        if (index == 4 || index == 14 || index == 15 || index == 11) {
            temp.append(unitArea);
        } else if (index == 5 || index == 16 || index == 17) {
            temp.append(unitVolume);
        } else {
            temp.append(unit);
        }
        holder.All_Length.setText(temp.toString());
        temp.setLength(0);
        temp.append(dataHashMap.get("length1"));
        // StringBuilder appends a missing value as the text "null", so a value containing null
        // blanks the field instead of gaining a suffix. For example, no length1 entry leaves
        // length1 empty.
        if (temp.indexOf("null") == -1) {
            if (index == 14 || index == 15) {
                temp.append(unitArea);
            } else if (index == 16 || index == 17) {
                temp.append(unitVolume);
            } else if (index == 8 || index == 6) {
                temp.append("\u63b3");
            } else {
                temp.append(unit);
            }
            holder.length1.setText(temp.toString());
        } else {
            holder.length1.setText("");
        }
        temp.setLength(0);
        temp.append(dataHashMap.get("length2"));
        if (temp.indexOf("null") == -1) {
            // length2 follows the total's rule for types 11, 14 and 15, but types 4 and 5 fall
            // back to unit here.
            if (index == 14 || index == 15 || index == 11) {
                temp.append(unitArea);
            } else if (index == 16 || index == 17) {
                temp.append(unitVolume);
            } else {
                temp.append(unit);
            }
            holder.length2.setText(temp.toString());
        } else {
            holder.length2.setText("");
        }
        temp.setLength(0);
        temp.append(dataHashMap.get("length3"));
        if (temp.indexOf("null") == -1) {
            // length3 uses the fixed literal for types 9 and 10 and unit for every other type,
            // never unitArea or unitVolume.
            if (index == 9 || index == 10) {
                temp.append("\u63b3");
            } else {
                temp.append(unit);
            }
            holder.length3.setText(temp.toString());
        } else {
            holder.length3.setText("");
        }

    }
}
