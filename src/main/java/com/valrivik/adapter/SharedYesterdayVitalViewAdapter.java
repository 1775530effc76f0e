/*
 * Shows the vital test records held in SharedVitalsViewPage.yesterdayArrayListTest as RecyclerView
 * rows. Count and binding both read that static list, so updates to it need a notify call to
 * appear. Each bind reformats the stored date, places the date, test name and result according to
 * the test type, and attaches a confirm-then-delete handler that goes through DataHelper and
 * reloads "Vitals View" in HomeActivity. The delete control is then hidden.
 */
package com.valrivik.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.fragments.SharedVitalsViewPage;
import com.valrivik.modules.Test;
import com.valrivik.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SharedYesterdayVitalViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;

    public SharedYesterdayVitalViewAdapter(Activity a) {
        activity = a;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = null;
        try {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_vitals_test, parent, false);

            return new VitalTestHolder(v);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Only reached if inflation or holder setup throws; RecyclerView then receives null.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            final Test item = SharedVitalsViewPage.yesterdayArrayListTest.get(position);

            // A holder that is not a VitalTestHolder makes this cast throw, which the outer catch
            // prints.
            VitalTestHolder vitalHolder = (VitalTestHolder) holder;

            // item.date should use the app's DateUtil format. If parsing fails, it is shown as
            // stored and the rest of the binding still runs.
            String shown = item.date;
            try {
                shown = new SimpleDateFormat("MM/dd/yyyy").format(new SimpleDateFormat(DateUtil.getDateFormat()).parse(item.date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // For Daily Diary, the diary text from result takes the top timeDate view, and the
            // reformatted date plus the time move to the result view.
            if(item.test.equalsIgnoreCase("Daily Diary")){
                vitalHolder.timeDate.setText(item.result);
                vitalHolder.test.setText(item.test);
                vitalHolder.result.setText(shown+"  "+item.time);
            } else {
                vitalHolder.timeDate.setText(shown+"  "+item.time);
                vitalHolder.test.setText(item.test);
                // Result and unit are joined by one space: "120" and "mmHg" give "120 mmHg".
                vitalHolder.result.setText(item.result+" "+item.unit);
            }

            // Reattached on each bind with the current item captured, so recycled rows act on
            // their new record.
            vitalHolder.deleteTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                    alertBuilder.setTitle("");
                    alertBuilder.setMessage("Are you sure you want to delete " + item.test + " (" + item.result + ")");
                    alertBuilder.setCancelable(true);
                    alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            DataHelper dataHelper = new DataHelper(activity);
                            // On a true result the record is removed and HomeActivity reloads
                            // "Vitals View". The activity cast runs later in the dialog callback,
                            // outside the surrounding catch.
                            if (dataHelper.deleteVitalTest(item.id)) {
                                Toast.makeText(activity, "Successfully deleted record", Toast.LENGTH_SHORT).show();
                                ((HomeActivity) activity).onFragmentSelected("Vitals View");
                            } else {
                                Toast.makeText(activity, "Unable to delete record", Toast.LENGTH_SHORT).show();
                            }
                            // Closes the dialog after either outcome.
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.show();
                }
            });

            // The control keeps its space in the layout but is not drawn.
            vitalHolder.deleteTest.setVisibility(View.INVISIBLE);


        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        try {
            return SharedVitalsViewPage.yesterdayArrayListTest.size();
        } catch (Exception e){
            // A null or missing list gives zero rows instead of an error.
            return 0;
        }
    }

    public static class VitalTestHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        protected TextView timeDate;
        protected TextView test;
        protected TextView result;
        protected TextView deleteTest;

        private ItemClickListener clickListener;

        public VitalTestHolder(View itemView) {
            super(itemView);
            try {
                timeDate = (TextView) itemView.findViewById(R.id.timeDate);
                test = (TextView) itemView.findViewById(R.id.test);
                result = (TextView) itemView.findViewById(R.id.result);
                deleteTest = (TextView) itemView.findViewById(R.id.deleteTest);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Passes isLongClick false; a listener must have been set through setClickListener
            // beforehand.
            clickListener.onClick(v, getPosition(), false);
        }
    }


    public interface ItemClickListener {
        public void onClick(View view, int position, boolean isLongClick);
    }
}
