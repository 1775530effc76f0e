package com.valrivik.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.modules.Medicine;

/**
 * Fragment for a medicine's reminder schedule: a row of dose buttons, a collapsible block of extra
 * options, two help dialogs, and a save of the medicine and its schedule when the fragment stops.
 */
public class MedicineReminderSchedule extends Fragment {
    /**
     * Static, so every instance shares one context; it must be set before any dialog opens, and
     * onStop casts it to HomeActivity.
     */
    public static Context ctx;
    LinearLayout scheduleOptionsContainer;
    TextView showScheduleOptions;
    /**
     * Mirrors whether the extra options are shown; the two methods below keep it in step with the
     * visibility and the label.
     */
    boolean toggled_schedule_options = false;
    ProgressDialog progressDialog;
    Medicine g_medicine = null;
    Button btnDose_0;
    Button btnDose_0_5;
    Button btnDose_1;
    Button btnDose_2;
    Button btnDose_3;
    Button btnDose_4;
    Button btnDose_5;
    Button btnDose_6;
    Button btnDose_7;
    Button btnDose_8;
    Button btnDose_9;
    Button btnDose_10;
    Button btnDose_11;
    Button btnDose_12;
    /**
     * Once true, onStop skips the save, and nothing here sets it back to false.
     */
    public boolean update_once = false;
    /**
     * The "Change" choice clears this before the save starts.
     */
    public boolean redirect = true;

    void showMoreScheduleOptions() {
        scheduleOptionsContainer.setVisibility(View.VISIBLE);
        showScheduleOptions.setText("Hide Other Schedule Options");
        toggled_schedule_options = true;
    }

    void hideScheduleOptions() {
        scheduleOptionsContainer.setVisibility(View.GONE);
        showScheduleOptions.setText("More Schedule Options");
        toggled_schedule_options = false;
    }

    private void showTakeAsNeededDialog() {
        final Dialog dialog = new Dialog(ctx);
        // A transparent window background lets the layout's own shape show at the corners.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_take_as_needed);

        TextView textView = dialog.findViewById(R.id.txtclose);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showRepeatMedsGuide() {
        final Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_repeat_meds_guide);

        final TextView txtbasic = dialog.findViewById(R.id.txtbasic);
        final TextView txtAdvance = dialog.findViewById(R.id.txtadvance);
        TextView txtClose = dialog.findViewById(R.id.txtclose);
        final LinearLayout basic_container = dialog.findViewById(R.id.basic_container);
        final LinearLayout advance_container = dialog.findViewById(R.id.advance_container);

        txtbasic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basic_container.setVisibility(View.VISIBLE);
                advance_container.setVisibility(View.GONE);
            }
        });

        txtAdvance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basic_container.setVisibility(View.GONE);
                advance_container.setVisibility(View.VISIBLE);
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // "MST" with mode 0 (private) is the store the checkbox below writes to.
        SharedPreferences pref = ctx.getSharedPreferences("MST", 0);
        String show_basic_guide = pref.getString("show_repeat_meds_guide_basic", "");
        // After the basic guide is marked done, the dialog opens on the advanced part and the
        // basic tab is hidden.
        if (show_basic_guide.equalsIgnoreCase("done")) {
            txtbasic.setVisibility(View.GONE);
            basic_container.setVisibility(View.GONE);
            advance_container.setVisibility(View.VISIBLE);
        }

        CheckBox chkRepeatGuideBasic = dialog.findViewById(R.id.chkRepeatGuideBasic);
        // Fires on any change, unchecking included, and always stores "done".
        chkRepeatGuideBasic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = ctx.getSharedPreferences("MST", 0);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("show_repeat_meds_guide_basic", "done");
                // commit() writes synchronously, so the flag is saved before the listener returns.
                edit.commit();
                txtbasic.setVisibility(View.GONE);
                basic_container.setVisibility(View.GONE);
                advance_container.setVisibility(View.VISIBLE);
            }
        });

        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A mealtime update in progress means this stop comes from that flow; the save is skipped
        // and the flag is consumed in the else branch.
        if (((HomeActivity) ctx).is_updating_mealtime == false) {
            // Guards against saving twice when onStop runs again on the same instance.
            if (update_once == false) {
                update_once = true;
                boolean proceed = true;
                // With no medicine, proceed stays true and the progress dialog below opens and
                // closes at once without a save.
                if (g_medicine != null) proceed = calculateDoses();
                if (proceed) {
                    progressDialog.setMessage("Updating schedule....");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    if (g_medicine != null) {
                        asyncUpdateMedicineAndSchedule asynk = new asyncUpdateMedicineAndSchedule();
                        asynk.execute();
                    } else if (progressDialog.isShowing()) progressDialog.dismiss();
                } else {
                    // Only reached when calculateDoses() returned false, so g_medicine is set
                    // here; a null answer becomes "no" and is stored back on the model.
                    if (g_medicine.take_as_needed == null) g_medicine.take_as_needed = "no";

                    // Take-as-needed medicines are saved even though the dose check failed.
                    if (g_medicine.take_as_needed.equalsIgnoreCase("yes")) {
                        progressDialog.setMessage("Updating schedule....");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        if (g_medicine != null) {
                            asyncUpdateMedicineAndSchedule asynk = new asyncUpdateMedicineAndSchedule();
                            asynk.execute();
                        } else if (progressDialog.isShowing()) progressDialog.dismiss();
                    } else if (g_medicine.does_amount.equalsIgnoreCase("Test")) {
                        progressDialog.setMessage("Updating schedule....");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        if (g_medicine != null) {
                            asyncUpdateMedicineAndSchedule asynk = new asyncUpdateMedicineAndSchedule();
                            asynk.execute();
                        } else if (progressDialog.isShowing()) progressDialog.dismiss();
                    } else {
                        // Zero doses per day asks the user first; every other case saves straight
                        // away.
                        if (g_medicine.does_per_day.equalsIgnoreCase("0")) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                            builder.setTitle("Reminder");
                            builder.setMessage("The dose amount is less than 1.");
                            builder.setCancelable(true);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog.setMessage("Updating schedule....");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    if (g_medicine != null) {
                                        asyncUpdateMedicineAndSchedule asynk = new asyncUpdateMedicineAndSchedule();
                                        asynk.execute();
                                    } else if (progressDialog.isShowing()) progressDialog.dismiss();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNeutralButton("Change", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog.setMessage("Updating schedule....");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    if (g_medicine != null) {
                                        // Same save as "Ok", but with redirect off, so the screen
                                        // that runs after the save can tell the user wants to
                                        // edit.
                                        redirect = false;
                                        asyncUpdateMedicineAndSchedule asynk = new asyncUpdateMedicineAndSchedule();
                                        asynk.execute();
                                    } else if (progressDialog.isShowing()) progressDialog.dismiss();
                                    dialog.dismiss();
                                }
                            });
                            // Cancel saves nothing, and update_once is already true, so a later
                            // stop will not save either.
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            progressDialog.setMessage("Updating schedule....");
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            if (g_medicine != null) {
                                asyncUpdateMedicineAndSchedule asynk = new asyncUpdateMedicineAndSchedule();
                                asynk.execute();
                            } else if (progressDialog.isShowing()) progressDialog.dismiss();
                        }
                    }
                }
            }
        } else {
            ((HomeActivity) ctx).is_updating_mealtime = false;
        }
    }

    void setSelectedDoseButtonValue(String value) {
        // Reset all buttons first, even when the value matches none of them
        clearDoseButton();
        // Strips ".0" so stored doubles match the labels: "2.0" becomes "2", "10.0" becomes "10",
        // while "0.5" is left as it is. A null value throws here after the buttons have been
        // reset.
        switch (value.replace(".0", "")) {
            case "0":
                btnDose_0.setBackgroundResource(R.drawable.circle_red);
                btnDose_0.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "0.5":
                btnDose_0_5.setBackgroundResource(R.drawable.circle_red);
                btnDose_0_5.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "1":
                btnDose_1.setBackgroundResource(R.drawable.circle_red);
                btnDose_1.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "2":
                btnDose_2.setBackgroundResource(R.drawable.circle_red);
                btnDose_2.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "3":
                btnDose_3.setBackgroundResource(R.drawable.circle_red);
                btnDose_3.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "4":
                btnDose_4.setBackgroundResource(R.drawable.circle_red);
                btnDose_4.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "5":
                btnDose_5.setBackgroundResource(R.drawable.circle_red);
                btnDose_5.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "6":
                btnDose_6.setBackgroundResource(R.drawable.circle_red);
                btnDose_6.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "7":
                btnDose_7.setBackgroundResource(R.drawable.circle_red);
                btnDose_7.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "8":
                btnDose_8.setBackgroundResource(R.drawable.circle_red);
                btnDose_8.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "9":
                btnDose_9.setBackgroundResource(R.drawable.circle_red);
                btnDose_9.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "10":
                btnDose_10.setBackgroundResource(R.drawable.circle_red);
                btnDose_10.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "11":
                btnDose_11.setBackgroundResource(R.drawable.circle_red);
                btnDose_11.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "12":
                btnDose_12.setBackgroundResource(R.drawable.circle_red);
                btnDose_12.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    /**
     * Puts all fourteen buttons back to the plain circle with dark red text.
     */
    void clearDoseButton() {
        btnDose_0.setBackgroundResource(R.drawable.circle);
        btnDose_0_5.setBackgroundResource(R.drawable.circle);
        btnDose_1.setBackgroundResource(R.drawable.circle);
        btnDose_2.setBackgroundResource(R.drawable.circle);
        btnDose_3.setBackgroundResource(R.drawable.circle);
        btnDose_4.setBackgroundResource(R.drawable.circle);
        btnDose_5.setBackgroundResource(R.drawable.circle);
        btnDose_6.setBackgroundResource(R.drawable.circle);
        btnDose_7.setBackgroundResource(R.drawable.circle);
        btnDose_8.setBackgroundResource(R.drawable.circle);
        btnDose_9.setBackgroundResource(R.drawable.circle);
        btnDose_10.setBackgroundResource(R.drawable.circle);
        btnDose_11.setBackgroundResource(R.drawable.circle);
        btnDose_12.setBackgroundResource(R.drawable.circle);

        btnDose_0.setTextColor(Color.parseColor("#C00000"));
        btnDose_0_5.setTextColor(Color.parseColor("#C00000"));
        btnDose_1.setTextColor(Color.parseColor("#C00000"));
        btnDose_2.setTextColor(Color.parseColor("#C00000"));
        btnDose_3.setTextColor(Color.parseColor("#C00000"));
        btnDose_4.setTextColor(Color.parseColor("#C00000"));
        btnDose_5.setTextColor(Color.parseColor("#C00000"));
        btnDose_6.setTextColor(Color.parseColor("#C00000"));
        btnDose_7.setTextColor(Color.parseColor("#C00000"));
        btnDose_8.setTextColor(Color.parseColor("#C00000"));
        btnDose_9.setTextColor(Color.parseColor("#C00000"));
        btnDose_10.setTextColor(Color.parseColor("#C00000"));
        btnDose_11.setTextColor(Color.parseColor("#C00000"));
        btnDose_12.setTextColor(Color.parseColor("#C00000"));

        // Runs on every reset, so each new selection also refreshes the reminder note.
        setReminderNote();
    }

}
