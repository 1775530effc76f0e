/*
 * Lists scheduled medicines with one check box per row that records whether a dose was taken.
 * Binding fills in the name, dose amount, time and doses per day from each ScheduledMeds item and
 * its medicine. Toggling the box calls DataHelper.setMedicineTaken with status "T" when checked or
 * "P" when unchecked, together with the time text currently shown in the TextView passed to the
 * constructor. A separate stepper dialog builds an hour, minute and am/pm string and writes it
 * into a given TextView.
 */
package com.valrivik.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.ScheduledMeds;

import java.util.ArrayList;

public class AllMedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<ScheduledMeds> arrayList = new ArrayList<>();
    Activity activity;
    /**
     * A time label owned by the caller; its text at the moment of a toggle is saved as the taken
     * time for whichever row is toggled.
     */
    TextView txt_time;
    /**
     * onBindViewHolder uses a local of the same name, so binding does not write this field.
     */
    public static ScheduledMeds scheduledMeds;

    public AllMedsAdapter(Activity activity, ArrayList<ScheduledMeds> arrayList, TextView time) {
        this.arrayList = arrayList;
        this.activity = activity;
        txt_time = time;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate;

        try {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_enter_meds, viewGroup, false);
            // Builds this adapter's own nested AddEditHolder, not the AddEditAdapter class of the
            // same name.
            return new AddEditHolder(inflate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public int getItemCount() {
        int size;
        try {
            size = arrayList.size();
        } catch (Exception e) {
            return 0;
        }
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            final ScheduledMeds scheduledMeds = arrayList.get(position);
            final AddEditHolder addEditHolder = (AddEditHolder) viewHolder;

            addEditHolder.txt_meadsName.setText(scheduledMeds.medicine.name);
            addEditHolder.txt_doseQty.setText(scheduledMeds.medicine.does_amount + "");
            addEditHolder.txt_date.setText(scheduledMeds.time);
            addEditHolder.txt_amount.setText(scheduledMeds.medicine.does_per_day + "");

            // The checked state is set before the listener is attached, so binding does not fire it.
            addEditHolder.txt_meadsName.setOnCheckedChangeListener(null);
            // Only a status of "T", in any case, shows as checked; any other value, such as "P",
            // shows unchecked. A null status throws here, and the catch skips the rest of the
            // binding.
            addEditHolder.txt_meadsName.setChecked(scheduledMeds.status.equalsIgnoreCase("T"));
            addEditHolder.txt_meadsName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Read when the box is toggled, not when the row is bound, so any later change
                    // to the shared label applies to the next toggle.
                    String str = txt_time.getText().toString();

                    DataHelper dataHelper = new DataHelper(activity);
                    String status;
                    if (b) {
                        status = "T";
                    } else {
                        status = "P";
                    }
                    // Both directions write to the database, so unchecking records status "P".
                    dataHelper.setMedicineTaken(scheduledMeds.id, status, str,
                            scheduledMeds.timestamp, scheduledMeds.mid, scheduledMeds.dose_qty);
                }
            });


            if (scheduledMeds.status.equalsIgnoreCase("T")) {
                addEditHolder.txt_meadsName.setChecked(true);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a time string with plus and minus steppers. Each tap reads the current value back
     * from its text view, so the layout's starting texts must parse as integers. The close button
     * writes the result into textView and closes the dialog, so it also confirms the choice.
     */
    private void showTimeDialog(final TextView textView) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_change_stat_time);

        Button btn_dialog_close = (Button) dialog.findViewById(R.id.btn_dialog_close);

        final ImageView hr_plus = (ImageView) dialog.findViewById(R.id.hr_plus);
        final ImageView hr_Minus = (ImageView) dialog.findViewById(R.id.hr_Minus);

        final ImageView min_plus = (ImageView) dialog.findViewById(R.id.min_plus);
        final ImageView min_Minus = (ImageView) dialog.findViewById(R.id.min_Minus);

        final ImageView ampm_plus = (ImageView) dialog.findViewById(R.id.ampm_plus);
        final ImageView ampm_Minus = (ImageView) dialog.findViewById(R.id.ampm_Minus);

        final TextView txt_hr = (TextView) dialog.findViewById(R.id.txt_hr);
        final TextView txt_min = (TextView) dialog.findViewById(R.id.txt_min);
        final TextView txt_ampm = (TextView) dialog.findViewById(R.id.txt_ampm);


        hr_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int hr = Integer.parseInt(txt_hr.getText().toString());
                // Hours stay within 0 to 12, because plus stops at 12 and minus stops at 0; values
                // below 9 get a leading zero, so 3 shows as "03".
                if (hr < 12) {
                    hr = hr + 1;
                }
                if (hr < 9) {
                    txt_hr.setText("0" + hr);
                } else {
                    txt_hr.setText("" + hr);
                }

            }
        });


        hr_Minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int hr = Integer.parseInt(txt_hr.getText().toString());
                if (hr > 0) {
                    hr = hr - 1;
                }
                if (hr < 9) {
                    txt_hr.setText("0" + hr);
                } else {
                    txt_hr.setText("" + hr);
                }

            }
        });

        min_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int min = Integer.parseInt(txt_min.getText().toString());
                // Plus stops once the value reaches 60 and minus stops at 0, so 59 steps to 60 and
                // no further.
                if (min < 60) {
                    min = min + 1;
                }
                if (min < 9) {
                    txt_min.setText("0" + min);
                } else {
                    txt_min.setText("" + min);
                }

            }
        });


        min_Minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int min = Integer.parseInt(txt_min.getText().toString());
                if (min > 0) {
                    min = min - 1;
                }
                if (min < 9) {
                    txt_min.setText("0" + min);
                } else {
                    txt_min.setText("" + min);
                }

            }
        });

        // The two am/pm arrows do not toggle: plus always sets "am" and minus always sets "pm".
        ampm_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_ampm.setText("am");
            }
        });

        ampm_Minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                txt_ampm.setText("pm");

            }
        });


        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The am/pm part is lower-cased, giving for example "03:15 pm".
                textView.setText(txt_hr.getText().toString() + ":" + txt_min.getText().toString() + " " + txt_ampm.getText().toString().toLowerCase());
                dialog.dismiss();
            }
        });


        dialog.show();
    }


    /**
     * Holds only the check box and three text views; it registers no click listener, and
     * setClickListener and onClick ignore their arguments.
     */
    public static class AddEditHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckBox txt_meadsName;
        protected TextView txt_doseQty;
        protected TextView txt_date;
        protected TextView txt_amount;

        public AddEditHolder(View itemView) {
            super(itemView);
            try {
                this.txt_meadsName = (CheckBox) itemView.findViewById(R.id.medsName);
                this.txt_doseQty = (TextView) itemView.findViewById(R.id.dosage);
                this.txt_date = (TextView) itemView.findViewById(R.id.schedule);
                this.txt_amount = (TextView) itemView.findViewById(R.id.amount);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setClickListener(ItemClickListener itemClickListener) {
        }

        public void onClick(View view) {
        }
    }


    public interface ItemClickListener {
        void onClick(View view, int i, boolean z);

    }
}
