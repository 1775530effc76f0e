/*
 * Lists test results from the static list Summary.arrayListTest, showing date and time, test name
 * and result on each row. Each bind first fills the row with the stored text. It then parses the
 * stored date with the app's configured pattern from DateUtil and writes it back as
 * month/day/year. Row count and binding both read the shared list, and failures are printed and
 * swallowed.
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
import com.valrivik.modules.Test;
import com.valrivik.utils.DateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SummaryTestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;

    public SummaryTestAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_summary_test, parent, false);
            return new SummaryTestHolder(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        try {
            // A null Summary.arrayListTest throws here, and the catch turns that into zero rows.
            return Summary.arrayListTest.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            final Test item = Summary.arrayListTest.get(position);
            SummaryTestAdapter.SummaryTestHolder vitalHolder = (SummaryTestAdapter.SummaryTestHolder) holder;
            // The date and time are joined by two spaces.
            vitalHolder.timeDate.setText(item.date+"  "+item.time);
            vitalHolder.test.setText(item.test);
            vitalHolder.result.setText(item.result);

            // The stored date is parsed with the app's configured format. A value that doesn't
            // match throws ParseException, which is caught below, so the row keeps the stored
            // date as set above.
            String format = DateUtil.getDateFormat();

            // A pattern that SimpleDateFormat rejects throws IllegalArgumentException, which the
            // same catch absorbs, so the row keeps the raw values. The formatter uses the default
            // locale.
            DateFormat df = new SimpleDateFormat(format);
            Date selecteddate = df.parse(item.date);

            String mdy_format="MM/dd/yyyy";
            DateFormat sdfDate = new SimpleDateFormat(mdy_format);
            // The parsed date is printed again with zero-padded month, day and four-digit year,
            // whatever order the configured pattern used.
            String strDate = sdfDate.format(selecteddate);

            // Only the date part of timeDate changes, and test and result get the same values set
            // earlier.
            vitalHolder.timeDate.setText(strDate+"  "+item.time);
            vitalHolder.test.setText(item.test);
            vitalHolder.result.setText(item.result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the date, test and result views of one row. onClick forwards the position to the
     * listener given through setClickListener.
     */
    public static class SummaryTestHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ItemClickListener clickListener;
        protected TextView timeDate, test, result;

        public SummaryTestHolder(View itemView) {
            super(itemView);

            try {

                timeDate = itemView.findViewById(R.id.timeDate);
                test = itemView.findViewById(R.id.test);
                result = itemView.findViewById(R.id.result);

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
