/*
 * Shows yesterday's recorded vitals from the static list VitalsViewPage.yesterdayArrayListTest,
 * laid out like VitalViewAdapter's rows with the same layout. The rows offer only delete: the test
 * name opens no edit dialog. Deleting asks for confirmation and then calls
 * DataHelper.deleteVitalTest. On success the activity is cast to HomeActivity and asked to show
 * "Vitals View" again. Failures while binding are printed and swallowed.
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
import com.valrivik.fragments.VitalsViewPage;
import com.valrivik.modules.Test;
import com.valrivik.utils.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YesterdayVitalViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;

    /**
     * Used for dialogs, toasts and DataHelper, and cast to HomeActivity after a delete, so it must
     * be a HomeActivity.
     */
    public YesterdayVitalViewAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_vitals_test, parent, false);
            return new YesterdayVitalViewAdapter.VitalTestHolder(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        try {
            // A null yesterdayArrayListTest throws here, and the catch turns that into zero rows.
            return VitalsViewPage.yesterdayArrayListTest.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            final Test item = VitalsViewPage.yesterdayArrayListTest.get(position);
            YesterdayVitalViewAdapter.VitalTestHolder vitalHolder = (YesterdayVitalViewAdapter.VitalTestHolder) holder;

            String format = DateUtil.getDateFormat();

            DateFormat df = new SimpleDateFormat(format);
            // The date is parsed before anything is set. An unparseable date is shown as stored,
            // and the row is still bound with its delete listener.
            Date selecteddate = null;
            try {
                selecteddate = df.parse(item.date);
            } catch (ParseException e) {
                e.printStackTrace();
            }



            // The match ignores case. For diary entries the result text goes into timeDate, and
            // the date and time go into the result view.
            if(item.test.equalsIgnoreCase("Daily Diary")){
                vitalHolder.timeDate.setText(item.result);
                vitalHolder.test.setText(item.test);
                String mdy_format="MM/dd/yyyy";
                DateFormat sdfDate = new SimpleDateFormat(mdy_format);
                // If parsing failed, the stored date string is shown as it is.
                String strDate = selecteddate != null ? sdfDate.format(selecteddate) : item.date;
                vitalHolder.result.setText(strDate+"  "+item.time);

            }else {
                String mdy_format="MM/dd/yyyy";
                DateFormat sdfDate = new SimpleDateFormat(mdy_format);
                String strDate = selecteddate != null ? sdfDate.format(selecteddate) : item.date;

                // Date and time are joined by two spaces, and result and unit by one, so result
                // "98" with unit "bpm" reads "98 bpm".
                vitalHolder.timeDate.setText(strDate+"  "+item.time);
                vitalHolder.test.setText(item.test);
                vitalHolder.result.setText(item.result+" "+item.unit);

            }


            // Set again on each bind, so a recycled holder deletes the item it shows now.
            vitalHolder.deleteTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String dialogTitle="";
                    String dialogMessage="Are you sure you want to delete "+item.test+" ("+item.result+")";
                    String okText="Yes";
                    String noText="Cancel";

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(dialogTitle);
                    builder.setMessage(dialogMessage);
                    builder.setCancelable(true);
                    builder.setPositiveButton(okText,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    DataHelper dataHelper = new DataHelper(activity);

                                    // Deletes by item.id. The row is not removed from
                                    // yesterdayArrayListTest here; the activity is asked to show
                                    // "Vitals View" again instead.
                                    if(dataHelper.deleteVitalTest(item.id) == true){
                                        Toast.makeText(activity, "Successfully deleted record", Toast.LENGTH_SHORT).show();
                                        ((HomeActivity) activity).onFragmentSelected("Vitals View");
                                    }else {
                                        Toast.makeText(activity, "Unable to delete record", Toast.LENGTH_SHORT).show();
                                    }

                                    // The confirmation dialog is closed whatever the delete
                                    // returned.
                                    dialog.dismiss();

                                }
                            });

                    builder.setNegativeButton(noText,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    builder.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A holder of the same shape as VitalViewAdapter's, declared separately. It looks up the date,
     * test, result and delete views from list_vitals_test.
     */
    public static class VitalTestHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ItemClickListener clickListener;
        protected TextView timeDate, test, result, deleteTest;

        public VitalTestHolder(View itemView) {
            super(itemView);

            try {

                timeDate = itemView.findViewById(R.id.timeDate);
                test = itemView.findViewById(R.id.test);
                result = itemView.findViewById(R.id.result);
                deleteTest = itemView.findViewById(R.id.deleteTest);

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
