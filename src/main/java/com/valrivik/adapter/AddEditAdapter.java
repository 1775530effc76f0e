/*
 * Shows scheduled medicine entries as rows whose dose, quantity and time can be edited in place
 * and whose entry can be deleted. Each edit opens a dialog, changes the bound ScheduledMeds
 * object, saves it through DataHelper.updateSchedule and then updates the row text. A delete goes
 * through DataHelper.deleteScheduleEditEntry and then drops the item from the list. The
 * constructor keeps a reference to the caller's list, so removals here change that list too. The
 * context used by the delete alert and the time picker is captured in onCreateViewHolder, so those
 * dialogs rely on a holder having been created first.
 */
package com.valrivik.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.utils.KeyBordUtils;
import com.valrivik.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class AddEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor argument; delete and time edits modify this list.
     */
    ArrayList<ScheduledMeds> arrayList = new ArrayList<>();
    /**
     * onBindViewHolder declares a local of the same name, so binding never writes this field.
     */
    public static ScheduledMeds scheduledMeds;
    Activity activity;
    /**
     * Set from the parent view group on each onCreateViewHolder call; the delete confirmation and
     * the time picker use it.
     */
    Context context;
    ProgressDialog progressDialog;
    /**
     * Points at the input field of the quantity dialog that is currently open and is cleared when
     * that dialog closes; that dialog's save handler reads the entered text through this field.
     */
    public static EditText new_quantity;

    public AddEditAdapter(Activity activity, ArrayList<ScheduledMeds> arrayList) {
        this.arrayList = arrayList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;

        try {
            context = viewGroup.getContext();
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_add_edit, viewGroup, false);
            return new AddEditAdapter.AddEditHolder(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when inflation or holder creation throws.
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
            // A new progress dialog is created on every bind and replaces the one held in the
            // field.
            progressDialog = new ProgressDialog(activity);
            final ScheduledMeds scheduledMeds = arrayList.get(position);
            final AddEditAdapter.AddEditHolder addEditHolder = (AddEditAdapter.AddEditHolder) viewHolder;

            addEditHolder.txt_medicine.setText(scheduledMeds.medicine.name);
            addEditHolder.txt_dosage.setText(scheduledMeds.does_amount);
            // dose_qty is stored as text. If it does not parse as a float, it is shown as stored.
            try {
                // For example, "2.5" goes through roundNumber with 2 places, while text that is
                // not a float, such as "half", falls to the catch and is shown as is.
                addEditHolder.txt_amount.setText(NumberUtils.roundNumber(Float.parseFloat(scheduledMeds.dose_qty),2)+"");
            } catch (Exception e) {
                addEditHolder.txt_amount.setText(scheduledMeds.dose_qty);
            }
            addEditHolder.txt_schedule.setText(scheduledMeds.taken_time);

            // Each listener captures this row's item and views, so an edit writes to the object
            // that was bound at this position.
            addEditHolder.txt_dosage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEditDoseDialog(scheduledMeds, addEditHolder.txt_dosage);
                }
            });


            addEditHolder.txt_amount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEditQuantityDialog(scheduledMeds, addEditHolder.txt_amount);
                }
            });

            // position is the index at bind time; after a delete, notifyDataSetChanged rebinds
            // every row, so the captured positions match the shortened list again.
            addEditHolder.txt_schedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showTimeDialog(position, scheduledMeds, addEditHolder.txt_schedule);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            addEditHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle("Select Action");
                    alertDialog.setMessage("Are you sure you want to delete this entry?");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    // Only the Delete button does work; Cancel has an empty handler, so choosing
                    // it just closes the alert.
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Delete",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        deleteTakenMedicine(scheduledMeds.mid, scheduledMeds.timestamp, position);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                }
                            });
                    alertDialog.show();
                }
            });

            // Row taps reach this empty listener; AddEditHolder.onClick calls clickListener
            // without a null check, so one is always set here.
            addEditHolder.setClickListener(new ItemClickListener() {
                @Override
                public void onClick(View view, int position, boolean isLongClick) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a 12-hour time picker that starts at the current time. On a pick it formats the time,
     * stores it in taken_time and saves it with updateSchedule. Only if the save succeeds does it
     * put the item back at the same index and update the row text. The object is changed before
     * the save, so a failed save leaves the new time in memory but not on screen.
     */
    private void showTimeDialog(final int position, final ScheduledMeds scheduledMeds, final TextView txt_Time) {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                // Convert the 24-hour value to a 12-hour clock with AM/PM
                String AM_PM = "AM";
                // For example, 15 becomes 3 PM, 0 becomes 12 AM and 12 stays 12 PM; hours 1 to 11
                // keep AM.
                if (hourOfDay > 12) {
                    hourOfDay -= 12;
                    AM_PM = "PM";
                } else if (hourOfDay == 0) {
                    hourOfDay += 12;
                    AM_PM = "AM";
                } else if (hourOfDay == 12) {
                    AM_PM = "PM";
                }

                String min;
                // Minutes below 10 get a leading zero, so a pick of 15:05 is stored and shown as
                // "3:05 PM".
                if (minuteOfHour < 10) {
                    min = "0" + minuteOfHour;
                } else {
                    min = String.valueOf(minuteOfHour);
                }

                DataHelper dataHelper = new DataHelper(activity);
                scheduledMeds.taken_time = hourOfDay + ":" + min + " " + AM_PM;
                if (dataHelper.updateSchedule(scheduledMeds)) {
                    // Removing and then inserting at the same index replaces the entry in place,
                    // so the list size and every other position stay the same.
                    arrayList.remove(position);
                    arrayList.add(position, scheduledMeds);
                    txt_Time.setText(hourOfDay + ":" + min + " " + AM_PM);
                }

            }
        }, hour, minute, false);
        dialog.setTitle("Select Time");
        dialog.show();
    }


    /**
     * Edits does_amount in the change-quantity dialog layout, with its prompt relabelled for dose.
     * With an empty field it shows a prompt toast and still closes the dialog. A non-empty value
     * is stored on the object and saved, and it appears in the row only if the save succeeds.
     */
    private void showEditDoseDialog(final ScheduledMeds scheduledMeds, final TextView txt_dosage) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_time_taken_change_quantity);

        Button btn_dialog_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                KeyBordUtils.hideSoftKeyboard(activity);
            }
        });

        Button btn_save_amount = (Button) dialog.findViewById(R.id.btn_save_amount);
        // A local variable, separate from the static new_quantity field that the quantity dialog
        // uses.
        final EditText new_quantity = (EditText) dialog.findViewById(R.id.new_edit_quantity);

        TextView txt_Enter_new = (TextView) dialog.findViewById(R.id.txt_Enter_new);
        txt_Enter_new.setText("Enter new dose amount");

        new_quantity.setText(String.valueOf(scheduledMeds.does_amount));


        btn_save_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new_quantity.getText().toString().length() > 0) {
                    KeyBordUtils.hideSoftKeyboard(activity);
                    DataHelper dataHelper = new DataHelper(activity);
                    // Written to the object before the save, so the new value stays in memory even
                    // if updateSchedule fails.
                    scheduledMeds.does_amount = new_quantity.getText().toString();
                    if (dataHelper.updateSchedule(scheduledMeds)) {
                        txt_dosage.setText(new_quantity.getText().toString());
                        Toast.makeText(activity, "Dosage added successfully", Toast.LENGTH_SHORT).show();
                    }
                    // Runs whether or not the save succeeded and rebinds every row from the list.
                    notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    Toast.makeText(activity, "Please add quantity", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Edits dose_qty and exposes its input field through the static new_quantity. The save button
     * does nothing while the field is empty, so the dialog stays open. A non-empty value is saved,
     * shown in the row on success, and the dialog closes.
     */
    private void showEditQuantityDialog(final ScheduledMeds schedMeds, final TextView txt_amount) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_add_edit_change_quantity);

        Button btn_dialog_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                KeyBordUtils.hideSoftKeyboard(activity);
            }
        });

        Button btn_save_amount = (Button) dialog.findViewById(R.id.btn_save_amount);
        final EditText quantityField = (EditText) dialog.findViewById(R.id.new_edit_quantity);
        new_quantity = quantityField;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Identity check: a newer quantity dialog may have replaced new_quantity since
                // this one opened, and its reference must survive this dismissal.
                if (new_quantity == quantityField) {
                    new_quantity = null;
                }
            }
        });

        btn_save_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new_quantity.getText().toString().length() > 0) {
                    KeyBordUtils.hideSoftKeyboard(activity);
                    DataHelper dataHelper = new DataHelper(activity);
                    // Stored on the object before the save, so it stays in memory even if
                    // updateSchedule fails.
                    schedMeds.dose_qty = new_quantity.getText().toString();
                    Log.d("schedMeds.dose_qty",schedMeds.dose_qty);
                    if (dataHelper.updateSchedule(schedMeds)) {
                        txt_amount.setText(new_quantity.getText().toString());
                        Toast.makeText(activity, "New Quantity added successfully", Toast.LENGTH_SHORT).show();
                    }
                    notifyDataSetChanged();
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
    }


    /**
     * Looks up the four text views and the delete icon once per inflated row. It underlines
     * dosage, amount and schedule, the three fields whose taps open edit dialogs.
     */
    public static class AddEditHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemClickListener clickListener;
        protected TextView txt_medicine;
        protected TextView txt_amount;
        protected TextView txt_dosage;
        protected TextView txt_schedule;
        ImageView delete;

        public AddEditHolder(View itemView) {
            super(itemView);
            try {
                this.txt_medicine = (TextView) itemView.findViewById(R.id.medicine);
                this.txt_dosage = (TextView) itemView.findViewById(R.id.dosage);
                this.txt_amount = (TextView) itemView.findViewById(R.id.amount);
                this.txt_schedule = (TextView) itemView.findViewById(R.id.schedule);
                txt_dosage.setPaintFlags(txt_dosage.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                txt_amount.setPaintFlags(txt_amount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                txt_schedule.setPaintFlags(txt_schedule.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                delete = (ImageView) itemView.findViewById(R.id.delete);
                // Row taps go to onClick, which forwards them to clickListener with the holder's
                // position.
                itemView.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        public void onClick(View view) {
            this.clickListener.onClick(view, getPosition(), false);
        }
    }


    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);

    }

    /**
     * Removes the list item only when the database delete reports success, then rebinds every row
     * so that positions captured by listeners match the shorter list. pos must still be a valid
     * index: in a 3-item list, deleting at 2 leaves indices 0 and 1.
     */
    private void deleteTakenMedicine(int mid, String timestamp, int pos) {
        DataHelper dataHelper = new DataHelper(activity);
        if (dataHelper.deleteScheduleEditEntry(mid, timestamp)) {
            arrayList.remove(pos);
            notifyDataSetChanged();
        }
    }
}
