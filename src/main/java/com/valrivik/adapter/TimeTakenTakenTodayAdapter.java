/*
 * Shows the medicines recorded as taken on the selected day as RecyclerView rows and lets the user
 * change those records. onBindViewHolder fills each row from a ScheduledMeds item and wires three
 * actions: the take checkbox (quick view only), the medicine picture, and an options icon that
 * opens showMoreOptionsDialog. The options dialog leads to dialogs for taken time, dose quantity,
 * amount and notes. Each of these writes through DataHelper, then redraws the rows or asks the
 * TimeTaken fragment to rebuild its lists. The adapter works on the caller's own row list, and its
 * edit action writes the chosen medicine into HomeActivity and ConfigSetting before switching
 * fragments.
 */
package com.valrivik.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.fragments.TimeTaken;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.reminder.AddReminder;
import com.valrivik.utils.DecimalFormatConversion;
import com.valrivik.utils.KeyBordUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeTakenTakenTodayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows shown by the adapter. The constructor replaces this empty list with the caller's own
     * list, so rows removed by the delete action also vanish from that list.
     */
    ArrayList<ScheduledMeds> arrayList = new ArrayList<>();
    RecyclerView recyclerView;
    DataHelper dataHelper;
    Activity activity;
    /**
     * dateHeader and currentDate are set each time the take checkbox changes. They hold day-only
     * dates parsed with the "MMM dd yyyy" pattern, so comparing them ignores the time of day.
     */
    Date dateHeader;
    String headerDate;
    Date currentDate;
    /**
     * Fragment that owns the lists; the adapter calls back into it to rebuild the scheduled and
     * taken lists after a take or a time change.
     */
    TimeTaken timetakenFragment;
    /**
     * When true the take checkbox is shown on every row; otherwise it is gone and rows can only be
     * changed through the options dialog.
     */
    boolean isQuickView;

    public TimeTakenTakenTodayAdapter(Activity activity, ArrayList<ScheduledMeds> today, RecyclerView recyclerView, TimeTaken timetakenFragment, boolean isQuickView) {
        this.arrayList = today;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.timetakenFragment = timetakenFragment;
        this.isQuickView = isQuickView;
        // This helper is used only for the user-name lookup in the edit action; the other database
        // writes create their own DataHelper.
        dataHelper = new DataHelper(activity);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it follows the row's place in the list rather than the
        // medicine.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView never reuses
        // one row's holder at another position; together with setIsRecyclable(false) each row
        // keeps its own views.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_taken_today, parent, false);
            return new AddEditHolder(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        try {
            // item and position are captured by the listeners below, so the delete action removes
            // by the position this row had when bound; notifyDataSetChanged after a removal
            // rebinds every row with fresh positions.
            final ScheduledMeds item = arrayList.get(position);
            final AddEditHolder addEditHolder = (AddEditHolder) holder;

            addEditHolder.txt_meadsName.setText(item.medicine.name);
            addEditHolder.txt_doseQty.setText(item.does_amount);

            // The actual taken time gets an "A - " prefix and the scheduled time an "S - " prefix;
            // a blank taken time leaves the time view as laid out, and a blank scheduled time
            // shows "Unsched".
            if ((item.taken_time != null) && (!item.taken_time.equalsIgnoreCase(""))) {
                addEditHolder.txt_date.setText("A - " + (item.taken_time.toUpperCase()));
            }
            if (item.time.equalsIgnoreCase("")) {
                addEditHolder.txt_SchedTime.setText("S - Unsched");
            } else {
                addEditHolder.txt_SchedTime.setText("S - " + (item.time.toUpperCase()));
            }


            String doseAmount = String.valueOf(item.dose_qty);
            // dose_qty is parsed as a float; a non-numeric value is shown as stored.
            try {
                addEditHolder.txt_doseAmount.setText(DecimalFormatConversion.formatFigureTwoPlaces(Float.parseFloat(doseAmount)));
            } catch (NumberFormatException e) {
                addEditHolder.txt_doseAmount.setText(doseAmount);
            }

            // A null file name is stored back as empty, so convertBitmapToFile later sees an empty
            // name and makes up a timestamped one instead of failing on null.
            if (item.medicine.image_filename == null) {
                item.medicine.image_filename = "";
            }
            String image_filename = item.medicine.image_filename;
            Bitmap image = null;

            // The picture is decoded at full size (sample size 1) in RGB_565, which uses two bytes
            // per pixel and drops alpha.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (item.medicine.image != null) {
                image = BitmapFactory.decodeByteArray(item.medicine.image, 0,
                        item.medicine.image.length, options);
            }

            // Background and bitmap are set only when the stored bytes decode; a missing or
            // undecodable image leaves the layout's default picture.
            if (image != null) {
                int colors = activity.getResources().getColor(R.color.white);

                // The medicine colour string goes through Color.parseColor, which accepts forms
                // such as "#RRGGBB"; a null or empty colour keeps white.
                if (item.medicine.color != null && !item.medicine.color.equalsIgnoreCase("")) {

                    colors = Color.parseColor(item.medicine.color);
                }

                addEditHolder.img_schedule_med.setBackgroundColor(colors);
                addEditHolder.img_schedule_med.setImageBitmap(image);
            }

            if (isQuickView) {
                addEditHolder.chkboxTake.setVisibility(View.VISIBLE);
            } else {
                addEditHolder.chkboxTake.setVisibility(View.GONE);
            }

            addEditHolder.chkboxTake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Today's date is formatted and parsed back with the same pattern as the
                    // header date, so both values sit at midnight; any time today becomes today at
                    // 00:00 and then equals a header showing today.
                    String headerDate = ((HomeActivity) activity).getHeaderDate();
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMM dd yyyy");
                    try {
                        dateHeader = simpleDateformat.parse(headerDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy");
                    String todayDate = format.format(cal.getTime());
                    try {
                        currentDate = format.parse(todayDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Checking is allowed for past days and today, while a later header day is
                    // refused. Unchecking always clears the taken record.
                    if (isChecked) {
                        if (dateHeader.before(currentDate)) {
                            takeMed(true);
                        } else if (currentDate.equals(dateHeader)) {
                            takeMed(true);
                        } else {
                            // The listener is detached while unchecking so the refused future date
                            // does not run takeMed(false).
                            addEditHolder.chkboxTake.setOnCheckedChangeListener(null);
                            addEditHolder.chkboxTake.setChecked(false);
                            addEditHolder.chkboxTake.setOnCheckedChangeListener(this);
                            Toast.makeText(activity, "You can't take medicines in future date scheduled.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        takeMed(false);
                    }
                    // Both lists are rebuilt after every change, including the refused future
                    // case, so the row appears in the scheduled or taken list as the database now
                    // records it.
                    timetakenFragment.scheduledTodayListCombineAll();
                    timetakenFragment.takenTodayListCombineAll();

                }

                // Checking writes status "T" with the row's taken time and dose quantity;
                // unchecking writes "P" with an empty time. The medicine id is passed as both the
                // first and fifth argument, and the row's timestamp picks the dose. The result is
                // only logged.
                private void takeMed(boolean isTake) {
                    int medicineId = item.mid;
                    String takenDate = item.timestamp;
                    Log.d("isTakeCheck", String.valueOf(isTake));
                    String isTaken = "";
                    DataHelper dataHelper = new DataHelper(activity);
                    if (isTake) {
                        isTaken = String.valueOf(dataHelper.setMedicineTaken(medicineId, "T", item.taken_time, takenDate, medicineId, item.dose_qty));
                    } else {
                        isTaken = String.valueOf(dataHelper.setMedicineUnTaken(medicineId, "P", "", takenDate, medicineId));
                    }
                    Log.d("isTaken", isTaken);
                }
            });

            addEditHolder.img_schedule_med.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
//                    if med image is assigned, open it in an image viewer
                    if (item.medicine.image != null) {
                        Bitmap viewImage = BitmapFactory.decodeByteArray(item.medicine.image, 0, item.medicine.image.length);
                        // The image bytes are written out as a JPEG file so an external viewer can
                        // open them; the existence check catches a write that failed.
                        File photoCheckFile = convertBitmapToFile(viewImage, item.medicine.image_filename);
                        if ((photoCheckFile).exists()) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            File file = convertBitmapToFile(viewImage, item.medicine.image_filename);

                            // The authority string must match the FileProvider authority declared
                            // for the app, package name plus ".com.valrivik.provider", or
                            // getUriForFile throws.
                            Uri photoURI = FileProvider.getUriForFile(activity,
                                    activity.getApplicationContext().getPackageName() + ".com.valrivik.provider",
                                    file);

                            String extension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(photoURI));
                            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                            String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);

                            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the
                            // FileProvider content URI, which it could not open otherwise.
                            intent.setDataAndType(photoURI, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                activity.startActivity(Intent.createChooser(intent, "View using"));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(activity.getApplicationContext(), "Upload image First.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(activity.getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                    }

                }
            });

            addEditHolder.img_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is marked "T" in memory before the options dialog opens, and the
                    // dialog's database writes receive this same item.
                    item.status = "T";
                    showMoreOptionsDialog(activity, addEditHolder.txt_date, position, item);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        try {
            return arrayList.size();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the fixed MedicinePhoto folder and returns
     * the file. An empty name is replaced by the current time in yyyyMMddHHmmss form plus ".jpg",
     * so a call at 14:05:09 ends its name in "140509.jpg". Write errors are only logged and the
     * File is returned anyway, so callers check exists().
     */
    public File convertBitmapToFile(Bitmap bitmap, String image_filename) {

        if (image_filename.equalsIgnoreCase("")) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            image_filename = sdf.format(cal.getTime()) + ".jpg";
        }
        // Create a file to save the image
        final File filesDir = activity.getFilesDir();
        File imageFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/MedicinePhoto/" + image_filename);
        try (OutputStream os = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
        return imageFile;
    }

    /**
     * Holds the row's views. setIsRecyclable(false) makes RecyclerView drop the holder instead of
     * pooling it, so listeners and images set for one row are never seen on another.
     */
    class AddEditHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView txt_meadsName;
        protected TextView txt_doseQty;
        protected TextView txt_date;
        protected TextView txt_SchedTime;
        protected TextView txt_doseAmount;
        ImageView img_options;
        CheckBox chkboxTake;
        ImageView img_schedule_med;

        public AddEditHolder(View itemView) {
            super(itemView);
            try {

                txt_meadsName = (TextView) itemView.findViewById(R.id.medsName);
                txt_doseQty = (TextView) itemView.findViewById(R.id.doseQty);
                txt_date = (TextView) itemView.findViewById(R.id.time);
                txt_SchedTime = (TextView) itemView.findViewById(R.id.SchedTime);
                txt_doseAmount = (TextView) itemView.findViewById(R.id.doseAmount);
                img_options = (ImageView) itemView.findViewById(R.id.img_options);
                chkboxTake = (CheckBox) itemView.findViewById(R.id.chkboxTake);
                img_schedule_med=(ImageView)itemView.findViewById(R.id.img_taken_med);

                setIsRecyclable(false);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
        }
    }


    /**
     * Builds the options dialog for a taken row. It hides take-now, skip, cancel and remove, and
     * wires each other option to its own dialog or action. Each follow-up dialog is given this
     * dialog so it can close it when done.
     */
    public void showMoreOptionsDialog(final Activity activity, TextView txtDate, final int pos, final ScheduledMeds item) {

        final Dialog dialog = new Dialog(activity);
        //setting custom layout to dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_time_taken_options);

        // init. views
        TextView txt_cancelMed = (TextView) dialog.findViewById(R.id.txt_cancelMed);
        TextView txt_change_time = (TextView) dialog.findViewById(R.id.txt_change_time);
        TextView txt_change_dose = (TextView) dialog.findViewById(R.id.txt_change_dose);
        TextView txt_add_quantity = (TextView) dialog.findViewById(R.id.txt_change_quantity);
        TextView txt_remove = (TextView) dialog.findViewById(R.id.txt_remove);
        TextView txtTakeNow = (TextView) dialog.findViewById(R.id.txt_take_now);
        TextView txt_add_notes = (TextView) dialog.findViewById(R.id.txt_notes);
        TextView txt_delete = (TextView) dialog.findViewById(R.id.txt_delete_from_list);
        TextView txt_edit = (TextView) dialog.findViewById(R.id.txt_edit);
        TextView txt_skip = (TextView) dialog.findViewById(R.id.txt_skip);


        txt_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) activity).edit_med = item.medicine;
                ((HomeActivity) activity).edit_med_id = item.medicine.id;

                ConfigSetting.id = item.uid;
                ConfigSetting.user_name = dataHelper.getUserName(item.uid);
                ((HomeActivity) activity).onFragmentSelected("Add Meds");

                dialog.dismiss();
            }
        });

        txt_skip.setVisibility(View.GONE);

        ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);

        txt_change_time.setVisibility(View.VISIBLE);
        txtTakeNow.setVisibility(View.GONE);

        txt_cancelMed.setVisibility(View.GONE);
        txt_remove.setVisibility(View.GONE);
        txt_delete.setVisibility(View.GONE);
        // Of the two visibility calls the later one wins, so the delete option is shown.
        txt_delete.setVisibility(View.VISIBLE);
        // The label shows the current taken time, such as "Change Time (9:05 AM)"; getSelectedTime
        // rewrites it after a new pick.
        txt_change_time.setText("Change Time (" + item.taken_time + ")");
        //Params for linear layout view
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Fresh MATCH_PARENT/WRAP_CONTENT params with zero margins replace whatever the layout
        // gave this option.
        params.setMargins(0, 0, 0, 0);
        txt_change_time.setLayoutParams(params);

        txt_change_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSelectedTime(activity, txt_change_time, item, dialog);
            }
        });

        txt_add_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotesDialog(item, dialog);
            }
        });

        // The view held in txt_add_quantity opens showEditDoseDialog and txt_change_dose opens
        // showEditQuantityDialog, so each option's behaviour follows the method it calls, not the
        // field name.
        txt_add_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDoseDialog(item, dialog);

            }
        });

        txt_change_dose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditQuantityDialog(item, dialog);

            }
        });


        // Delete closes the options dialog first, then asks for confirmation; only the Delete
        // button touches the database.
        txt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

                // Setting Dialog Title
                alertDialog.setTitle("");
                // Setting Dialog Message
                alertDialog.setMessage("Are you sure you want to delete this taken medicine?");

                // Setting Neutral Button
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

                // Setting Negative Button
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            DataHelper dataHelper = new DataHelper(activity);


                            // The taken record is found by medicine id and timestamp. On success
                            // the row leaves the shared list by its bound position, all rows are
                            // redrawn and the reminder with the row's id is cancelled; on failure
                            // nothing changes on screen.
                            Boolean isRemoved = dataHelper.deleteTakenScheduleMed(item.mid, item.timestamp);

                            if (isRemoved) {
                                arrayList.remove(pos);
                                notifyDataSetChanged();
                                AddReminder.cancel(item.id, activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();

                    }
                });

                // Showing Alert Message
                alertDialog.show();

            }
        });

        // Remove mirrors delete but goes through deleteTakenScheduleEditEntry, keyed the same way
        // by medicine id and timestamp.
        txt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

                // Setting Dialog Title
                alertDialog.setTitle("");
                // Setting Dialog Message
                alertDialog.setMessage("Are you sure you want to remove this schedule?");

                // Setting Neutral Button
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

                // Setting Negative Button
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            DataHelper dataHelper = new DataHelper(activity);


                            Boolean isRemoved = dataHelper.deleteTakenScheduleEditEntry(item.mid, item.timestamp);
                            if (isRemoved) {
                                arrayList.remove(pos);
                                notifyDataSetChanged();
                                AddReminder.cancel(item.id, activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();

                    }
                });

                // Showing Alert Message
                alertDialog.show();

            }
        });

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // setCancelable(false) stops the back key and outside touches from closing the dialog,
        // leaving the close icon or an action as the way out.
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * Edits the dose quantity of one taken row. The field is prefilled with the current quantity,
     * formatted the same way as in the row.
     */
    private void showEditDoseDialog(final ScheduledMeds item, final Dialog optionDilaog) {
        final Dialog dialog = new Dialog(activity);
        //setting custom layout to dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_add_edit_change_quantity);
        //init. views
        Button btn_dialog_close, btn_dialog_save;

        btn_dialog_close = (Button) dialog.findViewById(R.id.btn_dialog_close);


        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDilaog.dismiss();
                dialog.dismiss();
                KeyBordUtils.hideSoftKeyboard(activity);
            }
        });

        Button btn_save_amount = (Button) dialog.findViewById(R.id.btn_save_amount);
        final EditText new_quantity = (EditText) dialog.findViewById(R.id.new_edit_quantity);
        TextView txt_Enterr_new = (TextView) dialog.findViewById(R.id.txt_Enter_new);
        txt_Enterr_new.setText("Enter new dose quantity");
        String doseAmount = String.valueOf(item.dose_qty);
        try {
            new_quantity.setText(DecimalFormatConversion.formatFigureTwoPlaces(Float.parseFloat(doseAmount)));
        } catch (NumberFormatException e) {
            new_quantity.setText(doseAmount);
        }

        btn_save_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and text that is not a number get the same toast; on non-numeric
                // text the options dialog closes but this one stays open for another try.
                if (new_quantity.getText().toString().length() > 0) {
                    float newDoseQty;
                    try {
                        newDoseQty = Float.parseFloat(new_quantity.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(activity, "Please add dose amount", Toast.LENGTH_SHORT).show();
                        optionDilaog.dismiss();
                        return;
                    }

                    KeyBordUtils.hideSoftKeyboard(activity);
                    dialog.dismiss();
                    // The typed text is stored on the row first, then the parsed value goes into
                    // the medicine's float dose_qty before saving; text that is not a number was
                    // refused above.
                    item.dose_qty = new_quantity.getText().toString();

                    DataHelper dataHelper = new DataHelper(activity);
                    item.medicine.dose_qty = newDoseQty;

                    // The change is saved by the row's id and timestamp, then every row is redrawn
                    // so txt_doseAmount shows the new quantity.
                    dataHelper.setEditQntyMedicineTaken(item.medicine, item.taken_time, "", item.id, item.timestamp, item.does_amount);
                    Toast.makeText(activity, "Dose amount added successfully", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, "Please add dose amount", Toast.LENGTH_SHORT).show();
                }

                // The options dialog closes after every save attempt, valid or not.
                optionDilaog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Edits the amount text (does_amount) of one row. Unlike the dose editor, any non-empty text
     * is accepted and stored as typed.
     */
    private void showEditQuantityDialog(final ScheduledMeds item, final Dialog optionDilaog) {

        final Dialog dialog = new Dialog(activity);
        //setting custom layout to dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_time_taken_change_quantity);
        //init. views
        Button btn_dialog_close, btn_dialog_save;

        btn_dialog_close = (Button) dialog.findViewById(R.id.btn_dialog_close);


        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDilaog.dismiss();
                dialog.dismiss();
                KeyBordUtils.hideSoftKeyboard(activity);
            }
        });
        Button btn_save_amount = (Button) dialog.findViewById(R.id.btn_save_amount);
        final EditText new_quantity = (EditText) dialog.findViewById(R.id.new_edit_quantity);
        TextView txt_Enterr_new = (TextView) dialog.findViewById(R.id.txt_Enter_new);
        txt_Enterr_new.setText("Enter new dose amount");
        new_quantity.setText(String.valueOf(item.does_amount));

        btn_save_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new_quantity.getText().toString().length() > 0) {
                    KeyBordUtils.hideSoftKeyboard(activity);
                    dialog.dismiss();
                    item.does_amount = new_quantity.getText().toString();
                    DataHelper dataHelper = new DataHelper(activity);
                    // The row shows does_amount in txt_doseQty, so the redraw after the save shows
                    // the new amount.
                    dataHelper.setEditScheduleQuantity(item, item.medicine, item.taken_time, "", item.id, item.timestamp, item.does_amount);
                    Toast.makeText(activity, "Quantity added successfully", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, "Please add quantity", Toast.LENGTH_SHORT).show();
                }

                // Both dialogs close whatever the input, so an empty entry shows the toast and
                // ends the edit.
                dialog.dismiss();
                optionDilaog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens a 12-hour time picker preset to the current time. The chosen time is turned into the
     * text form used for taken times and saved through changeScheduleTime.
     */
    public void getSelectedTime(Context context, final TextView txt_change_time, final ScheduledMeds item, final Dialog optionDilaog) {

        final Calendar cal = Calendar.getInstance();
        int hh = cal.get(Calendar.HOUR_OF_DAY);
        int mm = cal.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                String am;
                // Converts the 24-hour value: 13 becomes 1 PM, 0 becomes 12 AM, 12 stays 12 PM,
                // and 1 to 11 stay AM. With minute 5, hour 9 gives "9:05 AM"; minutes are
                // zero-padded, hours are not.
                if (hourOfDay > 12) {
                    hourOfDay = hourOfDay - 12;
                    am = "PM";
                } else if (hourOfDay == 0) {
                    hourOfDay = hourOfDay + 12;
                    am = "AM";
                } else if (hourOfDay == 12) {
                    am = "PM";
                } else {
                    am = "AM";
                }

                String mins = "00";

                if (minute < 10) {
                    mins = "0" + minute;
                } else {
                    mins = String.valueOf(minute);
                }

                String selectedTime = hourOfDay + ":" + mins + " " + am;
                txt_change_time.setText("Change Time" + " (" + selectedTime + ")");
                changeScheduleTime(item, selectedTime, txt_change_time);
                // Only the options dialog is closed here; the picker closes itself once a time is
                // set.
                optionDilaog.dismiss();

            }
        }, hh, mm, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    /**
     * item.taken_time is updated before the save, so the in-memory row holds the new time even if
     * changeTakenTime returns false.
     */
    private void changeScheduleTime(ScheduledMeds item, String selectedTime, TextView txt_change_time) {
        try {
            // When the change time is clicked, update the schedule time in the ScheduledMeds item and database

            item.taken_time = selectedTime;
            DataHelper dataHelper = new DataHelper(activity);
            boolean isTimeChangedInDatabase = dataHelper.changeTakenTime(item.medicine, item.taken_time, "", item.id, item.timestamp, item.does_amount, item.time, item);


            if (isTimeChangedInDatabase) {
                Toast.makeText(activity, "Taken time changed", Toast.LENGTH_SHORT).show();
                // On success the fragment's is_taken_showing flag is cleared before takenTodayList
                // is called with the option label to show the taken list again.
                timetakenFragment.is_taken_showing = false;
                timetakenFragment.takenTodayList(txt_change_time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edits the notes of the row's medicine, prefilled with its current notes.
     */
    private void showNotesDialog(final ScheduledMeds item, final Dialog optionDialog) {

        final Dialog dialog = new Dialog(activity);
        //setting custom layout to dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_schedule_notes);
        //init. views
        final EditText edt_notes = (EditText) dialog.findViewById(R.id.edt_notes);
        // The touch listener returns false, so the EditText still handles every touch itself.
        edt_notes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });

        Button btn_dialog_save, btn_dialog_close;

        btn_dialog_save = (Button) dialog.findViewById(R.id.btn_dialog_save);
        btn_dialog_close = (Button) dialog.findViewById(R.id.btn_dialog_close);

        edt_notes.setText(item.medicine.medicine_notes);

        btn_dialog_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty notes are refused and the notes dialog stays open, but the options dialog
                // closes either way.
                if (edt_notes.getText().toString().length() > 0) {

                    KeyBordUtils.hideSoftKeyboard(activity);
                    item.medicine.medicine_notes = edt_notes.getText().toString();
                    DataHelper dataHelper = new DataHelper(activity);
                    boolean isNotesAdded = dataHelper.setEditMedicineNotes(item, item.medicine);

                    // Several rows can share one medicine, so every row whose medicine id matches
                    // gets the new notes, keeping them alike without reloading from the database.
                    if (isNotesAdded) {
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (arrayList.get(i).medicine.id == item.medicine.id) {
                                arrayList.get(i).medicine.medicine_notes = item.medicine.medicine_notes;
                            }
                        }
                        Toast.makeText(activity, "Notes added successfully", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }

                    dialog.dismiss();
                } else {
                    Toast.makeText(activity, "Please enter notes", Toast.LENGTH_SHORT).show();
                }
                optionDialog.dismiss();
            }
        });


        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
