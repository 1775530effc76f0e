/*
 * Lets the user enter one day's vital readings and stores them through DataHelper in the Test,
 * CustomVital, diary and Medicine tables; the readings are eight fixed vitals plus any
 * user-defined custom vitals. onCreateView binds the layout, loads each vital's unit and icon for
 * the header date taken from HomeActivity, inflates one row per CustomVital and wires the buttons.
 * One path saves every filled field at once (asyncSaveVitals, which calls saveVitals per field);
 * the other turns one vital into a scheduled Medicine entry (asyncSaveVitalToMeds). Vital photos
 * are kept both as PNG files in the VitalsPhoto folder and as bytes in the database. openGallery,
 * onActivityResult and the crop helpers write the file and redraw imageM, while loadTestImage and
 * getDefaultImage keep file and bytes in step. The fields imageM, image_filename and thumbnail are
 * shared scratch state, so every dialog repoints imageM and resets or loads image_filename before
 * any photo action can run.
 */
package com.valrivik.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Setting;
import com.valrivik.modules.Test;
import com.valrivik.reminder.AddReminder;
import com.valrivik.reminder.AssignDailyDiarySavingSchedule;
import com.valrivik.utils.DateUtil;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Nearly every field is bound or created in onCreateView, so every other method assumes that
 * method has already run. Several fields, namely imageM, image_filename, thumbnail and medicine,
 * act as hand-off slots between dialogs, image loaders, activity results and background tasks
 * instead of being passed as parameters, so the order in which they are set matters more than
 * their declarations suggest.
 */
public class DailyVitalsPage extends Fragment {

    /**
     * Underlined, clickable time label. Its text is written either by the once-a-minute clock
     * thread or by showTimeDialog, and the two formats can differ because only the clock uses
     * DateUtil.getTimeFormat.
     */
    TextView timer;
    TextView icSaveVital;
    /**
     * blood_pressure_value is never typed into directly here. The two TextWatchers rebuild it as
     * "numerator/denominator" from the two halves, so saveVitals and asyncSaveVitalToMeds read a
     * single combined string.
     */
    EditText blood_pressure_value, blood_pressure_value_numerator, blood_pressure_value_denominator;
    EditText blood_glucose_value;
    EditText pulse_rate_value;
    EditText inr_value;
    EditText spo2_value;
    EditText weight_value;
    EditText temperature_value;
    EditText pain_value;
    EditText vital_notes;
    TextView recordDailyDiary;
    RelativeLayout blood_pressure_container;
    RelativeLayout blood_glucose_container;
    RelativeLayout pulse_rate_container;
    RelativeLayout inr_container;
    RelativeLayout spo2_container;
    RelativeLayout weight_container;
    RelativeLayout temperature_container;
    RelativeLayout pain_container;
    LinearLayout custom_vital_container;
    /**
     * Each add* button starts asyncSaveVitalToMeds with its own label and value. addNewMeasurement
     * instead opens addNewMeasurementDialog, and threeDotOptionDialog reaches that dialog by
     * clicking it programmatically.
     */
    TextView addBP, addBloodGlucose, addPulseRate, addINR, addSPO2, addWeight, addTemperature, addPain, addNewMeasurement;
    TextView saveAllVital;
    DataHelper dataHelper;
    /**
     * One progress dialog is shared by both AsyncTask classes. Each sets its own message in
     * onPreExecute and dismisses it in onPostExecute, and onDestroy closes it if it is still
     * showing when the fragment goes away.
     */
    ProgressDialog progressDialog;
    /**
     * The label text is the vital's name and acts as its key. Queries match it against the test
     * column, and the string switches in loadTestUnit, loadTestImage and getDefaultImage compare
     * it case-sensitively with the eight built-in names.
     */
    TextView blood_pressure_label, blood_glucose_label, pulse_rate_label, inr_label, spo2_label, weight_label, temperature_label, pain_label;
    /**
     * Filled in onCreateView from the stored unit of that day's row, or from the built-in default
     * when the stored unit is empty.
     */
    TextView blood_pressure_unit, blood_glucose_unit, pulse_rate_unit, inr_unit, spo2_unit, weight_unit, temperature_unit, pain_unit;
    /**
     * Target view for every photo change. onActivityResult and remove_image draw into it, and so
     * does loadTestImage's stored-image branch, which writes to imageM rather than to its imgView
     * argument. For that reason onCreateView and both measurement dialogs point imageM at the
     * right view before calling loadTestImage or openGallery.
     */
    CircleImageView imageM;
// ic for front page

    CircleImageView bp_icon;
    /**
     * Front-page icons. loadTestImage draws a default drawable or the stored photo into them, and
     * getDefaultImage reads their current drawable back as a bitmap, so they must hold a
     * BitmapDrawable by then.
     */
    CircleImageView ic_blood_glucose, ic_pulse_rate, ic_inr, ic_spo2, ic_weight, ic_temperature, ic_pain;

    /**
     * Host activity captured in onCreateView. Navigation casts it to HomeActivity and calls
     * onFragmentSelected with a screen name.
     */
    Context ctx;
    /**
     * Formats the date column in the "MMM dd yyyy" pattern: abbreviated month, two-digit day,
     * four-digit year. It is the same pattern used to parse the header date, so stored dates
     * compare equal as plain strings in the WHERE clauses.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Both patterns come from DateUtil and format the time and timestamp columns. Rows are ordered
     * by timestamp, so the latest entry for a vital is found by sorting on this string.
     */
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat timeStampFormat;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    /**
     * Day picked in HomeActivity's header. It stays null when parsing fails, and every calendar
     * built later then falls back to the current date.
     */
    private Date dateHeader = null;


    /**
     * Holds the picked image between the storage-permission request and
     * onRequestPermissionsResult, which needs it to start the cropper once access is granted.
     */
    Uri mCropImageUri;

    /**
     * Scratch bitmap reused by many methods. Whatever decodes last overwrites it, so no method
     * relies on a value set elsewhere.
     */
    Bitmap thumbnail = null;
    /**
     * Bare file name of the current photo inside VitalsPhoto. loadTestImage, getDefaultImage,
     * measurementDialog and onActivityResult set it; the save handlers and openGallery's view and
     * remove options read it. An empty value means no photo is chosen.
     */
    String image_filename = "";
    /**
     * Written by asyncSaveVitalToMeds.doInBackground on the worker thread and read in its
     * onPostExecute to open the reminder schedule.
     */
    Medicine medicine = null;
    /**
     * Number of custom vital rows inflated by onCreateView. asyncSaveVitals reads exactly this
     * many children of custom_vital_container, so both must stay in step.
     */
    int custom_vital_count = 0;
    Thread thrd = null;
    /**
     * Set once the user picks a time in showTimeDialog; the clock then stops refreshing timer.
     */
    boolean time_picked = false;

    /**
     * Photo-source dialog created in openGallery. Every option handler dismisses it before acting;
     * it is assigned before the dialog is shown, so it is set whenever an option can be clicked.
     */
    AlertDialog adialog = null;


    public DailyVitalsPage() {
        // Required empty public constructor
    }

    /**
     * Builds the screen and its starting state. It binds the views, starts the clock, loads the
     * unit and icon for each built-in vital that has a row for the header day, inflates the custom
     * vital rows, wires every button, and shows the guide until the user hides it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_daily_vitals, container, false);
        // Created before any listener is wired, because both AsyncTasks show this dialog in
        // onPreExecute.
        progressDialog = new ProgressDialog(getActivity());

        // One DataHelper per fragment instance, with the activity as context; every query and
        // insert in the class goes through it.
        dataHelper = new DataHelper(getActivity());
        ctx = getActivity();

        // Every vital photo path in this class points inside VitalsPhoto.
        File folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto");
        // Creating the folder here lets the PNG writes later in this method, inside loadTestImage
        // and the custom row loop, find their directory. A failed write only ends in the catch
        // blocks.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        dateFormat = new SimpleDateFormat("MMM dd yyyy");
        timeFormat = new SimpleDateFormat(DateUtil.getTimeFormat());
        timeStampFormat = new SimpleDateFormat(DateUtil.getTimeStampFormat());

        // Requires the host to be a HomeActivity. The header string is parsed with the same
        // pattern as dateFormat, so it must be in "MMM dd yyyy" form to become dateHeader.
        String headerDate = ((HomeActivity) getActivity()).getHeaderDate();

        SimpleDateFormat originalFormat = new SimpleDateFormat("MMM dd yyyy");
        try {
            Date date = originalFormat.parse(headerDate);
            dateHeader = date;
            Log.d("headerDate", headerDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        custom_vital_container = (LinearLayout) view.findViewById(R.id.custom_vital_container);
        blood_pressure_container = (RelativeLayout) view.findViewById(R.id.blood_pressure_container);
        blood_glucose_container = (RelativeLayout) view.findViewById(R.id.blood_glucose_container);
        pulse_rate_container = (RelativeLayout) view.findViewById(R.id.pulse_rate_container);
        inr_container = (RelativeLayout) view.findViewById(R.id.inr_container);
        spo2_container = (RelativeLayout) view.findViewById(R.id.spo2_container);
        weight_container = (RelativeLayout) view.findViewById(R.id.weight_container);
        temperature_container = (RelativeLayout) view.findViewById(R.id.temperature_container);
        pain_container = (RelativeLayout) view.findViewById(R.id.pain_container);


        bp_icon = (CircleImageView) view.findViewById(R.id.bp_icon);
        ic_blood_glucose = (CircleImageView) view.findViewById(R.id.ic_blood_glucose);
        ic_pulse_rate = (CircleImageView) view.findViewById(R.id.ic_pulse_rate);
        ic_inr = (CircleImageView) view.findViewById(R.id.ic_inr);
        ic_spo2 = (CircleImageView) view.findViewById(R.id.ic_spo2);
        ic_weight = (CircleImageView) view.findViewById(R.id.ic_weight);
        ic_temperature = (CircleImageView) view.findViewById(R.id.ic_temperature);
        ic_pain = (CircleImageView) view.findViewById(R.id.ic_pain);

        saveAllVital = (TextView) view.findViewById(R.id.saveAllVital);
        addBP = (TextView) view.findViewById(R.id.addBP);
        addBloodGlucose = (TextView) view.findViewById(R.id.addBloodGlucose);
        addPulseRate = (TextView) view.findViewById(R.id.addPulseRate);
        addINR = (TextView) view.findViewById(R.id.addINR);
        addSPO2 = (TextView) view.findViewById(R.id.addSPO2);
        addWeight = (TextView) view.findViewById(R.id.addWeight);
        addTemperature = (TextView) view.findViewById(R.id.addTemperature);
        addPain = (TextView) view.findViewById(R.id.addPain);

        blood_pressure_label = (TextView) view.findViewById(R.id.blood_pressure_label);
        blood_pressure_value = (EditText) view.findViewById(R.id.blood_pressure_value);
        blood_pressure_value_numerator = (EditText) view.findViewById(R.id.blood_pressure_value_numerator);
        blood_pressure_value_denominator = (EditText) view.findViewById(R.id.blood_pressure_value_denominator);

        blood_pressure_unit = (TextView) view.findViewById(R.id.blood_pressure_unit);

        blood_glucose_label = (TextView) view.findViewById(R.id.blood_glucose_label);
        blood_glucose_value = (EditText) view.findViewById(R.id.blood_glucose_value);
        blood_glucose_unit = (TextView) view.findViewById(R.id.blood_glucose_unit);

        pulse_rate_unit = (TextView) view.findViewById(R.id.pulse_rate_unit);
        pulse_rate_label = (TextView) view.findViewById(R.id.pulse_rate_label);
        pulse_rate_value = (EditText) view.findViewById(R.id.pulse_rate_value);

        inr_unit = (TextView) view.findViewById(R.id.inr_unit);
        inr_label = (TextView) view.findViewById(R.id.inr_label);
        inr_value = (EditText) view.findViewById(R.id.inr_value);

        spo2_unit = (TextView) view.findViewById(R.id.spo2_unit);
        spo2_label = (TextView) view.findViewById(R.id.spo2_label);
        spo2_value = (EditText) view.findViewById(R.id.spo2_value);

        weight_unit = (TextView) view.findViewById(R.id.weight_unit);
        weight_label = (TextView) view.findViewById(R.id.weight_label);
        weight_value = (EditText) view.findViewById(R.id.weight_value);

        temperature_unit = (TextView) view.findViewById(R.id.temperature_unit);
        temperature_label = (TextView) view.findViewById(R.id.temperature_label);
        temperature_value = (EditText) view.findViewById(R.id.temperature_value);

        pain_unit = (TextView) view.findViewById(R.id.pain_unit);
        pain_label = (TextView) view.findViewById(R.id.pain_label);
        pain_value = (EditText) view.findViewById(R.id.pain_value);

        vital_notes = (EditText) view.findViewById(R.id.vital_notes);
        recordDailyDiary = (TextView) view.findViewById(R.id.recordDailyDiary);

        icSaveVital = (TextView) view.findViewById(R.id.icSaveVital);
        addNewMeasurement = (TextView) view.findViewById(R.id.addNewMeasurement);
        timer = (TextView) view.findViewById(R.id.timer);
        // The underline marks the label as tappable; the click opens showTimeDialog.
        timer.setPaintFlags(timer.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getTimeFormat());
        Date resultdate = new Date();
        // Filled in once right away, because the clock thread sleeps a full minute before its
        // first refresh.
        timer.setText(sdf.format(resultdate).toString());

        timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog(timer);
            }
        });


        // Refreshes the shown time once a minute (60000 ms). Each tick overwrites the text until
        // a time is picked in showTimeDialog, which then holds. That text is what
        // saveVitals stores as "time". The loop ends when onDetach interrupts the thread, because
        // the interrupt breaks the sleep with InterruptedException.
        thrd = new Thread();
        thrd = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        int interval = 60000;
                        Thread.sleep(interval);
                        // View changes must run on the main thread, so each tick posts the text
                        // update back to the activity.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread because the interrupt, or a
                                // time pick, can happen between posting the Runnable and running
                                // it.
                                if (!thrd.isInterrupted() && !time_picked) {
                                    SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getTimeFormat());
                                    Date resultdate = new Date();
                                    timer.setText(sdf.format(resultdate).toString());
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };


        thrd.start();


        // Opens the top-right popup menu built by threeDotOptionDialog.
        LinearLayout threeDotBtn = (LinearLayout) view.findViewById(R.id.threeDotBtn);
        threeDotBtn.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               threeDotOptionDialog();

                                           }
                                       }
        );


        icSaveVital.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both save shortcuts delegate to saveAllVital's click handler, so saving
                        // all vitals has a single path through asyncSaveVitals.
                        saveAllVital.performClick();
                    }
                }
        );

        TextView icSaveVitalText = (TextView) view.findViewById(R.id.icSaveVitalText);

        icSaveVitalText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveAllVital.performClick();
                    }
                }
        );

        Calendar myCalendar = Calendar.getInstance();

        // The header day combined with the current clock time. For example, if dateHeader parses
        // to midnight of the chosen day and it is now 14:05:30, myCalendar becomes that day at
        // 14:05:30. The same pattern is repeated wherever a date, time or timestamp is stored.
        if (dateHeader != null) {
            Calendar now = Calendar.getInstance();
            myCalendar.setTime(dateHeader);
            myCalendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
            myCalendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
            myCalendar.set(Calendar.SECOND, now.get(Calendar.SECOND));
        }
        ArrayList<Test> testList = new ArrayList<>();
        String QRY = "";

        Log.d("HERRRRRE", "Select * from Test WHERE date ='" + dateFormat.format(myCalendar.getTime()) + "' ORDER BY timestamp DESC");
        // GROUP BY test gives one row per vital name for that day, and the rows are then ordered
        // by timestamp, newest first. Only the unit and image of each returned row are used below,
        // not its reading.
        QRY = "Select * from Test WHERE date ='" + dateFormat.format(myCalendar.getTime()) + "' group by test ORDER BY timestamp DESC ";

        Log.d("QRY display", QRY);

        testList = dataHelper.getTest(QRY);

        // Only names that match one of the eight cases exactly take effect. Other stored tests for
        // the day, such as "Daily Diary" or custom names, fall through the switch untouched.
        if (testList != null) {
            if (testList.size() > 0) {
                for (int i = 0; i < testList.size(); i++) {

                    Test test = testList.get(i);

                    switch (test.test) {

                        case "Blood Pressure": {

                            // An empty stored unit is replaced by the built-in default before
                            // display. The same defaults live in loadTestUnit, so a change here
                            // must be mirrored there.
                            if (test.unit.equalsIgnoreCase("")) {
                                test.unit = "mmHg";
                            }

                            blood_pressure_unit.setText(test.unit);
                            // imageM is pointed at the same icon before loadTestImage runs,
                            // because that method's stored-photo branch draws into imageM rather
                            // than into its first argument.
                            imageM = bp_icon;
                            loadTestImage(bp_icon, test);
                        }
                        break;
                        case "Blood Glucose": {

                            if (test.unit.equalsIgnoreCase("")) {
                                test.unit = "mmol/L";
                            }

                            blood_glucose_unit.setText(test.unit);
                            imageM = ic_blood_glucose;
                            loadTestImage(ic_blood_glucose, test);
                        }
                        break;
                        case "Pulse Rate": {

                            if (test.unit.equalsIgnoreCase("")) {
                                test.unit = "bpm";
                            }

                            pulse_rate_unit.setText(test.unit);
                            imageM = ic_pulse_rate;
                            loadTestImage(ic_pulse_rate, test);
                        }
                        break;
                        case "Weight": {

                            if (test.unit.equalsIgnoreCase("")) {
                                test.unit = "lbs";
                            }

                            weight_unit.setText(test.unit);
                            imageM = ic_weight;
                            loadTestImage(ic_weight, test);
                        }
                        break;
                        case "SpO2": {

                            if (test.unit.equalsIgnoreCase("")) {
                                test.unit = "%";
                            }

                            spo2_unit.setText(test.unit);
                            imageM = ic_spo2;
                            loadTestImage(ic_spo2, test);
                        }
                        break;
                        case "Temperature": {

                            if (test.unit.equalsIgnoreCase("")) {
                                test.unit = "F";
                            }

                            temperature_unit.setText(test.unit);
                            imageM = ic_temperature;
                            loadTestImage(ic_temperature, test);
                        }
                        break;
                        // Pain has no default unit here or in loadTestUnit, so an empty stored
                        // unit is shown as empty.
                        case "Pain": {
                            pain_unit.setText(test.unit);
                            imageM = ic_pain;
                            loadTestImage(ic_pain, test);
                        }
                        break;
                        case "INR": {

                            if (test.unit.equalsIgnoreCase("")) {
                                test.unit = "INR";
                            }

                            inr_unit.setText(test.unit);
                            imageM = ic_inr;
                            loadTestImage(ic_inr, test);
                        }
                        break;
                    }
                }
            }
        }

        // Cleared first so that the container's children are exactly the rows inflated below,
        // which asyncSaveVitals later addresses by index.
        custom_vital_container.removeAllViews();
        testList = new ArrayList<>();
        QRY = "";
        Log.d("QRY2", "Select * from CustomVital ORDER BY id ASC ");
        QRY = "Select * from CustomVital ORDER BY id ASC ";
        // All custom vitals in ascending id order, with no date filter: custom vitals are
        // definitions, not daily readings.
        testList = dataHelper.getCustomVitals(QRY);
        if (testList != null) {
            if (testList.size() > 0) {

                // Set before the loop, so it equals the number of children added below when every
                // inflation succeeds.
                custom_vital_count = testList.size();

                for (int i = 0; i < testList.size(); i++) {
                    Test test = testList.get(i);


                    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

                    // Inflated with no parent and then added, so each row gets its own views. The
                    // lambdas below capture this row's label and value, not the shared fields.
                    View customVitalView = layoutInflater.inflate(R.layout.list_custom_vitals, null, false);


                    CircleImageView ic_custom_vital = (CircleImageView) customVitalView.findViewById(R.id.ic_custom_vital);
                    RelativeLayout custom_container = (RelativeLayout) customVitalView.findViewById(R.id.custom_container);
                    TextView custom_label = (TextView) customVitalView.findViewById(R.id.custom_label);
                    EditText custom_value = (EditText) customVitalView.findViewById(R.id.custom_value);
                    TextView custom_unit = (TextView) customVitalView.findViewById(R.id.custom_unit);
                    TextView addCustomVital = (TextView) customVitalView.findViewById(R.id.addCustomVital);

                    // set values
                    custom_label.setText(test.test);
                    custom_unit.setText(test.unit);

                    custom_vital_container.addView(customVitalView);

                    // Tapping a custom row opens the edit dialog in custom mode. The label's text
                    // is what measurementDialog uses to find the CustomVital row.
                    custom_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            measurementDialog(custom_label, true);
                        }
                    });


                    // A stored photo is shown only when the bytes decode and a file name exists.
                    // The bitmap is then rewritten as a PNG in VitalsPhoto under that name, so
                    // file-based readers such as openGallery's view option and the decodeFile
                    // calls find it.
                    if (test.image != null) {

                        thumbnail = BitmapFactory.decodeByteArray(test.image, 0, test.image.length);

                        if (thumbnail != null) {

                            if (!test.image_filename.equalsIgnoreCase("")) {
                                ic_custom_vital.setBackgroundColor(getResources().getColor(R.color.white));
                                ic_custom_vital.setImageBitmap(thumbnail);

                                final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", test.image_filename);

                                OutputStream fOut = null;
                                try {
                                    fOut = new FileOutputStream(file);
                                    thumbnail.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                                    fOut.flush(); // Not really required
                                    fOut.close(); // do not forget to close the stream
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                    // Reads the label and value at click time and schedules this custom vital as a
                    // Medicine entry.
                    addCustomVital.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            new asyncSaveVitalToMeds(custom_label, custom_value, true).execute();
                        }
                    });
                }
            }
        }


        addNewMeasurement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewMeasurementDialog();
            }
        });

        // Each add* listener passes its own label and value. asyncSaveVitalToMeds copies both
        // texts in its constructor, so edits made after the click do not affect that task.
        addBP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new asyncSaveVitalToMeds(blood_pressure_label, blood_pressure_value, false).execute();

            }
        });


        addBloodGlucose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new asyncSaveVitalToMeds(blood_glucose_label, blood_glucose_value, false).execute();
            }
        });

        addPulseRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new asyncSaveVitalToMeds(pulse_rate_label, pulse_rate_value, false).execute();
            }
        });

        addINR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new asyncSaveVitalToMeds(inr_label, inr_value, false).execute();
            }
        });

        addSPO2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new asyncSaveVitalToMeds(spo2_label, spo2_value, false).execute();
            }
        });

        addWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new asyncSaveVitalToMeds(weight_label, weight_value, false).execute();
            }
        });

        addTemperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new asyncSaveVitalToMeds(temperature_label, temperature_value, false).execute();
            }
        });


        addPain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new asyncSaveVitalToMeds(pain_label, pain_value, false).execute();
            }
        });


        // Saves every filled field, the custom rows and the note in one background task.
        saveAllVital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new asyncSaveVitals().execute();
            }
        });

        blood_pressure_value_numerator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty half becomes "0". For example, 120 typed on top with an empty bottom
                // gives "120/0", and clearing both gives "0/0", which is not empty, so saveVitals
                // will still store a Blood Pressure row.
                String numerator = (!blood_pressure_value_numerator.getText().toString().equalsIgnoreCase("") ? blood_pressure_value_numerator.getText().toString() : "0");
                String denominator = (!blood_pressure_value_denominator.getText().toString().equalsIgnoreCase("") ? blood_pressure_value_denominator.getText().toString() : "0");

                blood_pressure_value.setText(numerator + "/" + denominator);
            }
        });

        blood_pressure_value_denominator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same rebuild as the numerator watcher, so typing in either half keeps
                // blood_pressure_value current.
                String numerator = (!blood_pressure_value_numerator.getText().toString().equalsIgnoreCase("") ? blood_pressure_value_numerator.getText().toString() : "0");
                String denominator = (!blood_pressure_value_denominator.getText().toString().equalsIgnoreCase("") ? blood_pressure_value_denominator.getText().toString() : "0");

                blood_pressure_value.setText(numerator + "/" + denominator);
            }
        });

        vital_notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Does nothing for an empty note. Otherwise it stores the note in the diary table and,
        // only when that insert returns a positive id, also adds a Test row named "Daily Diary" so
        // the note appears among the day's readings.
        recordDailyDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!vital_notes.getText().toString().equalsIgnoreCase("")) {
                    Calendar c = Calendar.getInstance();

                    if (dateHeader != null) {
                        Calendar now = Calendar.getInstance();
                        c.setTime(dateHeader);
                        c.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                        c.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                        c.set(Calendar.SECOND, now.get(Calendar.SECOND));
                    }


                    // Dated with the header day and the current clock time, like the vital rows.
                    ContentValues values = new ContentValues();
                    values.put("uid", ConfigSetting.id);
                    values.put("date", dateFormat.format(c.getTime()));
                    values.put("timestamp", timeStampFormat.format(c.getTime()));
                    values.put("notes", vital_notes.getText().toString());

                    long note_saved = dataHelper.saveNewDiary(values);

                    if (note_saved > 0) {

                        // The note text fills both result and unit. The image is stored as null
                        // bytes with an empty file name, since a diary entry has no photo.
                        ContentValues values2 = new ContentValues();
                        values2.put("uid", ConfigSetting.id);
                        values2.put("test", "Daily Diary");
                        values2.put("result", vital_notes.getText().toString());
                        values2.put("unit", vital_notes.getText().toString());
                        values2.put("date", dateFormat.format(c.getTime()));
                        values2.put("time", timeFormat.format(c.getTime()));
                        values2.put("timestamp", timeStampFormat.format(c.getTime()));
                        values2.put("image", (byte[]) null);
                        values2.put("image_filename", "");
                        dataHelper.saveNewTest(values2);

                        Toast.makeText(getActivity(), "Diary has been recorded", Toast.LENGTH_SHORT).show();
                        // The note is cleared only after a successful save, so a failed save
                        // leaves the text in place for another try.
                        vital_notes.setText("");

                    } else {

                        Toast.makeText(getActivity(), "Unable to save diary", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        Calendar cal = Calendar.getInstance();
        if (dateFormat.format(myCalendar.getTime()).equalsIgnoreCase(dateFormat.format(cal.getTime()))) {
            SharedPreferences spf = getActivity().getSharedPreferences("MST", 0);
            spf.getString("daily_diary", "").equalsIgnoreCase("");
        }

        // SharedPreferences file "MST" opened with mode 0 (private). The guide shows on every
        // visit until "dialog_add_vitals_guide" holds a non-empty value.
        SharedPreferences spf = getActivity().getSharedPreferences("MST", 0);
        String dialog_add_vitals_guide = spf.getString("dialog_add_vitals_guide", "");
        if (dialog_add_vitals_guide.equalsIgnoreCase("")) {
            showVitalGuide();
        }

        return view;
    }

    /**
     * Two-tab help dialog. Toggling either checkbox, on or off, stores "done" and closes it for
     * good, while Cancel only closes it, so the guide returns on the next visit.
     */
    void showVitalGuide() {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_add_vitals_guide);

        TextView txtbasic = dialog.findViewById(R.id.txtbasic);
        TextView txtnotes = dialog.findViewById(R.id.txtnotes);
        TextView txtcancel = dialog.findViewById(R.id.txtcancel);
        CheckBox chkHideVitalsGuideBasic = dialog.findViewById(R.id.chkHideVitalsGuideBasic);
        CheckBox chkHideVitalsGuideNotes = dialog.findViewById(R.id.chkHideVitalsGuideNotes);

        SharedPreferences spf = getActivity().getSharedPreferences("MST", 0);

        chkHideVitalsGuideNotes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = spf.edit();
                editor.putString("dialog_add_vitals_guide", "done");
                // commit writes synchronously, so the flag is stored before the dialog closes.
                editor.commit();
                dialog.dismiss();
            }
        });

        chkHideVitalsGuideBasic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = spf.edit();
                editor.putString("dialog_add_vitals_guide", "done");
                editor.commit();
                dialog.dismiss();
            }
        });

        LinearLayout basic_container = dialog.findViewById(R.id.basic_container);
        LinearLayout notes_container = dialog.findViewById(R.id.notes_container);

        // The tabs only swap which container is visible; nothing is saved.
        txtbasic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notes_container.setVisibility(View.GONE);
                basic_container.setVisibility(View.VISIBLE);
            }
        });

        txtnotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                basic_container.setVisibility(View.GONE);
                notes_container.setVisibility(View.VISIBLE);
            }
        });

        txtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Stops the clock thread when the fragment leaves its activity. The isAlive check skips
     * threads that have already ended.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (thrd.isAlive())
            thrd.interrupt();
    }

    /**
     * Opens a 12-hour TimePicker at the current time, not at the time shown in the label, and
     * writes the pick as "h:mm AM/PM".
     */
    private void showTimeDialog(final TextView textView) {
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                        String amPm;
                        // Converts 24-hour input: 15:05 gives "3:05 PM", 0:07 gives "12:07 AM",
                        // 12:30 gives "12:30 PM" and 9:45 gives "9:45 AM". The minute is padded to
                        // two digits, but the hour is not.
                        if (hourOfDay > 12) {
                            amPm = "PM";
                            hourOfDay -= 12;
                        } else if (hourOfDay == 0) {
                            amPm = "AM";
                            hourOfDay += 12;
                        } else amPm = (hourOfDay == 12 ? "PM" : "AM");
                        String selectedMinute = "";
                        if (minute < 10) selectedMinute = "0" + minute;
                        else selectedMinute = String.valueOf(minute);
                        textView.setText(hourOfDay + ":" + selectedMinute + " " + amPm);
                        // Freezes the label so the clock thread no longer overwrites the chosen
                        // time. It stays frozen for the rest of this fragment instance.
                        time_picked = true;

                    }
                }, hour, minute, false);
        timePickerDialog.setTitle("Select Time");

        timePickerDialog.show();
    }

    /**
     * Small menu dialog anchored to the top-right corner with no background dimming. Each entry
     * either navigates through HomeActivity.onFragmentSelected by screen name or reuses the
     * add-measurement button.
     */
    void threeDotOptionDialog() {

        Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        View decorView = window.getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        window.setDimAmount((float) 0.0);// Dim level. 0.0 - no dim, 1.0 - completely opaque
        // With TOP gravity, y is an offset in pixels down from the top edge, which pushes the
        // popup 330 px below the screen top.
        wlp.y = 330;
        window.setAttributes(wlp);

        dialog.setContentView(R.layout.dialog_vital_page_option);

        LinearLayout phcLayout = (LinearLayout) dialog.findViewById(R.id.phcLayout);
        LinearLayout viewVitalsLayout = (LinearLayout) dialog.findViewById(R.id.viewVitalsLayout);
        LinearLayout addNewVitalLayout = (LinearLayout) dialog.findViewById(R.id.addNewVitalLayout);
        LinearLayout homeLayout = (LinearLayout) dialog.findViewById(R.id.homeLayout);

        // Screen names passed to onFragmentSelected must match the names HomeActivity recognises.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) ctx).onFragmentSelected("Startup Page");
                dialog.dismiss();
            }
        });

        phcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) ctx).onFragmentSelected("Public Health Card");
                dialog.dismiss();
            }
        });

        viewVitalsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((HomeActivity) ctx).onFragmentSelected("Vitals View");
            }
        });

        addNewVitalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses addNewMeasurement's click handler, so the menu and the button open the
                // same dialog.
                addNewMeasurement.performClick();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Edits the name, unit and photo of one vital. It prefills from the newest Test row for that
     * name on the header day, or from the CustomVital row when is_custom is true, then updates
     * that row on save or inserts a new one, and finally reloads the screen.
     */
    void measurementDialog(TextView label, boolean is_custom) {
        Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_measurement);

        EditText edt_measurement_name = (EditText) dialog.findViewById(R.id.edt_measurement_name);
        EditText edt_unit = (EditText) dialog.findViewById(R.id.edt_unit);
        // imageM now points at the dialog's image, so photo picks from openGallery land here. It
        // keeps pointing there after the dialog closes, until something else reassigns it.
        imageM = (CircleImageView) dialog.findViewById(R.id.test_image);
        TextView deleteCustomVital = (TextView) dialog.findViewById(R.id.deleteCustomVital);
        RelativeLayout deleteCustomVitalContainer = (RelativeLayout) dialog.findViewById(R.id.deleteCustomVitalContainer);

        // Only custom vitals can be deleted, so the delete row is hidden otherwise.
        if (is_custom) {
            deleteCustomVitalContainer.setVisibility(View.VISIBLE);
        }

        imageM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery(view);
            }
        });


        TextView closeDialog = (TextView) dialog.findViewById(R.id.closeDialog);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Header day with the current clock time, as in onCreateView, so the lookup targets the
        // same date string that saveVitals writes.
        Calendar myCalendar = Calendar.getInstance();

        if (dateHeader != null) {
            Calendar now = Calendar.getInstance();
            myCalendar.setTime(dateHeader);
            myCalendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
            myCalendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
            myCalendar.set(Calendar.SECOND, now.get(Calendar.SECOND));
        }

        String testName = label.getText().toString();
        // Single quotes are doubled to keep the SQL string literal intact. For example, a label of
        // Nurse's check becomes 'Nurse''s check'. The latest row for the day is chosen by
        // timestamp.
        String QRY = "Select * from Test where test='" + testName.replace("'", "''") + "' and date='" + dateFormat.format(myCalendar.getTime()) + "' order by timestamp DESC LIMIT 1 ";
        Log.d("QRY MDIALOG", QRY);

        Test test = dataHelper.getTestByQuery(QRY);

        // In custom mode, the CustomVital row replaces the Test lookup, and its image_filename
        // becomes the current photo name for this dialog.
        if (is_custom) {
            QRY = "Select * from CustomVital where test='" + testName.replace("'", "''") + "'  order by id DESC LIMIT 1 ";
            ArrayList<Test> testList = new ArrayList<>();
            testList = dataHelper.getCustomVitals(QRY);

            test = testList.get(0);
            image_filename = test.image_filename;
        }

        // The placeholder's id of 0 is what later sends the save handler down the insert branch
        // instead of the update branch.
        if (test != null) {

            // For built-in names an empty unit is shown as its default. loadTestImage draws into
            // imageM, which at this point is the dialog's image view.
            edt_unit.setText(loadTestUnit(test));
            loadTestImage(imageM, test);

        } else {
            test = new Test();
            test.id = 0;
            test.test = testName;
            test.image_filename = "";
            test.image = null;
            test.unit = "";

            edt_unit.setText(loadTestUnit(test));
            loadTestImage(imageM, test);
        }

        edt_measurement_name.setText(testName);

        // A local copy is needed because the anonymous listeners below can only capture
        // effectively final variables, and test is reassigned above.
        Test finalT = test;

        TextView saveMeasurementInfo = (TextView) dialog.findViewById(R.id.saveMeasurementInfo);
        saveMeasurementInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both name and unit must be non-empty; otherwise nothing is saved and a toast is
                // shown.
                if (!edt_measurement_name.getText().toString().equalsIgnoreCase("") && !edt_unit.getText().toString().equalsIgnoreCase("")) {

                    ContentValues values = new ContentValues();
                    values.put("uid", ConfigSetting.id);
                    values.put("test", edt_measurement_name.getText().toString());
                    values.put("unit", edt_unit.getText().toString());
                    // Starts from the row's existing bytes. They are replaced below only when the
                    // file named by image_filename decodes, so a save with no new photo keeps the
                    // old image bytes.
                    values.put("image", finalT.image);


                    // Slashes are stripped from the name so it resolves to a file directly inside
                    // VitalsPhoto. When nothing decodes, thumbnail is null and the bytes already
                    // put stay.
                    thumbnail = BitmapFactory.decodeFile("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto/" + image_filename.replace("/", ""));
                    byte[] imageBytes = null;

                    if (thumbnail != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so Bitmap.compress ignores the quality value of 50.
                        thumbnail.compress(Bitmap.CompressFormat.PNG, 50, stream);

                        imageBytes = stream.toByteArray();

                        values.put("image", imageBytes);

                    }

                    Calendar myCalendar = Calendar.getInstance();

                    if (dateHeader != null) {
                        Calendar now = Calendar.getInstance();
                        myCalendar.setTime(dateHeader);
                        myCalendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                        myCalendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                        myCalendar.set(Calendar.SECOND, now.get(Calendar.SECOND));
                    }


                    // Only Test rows carry a date; CustomVital rows are undated definitions.
                    if (!is_custom)
                        values.put("date", dateFormat.format(myCalendar.getTime()));


                    values.put("image_filename", image_filename);


                    if (is_custom) {
                        // A positive id means a row was found. The update matches on finalT.test,
                        // the old name, so typing a new name renames the matching rows.
                        if (finalT.id > 0) {
                            dataHelper.updateCustomTestByName(finalT.test, values);

                            Toast.makeText(getActivity(), "Successfully updated " + testName, Toast.LENGTH_SHORT).show();

                        } else {
                            long id = dataHelper.saveNewCustomTest(values);

                            if (id > 0L) {
                                Toast.makeText(ctx, "Successfully saved " + testName, Toast.LENGTH_SHORT).show();

                            }
                        }
                    } else {


                        // Built-in vitals are updated by name through updateTestByName, so which
                        // rows change depends on how that method matches the name.
                        if (finalT.id > 0) {
                            dataHelper.updateTestByName(finalT.test, values);

                            Toast.makeText(getActivity(), "Successfully updated " + testName, Toast.LENGTH_SHORT).show();

                        } else {
                            // A new Test row created from this dialog holds an empty result with
                            // the current time and timestamp; it only records the unit and photo.
                            values.put("result", "");
                            values.put("time", timeFormat.format(myCalendar.getTime()));
                            values.put("timestamp", timeStampFormat.format(myCalendar.getTime()));

                            long id = dataHelper.saveNewTest(values);

                            if (id > 0L) {
                                Toast.makeText(ctx, "Successfully saved " + testName, Toast.LENGTH_SHORT).show();

                            }
                        }


                    }


                    // Reopening the Daily Vitals screen rebuilds the whole fragment, so the new
                    // unit, photo and custom rows appear.
                    dialog.dismiss();
                    ((HomeActivity) ctx).onFragmentSelected("Daily Vitals");

                } else {
                    Toast.makeText(ctx, "All fields are required", Toast.LENGTH_SHORT).show();
                }
            }
        });


        deleteCustomVital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation cannot be dismissed by tapping outside it, so the user must
                // choose Yes or Cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Delete Vital");
                builder.setMessage("Are you sure you want to delete selected Vital?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog2, int id) {
                                dialog.dismiss();
                                dialog2.dismiss();

                                // Deletes by the row id loaded when the dialog opened, then closes
                                // both dialogs and reloads the screen so the removed row
                                // disappears.
                                dataHelper.deleteCustomVital(finalT.id);
                                Toast.makeText(getActivity(), "You have successfully deleted vital", Toast.LENGTH_SHORT).show();
                                ((HomeActivity) getActivity()).onFragmentSelected("Daily Vitals");
                            }
                        })

                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog2, int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                        dialog2.dismiss();
                                    }
                                });

                AlertDialog alertDialog = builder.create();

                // Skips showing when the activity is finishing, since a dialog cannot attach to a
                // closing window.
                if (!getActivity().isFinishing() && !alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }
        });

        dialog.show();

    }

    /**
     * Creates a new custom vital definition with a name, an optional unit and an optional photo,
     * then reloads the screen so its row is inflated.
     */
    void addNewMeasurementDialog() {
        Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_add_new_measurement);

        EditText edt_measurement_name = (EditText) dialog.findViewById(R.id.edt_measurement_name);
        EditText edt_unit = (EditText) dialog.findViewById(R.id.edt_unit);
        imageM = (CircleImageView) dialog.findViewById(R.id.test_image);

        imageM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery(view);
            }
        });


        // Focuses the name field and forces the soft keyboard open; any failure to get the input
        // service is ignored.
        edt_measurement_name.requestFocus();

        try {
            InputMethodManager imm;
            imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
        }


        // Cleared so that a photo name left over from an earlier dialog is not attached to the new
        // vital.
        image_filename = "";

        TextView closeDialog = (TextView) dialog.findViewById(R.id.closeDialog);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardFrom(ctx, v);
                dialog.dismiss();
            }
        });

        Calendar myCalendar = Calendar.getInstance();

        if (dateHeader != null) {
            Calendar now = Calendar.getInstance();
            myCalendar.setTime(dateHeader);
            myCalendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
            myCalendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
            myCalendar.set(Calendar.SECOND, now.get(Calendar.SECOND));
        }


        TextView saveMeasurementInfo = (TextView) dialog.findViewById(R.id.saveMeasurementInfo);
        saveMeasurementInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardFrom(ctx, v);
                // Unlike measurementDialog, only the name is required here, so a custom vital may
                // have an empty unit.
                if (!edt_measurement_name.getText().toString().equalsIgnoreCase("")) {

                    ContentValues values = new ContentValues();
                    values.put("uid", ConfigSetting.id);
                    values.put("test", edt_measurement_name.getText().toString());
                    values.put("unit", edt_unit.getText().toString());


                    // Attaches image bytes only when a photo was picked in this dialog and its
                    // file decodes; otherwise no image column is put.
                    thumbnail = BitmapFactory.decodeFile("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto/" + image_filename.replace("/", ""));
                    byte[] imageBytes = null;

                    if (thumbnail != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        thumbnail.compress(Bitmap.CompressFormat.PNG, 50, stream);

                        imageBytes = stream.toByteArray();

                        values.put("image", imageBytes);
                    }


                    Calendar myCalendar = Calendar.getInstance();

                    if (dateHeader != null) {
                        Calendar now = Calendar.getInstance();
                        myCalendar.setTime(dateHeader);
                        myCalendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                        myCalendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                        myCalendar.set(Calendar.SECOND, now.get(Calendar.SECOND));
                    }


                    values.put("image_filename", image_filename);


                    // The success toast and reload follow whatever saveNewCustomVital returns; its
                    // result is not checked.
                    dataHelper.saveNewCustomVital(values);
                    Toast.makeText(ctx, "Successfully updated custom vital ", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    ((HomeActivity) ctx).onFragmentSelected("Daily Vitals");


                } else {
                    Toast.makeText(ctx, "All fields are required", Toast.LENGTH_SHORT).show();
                }
            }
        });


        dialog.show();

    }

    /**
     * Static helper that hides the soft keyboard for the window holding view. Any exception, such
     * as a missing service, is ignored.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        try {
            InputMethodManager imm;
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    void scheduleMeasurementDialog(String test_name) {
    }

    /**
     * Returns the stored unit, or a built-in default when that unit is empty. For example, Weight
     * with "" gives "lbs" and Weight with "kg" gives "kg". Pain and custom names match no case and
     * return the stored unit unchanged.
     */
    public String loadTestUnit(Test test) {

        String unit = "";

        unit = test.unit;

        switch (test.test) {
            case "Blood Pressure": {

                if (test.unit.equalsIgnoreCase("")) {
                    unit = "mmHg";
                }

            }
            break;
            case "Blood Glucose": {

                if (test.unit.equalsIgnoreCase("")) {
                    unit = "mmol/L";
                }

            }
            break;
            case "Pulse Rate": {

                if (test.unit.equalsIgnoreCase("")) {
                    unit = "bpm";
                }

            }
            break;
            case "Weight": {

                if (test.unit.equalsIgnoreCase("")) {
                    unit = "lbs";
                }

            }
            break;
            case "SpO2": {

                if (test.unit.equalsIgnoreCase("")) {
                    unit = "%";
                }

            }
            break;
            case "Temperature": {

                if (test.unit.equalsIgnoreCase("")) {
                    unit = "F";
                }

            }
            break;

            case "INR": {

                if (test.unit.equalsIgnoreCase("")) {
                    unit = "INR";
                }

            }
            break;
        }

        return unit;
    }

    /**
     * For a built-in vital with no stored bytes or no file name, writes that vital's current icon
     * as a PNG into VitalsPhoto. It then reads back the file named by image_filename and returns
     * its PNG bytes, or null if nothing decodes. It also sets image_filename, which callers copy
     * into test.image_filename.
     */
    byte[] getDefaultImage(Test test) {
        // Starts from the test's own name, so custom vitals, which match no case, are read from
        // their existing file, if any.
        image_filename = test.image_filename;

        switch (test.test) {
            case "Blood Pressure": {
                Log.d("HERRRRRE", test.image_filename + " ==");
                Log.d("HERRRRRE", test.image + " ==");

                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    // An empty name becomes the label plus ".png", for example "Weight.png". A
                    // null name becomes a 14-digit local time stamp plus ".png". An existing name
                    // is kept.
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = blood_pressure_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }

                    // Reads the bitmap currently shown in the front-page icon. This requires a
                    // BitmapDrawable, which loadTestImage's setImageResource or setImageBitmap
                    // leaves there.
                    Bitmap bitmap = ((BitmapDrawable) bp_icon.getDrawable()).getBitmap();

                    // The write overwrites any file with that name. Failures are only printed, and
                    // the read at the end then returns whatever file, if any, is present.
                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }
            break;
            // Same steps as the Blood Pressure case, using blood_glucose_label and
            // ic_blood_glucose.
            case "Blood Glucose": {

                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = blood_glucose_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }

                    Bitmap bitmap = ((BitmapDrawable) ic_blood_glucose.getDrawable()).getBitmap();
                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }
            break;
            // Same steps as the Blood Pressure case, using pulse_rate_label and ic_pulse_rate.
            case "Pulse Rate": {

                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = pulse_rate_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }

                    Bitmap bitmap = ((BitmapDrawable) ic_pulse_rate.getDrawable()).getBitmap();
                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
            break;
            case "Weight": {

                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = weight_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }

                    Bitmap bitmap = ((BitmapDrawable) ic_weight.getDrawable()).getBitmap();
                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
            break;
            case "SpO2": {

                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = spo2_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }

                    Bitmap bitmap = ((BitmapDrawable) ic_spo2.getDrawable()).getBitmap();
                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
            break;
            case "Temperature": {

                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = temperature_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }

                    Bitmap bitmap = ((BitmapDrawable) ic_temperature.getDrawable()).getBitmap();
                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }
            break;
            // Unlike loadTestUnit, this switch includes Pain, so Pain readings also get a default
            // icon file.
            case "Pain": {

                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = pain_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }

                    Bitmap bitmap = ((BitmapDrawable) ic_pain.getDrawable()).getBitmap();
                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
            break;
            case "INR": {

                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = inr_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }

                    Bitmap bitmap = ((BitmapDrawable) ic_inr.getDrawable()).getBitmap();
                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
            break;
        }


        // Reads whichever file image_filename now names, either the one just written or the test's
        // existing file, and re-encodes it as PNG bytes for the database.
        thumbnail = BitmapFactory.decodeFile("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto/" + image_filename.replace("/", ""));
        byte[] imageBytes = null;

        if (thumbnail != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.PNG, 50, stream);

            imageBytes = stream.toByteArray();
            return imageBytes;

        }

        return null;
    }

    /**
     * Shows a built-in vital's photo and keeps its file in VitalsPhoto. With no stored bytes or
     * file name, it draws the default drawable into imgView and saves it as a PNG. Otherwise it
     * decodes the stored bytes into imageM on a white background and rewrites the file, showing
     * the upload placeholder if decoding fails. Names outside the eight built-ins match no case,
     * so nothing is drawn, written or renamed.
     */
    void loadTestImage(CircleImageView imgView, Test test) {
        switch (test.test) {
            case "Blood Pressure": {

                Log.d("HERRRRRE", test.image_filename + " ==");
                Log.d("HERRRRRE", test.image + " ==");

                // The file-name choice below follows the same rules as getDefaultImage: the label
                // plus ".png" when empty, a time stamp when null, otherwise the existing name.
                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = blood_pressure_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }


                    // The drawable must be set first, because the next step reads it back as the
                    // bitmap to save.
                    imgView.setImageResource(R.drawable.ic_bp_red);

                    Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();

                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // The stored file name is kept, so the rewritten file and the database row
                    // keep referring to the same name.
                    image_filename = test.image_filename;

                    thumbnail = BitmapFactory.decodeByteArray(test.image, 0, test.image.length);

                    if (thumbnail != null) {
                        // Draws into imageM rather than imgView. Callers therefore set imageM to
                        // the intended view before calling.
                        imageM.setBackgroundColor(getResources().getColor(R.color.white));
                        imageM.setImageBitmap(thumbnail);
                        final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            thumbnail.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                            fOut.flush(); // Not really required
                            fOut.close(); // do not forget to close the stream
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Stored bytes that fail to decode leave the placeholder, and no file is
                        // written.
                        imageM.setImageResource(R.drawable.upload_photo);
                    }
                }

            }
            break;
            // Same steps as the Blood Pressure case, with the blood glucose label and drawable.
            case "Blood Glucose": {

                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = blood_glucose_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }


                    imgView.setImageResource(R.drawable.ic_blood_gluc);

                    Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();

                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    image_filename = test.image_filename;

                    thumbnail = BitmapFactory.decodeByteArray(test.image, 0, test.image.length);

                    if (thumbnail != null) {
                        imageM.setBackgroundColor(getResources().getColor(R.color.white));
                        imageM.setImageBitmap(thumbnail);
                        final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            thumbnail.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                            fOut.flush(); // Not really required
                            fOut.close(); // do not forget to close the stream
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        imageM.setImageResource(R.drawable.upload_photo);
                    }
                }

            }
            break;
            // Same steps as the Blood Pressure case, with the pulse rate label and drawable.
            case "Pulse Rate": {
                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = pulse_rate_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }


                    imgView.setImageResource(R.drawable.ic_pulse_rate);

                    Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();

                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    image_filename = test.image_filename;

                    thumbnail = BitmapFactory.decodeByteArray(test.image, 0, test.image.length);

                    if (thumbnail != null) {
                        imageM.setBackgroundColor(getResources().getColor(R.color.white));
                        imageM.setImageBitmap(thumbnail);
                        final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            thumbnail.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                            fOut.flush(); // Not really required
                            fOut.close(); // do not forget to close the stream
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        imageM.setImageResource(R.drawable.upload_photo);
                    }
                }
            }
            break;
            // Same steps as the Blood Pressure case, with the weight label and drawable.
            case "Weight": {
                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = weight_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }


                    imgView.setImageResource(R.drawable.ic_weight);

                    Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();

                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    image_filename = test.image_filename;

                    thumbnail = BitmapFactory.decodeByteArray(test.image, 0, test.image.length);

                    if (thumbnail != null) {
                        imageM.setBackgroundColor(getResources().getColor(R.color.white));
                        imageM.setImageBitmap(thumbnail);
                        final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            thumbnail.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                            fOut.flush(); // Not really required
                            fOut.close(); // do not forget to close the stream
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        imageM.setImageResource(R.drawable.upload_photo);
                    }
                }
            }
            break;
            // Same steps as the Blood Pressure case, with the SpO2 label and drawable.
            case "SpO2": {
                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = spo2_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }


                    imgView.setImageResource(R.drawable.ic_sp02);

                    Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();

                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    image_filename = test.image_filename;

                    thumbnail = BitmapFactory.decodeByteArray(test.image, 0, test.image.length);

                    if (thumbnail != null) {
                        imageM.setBackgroundColor(getResources().getColor(R.color.white));
                        imageM.setImageBitmap(thumbnail);
                        final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            thumbnail.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                            fOut.flush(); // Not really required
                            fOut.close(); // do not forget to close the stream
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        imageM.setImageResource(R.drawable.upload_photo);
                    }
                }
            }
            break;
            // Same steps as the Blood Pressure case, with the temperature label and drawable.
            case "Temperature": {
                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = temperature_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }


                    imgView.setImageResource(R.drawable.ic_temperature);
                    Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);
                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    image_filename = test.image_filename;

                    thumbnail = BitmapFactory.decodeByteArray(test.image, 0, test.image.length);

                    if (thumbnail != null) {
                        imageM.setBackgroundColor(getResources().getColor(R.color.white));
                        imageM.setImageBitmap(thumbnail);
                        final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            thumbnail.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                            fOut.flush(); // Not really required
                            fOut.close(); // do not forget to close the stream
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        imageM.setImageResource(R.drawable.upload_photo);
                    }
                }
            }
            break;
            // Same steps as the Blood Pressure case, with the pain label and drawable.
            case "Pain": {
                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = pain_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }


                    imgView.setImageResource(R.drawable.ic_pain);

                    Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();

                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not really required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    image_filename = test.image_filename;

                    thumbnail = BitmapFactory.decodeByteArray(test.image, 0, test.image.length);

                    if (thumbnail != null) {
                        imageM.setBackgroundColor(getResources().getColor(R.color.white));
                        imageM.setImageBitmap(thumbnail);
                        final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            thumbnail.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                            fOut.flush(); // Not really required
                            fOut.close(); // do not forget to close the stream
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        imageM.setImageResource(R.drawable.upload_photo);
                    }
                }
            }
            break;
            // Same steps as the Blood Pressure case, with the INR label and drawable.
            case "INR": {
                if (test.image == null || test.image_filename.equalsIgnoreCase("")) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (test.image_filename != null) {
                        if (test.image_filename.equalsIgnoreCase("")) {
                            image_filename = inr_label.getText().toString() + ".png";
                        } else {
                            image_filename = test.image_filename;
                        }
                    } else {
                        image_filename = sdf.format(cal.getTime()) + ".png";
                    }


                    imgView.setImageResource(R.drawable.ic_inr);

                    Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();

                    final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush(); // Not required
                        fOut.close(); // do not forget to close the stream
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    image_filename = test.image_filename;

                    thumbnail = BitmapFactory.decodeByteArray(test.image, 0, test.image.length);

                    if (thumbnail != null) {
                        imageM.setBackgroundColor(getResources().getColor(R.color.white));
                        imageM.setImageBitmap(thumbnail);
                        final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", image_filename);

                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            thumbnail.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                            fOut.flush(); // Not really required
                            fOut.close(); // do not forget to close the stream
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        imageM.setImageResource(R.drawable.upload_photo);
                    }
                }
            }
            break;
        }
    }

    /**
     * Writes a bitmap as PNG into the MedicinePhoto folder, not VitalsPhoto, and returns that
     * File. An empty name becomes a 14-digit time stamp plus ".png". Write errors are only logged,
     * so the returned File may not exist.
     */
    public File convertBitmapToFile(Bitmap bitmap, String filename) {

        if (filename.equalsIgnoreCase("")) {
            Calendar myCalendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            filename = sdf.format(myCalendar.getTime()) + ".png";
        }


        final File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/MedicinePhoto/" + filename);

        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // The quality value of 100 has no effect because PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            // Handle the exception
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
        return file;
    }

    /**
     * Shows the photo options for whichever view imageM currently points to. Camera and gallery
     * start the cropper's chooser, view opens the file named by image_filename in another app, and
     * remove deletes that file. None of them touches the database; rows change only when a
     * dialog's save handler runs.
     */
    public void openGallery(View view) {

        CharSequence[] option = new CharSequence[]{"Open Camera", "Choose from Gallery", "View Image", "Remove Image", "Cancel"};
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_upload_photo, null);

        RelativeLayout open_camera = (RelativeLayout) customView.findViewById(R.id.open_camera);
        RelativeLayout choose_from_gallery = (RelativeLayout) customView.findViewById(R.id.choose_from_gallery);
        RelativeLayout view_image = (RelativeLayout) customView.findViewById(R.id.view_image);
        RelativeLayout remove_image = (RelativeLayout) customView.findViewById(R.id.remove_image);
        RelativeLayout choose_from_server = (RelativeLayout) customView.findViewById(R.id.choose_from_server);

        // The server option in the shared layout is hidden on this screen.
        choose_from_server.setVisibility(View.GONE);

        open_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adialog.isShowing()) {
                    adialog.dismiss();
                }

                // Camera and gallery differ only in the last argument, which is true here and
                // false for the gallery, so only this option adds camera sources. Both return
                // under PICK_IMAGE_CHOOSER_REQUEST_CODE to onActivityResult.
                startActivityForResult(CropImage.getPickImageChooserIntent(getActivity(), "Select App", false, true), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);

            }
        });

        choose_from_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adialog.isShowing()) {
                    adialog.dismiss();
                }

                startActivityForResult(CropImage.getPickImageChooserIntent(getActivity(), "Select App", false, false), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);

            }
        });

        view_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adialog.isShowing()) {
                    adialog.dismiss();
                }
                // Resolves the current photo inside VitalsPhoto and, if it exists, hands it to a
                // viewer app. If no file exists, a toast asks the user to upload an image first.
                File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto/" + image_filename.replace("/", ""));

                if (file != null) {

                    if (file.exists()) {
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);

                        File filetoview = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto/" + image_filename.replace("/", ""));
                        // Get the URI of the file using FileProvider

                        Uri contentUri = FileProvider.getUriForFile(getActivity() , getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", filetoview);
                        String extension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(contentUri));
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        String type = mime.getMimeTypeFromExtension(extension);
                            newIntent.setDataAndType(contentUri, "image/*");
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Grants the chosen viewer temporary read access to the content URI.
                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                // When no app can handle the view intent,
                                // ActivityNotFoundException is caught and the same toast is shown.
                                startActivity(Intent.createChooser(newIntent,"View using"));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                    }

                } else {

                    File file2 = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto/" + image_filename.replace("/", ""));

                    if (file2.exists() && !image_filename.equalsIgnoreCase("")) {

                        Intent newIntent = new Intent(Intent.ACTION_VIEW);

                        File filetoview = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto/" + image_filename.replace("/", ""));
                        // Get the URI of the file using FileProvider

                        Uri contentUri = FileProvider.getUriForFile(getActivity() , getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", filetoview);
                        String extension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(contentUri));
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        String type = mime.getMimeTypeFromExtension(extension);
                            newIntent.setDataAndType(contentUri, "image/*");
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(Intent.createChooser(newIntent,"View using"));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        remove_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adialog.isShowing()) {
                    adialog.dismiss();
                }


                // Deletes the file when present and, in both cases, clears the name and shows the
                // upload placeholder, so the next save attaches no new file.
                File file2 = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto/" + image_filename.replace("/", ""));

                if (file2.exists()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Image has been removed.", Toast.LENGTH_LONG).show();
                    file2.delete();
                    image_filename = "";
                    imageM.setImageResource(R.drawable.upload_photo);
                } else {
                    image_filename = "";
                    imageM.setImageResource(R.drawable.upload_photo);
                }
            }
        });


        alert.setTitle("Upload Photo");
        alert.setView(customView);
        adialog = alert.create();

        if (!getActivity().isFinishing() && !adialog.isShowing()) {
            adialog.show();
        }

    }


    /**
     * Handles every image source started from this fragment, and only for RESULT_OK. Codes 1 and 2
     * scale, rotate and save the picture as temp.png, then call performCrop. Code 3 copies the
     * system crop output into a time-stamped file. The chooser code leads to the cropper, and the
     * cropper's code copies its result into VitalsPhoto. Each success ends with imageM showing the
     * new photo and image_filename naming its file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        boolean new_image_uploaded = false;

        if (resultCode == Activity.RESULT_OK) {

            // Created again here in case the folder was removed while the other app was in front.
            final File folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto");
            if (!folder.exists()) {
                folder.mkdirs();
            }


            // Looks for a file named exactly "temp.png" directly in the external storage root.
            // When none is found, nothing happens for this request.
            if (requestCode == 1) {
                File storageDir = new File(Environment.getExternalStorageDirectory().toString());
                File f = null;
                boolean flag = false;


                if (storageDir.isDirectory()) {
                    for (File tempf : storageDir.listFiles()) {
                        if (tempf != null) {
                            if (tempf.getName() != null) {
                                if (tempf.getName().equals("temp.png")) {
                                    f = tempf;
                                    flag = true;
                                    break;
                                }
                            }
                        }
                    }
                }


                if (flag == true) {
                    try {

                        BitmapFactory.Options options = new BitmapFactory.Options();

                        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                        Matrix matrix = new Matrix();
                        // The rotation is taken from the photo's EXIF orientation and applied
                        // after scaling, through the matrix passed to createBitmap.
                        matrix.postRotate(neededRotation(f));
                        int height = bitmap.getHeight();
                        int width = bitmap.getWidth();

                        int iNewWidth;
                        int iNewHeight;

                        // Fits the longer side to 960 px using integer math. A 4000x3000 photo
                        // becomes 960x720, and a 3000x4000 photo becomes 720x960.
                        if (width > height) {
                            iNewWidth = 960;
                            iNewHeight = height * iNewWidth / width;
                        } else {
                            iNewHeight = 960;
                            iNewWidth = width * iNewHeight / height;
                        }

                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, iNewWidth, iNewHeight, false);
                        Bitmap image = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);


                        // The picked file is deleted and the scaled, rotated copy is written to
                        // VitalsPhoto as temp.png. This name stays in image_filename only until
                        // the crop result replaces it.
                        image_filename = "temp.png";

                        f.delete();
                        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", "temp.png");


                        // The URI is built before the write; it only names the file, and
                        // performCrop uses it as the crop input.
                        Uri uri = FileProvider.getUriForFile(this.getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", file);

                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            image.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                            fOut.flush(); // Not really required
                            fOut.close(); // do not forget to close the stream
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        performCrop(uri);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            } else if (requestCode == 2) {


                try {

                    // Resolves the returned content URI to a file path through the MediaStore DATA
                    // column and stops with a toast if that path is null.
                    Uri imageUri = imageReturnedIntent.getData();
                    File imagefile;
                    if (imageUri != null) {

                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getContentResolver().query(imageUri, proj, null, null, null);
                        cursor.moveToFirst();
                        int column_index = 0;
                        if (cursor.getCount() > 0) {
                            column_index = cursor.getColumnIndex(proj[0]);
                        }


                        String filename = cursor.getString(column_index);

                        if (filename == null) {
                            Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        InputStream is = new FileInputStream(filename);

                        imagefile = new File(filename);


                        BitmapFactory.Options o = new BitmapFactory.Options();
                        // The first pass reads only the dimensions. Its stream is then used up, so
                        // a second stream is opened for the real decode.
                        o.inJustDecodeBounds = true;

                        BitmapFactory.decodeStream(is, null, o);
                        is.close();

                        int REQUIRED_SIZE = 600;

                        int width_tmp = o.outWidth, height_tmp = o.outHeight;


                        InputStream inputStream = new FileInputStream(filename);


                        cursor.close();

                        // Decode bitmap with inSampleSize set
                        BitmapFactory.Options o2 = new BitmapFactory.Options();
                        // Downsamples to about 600 px. For 4000x3000, max(6, 5) is 6, and the
                        // decoder rounds that down to the power of two 4, giving 1000x750. An
                        // image smaller than 600 on both sides gives 0, which the decoder treats
                        // as 1.
                        o2.inSampleSize = Math.max(width_tmp / REQUIRED_SIZE, height_tmp / REQUIRED_SIZE);
                        Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);


                        Matrix m = new Matrix();
                        RectF inRect = new RectF(0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight());
                        RectF outRect = new RectF(0, 0, REQUIRED_SIZE, REQUIRED_SIZE);
                        // Scales the decoded bitmap to fit inside 600x600 while keeping its aspect
                        // ratio; values[0] and values[4] are the matrix's x and y scale factors.
                        // For 1000x750 the scale is min(0.6, 0.8) = 0.6, giving 600x450, and a
                        // 500x400 image is enlarged by 1.2 to 600x480.
                        m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
                        float[] values = new float[9];
                        m.getValues(values);

                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(selectedBitmap, (int) (selectedBitmap.getWidth() * values[0]), (int) (selectedBitmap.getHeight() * values[4]), true);

                        Matrix matrix = new Matrix();
                        // Reads the EXIF orientation from the original file, because the decoded
                        // bitmap does not carry it.
                        matrix.postRotate(neededRotation(imagefile));

                        if (resizedBitmap == null) {
                            Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            Bitmap image = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);

                            // As with request code 1, the result is written as temp.png in
                            // VitalsPhoto and passed to performCrop.
                            image_filename = "temp.png";

                            File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto", "temp.png");

                            Uri uri = FileProvider.getUriForFile(this.getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", file);

                            OutputStream fOut = null;
                            try {
                                fOut = new FileOutputStream(file);
                                image.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                                fOut.flush(); // Not really required
                                fOut.close(); // do not forget to close the stream
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            performCrop(uri);
                        }
                    }

                } catch (IOException e) {
                    Log.e("Imagi", e.getMessage(), e);
                }


            } else if (requestCode == 3) {


                Calendar myCalendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                // Gives the cropped photo a unique 14-digit time-stamp name, so each new photo
                // gets its own file and does not overwrite earlier ones.
                image_filename = sdf.format(myCalendar.getTime()) + ".png";


                File file2copy = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto" + "/" + image_filename);
                // temp2.png is the file performCrop asked the crop app to write its output to.
                File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto" + "/temp2.png");

                try {
                    // Success is judged by whether the copy produced a regular file. On an
                    // IOException the flag stays false and the old picture remains shown.
                    copy(file, file2copy);

                    if (file2copy.isFile()) {
                        new_image_uploaded = true;
                    } else {
                        new_image_uploaded = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


                if (new_image_uploaded) {

                    if (file2copy.exists()) {
                        thumbnail = BitmapFactory.decodeFile(file2copy.getAbsolutePath());
                        imageM.setBackgroundColor(getResources().getColor(R.color.white));
                        imageM.setImageBitmap(thumbnail);
                    }

                    File file_temp = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto" + "/temp.png");
                    File file_temp2 = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto" + "/temp2.png");
                    // Both working files are removed only after a successful copy.
                    file_temp.delete();
                    file_temp2.delete();

                }

            } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {

                // Gets the picked image URI from the chooser result. On devices that need read
                // permission for it, the URI is parked in mCropImageUri and request code 201 is
                // used, which onRequestPermissionsResult checks before starting the cropper.
                Uri imageUri = CropImage.getPickImageResultUri(getActivity(), imageReturnedIntent);

                // For API >= 23 we need to check specifically that we have permissions to read external storage.
                if (CropImage.isReadExternalStoragePermissionsRequired(getActivity(), imageUri)) {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    mCropImageUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                } else {
                    // no permissions required or already granted, can start crop image activity
                    startCropImageActivity(imageUri);
                }


            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);

                // Redundant with the outer check, but kept as a guard around the cropper's own
                // result.
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUri();

                    Calendar myCalendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The cropped file is copied from the cropper's output path into VitalsPhoto
                    // under a time-stamped name, which image_filename now holds for the next save.
                    image_filename = sdf.format(myCalendar.getTime()) + ".png";


                    File file2copy = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto" + "/" + image_filename);
                    File file = new File(resultUri.getPath());

                    try {
                        copy(file, file2copy);

                        if (file2copy.isFile()) {
                            new_image_uploaded = true;
                        } else {
                            new_image_uploaded = false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (new_image_uploaded) {

                        if (file2copy.exists()) {
                            thumbnail = BitmapFactory.decodeFile(file2copy.getAbsolutePath());
                            imageM.setBackgroundColor(getResources().getColor(R.color.white));
                            imageM.setImageBitmap(thumbnail);
                        }
                    }

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
            }
        }
    }

    /**
     * Starts the cropper library with the minimum and maximum crop result sizes both set to 1250
     * by 1250 pixels. Its result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri).setMinCropResultSize(1250, 1250)
                .setMaxCropResultSize(1250, 1250).setMinCropWindowSize(0, 0).setActivityTitle("123 For best result");
        Intent intent = CropImage.activity(imageUri).setMinCropResultSize(1250, 1250)
                .setMaxCropResultSize(1250, 1250).setMinCropWindowSize(0, 0).setActivityTitle("123 For best result").getIntent(getActivity());
        startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }


    /**
     * Asks a system crop activity to crop picUri and write its output to temp2.png in VitalsPhoto.
     * The result returns under request code 3. If no app handles the crop action, a toast is shown
     * instead.
     */
    private void performCrop(Uri picUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("crop", "true");
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // Requests output at the screen's pixel size.
            cropIntent.putExtra("outputX", width);
            cropIntent.putExtra("outputY", height);
            cropIntent.putExtra("return-data", true);
            cropIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/VitalsPhoto" + "/temp2.png");

            try {
                // The target file is created first so the FileProvider URI names an existing file
                // that the crop app can write into.
                file.createNewFile();
            } catch (IOException e) {
                Log.e("io", e.getMessage());
            }

            Uri uri = FileProvider.getUriForFile(this.getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", file);

            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            cropIntent.putExtra("return-data", true);

            // Each activity that can take the crop intent gets read and write access to the output
            // URI, so whichever one the user picks can save there.
            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, 3);


        } catch (ActivityNotFoundException anfe) {
            // display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    /**
     * Copies src to dst in 1 KB chunks, overwriting dst. For example, a 2500-byte file is read as
     * 1024, 1024 and 452 bytes, after which read returns -1 and the loop stops.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();

    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270. Normal, missing,
     * mirrored or unreadable metadata all return 0, so callers apply no rotation then.
     */
    public static int neededRotation(File jpgFile) {
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(jpgFile.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Continues the cropper flow that was paused for permission under code 201. It starts only
     * when the saved URI exists and the first result is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 201) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(getActivity(), "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    void saveVitalOnChanged(TextView label, EditText value) {
    }


    /**
     * Saves the whole screen in the background. onPreExecute shows the progress dialog,
     * doInBackground stores each filled vital, the custom rows and the note, and onPostExecute
     * switches to the Vitals View screen and starts HomeActivity's sharing update.
     */
    private class asyncSaveVitals extends AsyncTask<String, Void, Boolean> {

        public asyncSaveVitals() {

        }


        @Override
        protected void onPostExecute(Boolean result) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ((HomeActivity) ctx).toastMessage("Vitals successfully saved");
            ((HomeActivity) ctx).onFragmentSelected("Vitals View");

            // Runs after the database writes in doInBackground have finished.
            new HomeActivity.asyncUpdateSharing(ctx).execute();
        }

        @Override
        protected void onPreExecute() {
            // things to be done before execution of long running operation. For
            // example showing ProgessDialog
            progressDialog.setMessage("Saving vitals...");
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {

            // Built once, so every row saved by this task shares the same date and timestamp.
            Calendar myCalendar = Calendar.getInstance();

            if (dateHeader != null) {
                Calendar now = Calendar.getInstance();
                myCalendar.setTime(dateHeader);
                myCalendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                myCalendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                myCalendar.set(Calendar.SECOND, now.get(Calendar.SECOND));
            }

            // Empty fields are skipped inside saveVitals, so only filled vitals create rows.
            saveVitals(blood_pressure_label, blood_pressure_value, myCalendar, false);
            saveVitals(blood_glucose_label, blood_glucose_value, myCalendar, false);
            saveVitals(pulse_rate_label, pulse_rate_value, myCalendar, false);
            saveVitals(inr_label, inr_value, myCalendar, false);
            saveVitals(spo2_label, spo2_value, myCalendar, false);
            saveVitals(weight_label, weight_value, myCalendar, false);
            saveVitals(temperature_label, temperature_value, myCalendar, false);
            saveVitals(pain_label, pain_value, myCalendar, false);


            // Custom rows are read by position in the container, which matches the order they were
            // inflated in onCreateView.
            for (int i = 0; i < custom_vital_count; i++) {
                View v = custom_vital_container.getChildAt(i);
                TextView label = (TextView) v.findViewById(R.id.custom_label);
                EditText value = (EditText) v.findViewById(R.id.custom_value);
                saveVitals(label, value, myCalendar, true);
            }


            // Saves the note the same way as the recordDailyDiary click, but with this task's
            // shared timestamp. The text is not cleared, because the screen is replaced in
            // onPostExecute.
            if (!vital_notes.getText().toString().equalsIgnoreCase("")) {

                ContentValues values = new ContentValues();
                values.put("uid", ConfigSetting.id);
                values.put("date", dateFormat.format(myCalendar.getTime()));
                values.put("timestamp", timeStampFormat.format(myCalendar.getTime()));
                values.put("notes", vital_notes.getText().toString());

                long note_saved = dataHelper.saveNewDiary(values);

                if (note_saved > 0) {

                    ContentValues values2 = new ContentValues();
                    values2.put("uid", ConfigSetting.id);
                    values2.put("test", "Daily Diary");
                    values2.put("result", vital_notes.getText().toString());
                    values2.put("unit", vital_notes.getText().toString());
                    values2.put("date", dateFormat.format(myCalendar.getTime()));
                    values2.put("time", timeFormat.format(myCalendar.getTime()));
                    values2.put("timestamp", timeStampFormat.format(myCalendar.getTime()));
                    values2.put("image", (byte[]) null);
                    values2.put("image_filename", "");
                    dataHelper.saveNewTest(values2);
                }
            }

            return true;
        }
    }

    /**
     * Adds a new Test row for one filled field and never updates an existing one, so each save
     * adds to the history. Unit and photo come from the day's latest row for that name, or from
     * CustomVital for custom fields. Without stored bytes, a default icon file is generated, and a
     * name with no row at all gets the default unit too.
     */
    void saveVitals(TextView label, EditText value, Calendar myCalendar, boolean is_custom) {
        String vital_label = label.getText().toString();
        String vital_value = value.getText().toString();

        // Empty input is ignored. For example, Pulse Rate "72" with no earlier row that day stores
        // result "72", unit "bpm" and the Pulse Rate icon.
        if (!vital_value.equalsIgnoreCase("")) {

            // Looks for the latest row for this name on the same day, the same lookup
            // measurementDialog uses, so units edited there are picked up here.
            String QRY = "Select * from Test where test='" + vital_label.replace("'", "''") + "' and date='" + dateFormat.format(myCalendar.getTime()) + "' order by timestamp DESC LIMIT 1";
            Log.d("QRY INSERT/UPDTE", QRY);
            Test test = dataHelper.getTestByQuery(QRY);

            if (is_custom) {
                QRY = "Select * from CustomVital where test='" + vital_label.replace("'", "''") + "' order by id DESC LIMIT 1";

                ArrayList<Test> testList = new ArrayList<>();
                testList = dataHelper.getCustomVitals(QRY);

                test = testList.get(0);
            }

            if (test != null) {
                if (test.image != null) {

                } else {
                    // getDefaultImage sets image_filename as a side effect, and that new name is
                    // copied back into the test.
                    test.image_filename = "";
                    test.image = null;

                    test.image = getDefaultImage(test);
                    test.image_filename = image_filename;
                }


            } else {
                // A brand-new vital for the day takes its unit from loadTestUnit, so built-in
                // names get their default and other names get an empty unit.
                test = new Test();
                test.id = 0;
                test.test = vital_label;
                test.image_filename = "";
                test.image = null;
                test.image = getDefaultImage(test);
                test.image_filename = image_filename;
                test.unit = "";

                test.unit = loadTestUnit(test);
            }


            ContentValues values = new ContentValues();
            values.put("uid", ConfigSetting.id);
            values.put("test", vital_label);
            values.put("result", vital_value);
            values.put("unit", test.unit);
            values.put("date", dateFormat.format(myCalendar.getTime()));
            // The time column takes the label's text, which may be a picked time, while timestamp
            // follows the header day with the current clock time.
            values.put("time", timer.getText().toString());
            values.put("timestamp", timeStampFormat.format(myCalendar.getTime()));
            values.put("image", test.image);
            values.put("image_filename", test.image_filename);

            long id = dataHelper.saveNewTest(values);

        }
    }


    /**
     * Turns one vital into a Medicine entry that the reminder screen can schedule. The label and
     * value are copied in the constructor, and the created or updated entry is left in the
     * medicine field for onPostExecute.
     */
    private class asyncSaveVitalToMeds extends AsyncTask<String, Void, Boolean> {

        String vital_value = "";
        String vital_label = "";
        boolean is_custom = false;

        public asyncSaveVitalToMeds(TextView label, EditText value, boolean is_custom) {
            vital_label = label.getText().toString();
            vital_value = value.getText().toString();
            this.is_custom = is_custom;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On success, HomeActivity receives the entry as edit_med and edit_med_id and switches
            // to the reminder schedule screen; when no entry is set, only a toast is shown.
            if (!result) {
                ((HomeActivity) getActivity()).toastMessage("Please record your vital first.");
            } else {

                Medicine finalMedicine = medicine;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (medicine != null) {
                                ((HomeActivity) getActivity()).edit_med = finalMedicine;
                                ((HomeActivity) getActivity()).edit_med_id = finalMedicine.id;
                                ((HomeActivity) getActivity()).onFragmentSelected("Medicine Reminder Schedule");
                                ((HomeActivity) getActivity()).highlightMainMenu("AddMeds");

                            } else {
                                ((HomeActivity) getActivity()).toastMessage("Unable to schedule vital record.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }

        @Override
        protected void onPreExecute() {
            // things to be done before execution of long running operation. For
            // example showing ProgessDialog
            progressDialog.setMessage("Scheduling vitals...");
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {

            Calendar myCalendar = Calendar.getInstance();

            if (dateHeader != null) {
                Calendar now = Calendar.getInstance();
                myCalendar.setTime(dateHeader);
                myCalendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                myCalendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                myCalendar.set(Calendar.SECOND, now.get(Calendar.SECOND));
            }


            // Unlike saveVitals, this lookup has no date filter, so it takes the latest row for
            // this name on any day.
            String QRY = "Select * from Test where test='" + vital_label.replace("'", "''") + "'  order by timestamp DESC LIMIT 1";
            Test test = dataHelper.getTestByQuery(QRY);

            if (is_custom) {
                QRY = "Select * from CustomVital where test='" + vital_label.replace("'", "''") + "'  order by id DESC LIMIT 1";

                ArrayList<Test> testList = new ArrayList<>();
                testList = dataHelper.getCustomVitals(QRY);

                test = testList.get(0);
            }

            Log.d("QRY INSERT/UPDTE", QRY);

            // Without stored bytes, getDefaultImage creates the icon file and bytes. The new file
            // name comes back through image_filename.
            if (test != null) {
                if (test.image != null) {
                    Log.d("QRY INSERT/UPDTE", "with image " + test.image_filename);

                } else {
                    Log.d("QRY INSERT/UPDTE", "no image " + test.image_filename);
                    test.image_filename = "";
                    test.image = null;

                    test.image = getDefaultImage(test);
                    test.image_filename = image_filename;
                    Log.d("QRY INSERT/UPDTE", "added default image " + test.image_filename);
                }


            } else {
                // With no row at all, the entry gets a default photo but keeps the typed label as
                // its name.
                test = new Test();
                test.test = vital_label;
                test.image_filename = "";
                test.image = null;
                test.image = getDefaultImage(test);
                test.image_filename = image_filename;
            }


            // The entry is built from the vital's name and photo, with most medicine fields left
            // empty.
            medicine = new Medicine();
            medicine.medicine_notes = "";
            medicine.image_filename = test.image_filename;
            medicine.image = test.image;
            medicine.uid = ConfigSetting.id;
            medicine.name = test.test;
            // does_amount "Test" marks the entry as a vital rather than a medicine. The lookup
            // below relies on this value to find entries made here.
            medicine.does_amount = "Test";
            medicine.does_per_day = "1";
            // Fixed values: one dose per day, stop set to 365, schedule "Y", and created_date
            // formatted with DateUtil's date pattern from the header day.
            medicine.stop = 365;
            medicine.note = "";
            medicine.w_insurance = "";
            medicine.wo_insurance = "";
            medicine.doctor = "";
            medicine.pharmacist_name = "";
            medicine.rx_number = "";
            medicine.pills_on_hand = "";
            medicine.expiration_date = "";
            medicine.before_refill_date = "";
            medicine.number_refills_before = "";
            medicine.status = "";
            medicine.medicine_repeat = "";
            SimpleDateFormat format0 = new SimpleDateFormat(DateUtil.getDateFormat());
            medicine.created_date = format0.format(myCalendar.getTime());
            medicine.Extra = "";
            medicine.schedule = "Y";
            medicine.at = "";
            medicine.start_time = "";

            // Finds an existing vital entry for this user with the same name whose Extra is not
            // 'D'. Tapping again for the same vital therefore updates that entry instead of adding
            // another.
            String QRY_med = "Select * from Medicine where name='" + String.valueOf(test.test).replace("'", "''") + "' AND does_amount='Test' AND Extra !='D' AND uid =" + ConfigSetting.id;
            int medicineID = dataHelper.getMedicineIdByName(QRY_med);
            if (medicineID > 0) {
                medicine.id = medicineID;
                dataHelper.updateMedicineOnly(medicine, String.valueOf(medicineID), "Y");
            } else {
                 // The inserted entry is the one returned by insertMedicineOnly, so onPostExecute
                 // gets the id that method assigned.
                 medicine = dataHelper.insertMedicineOnly(medicine, "");
            }


            return true;
        }
    }

    /**
     * Dismisses only when the dialog exists and is showing, so calling it twice is harmless.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Closes a progress dialog still showing when the fragment is destroyed, before the
        // superclass tears the fragment down.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Schedules a broadcast to AssignDailyDiarySavingSchedule at 11:59 PM today, after cancelling
     * any schedule already assigned through AddReminder.
     */
    void assignDailyDiarySavingSchedule() {
        Log.d("assignDailyDiary", "here");
        Calendar myCalendar = Calendar.getInstance();
        AddReminder.cancelAssignedDailyDiarySavingSchedule(getActivity());

        Date dateObject = null;

        // This local pattern shadows the field, so the date here is "yyyy-MM-dd", not the "MMM dd
        // yyyy" stored in rows.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timestampformat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        // Today's date plus " 11:59 PM", parsed with hh and the AM/PM marker, gives 23:59 local
        // time today.
        String timestampResult = dateFormat.format(myCalendar.getTime()) + " 11:59 PM";

        try {
            dateObject = timestampformat.parse(timestampResult);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dateObject != null) {
            Log.d("assignDailyDiary", "here 2");
            long scheduledTimeInMillis = dateObject.getTime();
            Intent intent = new Intent(getActivity(), AssignDailyDiarySavingSchedule.class);
            // Request code 1 together with this intent identifies the alarm. FLAG_IMMUTABLE stops
            // receivers from changing the intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // Exact and allowed to fire while the device is idle. If 23:59 has already passed,
            // AlarmManager fires the alarm right away, because the trigger time is in the past.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduledTimeInMillis, pendingIntent);
        }
    }
}
