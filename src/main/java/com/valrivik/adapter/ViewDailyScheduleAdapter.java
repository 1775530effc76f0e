/*
 * Lists a day's scheduled medicines from a list given to the constructor, showing name, dosage,
 * time and the amount rounded to two places. Unlike the summary adapters, it keeps its own
 * reference to the list it shows. The static fields are shared by every instance, and nothing here
 * reads or writes them. Failures while creating or binding rows are printed and swallowed.
 */
package com.valrivik.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.R;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.utils.NumberUtils;

import java.util.ArrayList;

public class ViewDailyScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so one value is shared by all instances and by any code that reads it; nothing in
     * this class assigns it.
     */
    public static EditText new_quantity;
    public static ScheduledMeds scheduledMeds;
    /**
     * The constructor replaces this empty list. If a null list is passed, getItemCount catches the
     * throw and returns zero rows.
     */
    ArrayList<ScheduledMeds> arrayList = new ArrayList<>();
    Context context;
    Activity activity;
    ProgressDialog progressDialog;

    public ViewDailyScheduleAdapter(Activity activity,ArrayList<ScheduledMeds> arrayList) {
        this.arrayList = arrayList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {

            // Taken from the parent on every create, so it holds the context of the last parent
            // seen.
            context = parent.getContext();
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_visit_daily_schedule, parent, false);
            return new ViewDailyScheduleAdapter.AddEditHolder(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        try {
            return arrayList.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // A new ProgressDialog is built on every bind and replaces the one from the previous
            // bind.
            progressDialog = new ProgressDialog(activity);

            final ScheduledMeds scheduledMed = arrayList.get(position);

                AddEditHolder meditemViewHolder = (AddEditHolder) holder;
                meditemViewHolder.txt_medicine.setText(scheduledMed.medicine.name);
                meditemViewHolder.txt_dosage.setText(scheduledMed.medicine.does_amount);

                // dose_qty is stored as text. A null or non-numeric value throws inside
                // Float.parseFloat, and the amount is then shown as the stored text.
                meditemViewHolder.txt_schedule.setText(scheduledMed.time);
                try {
                    // The stored text is parsed to a float and passed to NumberUtils.roundNumber
                    // with 2 places, and the result is shown through string concatenation.
                    meditemViewHolder.txt_amount.setText(""+NumberUtils.roundNumber(Float.parseFloat(scheduledMed.dose_qty),2));
                } catch (Exception e) {
                    meditemViewHolder.txt_amount.setText(scheduledMed.dose_qty);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Row holder whose constructor registers itself as the item's click listener. Its onClick has
     * an empty body, and the delete image gets no listener here.
     */
    public static class AddEditHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ItemClickListener clickListener;
        ImageView delete;
        protected TextView txt_medicine, txt_schedule, txt_dosage, txt_amount;

        public AddEditHolder(View itemView) {
            super(itemView);
            try {

                txt_medicine = (TextView) itemView.findViewById(R.id.medicine);
                txt_dosage = (TextView) itemView.findViewById(R.id.dosage);
                txt_amount = (TextView) itemView.findViewById(R.id.amount);
                txt_schedule = (TextView) itemView.findViewById(R.id.schedule);
                delete = (ImageView) itemView.findViewById(R.id.delete);
                // Every tap on the row goes to this holder's onClick.
                itemView.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {

        }


    }

    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);
    }
}
