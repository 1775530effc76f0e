/*
 * Supplies list rows that each show one TopMedi's name, inflating a row layout only when no
 * recycled view is handed in.
 */
package com.valrivik.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.modules.TopMedi;

import java.util.ArrayList;

class ChoseMedicineAdapter extends BaseAdapter{
    Context context;
    private ArrayList<TopMedi> topMediArrayList;

    /**
     * Keeps the caller's list itself, so the caller's later changes appear after the adapter is
     * told the data changed.
     */
    public ChoseMedicineAdapter(Context context, ArrayList<TopMedi> topMediArrayList) {
        this.context = context;
        this.topMediArrayList = topMediArrayList;
    }

    @Override
    public int getCount() {
        return topMediArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return topMediArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no own ids, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they are; only the name text is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.choose_medicine_row_items, parent, false);
        }
        TextView tv_medicine_name = convertView.findViewById(R.id.tv_medicine_name);
        tv_medicine_name.setText(topMediArrayList.get(position).getName());


        return convertView;
    }
}
