/*
 * Supplies medicine-name rows to a list widget from its own private string list rather than
 * ArrayAdapter's built-in storage. getCount, getItem and getView all read that list, and getView
 * reuses a recycled row view when one is passed in.
 */
package com.valrivik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valrivik.R;

import java.util.ArrayList;
import java.util.List;

public class ListMedicineAdapter extends ArrayAdapter {

    private List<String> topMediArrayList;
    Context context;

    public ListMedicineAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.topMediArrayList = new ArrayList<>();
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
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            view = vi.inflate(R.layout.choose_medicine_row_items, parent, false);
        }

        TextView textView = (TextView) view.findViewById(R.id.tv_medicine_name);

        textView.setText(topMediArrayList.get(position));

        return view;
    }

    @Override
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }
}
