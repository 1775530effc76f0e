/*
 * Lists medicine quantities by reading the static SharedSummary.arrayListQty on every count and
 * bind, so the adapter holds no data of its own and changes to that list need a notify call to
 * appear. onCreateViewHolder inflates list_summary_qty into a SummaryQtyHolder, and
 * onBindViewHolder writes the medicine name with its amount and the dose quantity into it.
 */
package com.valrivik.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.R;
import com.valrivik.fragments.SharedSummary;
import com.valrivik.modules.ScheduledMeds;

public class SharedSummaryQtyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Activity activity;

    public SharedSummaryQtyAdapter(Activity a) {
        activity = a;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = null;
        try {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_summary_qty, parent, false);

            return new SummaryQtyHolder(v);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Reached only when inflating the row or building the holder throws.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            ScheduledMeds sum = SharedSummary.arrayListQty.get(position);
            SummaryQtyHolder summaryHolder = (SummaryQtyHolder) holder;
            // The name and does_amount are joined by one space: name "Med" with amount "10 mg"
            // shows "Med 10 mg".
            summaryHolder.txt_medicine.setText(sum.medicine.name+" "+sum.medicine.does_amount);
            summaryHolder.txt_qty.setText(sum.dose_qty+"");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        try {
            return SharedSummary.arrayListQty.size();
        } catch (Exception e){
            // A missing list, such as a null arrayListQty, counts as zero rows.
            return 0;
        }
    }

    public static class SummaryQtyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        protected TextView txt_medicine;
        protected TextView txt_qty;
        protected TextView txt_amount;
        protected TextView txt_schedule;

        private ItemClickListener clickListener;

        public SummaryQtyHolder(View itemView) {
            super(itemView);
            try {
                txt_medicine = (TextView) itemView.findViewById(R.id.medicine);
                txt_qty = (TextView) itemView.findViewById(R.id.txt_quantity);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {

            // Forwards with isLongClick false; setClickListener must have been called first.
            clickListener.onClick(v, getPosition(), false);
        }
    }


    public interface ItemClickListener {
        public void onClick(View view, int position, boolean isLongClick);
    }
}
