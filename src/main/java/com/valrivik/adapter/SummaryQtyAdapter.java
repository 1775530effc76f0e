/*
 * Shows each scheduled medicine with its dose quantity in a RecyclerView. Rows come from the
 * static list Summary.arrayListQty, not from a list held by the adapter. The row count and every
 * bind read that shared list, so it must not change between them unless the adapter is told. Any
 * failure while inflating or binding is printed and swallowed, and a failed inflate returns a null
 * holder.
 */
package com.valrivik.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.R;
import com.valrivik.fragments.Summary;
import com.valrivik.modules.ScheduledMeds;

public class SummaryQtyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;

    public SummaryQtyAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_summary_qty, parent, false);
            return new SummaryQtyHolder(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        try {
            // A null Summary.arrayListQty throws here, and the catch turns that into zero rows.
            return Summary.arrayListQty.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {

            final ScheduledMeds scheduledMed = Summary.arrayListQty.get(position);
            SummaryQtyAdapter.SummaryQtyHolder qtyHolder = (SummaryQtyAdapter.SummaryQtyHolder) holder;

            // The name and does_amount are joined by one space, so name "A" with amount "5 mg"
            // reads "A 5 mg".
            qtyHolder.txt_medicine.setText(scheduledMed.medicine.name + " " + scheduledMed.medicine.does_amount);
            // Prefixing "" turns dose_qty into text, and a null value shows as "null".
            qtyHolder.txt_qty.setText("" + scheduledMed.dose_qty);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the two text views a row fills, and txt_schedule and txt_amount are never looked up.
     * onClick passes the row position and isLongClick false to the listener given through
     * setClickListener.
     */
    public static class SummaryQtyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ItemClickListener clickListener;
        protected TextView txt_medicine, txt_schedule, txt_amount, txt_qty;

        public SummaryQtyHolder(View itemView) {
            super(itemView);

            try {

                txt_medicine = itemView.findViewById(R.id.medicine);
                txt_qty = itemView.findViewById(R.id.txt_quantity);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // setClickListener must have run before any click reaches here.
            clickListener.onClick(v, getPosition(), false);
        }


    }

    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);
    }
}
