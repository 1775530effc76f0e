package com.valrivik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrivik.R;

/**
 * One text row per entry of a list of labels (the Settings list of Setup_Fragment). A row's
 * position is the label's index, which is what the list's click handler acts on.
 */
public class ListItemAdapter extends BaseAdapter {
    String[] items;
    Context context;

    public ListItemAdapter(String[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        TextView txtItem = (TextView) convertView.findViewById(R.id.txt_list_item);
        txtItem.setText(items[position]);
        return convertView;
    }
}
