/*
 * Lists taken-medicine entries from CalendarFrag's static takenMedicineArraylist, showing each
 * entry's date, its medicine name with dose amount, and its quantity. Rows dated today are drawn
 * green and bold. Every other row gets back the colours and typefaces its holder recorded when it
 * was created, so a recycled row loses the highlight. Tapping a row copies that entry into
 * CalendarFrag.calendarArrayList and asks HomeActivity to show the "Add/Edit" screen.
 */
package com.valrivik.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.fragments.CalendarFrag;
import com.valrivik.modules.ScheduledMeds;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarQtyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for colour lookups and cast to HomeActivity on a tap; if it is another activity, the
     * cast error is caught and printed and no navigation happens.
     */
    Activity activity;
    public CalendarQtyAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate;

        try {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_calendar_qty, viewGroup, false);
            return new SummaryQtyHolder(inflate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public int getItemCount() {
        int size;
        try {
            // The static list is read on every call, so changes made in CalendarFrag appear after
            // the adapter is notified.
            size = CalendarFrag.takenMedicineArraylist.size();
        } catch (Exception e) {
            return 0;
        }
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            final ScheduledMeds scheduledMeds = CalendarFrag.takenMedicineArraylist.get(position);
            final SummaryQtyHolder summaryQtyHolder = (SummaryQtyHolder) viewHolder;


            Calendar now = Calendar.getInstance();
            // Today is formatted in the pattern each row's date is expected to use, with the
            // default locale's month abbreviation, and the comparison ignores case; a date stored
            // in any other pattern is never highlighted.
            SimpleDateFormat simple = new SimpleDateFormat("MMM dd yyyy");
            String today = simple.format(now.getTime());

            // Highlight today's entries
            if(scheduledMeds.date.equalsIgnoreCase(today)){
                summaryQtyHolder.txt_date.setTextColor(ContextCompat.getColor(activity, R.color.Green));
                summaryQtyHolder.txt_date.setTypeface(null, Typeface.BOLD);
                summaryQtyHolder.txt_medicine.setTextColor(ContextCompat.getColor(activity, R.color.Green));
                summaryQtyHolder.txt_medicine.setTypeface(null, Typeface.BOLD);
                summaryQtyHolder.txt_qty.setTextColor(ContextCompat.getColor(activity, R.color.Green));
                summaryQtyHolder.txt_qty.setTypeface(null, Typeface.BOLD);
            } else {
                // Restores the defaults captured in the holder, so a recycled row that was
                // highlighted earlier is drawn plainly.
                summaryQtyHolder.txt_date.setTextColor(summaryQtyHolder.dateColors);
                summaryQtyHolder.txt_date.setTypeface(summaryQtyHolder.dateTypeface);
                summaryQtyHolder.txt_medicine.setTextColor(summaryQtyHolder.medicineColors);
                summaryQtyHolder.txt_medicine.setTypeface(summaryQtyHolder.medicineTypeface);
                summaryQtyHolder.txt_qty.setTextColor(summaryQtyHolder.qtyColors);
                summaryQtyHolder.txt_qty.setTypeface(summaryQtyHolder.qtyTypeface);
            }


            summaryQtyHolder.txt_date.setText(scheduledMeds.date);
            summaryQtyHolder.txt_medicine.setText(scheduledMeds.medicine.name + " " + scheduledMeds.medicine.does_amount);
            summaryQtyHolder.txt_qty.setText(scheduledMeds.dose_qty+"");

            // The position parameter shadows the bound one and comes from getPosition at tap time.
            summaryQtyHolder.setClickListener(new CalendarQtyAdapter.ItemClickListener() {
                @Override
                public void onClick(View view, int position, boolean isLongClick) {
                    try{
                        // Appends without clearing the list first, so tapping the same row twice
                        // adds the entry twice.
                        CalendarFrag.calendarArrayList.add(CalendarFrag.takenMedicineArraylist.get(position));
                        ((HomeActivity)activity).onFragmentSelected("Add/Edit");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Records each text view's default colours and typeface right after lookup, before any binding
     * changes them; rows not dated today get these values back.
     */
    public static class SummaryQtyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemClickListener clickListener;
        protected TextView txt_medicine;
        protected TextView txt_qty;
        protected TextView txt_date;
        protected ColorStateList dateColors, medicineColors, qtyColors;
        protected Typeface dateTypeface, medicineTypeface, qtyTypeface;

        public SummaryQtyHolder(View itemView) {
            super(itemView);
            try {
                this.txt_medicine = (TextView) itemView.findViewById(R.id.medicine);
                this.txt_qty = (TextView) itemView.findViewById(R.id.txt_quantity);
                this.txt_date = (TextView) itemView.findViewById(R.id.date);
                this.dateColors = txt_date.getTextColors();
                this.dateTypeface = txt_date.getTypeface();
                this.medicineColors = txt_medicine.getTextColors();
                this.medicineTypeface = txt_medicine.getTypeface();
                this.qtyColors = txt_qty.getTextColors();
                this.qtyTypeface = txt_qty.getTypeface();
                itemView.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        /**
         * Forwards to the listener set during binding, passing the holder's current position.
         */
        public void onClick(View view) {
            this.clickListener.onClick(view, getPosition(), false);
        }
    }


    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);

    }
}
