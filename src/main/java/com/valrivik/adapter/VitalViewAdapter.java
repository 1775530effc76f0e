/*
 * Lists recorded vitals from the static list VitalsViewPage.arrayListTest. Each row shows date and
 * time, test name, and result with unit, and "Daily Diary" rows swap the result into the date
 * view. Tapping the test name opens dialogEditVital, which writes a new result through
 * DataHelper.updateTest. Tapping delete asks for confirmation and calls deleteVitalTest. Both
 * success paths cast the activity to HomeActivity and ask it to show "Vitals View" again, so the
 * adapter must be built with a HomeActivity.
 */
package com.valrivik.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class VitalViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;

    /**
     * Used as the context for dialogs, toasts and DataHelper, and cast to HomeActivity after a
     * save or delete, so a different Activity type would throw a ClassCastException there.
     */
    public VitalViewAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_vitals_test, parent, false);
            return new VitalTestHolder(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        try {
            // A null VitalsViewPage.arrayListTest throws here, and the catch turns that into zero
            // rows.
            return VitalsViewPage.arrayListTest.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            final Test item = VitalsViewPage.arrayListTest.get(position);
            VitalTestHolder vitalHolder = (VitalTestHolder) holder;

            String format = DateUtil.getDateFormat();

            // The date is parsed before the branch. An unparseable date is shown as stored, and the
            // rest of the bind still runs.
            DateFormat df = new SimpleDateFormat(format);
            Date selecteddate = null;
            try {
                selecteddate = df.parse(item.date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The test name is matched without regard to case. For diary entries the result text
            // goes into timeDate, and the date and time go into the result view.
            if(item.test.equalsIgnoreCase("Daily Diary")){
                vitalHolder.timeDate.setText(item.result);
                vitalHolder.test.setText(item.test);
                String mdy_format="MM/dd/yyyy";
                DateFormat sdfDate = new SimpleDateFormat(mdy_format);
                String strDate = selecteddate != null ? sdfDate.format(selecteddate) : item.date;
                vitalHolder.result.setText(strDate+"  "+item.time);
            }else {
                String mdy_format="MM/dd/yyyy";
                DateFormat sdfDate = new SimpleDateFormat(mdy_format);
                // If parsing failed, selecteddate stays null and the stored date string is shown
                // unchanged.
                String strDate = selecteddate != null ? sdfDate.format(selecteddate) : item.date;

                // Date and time are joined by two spaces, and result and unit by one, so result
                // "120/80" with unit "mmHg" reads "120/80 mmHg".
                vitalHolder.timeDate.setText(strDate+"  "+item.time);
                vitalHolder.test.setText(item.test);
                vitalHolder.result.setText(item.result+" "+item.unit);
            }

            // Listeners are set again on each bind, replacing those of the item the recycled
            // holder showed before, so a tap always acts on the item bound now.
            vitalHolder.test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogEditVital(item);

                }
            });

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

                                    // A new DataHelper is created on each confirmation and deletes
                                    // by item.id.
                                    DataHelper dataHelper = new DataHelper(activity);

                                    // On success the row is not removed from arrayListTest here.
                                    // The activity is asked to show the "Vitals View" fragment
                                    // again. On failure only a toast appears.
                                    if(dataHelper.deleteVitalTest(item.id) == true){
                                        Toast.makeText(activity, "Successfully deleted record", Toast.LENGTH_SHORT).show();
                                        ((HomeActivity) activity).onFragmentSelected("Vitals View");
                                    }else {
                                        Toast.makeText(activity, "Unable to delete record", Toast.LENGTH_SHORT).show();
                                    }

                                    // The confirmation dialog is closed whether the delete worked
                                    // or not.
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
     * Holds the date, test, result and delete views of one row. onClick forwards the position to
     * the listener given through setClickListener.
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



    /**
     * Opens the record-vitals dialog to edit the result of one stored test. For "Blood Pressure"
     * two fields are shown, and their text watchers keep the hidden edt_measurement_value in
     * "numerator/denominator" form. Other tests edit edt_measurement_value directly. Save writes
     * only the result column for test.id.
     */
    void dialogEditVital(final Test test){

        final Dialog dialog = new Dialog(activity);
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_record_vitals);

        final EditText edt_measurement_value = dialog.findViewById(R.id.edt_measurement_value);
        final EditText edt_bp_numerator = dialog.findViewById(R.id.edt_bp_numerator);
        final EditText edt_bp_denominator = dialog.findViewById(R.id.edt_bp_denominator);
        EditText edt_pulse_rate = dialog.findViewById(R.id.edt_pulse_rate);

        TextView measurement_name = dialog.findViewById(R.id.measurement_name);
        TextView unit_value = dialog.findViewById(R.id.unit_value);
        TextView btnSave = dialog.findViewById(R.id.btnSave);
        TextView btnGotoVitals = dialog.findViewById(R.id.btnGotoVitals);
        TextView closeDialog = dialog.findViewById(R.id.closeDialog);
        TextView unit_bpm_value = dialog.findViewById(R.id.unit_bpm_value);
        RelativeLayout bp_container = dialog.findViewById(R.id.bp_container);

        final DataHelper dataHelper = new DataHelper(activity);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboardFrom(activity,view);
                dialog.dismiss();
            }
        });

        btnGotoVitals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                hideKeyboardFrom(activity,view);
                ((HomeActivity) activity).onFragmentSelected("Daily Vitals");
            }
        });

        // The pulse field and bpm unit start hidden. The blood pressure branch shows the unit
        // again, but the pulse field stays hidden.
        edt_pulse_rate.setVisibility(View.GONE);
        unit_bpm_value.setVisibility(View.GONE);

        if(test.test.equalsIgnoreCase("Blood Pressure")){

            edt_measurement_value.setVisibility(View.GONE);
            bp_container.setVisibility(View.VISIBLE);
            unit_bpm_value.setVisibility(View.VISIBLE);

            // Focus moves to the numerator, and the soft keyboard is forced to toggle. Any failure
            // getting the input service is ignored.
            edt_bp_numerator.requestFocus();
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } catch (Exception localException) {

            }

            // Stored blood pressure results have the form "numerator/denominator"
            String[] bloodPressArr = test.result.split("/");

            String bpNumerator = "", bpDenominator = "";
            // The fields are filled only when the split gives at least two parts. "120/80" fills
            // "120" and "80", while a plain "120" leaves both empty, and extra parts after the
            // second are ignored.
            if(bloodPressArr.length > 1){
                bpNumerator = bloodPressArr[0];
                bpDenominator = bloodPressArr[1];

                edt_bp_numerator.setText(bpNumerator);
                edt_bp_denominator.setText(bpDenominator);
            }

        }else {

            edt_measurement_value.requestFocus();
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } catch (Exception localException) {

            }
        }

        // This runs after the branch, so the measurement field holds the stored result even when
        // it is hidden in blood pressure mode.
        edt_measurement_value.setText(test.result);

        // The watchers are added after the fields are pre-filled, so that setText does not rewrite
        // the measurement value. From now on, each edit of either half rebuilds it.
        edt_bp_numerator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String bloodPressureNumerator = "";
                // An empty half counts as "0", so numerator "120" with an empty denominator gives
                // "120/0".
                if(edt_bp_numerator.getText().toString().equalsIgnoreCase("")){
                    bloodPressureNumerator = "0";
                }else {
                    bloodPressureNumerator = edt_bp_numerator.getText().toString();
                }

                String bloodPressureDenominator = "";
                if(edt_bp_denominator.getText().toString().equalsIgnoreCase("")){
                    bloodPressureDenominator = "0";
                }else {
                    bloodPressureDenominator = edt_bp_denominator.getText().toString();
                }

                String value = bloodPressureNumerator+"/"+bloodPressureDenominator;
                edt_measurement_value.setText(value);
            }
        });

        // This mirrors the numerator watcher, so editing either half gives the same combined
        // value.
        edt_bp_denominator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String bloodPressureNumerator = "";
                if(edt_bp_numerator.getText().toString().equalsIgnoreCase("")){
                    bloodPressureNumerator = "0";
                }else {
                    bloodPressureNumerator = edt_bp_numerator.getText().toString();
                }

                String bloodPressureDenominator = "";
                if(edt_bp_denominator.getText().toString().equalsIgnoreCase("")){
                    bloodPressureDenominator = "0";
                }else {
                    bloodPressureDenominator = edt_bp_denominator.getText().toString();
                }

                String value = bloodPressureNumerator+"/"+bloodPressureDenominator;
                edt_measurement_value.setText(value);
            }
        });



        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In blood pressure mode any edit makes the value at least "0/0", so this empty
                // check passes once either half has been touched.
                if (!edt_measurement_value.getText().toString().equalsIgnoreCase("")) {

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("result", edt_measurement_value.getText().toString());
                    // Only the "result" column is written, keyed by test.id. The return value of
                    // updateTest is not checked before the toast.
                    dataHelper.updateTest(test.id,contentValues);

                    Toast.makeText(activity, "Vital has been update", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                    // The dialog is already dismissed when the async task starts and the activity
                    // switches to "Vitals View".
                    new HomeActivity.asyncUpdateSharing(activity).execute();
                    hideKeyboardFrom(activity,view);
                    ((HomeActivity) activity).onFragmentSelected("Vitals View");

                } else {

                    Toast.makeText(activity, "Please input value", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The go-to-vitals button is hidden just before the dialog is shown, so only save and
        // close are offered.
        btnGotoVitals.setVisibility(View.GONE);
        dialog.show();

    }


    /**
     * Hides the soft keyboard for the window holding the view. Any exception, such as a null
     * service or a detached view, is swallowed.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }

    }

}
