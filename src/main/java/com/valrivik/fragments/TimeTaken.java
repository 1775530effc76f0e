/*
 * Shows, for the day picked in the HomeActivity header, which medicines are scheduled and which
 * were taken, for the current user or for all users when the combine box is ticked, and lets the
 * user record doses, vitals and notes. onCreateView binds the views, loads both lists through
 * DataHelper with QueryBuilder queries, and starts a thread that refreshes a time label every five
 * seconds until onDetach interrupts it. When sync is on, it also asks the server for queued SQL,
 * which UpdateData later replays into the local database. Dialogs built on the shared ctx record
 * missed, unscheduled and test doses, while createExcelSched asks the server for a report that
 * asyncSendExcelSched downloads and then emails or prints. The static lists and text views are
 * public so other classes can reach them, and isCheckData keeps printing locked until the update
 * check has ended.
 */
package com.valrivik.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valrivik.App;
import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.adapter.TimeTakenSheduleTodayAdapter;
import com.valrivik.adapter.TimeTakenTakenTodayAdapter;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.database.SQLitHelper;
import com.valrivik.modules.MQuery;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Notes;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.Setting;
import com.valrivik.modules.TakenToday;
import com.valrivik.modules.Test;
import com.valrivik.modules.UserList;
import com.valrivik.utils.Alerts;
import com.valrivik.utils.DateUtil;
import com.valrivik.utils.KeyBordUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.valrivik.utils.Const;

public class TimeTaken extends Fragment {

    /**
     * Request code for the speech recognizer started from the notes dialog; onActivityResult
     * matches only this code and copies the first recognized phrase into edt_notes.
     */
    private static final int SPEECH_REQUEST_NOTES = 11;
    /**
     * Set to the host activity in onCreateView and cast to HomeActivity by many dialogs and
     * callbacks, so this fragment only works inside a HomeActivity. Being static, it keeps
     * pointing at whichever activity last created a view of this class.
     */
    static Context ctx;
    /**
     * Scheduled rows for the header date, read by dialogMissedSched and by the scheduled adapter.
     * Each reload first calls clear(), which empties the instance already handed to an adapter,
     * and then assigns a freshly queried list.
     */
    public static ArrayList<ScheduledMeds> medicineArrayList = new ArrayList<>();
    /**
     * Taken rows for the header date, reloaded the same clear-then-replace way as
     * medicineArrayList; its size feeds txtTakenCount.
     */
    public static ArrayList<ScheduledMeds> medicineTakenArrayList = new ArrayList<>();
    ScrollView mainScrollView;
    RecyclerView shedule_today_recyclerview;
    Fragment fragment;
    int color2;
    RecyclerView taken_today_recyclerview;
    RelativeLayout sendExcel, title_bar4;
    TextView txt_takenToday, txt_scheduledToday, txt_notes, txt_go_quick_entry;
    TextView add_vitals;
    ImageView goQuickEntry;
    Button btn_record;
    TextView txtScheduledCount,txtTakenCount, txtUnscheduledCount;
    RelativeLayout txtPrint;
    /**
     * Clock thread that posts mRunnableUI every five seconds; onDetach interrupts it, which ends
     * its loop.
     */
    Thread thrd;
    /**
     * One progress dialog shared by every network call and report step, so a later step can change
     * the message of, or dismiss, a dialog an earlier step opened.
     */
    ProgressDialog progressDialog;
    Activity activity;
    LinearLayout tileScheduledToday, tileTakenToday, tileUnscheduleMedicine, tileVitals;
    /**
     * True while the matching list is expanded; scheduledTodayList and takenTodayList flip them on
     * each call, and quickViewMode sets both together.
     */
    public boolean is_scheduled_showing, is_taken_showing;
    TextView toggleScheduled, toggleTaken;
    NestedScrollView schedNestedScrollView, takenNestedScrollView;
    Class fragmentClass = null;
    String email ="";
    /**
     * isSendEmail picks the report path: true sends the Excel file by mail, false prints the PDF.
     * isCheckData starts false and turns true once the update check has finished or was skipped;
     * the print button refuses to start until then.
     */
    boolean isSendEmail = false, isCheckData = false;
    /**
     * Passed into both adapters when they are built, so a change only takes effect after the
     * adapters are rebuilt.
     */
    public boolean isQuickView = false;
    public String selected_tab = "scheduled";
    /**
     * Tomorrow's time in milliseconds, set by createExcelSched and read by asyncSendExcelSched to
     * build the report file name, so the download must follow a call to createExcelSched.
     */
    public String millisec = "";
    /**
     * PDF path set in asyncSendExcelSched.onPostExecute just before doCustomPrint, then read by
     * the print adapter's onWrite; GfileName1 holds the print job name.
     */
    File fileName2;
    String GfileName1;
    TimeTakenSheduleTodayAdapter timeTakenSheduleTodayAdapter;
    TimeTakenTakenTodayAdapter timeTakenTakenTodayAdapter;
    TextView edit_entries;
    EditText new_amount, ed_pb_low, ed_pb_high, ed_pain, ed_temp, ed_spo2, ed_plus_rate, ed_glucose, ed_weight, edt_notes;
    /**
     * Static so other classes can reach them: txt_time_test holds the time shown in the vitals
     * dialog, txt_schedule_time the time that recordMedicineTaken stores.
     */
    public static TextView txt_time_test, txt_schedule_time;
    ArrayList<TakenToday> listTakenToday = new ArrayList<>();
    SQLitHelper sqLitHelper;
    SQLiteDatabase sqLiteDatabase;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    DataHelper dataHelper;
    CheckBox chkCombineAllUser;
    /**
     * Recomputed from chkCombineAllUser before every query, so the checkbox is the only source for
     * this flag.
     */
    boolean is_combined_users = false;
    /**
     * Time label of the enter-meds dialog; dialogRecordMedicineTaken and showTakeCancelDialog
     * record doses with its text, so showEnterMedsDialog must have assigned it before either runs.
     */
    public static TextView txt_time;
    TextView viewMode;
    /**
     * Created once and reused; showEnterMedsDialog sets its content view again on every call,
     * which rebuilds the rows from an empty layout.
     */
    Dialog showEnterMedsDialog = null;
    /**
     * Medicines loaded with QueryBuilder.getChooseAnother for the current user and header date.
     * Each item's status is set to T, P or C by the dialogs and read by dialogRecordMedicineTaken;
     * the list is reloaded only when empty, so statuses survive reopening the dialog.
     */
    ArrayList<Medicine> chooseMedicineArrayList = new ArrayList<>();
    /**
     * Built when the notes dialog closes and read by addNotes.
     */
    Notes notes;
    /**
     * Day values parsed from MMM dd yyyy text, so they sit at midnight and compare by day.
     * dateHeader is also written by the medicine checkboxes from created_date, and
     * dialogSaveVitalResult dates vitals with whatever value it last held.
     */
    Date dateHeader , currentDate;
    PendingIntent pendingIntent;

    /**
     * Public no-argument constructor, which the fragment framework and UpdateData rely on when
     * they create instances by reflection.
     */
    public TimeTaken() { }

    /**
     * Inflates the layout, resolves the user, binds views and then loads data. setUpView has to
     * run before chkCombineAllUser is read further down, and the tile listeners forward to tab
     * views it assigns. Both lists are queried before dialogMissedSched, which reads
     * medicineArrayList, and the clock thread starts only after the time label exists.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_time_taken, container, false);

        dataHelper = new DataHelper(getActivity());
        // Gives thrd a non-null value until the clock thread replaces it below; onDetach reads
        // thrd.
        thrd = new Thread();

        progressDialog = new ProgressDialog(getActivity());
        ctx = getActivity();
        activity = getActivity();
        // Every preference in this class lives in the MST file; the email read here is read again
        // on each email click.
        SharedPreferences prefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        email = prefs.getString("email", "");

        // "All Users" is not a real user, fall back to the primary user
        if (ConfigSetting.user_name.equalsIgnoreCase("All Users")){
            // Switches to the first primary user; get(0) throws if getPrimaryUser returns an empty
            // list.
            ArrayList<UserList> userList = dataHelper.getPrimaryUser();
            ConfigSetting.id = userList.get(0).id;
            ConfigSetting.user_name = userList.get(0).user_name;
        }

        TextView backBtn = mView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onFragmentSelected("Startup Page");
            }
        });

        txtPrint = mView.findViewById(R.id.txtPrint);
        sendExcel = mView.findViewById(R.id.sendExcel);
        mainScrollView = mView.findViewById(R.id.mainScrollView);

        shedule_today_recyclerview = (RecyclerView) mView.findViewById(R.id.timeTaken_Shedule_today_recyclerView);
        taken_today_recyclerview = (RecyclerView) mView.findViewById(R.id.timeTaken_Taken_today_recyclerView);

        tileScheduledToday = mView.findViewById(R.id.tileScheduledToday);
        tileTakenToday = mView.findViewById(R.id.tileTakenToday);
        tileUnscheduleMedicine = mView.findViewById(R.id.tileUnscheduleMedicine);
        tileVitals = mView.findViewById(R.id.tileVitals);

        toggleScheduled = mView.findViewById(R.id.toggleScheduled);
        toggleTaken = mView.findViewById(R.id.toggleTaken);

        txtScheduledCount = mView.findViewById(R.id.txtScheduledCount);
        txtTakenCount = mView.findViewById(R.id.txtTakenCount);
        txtUnscheduledCount = mView.findViewById(R.id.txtUnscheduledCount);

        // Check text-to-speech data
        try {
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // Uses request code 0, which onActivityResult does not handle, so the check's result
            // is ignored; a device with no handler only logs the exception.
            startActivityForResult(checkTTSIntent, 0);
        } catch (ActivityNotFoundException e) {
            Log.d("error", String.valueOf(e));
        }

        setUpView(mView);

        arrayListSetting = dataHelper.getSetting();

        // Reads the email again on each click so a change made elsewhere is picked up. With no
        // address it shows an alert; otherwise it starts the Excel report that ends in an email
        // chooser. Unlike print, it does not wait for isCheckData.
        sendExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                email = prefs.getString("email", "");
                if(email.equalsIgnoreCase("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Set Valid Mail");
                    builder.setMessage("Please Enter Valid Mail In Email Notification Page");
                    AlertDialog dialog2 = builder.create();
                    dialog2.show();
                }else{
                    isSendEmail = true;
                    createExcelSched();
                }
            }
        });

        // Printing waits for isCheckData, which the update check or the sync-off path sets;
        // pressing earlier only shows a toast.
        txtPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("isCheckData", String.valueOf(isCheckData));
                if (isCheckData){
                    isSendEmail = false;
                    createExcelSched();
                }else{
                    Toast.makeText(getActivity(), "Please wait for another process to finish", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Header
        HomeActivity.user.setText(ConfigSetting.user_name);
        SharedPreferences prefs2 = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        String me_custom_value = prefs2.getString("me_custom_value", "");

        // For the user named Me, a non-empty custom label replaces the name in the header.
        if (ConfigSetting.user_name.equalsIgnoreCase("Me")){
            if(!me_custom_value.equalsIgnoreCase(""))
                HomeActivity.user.setText(me_custom_value);
        }

        txt_schedule_time = (TextView) mView.findViewById(R.id.txt_schedule_time);
        txt_schedule_time.setPaintFlags(txt_schedule_time.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getTimeFormat());
        final Date currentDateTime = new Date();
        // Starts at the current time; showTimeDialog overwrites it with h:mm AM/PM text, and
        // recordMedicineTaken stores that text as the taken time.
        txt_schedule_time.setText(sdf.format(currentDateTime).toString());
        txt_schedule_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(txt_schedule_time);
            }
        });

        SharedPreferences prefs1 = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        String dialog1 = prefs1.getString("show_time_taken_guide_basic", "");
        String dialog2 = prefs1.getString("show_time_taken_guide_advance", "");

        if (!dialog1.equalsIgnoreCase("")) {
            dialog2.equalsIgnoreCase("");
        }

        // CHECK IF THERE UPDATES
        try{
                String show_dialog = "";
                String show_only_checked_or_not_to_show_dialog = "";
                String login_time = "";
                String response_id = "";
                String sync_setting = "";

                show_dialog = prefs.getString("chk_dont_ask_again", "");
                show_only_checked_or_not_to_show_dialog = prefs.getString("chk_dont_ask_again_only_checked_or_not", "");
                login_time = prefs.getString("login_time_file_upload", "");
                response_id = prefs.getString("login_response_id", "");
                // sync_setting defaults to off, so the server is asked only when the stored value
                // is on in any letter case; otherwise isCheckData is set at once and printing
                // unlocks.
                sync_setting = prefs.getString("sync_setting", "off");

                try{
                    if (sync_setting.equalsIgnoreCase("on")){
                        try{
                            if (!response_id.isEmpty() && !response_id.equals("null")){
                                try{
                                    if (!login_time.equalsIgnoreCase("Yes")){
                                        try{
                                            int sched_count = dataHelper.getAnyCount("SELECT * FROM Schedule");
                                            int med_count = dataHelper.getAnyCount("SELECT * FROM Medicine");
                                            int test_count = dataHelper.getAnyCount("SELECT * FROM Test");

                                            Log.e("First Time Login ", "First Time Login ");

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }

                            // Turns the literal text null into an empty value so the comparisons
                            // below see no saved choice.
                            if (show_dialog.equalsIgnoreCase("") || show_dialog.isEmpty() || show_dialog.equals("null"))
                                show_dialog = "";

                            if (show_only_checked_or_not_to_show_dialog.equalsIgnoreCase("") || show_only_checked_or_not_to_show_dialog.isEmpty() || show_only_checked_or_not_to_show_dialog.equals("null"))
                                show_only_checked_or_not_to_show_dialog = "";

                            // Choice saved by showAlertDialog: CheckedYes or YES calls
                            // getUpdatedData without asking, while every other value calls
                            // checkAnyUpdate, which may prompt. With no login id both methods only
                            // set isCheckData.
                            if (show_dialog.equalsIgnoreCase("CheckedYes") || show_only_checked_or_not_to_show_dialog.equalsIgnoreCase("YES")) {
                                // Update right away when the user checked "don't ask again"
                                getUpdatedData();

                            } else if (show_dialog.equalsIgnoreCase("CheckedNo") || show_only_checked_or_not_to_show_dialog.equalsIgnoreCase("No")){
                                checkAnyUpdate();

                            }else{
                                checkAnyUpdate();

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        isCheckData = true;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
        }catch (Exception e){e.printStackTrace();}

        // Each tile forwards to the matching tab view with performClick, so the tile and the tab
        // share one toggle.
        tileScheduledToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_scheduledToday.performClick();
            }
        });

        tileTakenToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_takenToday.performClick();
            }
        });

        tileUnscheduleMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_go_quick_entry.performClick();
            }
        });

        tileVitals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onFragmentSelected("Daily Vitals");
            }
        });

        // Shows 0 first; the list is loaded only when empty, so if this fragment instance still
        // holds medicines from an earlier view the label stays at 0. On a fresh instance the list
        // is empty and the label gets the size of the query result.
        txtUnscheduledCount.setText("0");
        if (chooseMedicineArrayList.size() <= 0) {
            chooseMedicineArrayList = dataHelper.getMedicine(QueryBuilder.getChooseAnother(ConfigSetting.id, ((HomeActivity)getActivity()).getHeaderDate()));
            txtUnscheduledCount.setText(String.valueOf(chooseMedicineArrayList.size()));
        }

        if (chkCombineAllUser.isChecked()) {
            is_combined_users = true;
        } else {
            is_combined_users = false;
        }

        // Loads both lists here only to fill the counters; the adapters are built later by the
        // tab, quick view or checkbox handlers.
        if (is_combined_users) {
            medicineArrayList = dataHelper.getScheduleForToday(QueryBuilder.getScheduleTodayQueryAllUsers(ConfigSetting.id, ((HomeActivity)getActivity()).getHeaderDate()));
        } else {
            medicineArrayList = dataHelper.getScheduleForToday(QueryBuilder.getScheduleTodayQuery(ConfigSetting.id, ((HomeActivity)getActivity()).getHeaderDate()));
        }
        txtScheduledCount.setText(String.valueOf(medicineArrayList.size()));

        medicineTakenArrayList.clear();

        if (is_combined_users) {
            medicineTakenArrayList = dataHelper.getScheduleForToday(QueryBuilder.getTakenTodayQueryAllUsers(ConfigSetting.id, ((HomeActivity)getActivity()).getHeaderDate()));
        } else {
            medicineTakenArrayList = dataHelper.getScheduleForToday(QueryBuilder.getTakenTodayQuery(ConfigSetting.id, ((HomeActivity)getActivity()).getHeaderDate()));
        }

        txtTakenCount.setText(String.valueOf(medicineTakenArrayList.size()));

        // Runs on the UI thread and rewrites txt_schedule_time with the current time; the
        // interrupt check skips a post that arrives after onDetach.
        final Runnable mRunnableUI = new Runnable() {
            @Override
            public void run() {
                if (!thrd.isInterrupted()){
                    final SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getTimeFormat());
                    Date currentDateTime = new Date();
                    txt_schedule_time.setText(sdf.format(currentDateTime).toString());
                }
            }
        };

        // Refresh the displayed time every 5 seconds
        thrd = new Thread() {
            @Override
            public void run() {
                try {
                    // Interrupting during sleep throws InterruptedException, which ends the loop;
                    // the flag test covers an interrupt that lands between sleeps.
                    while (!isInterrupted()) {
                        Thread.sleep(5000);
                        activity.runOnUiThread(mRunnableUI);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        thrd.start();

        // When isGotoSchedulePage is set, both flags are cleared and the schedule reload is
        // skipped this once.
        if (prefs1.getBoolean("isGotoSchedulePage", false)) {
            SharedPreferences.Editor editor = prefs1.edit();
            editor.putBoolean("isGotoSchedule", false);
            editor.putBoolean("isGotoSchedulePage", false);
            editor.commit();

        }else{
            Log.d("isFromNotif", String.valueOf(((HomeActivity)ctx).isFromNotif));
            // isReloadingSched keeps two reloads from overlapping and asyncReloadSchedule clears
            // it when done; arriving from a notification also skips the reload. If a reload is
            // already flagged, the flag is reset here instead, and isFromNotif is consumed every
            // time.
            if (!((HomeActivity)ctx).isReloadingSched && !((HomeActivity)ctx).isFromNotif){
                ((HomeActivity)ctx).isReloadingSched = true;
                new asyncReloadSchedule().execute();
            }else {
                ((HomeActivity)ctx).isReloadingSched = false;
            }
            ((HomeActivity)ctx).isFromNotif = false;
        }

        viewMode = mView.findViewById(R.id.viewMode);

        // Switches between quick view and normal mode, then posts the scroll so it runs after the
        // rebuilt lists have been laid out.
        viewMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isQuickView)
                    quickViewMode(false);
                else
                    quickViewMode(true);

                mainScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mainScrollView.fullScroll(ScrollView.FOCUS_UP);
                        mainScrollView.scrollTo(0, 0);
                    }
                });
            }
        });

        // One-shot request from the activity to open in quick view; the flag is cleared after use.
        if (((HomeActivity)getActivity()).isQuickViewOn){
            quickViewMode(true);
            ((HomeActivity)getActivity()).isQuickViewOn = false;
        }

        ((HomeActivity)getActivity()).edit_med = null;
        ((HomeActivity)getActivity()).edit_med_id = 0;

        // Runs last because it lists rows from the medicineArrayList loaded above.
        dialogMissedSched();

        return mView;
    }

    /**
     * Builds a dialog with one row per scheduled dose whose date string equals today's and whose
     * time is not later than now, skipping Unscheduled items; it is shown only if at least one row
     * was added. Rows are chosen by the system date, not by the header date. Each row can be
     * quick-taken or removed, and the dialog closes once every row is hidden.
     */
    public void dialogMissedSched() {

        final Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_missed_scheduled);

        TextView btnDialogClose = dialog.findViewById(R.id.btn_dialog_close);
        TextView btnDialogClose2 = dialog.findViewById(R.id.btn_dialog_close2);
        TextView recordVitals = dialog.findViewById(R.id.recordVitals);

        LinearLayout collector_layout = (LinearLayout) dialog.findViewById(R.id.collector_layout);

        btnDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        btnDialogClose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        recordVitals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((HomeActivity) ctx).onFragmentSelected("Daily Vitals");
            }
        });
        boolean is_showing = false;

        Log.d("medicineArrayList", String.valueOf(medicineArrayList.size()));

        collector_layout.removeAllViews();
        for (int a = 0; a < medicineArrayList.size(); a++) {
            final ScheduledMeds list = medicineArrayList.get(a);
            Calendar calendar = Calendar.getInstance();
            // Both the current time and list.time go through hh:mm aa, so list.time must follow
            // that pattern, for example 08:30 PM.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMM dd yyyy");
            String systemTime = simpleDateFormat.format(calendar.getTime());
            String systemDate = simpleDateFormat2.format(calendar.getTime());

            if (systemDate.compareTo(list.date) == 0) {
                if (!list.time.equalsIgnoreCase("Unscheduled")) {
                    // !checktime(now, time) keeps doses whose time is at or before now. With now
                    // 03:15 PM and a dose at 02:00 PM, now is not before the dose, checktime
                    // returns false and the row is added; a time that fails to parse also returns
                    // false, so it is added as well.
                    if (!checktime(systemTime, list.time)) {

                        is_showing = true;
                        LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View row = vi.inflate(R.layout.list_missed_scheduled, null, false);

                        TextView medsName = (TextView) row.findViewById(R.id.medsName);
                        TextView doseAmount = (TextView) row.findViewById(R.id.doseAmount);
                        TextView doseQty = (TextView) row.findViewById(R.id.doseQty);
                        TextView quickTake = (TextView) row.findViewById(R.id.quickTake);
                        TextView remove = (TextView) row.findViewById(R.id.removeBtn);
                        TextView time = (TextView) row.findViewById(R.id.time);

                        RelativeLayout header = (RelativeLayout) row.findViewById(R.id.header);
                        RelativeLayout MissedSchedLayout = (RelativeLayout) row.findViewById(R.id.MissedSchedLayout);
                        ImageView imgSchedule = row.findViewById(R.id.img_schedule_med);

                        medsName.setText(list.medicine.name);
                        doseAmount.setText(list.does_amount);
                        doseQty.setText(list.dose_qty);
                        time.setText(list.time.toUpperCase());

                        Bitmap bitmap = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;

                        if (list.medicine.image != null) {
                            bitmap = BitmapFactory.decodeByteArray(list.medicine.image, 0, list.medicine.image.length, options);
                        }

                        if (bitmap != null) {
                            imgSchedule.setImageBitmap(bitmap);
                        }

                        // Records the dose as taken at the current time, opens the vitals dialog
                        // when the record succeeds and the medicine's does_amount is Test, hides
                        // the row and reloads both lists. The dialog closes when every child of
                        // collector_layout is GONE; that loop looks at the row roots, so it relies
                        // on MissedSchedLayout being the root view of each inflated row.
                        quickTake.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getTimeFormat());
                                Date currentDateTime = new Date();
                                try{
                                    String currentTime = sdf.format(currentDateTime).toString();

                                    boolean isTaken = dataHelper.setMedicineTaken(list.id, "T", currentTime,list.timestamp,list.mid,list.dose_qty);
                                    Log.d("isTaken", String.valueOf(isTaken));
                                    if (isTaken && list.medicine.does_amount.equalsIgnoreCase("Test")) {
                                        dialogSaveVitalResult(list);
                                    }

                                    MissedSchedLayout.setVisibility(View.GONE);

                                    scheduledTodayListCombineAll();
                                    takenTodayListCombineAll();
                                    int count = collector_layout.getChildCount();
                                    int goneCounter = 0;

                                    for (int i = 0; i < count; i++) {
                                        if (collector_layout.getChildAt(i).getVisibility() == View.GONE) {
                                            ++goneCounter;
                                        }
                                    }

                                    if (count == goneCounter) {
                                        dialog.dismiss();
                                    }
                                    Log.d("goneCounter", String.valueOf(goneCounter));
                                    Log.d("count", String.valueOf(count));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Hides the row without recording anything; the same all-gone count closes
                        // the dialog.
                        remove.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MissedSchedLayout.setVisibility(View.GONE);

                                int count = collector_layout.getChildCount();
                                int goneCounter = 0;

                                for (int i = 0; i < count; i++) {
                                    if (collector_layout.getChildAt(i).getVisibility() == View.GONE) {
                                        ++goneCounter;
                                    }
                                }

                                if (count == goneCounter) {
                                    dialog.dismiss();
                                }

                                Log.d("goneCounter", String.valueOf(goneCounter));
                                Log.d("count", String.valueOf(count));
                            }
                        });

                        // The four checks run in order and each later match overwrites the colour,
                        // so the last threshold earlier than the dose wins. Formatting with hh:mm
                        // aa drops the seconds, giving thresholds of 12:01 AM, 04:59 AM, 11:59 AM
                        // and 05:59 PM. A 02:00 PM dose passes the first three but not the fourth
                        // and ends yellow; an 08:00 PM dose ends blue; a 12:00 AM dose gets no
                        // colour.
                        Calendar day12 = Calendar.getInstance();
                        day12.set(Calendar.HOUR_OF_DAY, 0);
                        day12.set(Calendar.MINUTE, 1);
                        day12.set(Calendar.SECOND, 1);

                        boolean isDay12 = checktime(simpleDateFormat.format(day12.getTime()), list.time);
                        if (isDay12) {
                            header.setBackgroundColor(getActivity().getResources().getColor(R.color.green));
                        }

                        Calendar day4 = Calendar.getInstance();
                        day4.set(Calendar.HOUR_OF_DAY, 4);
                        day4.set(Calendar.MINUTE, 59);
                        day4.set(Calendar.SECOND, 59);

                        boolean isDay4 = checktime(simpleDateFormat.format(day4.getTime()), list.time);
                        if (isDay4) {
                            header.setBackgroundColor(getActivity().getResources().getColor(R.color.purple));
                        }

                        Calendar day11 = Calendar.getInstance();
                        day11.set(Calendar.HOUR_OF_DAY, 11);
                        day11.set(Calendar.MINUTE, 59);
                        day11.set(Calendar.SECOND, 59);

                        boolean isDay11 = checktime(simpleDateFormat.format(day11.getTime()), list.time);
                        if (isDay11) {
                            header.setBackgroundColor(getActivity().getResources().getColor(R.color.Yellow));
                        }

                        Calendar day5 = Calendar.getInstance();
                        day5.set(Calendar.HOUR_OF_DAY, 17);
                        day5.set(Calendar.MINUTE, 59);
                        day5.set(Calendar.SECOND, 59);

                        boolean isDay5 = checktime(simpleDateFormat.format(day5.getTime()), list.time);
                        if (isDay5) {
                            header.setBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                        }
                        collector_layout.addView(row);
                    }
                }
            }
        }

        if (is_showing) {
        dialog.show();
        }
    }

    /**
     * Parses both texts with hh:mm aa in the default locale, so only hour, minute and marker
     * matter. Returns true only when system is strictly earlier: 09:00 AM against 09:30 AM gives
     * true, equal times give false, and any parse failure gives false.
     */
    private boolean checktime(String system, String dbTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
        try {
            Date systemTime = simpleDateFormat.parse(system);
            Date DBtime = simpleDateFormat.parse(dbTime);
            if (systemTime.before(DBtime)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Dialog that records a reading for a scheduled test item. Blood Pressure shows two number
     * fields whose text watchers build numerator/denominator into the main field, plus a pulse
     * field; other items use the main field alone. Saving writes one Test row, updates the
     * scheduled item's dose amount with the same text, adds a Pulse Rate row when pulse is filled,
     * then starts HomeActivity.asyncUpdateSharing.
     */
    void dialogSaveVitalResult(ScheduledMeds list){
        final Dialog dialog = new Dialog(ctx);
        EditText edt_measurement_value;
        EditText edt_bp_numerator, edt_bp_denominator, edt_pulse_rate;
        TextView measurement_name, unit, btnSave, btnGotoVitals, closeDialog, unit_bpm;
        RelativeLayout bp_container;

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_record_vitals);

        edt_measurement_value = (EditText) dialog.findViewById(R.id.edt_measurement_value);
        edt_bp_numerator = (EditText) dialog.findViewById(R.id.edt_bp_numerator);
        edt_bp_denominator = (EditText) dialog.findViewById(R.id.edt_bp_denominator);
        edt_pulse_rate = (EditText) dialog.findViewById(R.id.edt_pulse_rate);

        measurement_name = (TextView) dialog.findViewById(R.id.measurement_name);
        unit = (TextView) dialog.findViewById(R.id.unit_value);

        btnSave = (TextView) dialog.findViewById(R.id.btnSave);
        btnGotoVitals = (TextView) dialog.findViewById(R.id.btnGotoVitals);
        closeDialog = (TextView) dialog.findViewById(R.id.closeDialog);
        unit_bpm = (TextView) dialog.findViewById(R.id.unit_bpm_value);
        bp_container = (RelativeLayout) dialog.findViewById(R.id.bp_container);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardFrom(ctx, v);
                dialog.dismiss();
            }
        });

        btnGotoVitals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hideKeyboardFrom(ctx, v);
                ((HomeActivity) ctx).onFragmentSelected("Daily Vitals");
            }
        });

        // Pulse fields are hidden by default and shown only for Blood Pressure.
        edt_pulse_rate.setVisibility(View.GONE);
        unit_bpm.setVisibility(View.GONE);
        if (list.medicine.name.equalsIgnoreCase("Blood Pressure")){
            edt_measurement_value.setVisibility(View.GONE);
            bp_container.setVisibility(View.VISIBLE);
            edt_pulse_rate.setVisibility(View.VISIBLE);
            unit_bpm.setVisibility(View.VISIBLE);

            edt_bp_numerator.requestFocus();
            try {
                InputMethodManager inputMethodManager = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            }
            catch (Exception e){

            }
        } else {
            edt_measurement_value.requestFocus();
            try {
                InputMethodManager inputMethodManager = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            }
            catch (Exception e){

            }
        }

        // Both watchers rebuild the same text, so editing either side refreshes it; an empty side
        // becomes 0, so 120 with an empty lower field gives 120/0.
        edt_bp_numerator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String numerator = "0";
                String denominator = "0";

                if (!edt_bp_numerator.getText().toString().equalsIgnoreCase(""))
                    numerator = edt_bp_numerator.getText().toString();

                if (!edt_bp_denominator.getText().toString().equalsIgnoreCase(""))
                    denominator = edt_bp_denominator.getText().toString();

                edt_measurement_value.setText(numerator + "/" + denominator );
            }
        });

        edt_bp_denominator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                String numerator = "0";
                String denominator = "0";

                if (!edt_bp_numerator.getText().toString().equalsIgnoreCase(""))
                    numerator = edt_bp_numerator.getText().toString();

                if (!edt_bp_denominator.getText().toString().equalsIgnoreCase(""))
                    denominator = edt_bp_denominator.getText().toString();

                edt_measurement_value.setText(numerator + "/" + denominator );
            }
        });

        // A test name with no stored Test gets an empty unit and no image, so the save below never
        // reads a null Test.
        Test t = dataHelper.getTestByName(list.medicine.name);
        if (t != null){
            unit.setText(t.unit);

        }else{
            t = new Test();
            t.unit = "";
            t.image = null;
            t.image_filename = "";
        }

        measurement_name.setText(list.medicine.name);

        Test finalT = t;
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For Blood Pressure the main field is filled by the watchers as soon as either
                // side is typed, so this check passes even with one side empty.
                if (!edt_measurement_value.getText().toString().equalsIgnoreCase("")){
                    Calendar cal = Calendar.getInstance();
                    // Keeps the day from dateHeader, set by the quick-entry button or a medicine
                    // checkbox, with the current clock time; with no dateHeader the reading is
                    // dated now.
                    if (dateHeader != null){
                        Calendar currentCal = Calendar.getInstance();
                        cal.setTime(dateHeader);
                        cal.set(Calendar.HOUR_OF_DAY, currentCal.get(Calendar.HOUR_OF_DAY));
                        cal.set(Calendar.MINUTE, currentCal.get(Calendar.MINUTE));
                        cal.set(Calendar.SECOND, currentCal.get(Calendar.SECOND));
                    }

                    SimpleDateFormat date_dateformat = new SimpleDateFormat("MMM dd yyyy");
                    SimpleDateFormat date_timeformat = new SimpleDateFormat(DateUtil.getTimeFormat());
                    SimpleDateFormat date_timestampformat = new SimpleDateFormat(DateUtil.getTimeStampFormat());

                    ContentValues newTest = new ContentValues();
                    newTest.put("uid", ConfigSetting.id);
                    newTest.put("test", list.medicine.name);
                    newTest.put("result", edt_measurement_value.getText().toString());
                    newTest.put("unit", finalT.unit);
                    newTest.put("date", date_dateformat.format(cal.getTime()));
                    newTest.put("time", date_timeformat.format(cal.getTime()));
                    newTest.put("timestamp", date_timestampformat.format(cal.getTime()));
                    newTest.put("image", finalT.image);
                    newTest.put("image_filename", finalT.image_filename);

                    dataHelper.saveNewTest(newTest);
                    dataHelper.updateVitalMedDoseAmount(list, edt_measurement_value.getText().toString());

                    // Reuses newTest and replaces only test, result and unit, so the pulse row
                    // shares the date, time, timestamp, uid and image of the main reading.
                    if (!edt_pulse_rate.getText().toString().equalsIgnoreCase("")){
                        newTest.put("test", "Pulse Rate");
                        newTest.put("result", edt_pulse_rate.getText().toString());
                        newTest.put("unit", "bpm");

                        dataHelper.saveNewTest(newTest);
                    }

                    Toast.makeText(ctx, "Vital has been recorded", Toast.LENGTH_SHORT ).show();
                    dialog.dismiss();

                    new HomeActivity.asyncUpdateSharing(ctx).execute();
                    hideKeyboardFrom(ctx, v);
                }
                else
                    Toast.makeText(ctx, "Please input value", Toast.LENGTH_SHORT ).show();
            }
        });

        dialog.show();
    }

    /**
     * Any failure, such as a view without a window, is swallowed so closing a dialog never throws.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        try{
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){ }
    }

    /**
     * true sets both shown flags and isQuickView before quickView, so the rebuilt adapters receive
     * quick mode, and both lists are shown. false rebuilds both lists in normal mode through the
     * CombineAll loaders, shows the unscheduled and vitals tiles, then hides both lists with minus
     * signs.
     */
    public void quickViewMode(boolean bool) {

        if (bool) {

            is_scheduled_showing = true;
            is_taken_showing = true;
            isQuickView = true;

            quickView();
            viewMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time_taken, 0, 0, 0);
            viewMode.setText("  Time Taken");

        } else {

            isQuickView = false;
            viewMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_drawer, 0, 0, 0);
            tileUnscheduleMedicine.setVisibility(View.VISIBLE);
            tileVitals.setVisibility(View.VISIBLE);

            viewMode.setText("  Quick View");

            toggleTaken.setText("-");
            toggleScheduled.setText("-");
            is_scheduled_showing = false;
            is_taken_showing = false;

            scheduledTodayListCombineAll();
            takenTodayListCombineAll();


            // Hidden after the reload, so the counters are current while the lists stay collapsed.
            taken_today_recyclerview.setVisibility(View.GONE);
            shedule_today_recyclerview.setVisibility(View.GONE);
        }
    }

    /**
     * When logged in and online, posts the login id, the last query time and the device id to
     * Const.GET_QUERY and reports the status with a toast; status 1 does nothing more here. The
     * progress dialog closes and isCheckData turns true on each finished branch, except that a
     * body which fails parsing leaves both as they were.
     */
    private void getUpdatedData() {
        Log.d("here","getUpdatedData");
        String response_id = "";
        SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);

        response_id = pref.getString("login_response_id", "");

        if (!response_id.isEmpty() && !response_id.equals("null")){

            if (Alerts.isNetworkAvailable(getActivity())) {

                progressDialog.setMessage("Updating the server...");
                progressDialog.setCancelable(true);
                progressDialog.show();

                try{

                    // Built inline and added to a new request queue on each call.
                    StringRequest getQueryRequest = new StringRequest(Request.Method.POST, Const.GET_QUERY,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(final String response) {
                                    try {
                                        JSONObject jObject = new JSONObject(response);
                                        Log.e("GET_QUERY RESPONSE", "GET_QUERY RESPONSE : " + response);
                                        int responseMsg = Integer.parseInt(jObject.getString("status"));
                                        progressDialog.dismiss();
                                        isCheckData = true;
                                        switch (responseMsg) {

                                            case 1:

                                                break;
                                            case 2:
                                                try {
                                                    Toast.makeText(getActivity(), "User Not Found", Toast.LENGTH_SHORT).show();
                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                // User not found
                                                break;
                                            case 3:
                                                try {
                                                    Toast.makeText(getActivity(), "New Version Not Found", Toast.LENGTH_SHORT).show();
                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                // Version not found
                                                break;
                                            default:
                                                    try {
                                                        Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                                                        // Data not upload
                                                        Log.e("Uploading Not Response", "Data Uploading Not Response : " + response);
                                                    } catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                break;

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            // Maps the Volley error type to a message; a type not listed leaves it
                            // null.
                            String message = null;
                            if (error instanceof NetworkError) {
                                message = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                message = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                message = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                message = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof TimeoutError) {
                                message = "Your Internet Connection is too slow, Please check your internet connection.";
                            }
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            Log.e("Uploading Error", "Uploading Data Error : " + error);
                            progressDialog.dismiss();
                            // Errors also unlock printing.
                            isCheckData = true;
                        }
                    }) {
                        // Volley calls this when the request is sent, so the preference values are
                        // read at send time; an empty or null last time is sent as empty text.
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            String uid = "";
                            String queryDateTime = "";
                            String did = "";
                            try{

                                SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                                queryDateTime = pref.getString("last_get_query_time", "");

                                Log.e("last_get_query_time", "last_get_query_time_add_meds : " + queryDateTime);

                                uid = pref.getString("login_response_id", "");

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            if (queryDateTime.equalsIgnoreCase("") || queryDateTime.isEmpty() || queryDateTime.equals("null"))
                                queryDateTime = "";

                            try {
                                // The device's ANDROID_ID goes out as did; a failure leaves it
                                // empty.
                                did = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            Log.e("DID", "DID : " + did);
                            Log.e("DATETIME", "DATETIME : " + queryDateTime);

                            params.put("uid", uid);
                            params.put("datetime", queryDateTime);
                            params.put("did", did);

                            return params;
                        }
                    };

                    // Initial timeout of 0 ms with the default retry count and backoff.
                    getQueryRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    RequestQueue requestQueue2 = Volley.newRequestQueue(getActivity());
                    requestQueue2.add(getQueryRequest);

                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                Alerts.showAlert("Check Your Internet Connection", getActivity());

                isCheckData = true;

            }
        }else {
            isCheckData = true;

        }
    }

    /**
     * Binds the tab, entry and checkbox views and their handlers; onCreateView depends on
     * chkCombineAllUser and the tab views being assigned here. Activity flags may open a tab
     * straight away, which loads its list.
     */
    void setUpView(final View mView) {
        title_bar4 = mView.findViewById(R.id.title_bar);
        txt_takenToday = mView.findViewById(R.id.takenToday_txt);
        txt_scheduledToday = mView.findViewById(R.id.scheduledToday_txt);

        goQuickEntry = mView.findViewById(R.id.goQuickEntry);

        txt_go_quick_entry = (TextView) mView.findViewById(R.id.txt_go_quick_entry);
        txt_go_quick_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the header day with today at midnight: a past day or today clears
                // chooseMedicineArrayList so showEnterMedsDialog reloads it, and a later day only
                // shows a toast. If the header text fails to parse, dateHeader keeps its previous
                // value.
                String date = ((HomeActivity) ctx).getHeaderDate();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy");
                try {
                    dateHeader = simpleDateFormat.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMM dd yyyy");
                String systemDate = simpleDateFormat2.format(calendar.getTime());
                try {
                    currentDate = simpleDateFormat2.parse(systemDate);
                    if (dateHeader.before(currentDate)) {
                        chooseMedicineArrayList.clear();
                        showEnterMedsDialog();
                    } else   if(currentDate.equals(dateHeader)){
                        chooseMedicineArrayList.clear();
                        showEnterMedsDialog();
                    }else {
                        Toast.makeText(getActivity(),"You can't take medicines in future date scheduled.",Toast.LENGTH_SHORT).show();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

        // Records every selected scheduled row at the time shown in txt_schedule_time.
        btn_record = (Button) mView.findViewById(R.id.record_medicine_taken);
        btn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordMedicineTaken(mView);
            }
        });

        // Assigned here, before onCreateView reads isChecked.
        chkCombineAllUser = (CheckBox) mView.findViewById(R.id.chkCombineAllUser);
        txt_notes = (TextView) mView.findViewById(R.id.txt_notes);
        txt_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotesDialog();
            }
        });
        txt_takenToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimeTakenTabSelected(mView.findViewById(R.id.takenToday_txt));
            }
        });

        txt_scheduledToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimeTakenTabSelected(mView.findViewById(R.id.scheduledToday_txt));
            }
        });

        // One-shot flags from the activity, cleared before use; both can apply, opening scheduled
        // and then taken.
        if (((HomeActivity)getActivity()).view_scheduled_med) {
            ((HomeActivity)getActivity()).view_scheduled_med = false;
            onTimeTakenTabSelected(mView.findViewById(R.id.scheduledToday_txt));
        }
        if (((HomeActivity)getActivity()).view_taken_med) {
            ((HomeActivity)getActivity()).view_taken_med = false;
            onTimeTakenTabSelected(mView.findViewById(R.id.takenToday_txt));
        }

        // Any change of the box re-queries both lists for one user or for all users.
        chkCombineAllUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkCombineAllUser.isChecked()) {
                    is_combined_users = true;
                } else {
                    is_combined_users = false;
                }
                scheduledTodayListCombineAll();
                takenTodayListCombineAll();
            }
        });

    }

    /**
     * Any view other than the scheduled tab counts as the taken tab.
     */
    public void onTimeTakenTabSelected(View v) {

        if (v.getId() == R.id.scheduledToday_txt) {
            selected_tab = "scheduled";
            scheduledTodayList(v);
            highlightMainMenu("Scheduled For Today");

        } else {
            selected_tab = "taken";
            takenTodayList(v);
            highlightMainMenu("Taken Today");
        }

    }

    /**
     * Resets both tabs to the plain colour, then marks only the named one; an unknown name leaves
     * both plain.
     */
    public void highlightMainMenu(String menu) {

        txt_takenToday.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimaryDark));
        txt_scheduledToday.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimaryDark));

        if (menu.equalsIgnoreCase("Taken Today")) {
            txt_takenToday.setBackgroundResource(R.drawable.title_square_selected);

        } else if (menu.equalsIgnoreCase("Scheduled For Today")) {
            txt_scheduledToday.setBackgroundResource(R.drawable.title_square_selected);
        }
    }

    /**
     * Guide dialog with basic and advanced panes. Once the basic guide is marked done only the
     * advanced pane shows; any change to either checkbox stores done for its pane and closes the
     * dialog.
     */
    private void showTimeTakenGuide() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_time_taken_guide);

        TextView basic = (TextView) dialog.findViewById(R.id.txtbasic);
        TextView advance = (TextView) dialog.findViewById(R.id.txtadvance);
        TextView close = (TextView) dialog.findViewById(R.id.txtclose);

        final LinearLayout basic_container = (LinearLayout) dialog.findViewById(R.id.basic_container);
        final LinearLayout advance_container = (LinearLayout) dialog.findViewById(R.id.advance_container);

        basic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                basic_container.setVisibility(View.VISIBLE);
                advance_container.setVisibility(View.GONE);
            }
        });

        advance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                basic_container.setVisibility(View.GONE);
                advance_container.setVisibility(View.VISIBLE);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        SharedPreferences prefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        String dialog1 = prefs.getString("show_time_taken_guide_basic", "");

        if (dialog1.equalsIgnoreCase("done")) {

            basic.setVisibility(View.GONE);
            basic_container.setVisibility(View.GONE);
            advance_container.setVisibility(View.VISIBLE);
        }

        CheckBox chkHideTimeTakeGuideBasic = (CheckBox) dialog.findViewById(R.id.chkHideTimeTakeGuideBasic);
        chkHideTimeTakeGuideBasic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences prefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("show_time_taken_guide_basic", "done");
                editor.commit();
                dialog.dismiss();
            }
        });

        CheckBox chkHideTimeTakeGuideAdvance = (CheckBox) dialog.findViewById(R.id.chkHideTimeTakeGuideAdvance);

        chkHideTimeTakeGuideAdvance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences prefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("show_time_taken_guide_advance", "done");
                editor.commit();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Reloads the scheduled list and its counter and rebuilds the adapter without changing whether
     * the list is expanded; used after data changes.
     */
    public void scheduledTodayListCombineAll() {

        if (chkCombineAllUser.isChecked()) {
            is_combined_users = true;
        } else {
            is_combined_users = false;
        }
        medicineArrayList.clear();

        if (is_combined_users) {
            medicineArrayList = dataHelper.getScheduleForToday(QueryBuilder.getScheduleTodayQueryAllUsers(ConfigSetting.id,((HomeActivity) ctx).getHeaderDate()));

        } else {
            Log.d("scheduled today ", QueryBuilder.getScheduleTodayQuery(ConfigSetting.id, ((HomeActivity)ctx).getHeaderDate()));
            medicineArrayList = dataHelper.getScheduleForToday(QueryBuilder.getScheduleTodayQuery(ConfigSetting.id, ((HomeActivity)ctx).getHeaderDate()));

        }

        txtScheduledCount.setText(String.valueOf(medicineArrayList.size()));

        // A new adapter is built on every reload and receives the header date and this fragment.
        timeTakenSheduleTodayAdapter = new TimeTakenSheduleTodayAdapter(getActivity(), medicineArrayList, shedule_today_recyclerview, ((HomeActivity) getActivity()).getHeaderDate(), this, isQuickView);
        shedule_today_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        shedule_today_recyclerview.setAdapter(timeTakenSheduleTodayAdapter);
    }

    /**
     * Same reload as scheduledTodayListCombineAll, then flips the expanded state: a shown list
     * hides with a minus sign, a hidden one shows with a plus sign.
     */
    public void scheduledTodayList(View v) {

        if (chkCombineAllUser.isChecked()) {
            is_combined_users = true;
        } else {
            is_combined_users = false;
        }
        medicineArrayList.clear();

        if (is_combined_users) {
            medicineArrayList = dataHelper.getScheduleForToday(QueryBuilder.getScheduleTodayQueryAllUsers(ConfigSetting.id, ((HomeActivity)getActivity()).getHeaderDate()));

        } else {
            medicineArrayList = dataHelper.getScheduleForToday(QueryBuilder.getScheduleTodayQuery(ConfigSetting.id, ((HomeActivity)getActivity()).getHeaderDate()));
        }

        txtScheduledCount.setText(String.valueOf(medicineArrayList.size()));

        timeTakenSheduleTodayAdapter = new TimeTakenSheduleTodayAdapter(getActivity(), medicineArrayList, shedule_today_recyclerview, ((HomeActivity)getActivity()).getHeaderDate(), this, isQuickView);
        shedule_today_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        shedule_today_recyclerview.setAdapter(timeTakenSheduleTodayAdapter);

        if (is_scheduled_showing) {
            is_scheduled_showing = false;
            toggleScheduled.setText("-");
            shedule_today_recyclerview.setVisibility(View.GONE);
        } else {
            is_scheduled_showing = true;
            toggleScheduled.setText("+");
            shedule_today_recyclerview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the taken list, counter and adapter without changing its visibility.
     */
    public void takenTodayListCombineAll() {

        if (chkCombineAllUser.isChecked()) {
            is_combined_users = true;
        } else {
            is_combined_users = false;
        }

        medicineTakenArrayList.clear();

        if (is_combined_users) {
            medicineTakenArrayList = dataHelper.getScheduleForToday(QueryBuilder.getTakenTodayQueryAllUsers(ConfigSetting.id, ((HomeActivity)getActivity()).getHeaderDate()));

        } else {
            medicineTakenArrayList = dataHelper.getScheduleForToday(QueryBuilder.getTakenTodayQuery(ConfigSetting.id, ((HomeActivity)getActivity()).getHeaderDate()));

        }

        txtTakenCount.setText(String.valueOf(medicineTakenArrayList.size()));

        // Unlike the scheduled adapter, the taken adapter gets no header date.
        timeTakenTakenTodayAdapter = new TimeTakenTakenTodayAdapter(getActivity(), medicineTakenArrayList, taken_today_recyclerview,this, isQuickView);
        taken_today_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        taken_today_recyclerview.setAdapter(timeTakenTakenTodayAdapter);

    }

    /**
     * Reloads the taken list, then flips its expanded state the same way as scheduledTodayList.
     */
    public void takenTodayList(View v) {

        if (chkCombineAllUser.isChecked()) {
            is_combined_users = true;
        } else {
            is_combined_users = false;
        }

        medicineTakenArrayList.clear();

        if (is_combined_users) {
            medicineTakenArrayList = dataHelper.getScheduleForToday(QueryBuilder.getTakenTodayQueryAllUsers(ConfigSetting.id, ((HomeActivity)getActivity()).getHeaderDate()));
        } else {
            medicineTakenArrayList = dataHelper.getScheduleForToday(QueryBuilder.getTakenTodayQuery(ConfigSetting.id, ((HomeActivity)getActivity()).getHeaderDate()));
        }

        txtTakenCount.setText(String.valueOf(medicineTakenArrayList.size()));

        timeTakenTakenTodayAdapter = new TimeTakenTakenTodayAdapter(getActivity(), medicineTakenArrayList, taken_today_recyclerview, this, isQuickView);
        taken_today_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        taken_today_recyclerview.setAdapter(timeTakenTakenTodayAdapter);

        if (is_taken_showing) {
            is_taken_showing = false;
            toggleTaken.setText("-");
            taken_today_recyclerview.setVisibility(View.GONE);
        } else {
            is_taken_showing = true;
            toggleTaken.setText("+");
            taken_today_recyclerview.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Re-queries only the taken list; the scheduled adapter is rebuilt from the medicineArrayList
     * already in memory. Both lists end visible with plus signs.
     */
    public void quickView() {

        if (chkCombineAllUser.isChecked()) {
            is_combined_users = true;
        } else {
            is_combined_users = false;
        }

        medicineTakenArrayList.clear();

        if (is_combined_users) {
            medicineTakenArrayList = dataHelper.getScheduleForToday(QueryBuilder.getTakenTodayQueryAllUsers(ConfigSetting.id, ((HomeActivity)getActivity()).getHeaderDate()));
        } else {
            medicineTakenArrayList = dataHelper.getScheduleForToday(QueryBuilder.getTakenTodayQuery(ConfigSetting.id, ((HomeActivity)getActivity()).getHeaderDate()));
        }

        txtTakenCount.setText(String.valueOf(medicineTakenArrayList.size()));

        timeTakenTakenTodayAdapter = new TimeTakenTakenTodayAdapter(getActivity(), medicineTakenArrayList, taken_today_recyclerview, this, isQuickView);
        taken_today_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        taken_today_recyclerview.setAdapter(timeTakenTakenTodayAdapter);

        txtScheduledCount.setText(String.valueOf(medicineArrayList.size()));

        timeTakenSheduleTodayAdapter = new TimeTakenSheduleTodayAdapter(getActivity(), medicineArrayList, shedule_today_recyclerview, ((HomeActivity)getActivity()).getHeaderDate(), this, isQuickView);
        shedule_today_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        shedule_today_recyclerview.setAdapter(timeTakenSheduleTodayAdapter);

        toggleTaken.setText("+");
        toggleScheduled.setText("+");
        taken_today_recyclerview.setVisibility(View.VISIBLE);
        shedule_today_recyclerview.setVisibility(View.VISIBLE);
    }

    /**
     * Dialog for entering several vitals at once into the ed_ fields, which are fragment fields
     * because addTestUseID reads them. When logged in, Save waits three seconds behind the
     * progress dialog and then calls addTest to fetch a server id; offline it saves at once
     * through offlineAddTest. Close only shows the same three-second wait.
     */
    protected void showTestDialog() {
        final Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_enter_test);

        // set the custom dialog components - text, image and button
        Button btnDialogClose = (Button) dialog.findViewById(R.id.btn_dialog_close);
        Button btnDialogSave = (Button) dialog.findViewById(R.id.btn_dialog_save);
        TextView txt_enter_test = dialog.findViewById(R.id.txt_enter_test);
        txt_enter_test.setPaintFlags(txt_enter_test.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_enter_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                ((HomeActivity) getActivity()).showTestSummary = true;
                ((HomeActivity) getActivity()).showSummaryVitals = true;
                ((HomeActivity) getActivity()).onFragmentSelected("Summary");
            }
        });

        txt_time_test = (TextView) dialog.findViewById(R.id.txt_time_test);
        final SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getTimeFormat());
        final Date currentDateTime = new Date();
        txt_time_test.setText(sdf.format(currentDateTime).toString());
        txt_time_test.setPaintFlags(txt_time_test.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        ed_pb_low = (EditText) dialog.findViewById(R.id.ed_pb_low);
        ed_pb_high = (EditText) dialog.findViewById(R.id.ed_pb_high);
        ed_glucose = (EditText) dialog.findViewById(R.id.ed_glucose);
        ed_weight = (EditText) dialog.findViewById(R.id.ed_weight);
        ed_plus_rate = (EditText) dialog.findViewById(R.id.ed_plus_rate);
        ed_spo2 = (EditText) dialog.findViewById(R.id.ed_spo2);
        ed_temp = (EditText) dialog.findViewById(R.id.ed_temp);
        ed_pain = (EditText) dialog.findViewById(R.id.ed_pain);

        txt_time_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(txt_time_test);
            }
        });

        btnDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String responseId = "";
                    responseId = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE).getString("login_response_id", "");
                    if (!responseId.isEmpty() && !responseId.equals("null")) {
                        progressDialog.setMessage("Please Wait Updating Data...");
                        progressDialog.setCancelable(true);
                        progressDialog.show();

                        // The Handler belongs to the UI thread that runs this click, so the
                        // delayed dismiss, and addTest on save, run on the UI thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 3000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });

        btnDialogSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String responseId = "";
                    responseId = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE).getString("login_response_id", "");
                    if (!responseId.isEmpty() && !responseId.equals("null")) {
                        progressDialog.setMessage("Please Wait Updating Data...");
                        progressDialog.setCancelable(true);
                        progressDialog.show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                addTest(dialog, "");

                            }
                        }, 3000);
                    } else {
                        addTest(dialog, "offlineAddTest");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        dialog.show();
    }

    /**
     * Reuses one dialog and sets its content view on each call, so the rows are appended to a
     * fresh empty layout and never duplicated. The time label resets to now on every open,
     * including reopenings from the amount and take dialogs.
     */
    protected void showEnterMedsDialog() {
        if (showEnterMedsDialog == null)
            showEnterMedsDialog = new Dialog(ctx);

        Objects.requireNonNull(showEnterMedsDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showEnterMedsDialog.setContentView(R.layout.dialog_enter_meds);

        // set the custom dialog components - text, image and button
        Button btnDialogClose = (Button) showEnterMedsDialog.findViewById(R.id.btn_dialog_close);
        TextView txt_enter_test = showEnterMedsDialog.findViewById(R.id.txt_add_meds);

        txt_time = (TextView) showEnterMedsDialog.findViewById(R.id.txt_time);
        txt_time.setPaintFlags(txt_time.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getTimeFormat());
        final Date currentDateTime = new Date();
        txt_time.setText(sdf.format(currentDateTime).toString());

        txt_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(txt_time);
            }
        });

        txt_enter_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showEnterMedsDialog.dismiss();
                ((HomeActivity) getActivity()).onFragmentSelected("Add Meds");

            }
        });

        Button btnRecord = showEnterMedsDialog.findViewById(R.id.record_medicine_taken);

        LinearLayout meds_list_linear_layout = (LinearLayout) showEnterMedsDialog.findViewById(R.id.enter_meds_layout);

        // Loads only when empty, so reopening after an amount edit or a take keeps the same
        // Medicine objects and their statuses; the quick-entry button clears the list to force a
        // reload.
        if (chooseMedicineArrayList.size() <= 0) {
            chooseMedicineArrayList = dataHelper.getMedicine(QueryBuilder.getChooseAnother(ConfigSetting.id, ((HomeActivity)ctx).getHeaderDate()));
        }

        EnterMedsList(meds_list_linear_layout);

        btnDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showEnterMedsDialog.dismiss();
            }
        });

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRecordMedicineTaken();
            }
        });

        // A failure to show, for example when the window is gone, is ignored.
        try {
            showEnterMedsDialog.show();
        }catch (Exception e){

        }

    }

    /**
     * Appends one row per medicine in list order; the index is passed but not used by the row.
     */
    void EnterMedsList(LinearLayout linear_layout) {
        for (int i = 0; i < chooseMedicineArrayList.size(); i++)
            linear_layout.addView(getEnterMedsView(chooseMedicineArrayList.get(i), i));
    }

    /**
     * Builds a checkbox row for one medicine and sets its dose_qty from does_per_day. A
     * does_per_day of 0 shows 1 and sets dose_qty 1.0; otherwise the text is parsed, so 2 gives
     * 2.0 and non-numeric text throws NumberFormatException. Rebuilding a row resets dose_qty from
     * does_per_day.
     */
    View getEnterMedsView(final Medicine medicine, int count) {
        LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = vi.inflate(R.layout.list_enter_meds, null, false);

        CheckBox meds = (CheckBox) row.findViewById(R.id.medsName);
        TextView dosage = (TextView) row.findViewById(R.id.dosage);
        TextView schedule = (TextView) row.findViewById(R.id.schedule);
        TextView amount = (TextView) row.findViewById(R.id.amount);
        amount.setPaintFlags(amount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        meds.setText(medicine.name);
        dosage.setText("" + medicine.does_amount);
        // The schedule column shows start_time, which showTakeCancelDialog clears before
        // recording.
        schedule.setText(medicine.start_time);

        if (medicine.does_per_day.equalsIgnoreCase("0")){
            amount.setText("1");
            medicine.dose_qty = Float.valueOf("1");
        }else{
            amount.setText(medicine.does_per_day);
            medicine.dose_qty = Float.parseFloat(medicine.does_per_day);

        }

        amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterMedsDialog.dismiss();
                showEditAmountDialog(medicine);
            }
        });

        // Compares the medicine's created_date, not the header date, with today. For a past day or
        // today, checking sets status T and opens the take dialog, while unchecking sets P; a
        // future created_date only shows a toast and leaves the status as it was. It also
        // overwrites dateHeader, which dialogSaveVitalResult reads later.
        meds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                String date = medicine.created_date;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy");
                try {
                    dateHeader = simpleDateFormat.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMM dd yyyy");
                String systemDate = simpleDateFormat2.format(calendar.getTime());
                try {
                    currentDate = simpleDateFormat2.parse(systemDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
             if (dateHeader.before(currentDate) ){
                    if (isChecked) {
                        medicine.status = "T";
                        showTakeCancelDialog(ctx, medicine);

                    } else {
                        medicine.status = "P";
                    }
             }else if(currentDate.equals(dateHeader)) {
                        if (isChecked) {
                            medicine.status = "T";
                            showTakeCancelDialog(ctx, medicine);

                        } else {
                            medicine.status = "P";
                        }
                }else{
                    Toast.makeText(ctx, "You can't take medicines in future date scheduled.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return row;
    }

    /**
     * Dialog for a new dose amount. Empty or non-numeric input gives a toast, and the code checks
     * only amount <= 12, so 12.5 is refused and 3 is accepted. On success the medicine gets status
     * C, the new dose_qty and does_per_day, the Medicine row with that id is updated, and the
     * enter-meds dialog is rebuilt; Close also returns to that dialog.
     */
    private void showEditAmountDialog(final Medicine medicine) {

        final Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_enter_meds_change_amount);

        // set the custom dialog components - text, image and button
        Button btnDialogClose = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btnDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                KeyBordUtils.hideSoftKeyboard(getActivity());
                showEnterMedsDialog();
            }
        });


        Button btnSave = (Button) dialog.findViewById(R.id.btn_save_amount);
        // new_amount is a field, so the save listener reads the field of the latest dialog.
        new_amount = (EditText) dialog.findViewById(R.id.new_dose_amount);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new_amount.getText().toString().equalsIgnoreCase("")){

                    int lenght_char = new_amount.getText().toString().length();
                    double amount;
                    try {
                        amount = Double.parseDouble(new_amount.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "Please enter amount...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (lenght_char > 0 && amount <= 12) {
                        KeyBordUtils.hideSoftKeyboard(getActivity());
                        // Status C is neither T nor P, so dialogRecordMedicineTaken skips this
                        // medicine until its box is ticked again.
                        medicine.status = "C";
                        medicine.dose_qty = Float.parseFloat(new_amount.getText().toString());
                        medicine.does_per_day =new_amount.getText().toString();
                        ContentValues medsAuditoUpdate = new ContentValues();
                        medsAuditoUpdate.put("does_per_day", medicine.does_per_day);
                        dataHelper.singleUpdate("Medicine", "id=" + medicine.id, medsAuditoUpdate);
                        dialog.dismiss();
                        showEnterMedsDialog();
                        Toast.makeText(getActivity(), "New amount added successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Amount shoulbe between 0 to 12", Toast.LENGTH_SHORT).show();
                    }

                }
                else
                    Toast.makeText(getActivity(), "Please enter amount...", Toast.LENGTH_SHORT).show();

            }
        });

        dialog.show();
    }

    /**
     * Loads notes for the header date and shows the last one. When DataHelper.getInputType()
     * returns V, lifting a finger on the field starts speech input and switches the field to
     * TYPE_NULL, so the keyboard no longer types into it. Closing inserts a new Notes row with the
     * current text, even when it is unchanged.
     */
    private void showNotesDialog() {

        final Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_notes);

        edt_notes = (EditText) dialog.findViewById(R.id.notes);
        // This local DataHelper shadows the field inside the dialog.
        final DataHelper dataHelper = new DataHelper(getActivity());
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat date_format = new SimpleDateFormat("MMMM dd,yyyy");
        final String strDate = date_format.format(cal.getTime());
        final ArrayList<Notes> notesArrayList = new ArrayList<>();
        notesArrayList.clear();

        notesArrayList.addAll(dataHelper.getNotes(QueryBuilder.notes_query(((HomeActivity)getActivity()).getHeaderDate())));

        if (notesArrayList.size() > 0) {
            edt_notes.setText(notesArrayList.get(notesArrayList.size() - 1).notes);
        }

        edt_notes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (dataHelper.getInputType().equalsIgnoreCase("V")) {

                        showGoogleInputDialog(SPEECH_REQUEST_NOTES);
                        edt_notes.setInputType(InputType.TYPE_NULL);
                    }

                }

                return false;
            }
        });

        // if button is clicked, close the custom dialog
        Button btnDialogClose = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btnDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                notes = new Notes();

                notes.notes = edt_notes.getText().toString();
                notes.uid = ConfigSetting.id;
                notes.date = ((HomeActivity) getActivity()).getHeaderDate();

                addNotes();

            }
        });
        dialog.show();
    }

    /**
     * Opens a 12-hour time picker at the current time and writes h:mm AM/PM text. Hour 0 becomes
     * 12 AM, 12 stays 12 PM, 13 becomes 1 PM and 9 stays 9 AM; minutes are padded to two digits
     * but the hour is not, so 9 and 5 give 9:05 AM.
     */
    private void showTimeDialog(final TextView time_text_view) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String am_pm = "AM";
                if (selectedHour > 12) {
                    selectedHour -= 12;
                    am_pm = "PM";
                } else if (selectedHour == 0) {
                    selectedHour += 12;
                } else if (selectedHour == 12) {
                    am_pm = "PM";
                }

                String minute = "";
                if (selectedMinute < 10) {
                    minute = "0" + String.valueOf(selectedMinute);
                } else {
                    minute = String.valueOf(selectedMinute);
                }

                time_text_view.setText("" + selectedHour + ":" + minute + " "+am_pm);
            }
        }, hour, minute, false);

        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    /**
     * Starts free-form speech recognition in the default locale; a device with no recognizer gets
     * a toast.
     */
    private void showGoogleInputDialog(int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getContext(), "Your device is not supported!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the notes speech request is handled, and its first result replaces the note text; the
     * TTS check and the email chooser codes fall through.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case SPEECH_REQUEST_NOTES: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    edt_notes.setText(result.get(0));
                }
                break;
            }
        }
    }

    /**
     * Marks every row in the adapter's static arrayList_schedule_today as taken at the time in
     * txt_schedule_time, then reloads both lists, each of which also flips its expanded state.
     * Clearing the static list afterwards keeps the same rows from being recorded again.
     */
    private void recordMedicineTaken(View v) {

        for (ScheduledMeds schedList : TimeTakenSheduleTodayAdapter.arrayList_schedule_today) {
            int mid = schedList.mid;
            int sid = schedList.medicine.id;
            String timestamp = schedList.timestamp;
            dataHelper.setMedicineTaken(schedList.id, "T", txt_schedule_time.getText().toString(),schedList.timestamp,schedList.mid,schedList.dose_qty);
        }
        takenTodayList(v);
        scheduledTodayList(v);
        TimeTakenSheduleTodayAdapter.arrayList_schedule_today.clear();
    }

    /**
     * offlineAddTest saves the ed_ fields with no server id and opens the Summary screen.
     * Otherwise, when online, it posts the login id and the highest local Medicine, User and Test
     * ids to Const.GET_MED_ID; only status 1 saves, passing the returned test_id, while any other
     * status, an error or no network saves nothing.
     */
    private void addTest(Dialog dialog, String dialogName) {
        if (dialogName.equalsIgnoreCase("offlineAddTest")){
            addTestUseID(dialog, "");

            ((HomeActivity) getActivity()).showTestSummary = true;
            ((HomeActivity) getActivity()).showSummaryVitals = true;
            ((HomeActivity) getActivity()).onFragmentSelected("Summary");

        }else{
            try{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Alerts.isNetworkAvailable(getActivity())) {

                            progressDialog.setMessage("Saving Data....");
                            progressDialog.setCancelable(true);
                            progressDialog.show();

                            StringRequest strReq = new StringRequest(Request.Method.POST, Const.GET_MED_ID, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jObject = new JSONObject(response);
                                        int responseMsg = Integer.parseInt(jObject.getString("status"));
                                        String medicine_id = jObject.getString("mid");
                                        String test_id = "";
                                        Log.e("GetMedID RESPONSE", "GetMedID RESPONSE : " + response);

                                        switch (responseMsg) {
                                            case 0:
                                                progressDialog.dismiss();

                                                break;
                                            case 1:
                                                // Data Uploaded
                                                medicine_id = jObject.getString("mid");
                                                String mst_user_id = jObject.getString("user_id");
                                                test_id = jObject.getString("test_id");

                                                progressDialog.dismiss();

                                                try {
                                                    addTestUseID(dialog, test_id);

                                                    ((HomeActivity) getActivity()).showTestSummary = true;
                                                    ((HomeActivity) getActivity()).showSummaryVitals = true;
                                                    ((HomeActivity) getActivity()).onFragmentSelected("Summary");

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                break;
                                            default:
                                                progressDialog.dismiss();
                                                break;
                                        }

                                    } catch (Exception jsEx) {
                                        jsEx.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    String message = null;
                                    if (error instanceof NetworkError) {
                                        message = "Cannot connect to Internet...Please check your connection!";
                                    } else if (error instanceof ServerError) {
                                        message = "The server could not be found. Please try again after some time!!";
                                    } else if (error instanceof AuthFailureError) {
                                        message = "Cannot connect to Internet...Please check your connection!";
                                    } else if (error instanceof ParseError) {
                                        message = "Parsing error! Please try again after some time!!";
                                    } else if (error instanceof TimeoutError) {
                                        message = "Connection TimeOut! Please check your internet connection.";
                                    }
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                }
                            }) {
                                // Opens the database just for the three MAX(id) reads and closes
                                // it in finally; a failed read leaves its id empty, and so does a
                                // value of null.
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    String uid = "";
                                    String max_meds_id = "";
                                    String max_mst_user_id = "";
                                    String max_test_id = "";

                                    SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                                    uid = pref.getString("login_response_id", "");

                                    dataHelper = new DataHelper(getActivity());

                                    try {
                                        // Open db connection
                                        dataHelper.open();

                                        // Sql query
                                        final String SQL = "SELECT MAX(id) FROM Medicine";
                                        max_meds_id = String.valueOf(dataHelper.getMaxId(SQL));
                                        final String SQL1 = "SELECT MAX(id) FROM User";
                                        max_mst_user_id = String.valueOf(dataHelper.getMaxId(SQL1));
                                        final String SQL2 = "SELECT MAX(id) FROM Test";
                                        max_test_id = String.valueOf(dataHelper.getMaxId(SQL2));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        dataHelper.close();
                                    }

                                    if (max_meds_id.equalsIgnoreCase("") || max_meds_id == null || max_meds_id.isEmpty() || max_meds_id.equals("null"))
                                        max_meds_id = "";

                                    if (max_mst_user_id.equalsIgnoreCase("") || max_mst_user_id == null || max_mst_user_id.isEmpty() || max_mst_user_id.equals("null"))
                                        max_mst_user_id = "";

                                    if (max_test_id.equalsIgnoreCase("") || max_test_id == null || max_test_id.isEmpty() || max_test_id.equals("null"))
                                        max_test_id = "";

                                    params.put("uid", uid);
                                    params.put("mid", max_meds_id);
                                    params.put("user_id", max_mst_user_id);
                                    params.put("test_id", max_test_id);

                                    return params;
                                }
                            };

                            // Initial timeout of 30000 ms with the default retry count and
                            // backoff.
                            strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
                            requestQueue.add(strReq);

                        } else {
                            Alerts.showAlert("Please Check Your Network", getActivity());
                        }
                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns each filled field into its own Test row dated now, with the time from txt_time_test.
     * Fields are checked in the order blood pressure, glucose, weight, pulse, SpO2, temperature,
     * pain; only the first saved row gets TEST_ID and later rows get empty text, so with only
     * glucose and temperature filled, glucose gets the id. save keeps the result of the last
     * insert only, and the dialog is dismissed whether or not anything was saved.
     */
    private void addTestUseID(Dialog dialog, String TEST_ID) {

        boolean save = false;
        boolean isFirst = true;


        SimpleDateFormat dateformat = new SimpleDateFormat("MMM dd yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat(DateUtil.getTimeFormat());
        SimpleDateFormat timeStampformat = new SimpleDateFormat(DateUtil.getTimeStampFormat());

        // Blood pressure needs both fields and is stored high over low: 120 and 80 give 120/80.
        if (ed_pb_low.getText().toString().length() > 0 && ed_pb_high.getText().toString().length() > 0) {

            Test test = new Test();
            test.date = dateformat.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.timestamp = timeStampformat.format(new Date()).toString();
            test.uid = ConfigSetting.id;
            test.test = "Blood Pressure";
            test.result = ed_pb_high.getText().toString() + "/" + ed_pb_low.getText().toString();

            if (isFirst) {

                save = dataHelper.insertTest(test, TEST_ID);
                isFirst = false;

            } else {

                save = dataHelper.insertTest(test, "");
            }
        }

        if (ed_glucose.getText().length() > 0) {
            Test test = new Test();
            test.date = dateformat.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.timestamp = timeStampformat.format(new Date()).toString();
            test.uid = ConfigSetting.id;
            test.test = "Glucose";
            test.result = ed_glucose.getText().toString();

            if (isFirst) {

                save = dataHelper.insertTest(test, TEST_ID);
                isFirst = false;

            } else {

                save = dataHelper.insertTest(test, "");
            }

        }

        if (ed_weight.getText().length() > 0) {
            Test test = new Test();
            test.date = dateformat.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = timeStampformat.format(new Date()).toString();
            test.test = "Weight";
            test.result = ed_weight.getText().toString();

            if (isFirst) {

                save = dataHelper.insertTest(test, TEST_ID);
                isFirst = false;

            } else {

                save = dataHelper.insertTest(test, "");
            }
        }

        if (ed_plus_rate.getText().length() > 0) {
            Test test = new Test();
            test.date = dateformat.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = timeStampformat.format(new Date()).toString();
            test.test = "Pulse Rate";
            test.result = ed_plus_rate.getText().toString();
            String spo_two = ed_spo2.getText().toString();

            if (isFirst) {

                save = dataHelper.insertTest(test, TEST_ID);
                isFirst = false;

            } else {

                save = dataHelper.insertTest(test, "");
            }
        }


        if (ed_spo2.getText().length() > 0) {
            Test test = new Test();
            test.date = dateformat.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = timeStampformat.format(new Date()).toString();
            test.test = "%SpO2";
            String pulse_rate = ed_plus_rate.getText().toString();
            test.result = ed_spo2.getText().toString();

            if (isFirst) {

                save = dataHelper.insertTest(test, TEST_ID);
                isFirst = false;

            } else {

                save = dataHelper.insertTest(test, "");
            }
        }

        if (ed_temp.getText().length() > 0) {
            Test test = new Test();
            test.date = dateformat.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = timeStampformat.format(new Date()).toString();
            test.test = "Temp";
            test.result = ed_temp.getText().toString();

            if (isFirst) {

                save = dataHelper.insertTest(test, TEST_ID);
                isFirst = false;

            } else {

                save = dataHelper.insertTest(test, "");
            }
        }

        if (ed_pain.getText().length() > 0) {
            Test test = new Test();
            test.date = dateformat.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = timeStampformat.format(new Date()).toString();
            test.test = "Pain";
            test.result = ed_pain.getText().toString();

            if (isFirst) {

                save = dataHelper.insertTest(test, TEST_ID);
                isFirst = false;

            } else {

                save = dataHelper.insertTest(test, "");
            }
        }

        // After a save, a logged-in and online device posts the same id request again; its reply
        // only closes the progress dialog.
        if (save) {
            dialog.dismiss();
            try{
                String response_id = "";
                response_id = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE).getString("login_response_id", "");

                if (response_id!=null && !response_id.isEmpty() && !response_id.equals("null")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Alerts.isNetworkAvailable(getActivity())) {

                                progressDialog.setMessage("Saving Data....");
                                progressDialog.setCancelable(true);
                                progressDialog.show();

                                StringRequest strReq = new StringRequest(Request.Method.POST, Const.GET_MED_ID, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jObject = new JSONObject(response);
                                            int responseMsg = Integer.parseInt(jObject.getString("status"));
                                            String medicine_id = jObject.getString("mid");
                                            Log.e("GetMedID RESPONSE", "GetMedID RESPONSE : " + response);

                                            switch (responseMsg) {
                                                case 0:
                                                    progressDialog.dismiss();

                                                    break;
                                                case 1:
                                                    // Data Uploaded
                                                    medicine_id = jObject.getString("mid");
                                                    String mst_user_id = jObject.getString("user_id");

                                                    progressDialog.dismiss();

                                                    break;
                                                default:
                                                    progressDialog.dismiss();
                                                    break;
                                            }

                                        } catch (Exception jsEx) {
                                            jsEx.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        progressDialog.dismiss();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<String, String>();
                                        String uid = "";
                                        String max_meds_id = "";
                                        String max_mst_user_id = "";
                                        String max_test_id = "";

                                        SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                                        uid = pref.getString("login_response_id", "");

                                        dataHelper = new DataHelper(getActivity());

                                        try {
                                            // Open db connection
                                            dataHelper.open();

                                            // Sql query
                                            final String SQL = "SELECT MAX(id) FROM Medicine";
                                            max_meds_id = String.valueOf(dataHelper.getMaxId(SQL));
                                            final String SQL1 = "SELECT MAX(id) FROM User";
                                            max_mst_user_id = String.valueOf(dataHelper.getMaxId(SQL1));
                                            final String SQL2 = "SELECT MAX(id) FROM Test";
                                            max_test_id = String.valueOf(dataHelper.getMaxId(SQL2));

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            dataHelper.close();
                                        }

                                        if (max_meds_id.equalsIgnoreCase("") || max_meds_id == null || max_meds_id.isEmpty() || max_meds_id.equals("null"))
                                            max_meds_id = "";

                                        if (max_mst_user_id.equalsIgnoreCase("") || max_mst_user_id == null || max_mst_user_id.isEmpty() || max_mst_user_id.equals("null"))
                                            max_mst_user_id = "";

                                        if (max_test_id.equalsIgnoreCase("") || max_test_id == null || max_test_id.isEmpty() || max_test_id.equals("null"))
                                            max_test_id = "";

                                        params.put("uid", uid);
                                        params.put("mid", max_meds_id);
                                        params.put("user_id", max_mst_user_id);
                                        params.put("test_id", max_test_id);

                                        return params;
                                    }
                                };

                                strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
                                requestQueue.add(strReq);

                            } else {
                                Alerts.showAlert("Please Check Your Network", getActivity());
                            }
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                progressDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        dialog.dismiss();
    }

    /**
     * Records every medicine still at status T with the time shown in txt_time, since
     * showTakeCancelDialog has already set the ones it recorded back to P. The dialog is dismissed
     * only while the activity is alive, then the screen moves to Record Meds Taken.
     */
    private void dialogRecordMedicineTaken() {
        for (Medicine list : chooseMedicineArrayList) {
            if (list.status.equalsIgnoreCase("T")) {
                dataHelper.setOtherMedicineTaken(list, txt_time.getText().toString(), "");
            }
        }

        if (!((HomeActivity) ctx).isDestroyed())
            if (showEnterMedsDialog != null)
                if (showEnterMedsDialog.isShowing())
                    showEnterMedsDialog.dismiss();

        ((HomeActivity) getActivity()).onFragmentSelected("Record Meds Taken");
        ((HomeActivity) getActivity()).highlightMainMenu("TimeTaken");

    }

    /**
     * Inserts the notes object built by the notes dialog's close button, which must have set it
     * first.
     */
    private void addNotes() {
        dataHelper.insertNotes(notes);
    }

    /**
     * Sends the same GET_QUERY request as getUpdatedData, but on status 1 with a non-empty info
     * array it asks the user through showAlertDialog before anything is applied. isCheckData is
     * set after the try, so a body that fails JSON parsing still unlocks printing, and the error
     * path sets it too.
     */
    private void checkAnyUpdate(){
        Log.d("here222","checkAnyUpdate");
        String response_id = "";
        SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);

        response_id = pref.getString("login_response_id", "");

        if (!response_id.isEmpty() && !response_id.equals("null")){

            if (Alerts.isNetworkAvailable(getActivity())) {

                progressDialog.setMessage("Updating the server...");
                progressDialog.setCancelable(true);
                progressDialog.show();

                StringRequest getQueryRequest = new StringRequest(Request.Method.POST, Const.GET_QUERY,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                try {
                                    JSONObject jObject = new JSONObject(response);
                                    int responseMsg = Integer.parseInt(jObject.getString("status"));
                                    Log.e("GET_QUERY RESPONSE", "GET_QUERY RESPONSE : " + response);

                                    // Dismisses only while the activity is not finishing, so the
                                    // dialog of a closing window is left alone.
                                    if (!((HomeActivity) ctx).isFinishing()){
                                        if (progressDialog!=null){
                                            progressDialog.dismiss();
                                        }
                                    }

                                    switch (responseMsg) {

                                        case 1:
                                            try{
                                                // Only a non-empty info array prompts; an empty one
                                                // just ends the check.
                                                final JSONArray array = jObject.getJSONArray("info");

                                                if (array.length() > 0){
                                                    showAlertDialog(jObject);

                                                }

                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }

                                            break;
                                        case 2:
                                            try {
                                                Toast.makeText(getActivity(), "User Not Found", Toast.LENGTH_SHORT).show();
                                            } catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            // User not found
                                            break;
                                        case 3:
                                            try {
                                                Toast.makeText(getActivity(), "New Version Not Found", Toast.LENGTH_SHORT).show();
                                            } catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            // Version not found
                                            break;
                                        default:
                                            try {
                                                Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                                                // Data not upload
                                                Log.e("Uploading Not Response", "Data Uploading Not Response : " + response);
                                            } catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            break;

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                isCheckData = true;
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        if (error instanceof NetworkError) {
                        } else if (error instanceof ServerError) {
                        } else if (error instanceof AuthFailureError) {
                        } else if (error instanceof ParseError) {
                        } else if (error instanceof TimeoutError) {
                        }
                        Log.e("Uploading Error", "Uploading Data Error : " + error);

                        // Same guard on the error path, using isDestroyed and isShowing.
                        if (!((HomeActivity) ctx).isDestroyed()){
                            if (progressDialog!=null){
                                if (progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                            }
                        }

                        isCheckData = true;
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        String uid = "";
                        String queryDateTime = "";
                        String did = "";
                        try{
                            SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                            queryDateTime = pref.getString("last_get_query_time", "");

                            Log.e("last_get_query_time", "last_get_query_time_add_meds : " + queryDateTime);
                            uid = pref.getString("login_response_id", "");

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if (queryDateTime.equalsIgnoreCase("") || queryDateTime.isEmpty() || queryDateTime.equals("null")){
                            queryDateTime = "";
                        }

                        try {
                            did = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        Log.e("DID", "DID : " + did);
                        Log.e("DATETIME", "DATETIME : " + queryDateTime);

                        params.put("uid", uid);
                        params.put("datetime", queryDateTime);
                        params.put("did", did);

                        return params;
                    }
                };

                getQueryRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                RequestQueue requestQueue2 = Volley.newRequestQueue(getActivity());
                requestQueue2.add(getQueryRequest);

            } else {
                Alerts.showAlert("Check Your Internet Connection", getActivity());

                isCheckData = true;
            }
        }else {
            isCheckData = true;

        }
    }

    /**
     * Asks whether to apply the server's queued changes. Yes stores CheckedYes when the box is
     * ticked, closes, and runs UpdateData on the response; No stores CheckedNo when ticked.
     * onCreateView reads these values next time to decide whether to ask again. The dialog is
     * shown through runOnUiThread.
     */
    private void showAlertDialog(final JSONObject jObject){

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_updated_data);

        Button btn_no = dialog.findViewById(R.id.btn_no);
        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        
        CheckBox chk_dont_ask_again = (CheckBox) dialog.findViewById(R.id.chk_dont_ask_again);

        SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();

        // Ticking stores YES, calls getUpdatedData and closes the dialog at once; unticking stores
        // NO. Either value is written with apply after the branch.
        chk_dont_ask_again.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try{
                    SharedPreferences prefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editTor = prefs.edit();

                    if (b) {
                        editTor.putString("chk_dont_ask_again_only_checked_or_not", "YES");

                        try{
                            getUpdatedData();

                            dialog.dismiss();

                        }catch (Exception e){ e.printStackTrace(); }

                    } else {
                        editTor.putString("chk_dont_ask_again_only_checked_or_not", "NO");
                    }

                    editTor.apply();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chk_dont_ask_again.isChecked()){
                    editor.putString("chk_dont_ask_again", "CheckedYes");
                    editor.apply();

                }
                dialog.dismiss();
                new UpdateData().execute(jObject);
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chk_dont_ask_again.isChecked()){
                    editor.putString("chk_dont_ask_again", "CheckedNo");
                    editor.apply();
                }

                dialog.dismiss();
            }
        });
        
        // If button is clicked, close the custom dialog
        Button btnDialogClose = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btnDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Runnable mRunnableUI = new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        };

        activity.runOnUiThread(mRunnableUI);
    }

    /**
     * Stops the clock thread so it no longer posts to the activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(thrd.isAlive()){
            thrd.interrupt();
        }
    }

    /**
     * Confirms taking one medicine picked in the enter-meds dialog. Either button closes this
     * dialog and rebuilds the enter-meds dialog; Taken also refreshes the lists in the current
     * mode and, in normal mode, opens the taken list. setCancelable(false) leaves only the two
     * buttons to close it.
     */
    public void showTakeCancelDialog(final Context activity, final Medicine medicine){

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_take_cancel_med);

        TextView txtMsg = (TextView) dialog.findViewById(R.id.txt_msg_prepare_to_take);
        TextView txtTaken = (TextView) dialog.findViewById(R.id.txt_taken);
        TextView txtCancel = (TextView) dialog.findViewById(R.id.txt_cancel);

        txtMsg.setText("Prepare to take " + medicine.name);

        txtTaken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs only when the checkbox left status T; start_time is cleared just before
                // setOtherMedicineTaken receives the medicine.
                if(medicine.status.equalsIgnoreCase("T")) {

                    medicine.start_time = "";
                    boolean start = dataHelper.setOtherMedicineTaken(medicine, txt_time.getText().toString(), "");
                    // Recorded here, so the dialog's Record button does not record it again.
                    medicine.status = "P";
                    if (start)
                        Toast.makeText(activity, "Medicine Taken Successfully", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
                // Rebuilding the enter-meds dialog resets its time label and its rows, while the
                // list keeps each Medicine's status.
                showEnterMedsDialog.dismiss();
                showEnterMedsDialog();

                if (isQuickView) {
                    quickViewMode(true);

                } else {
                    quickViewMode(false);
                    is_taken_showing = true;
                    taken_today_recyclerview.setVisibility(View.VISIBLE);
                }

            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel returns the status to P, so the Record button skips this medicine.
                medicine.status = "P";
                dialog.dismiss();
                showEnterMedsDialog.dismiss();
                showEnterMedsDialog();

            }
        });

        dialog.show();
        dialog.setCancelable(false);

    }

    /**
     * Hides the keyboard once the activity exists, using the fragment view's window token.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Shows a blocking progress dialog, reads today's schedule grouped per medicine and posts it
     * as JSON to the Excel or PDF report URL. The JSON holds currentDate as MM-dd-yyyy, millisec
     * and one object per medicine. Success and error both start asyncSendExcelSched, whose
     * download decides what the user sees.
     */
    public void createExcelSched() {

        if (isSendEmail){
            progressDialog.setMessage("Please wait...");
        }else{
            progressDialog.setMessage("Please wait.  This can take a minute, while we generate the report to print.");
        }

        progressDialog.setCancelable(false);
        progressDialog.show();


        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM-dd-yyyy");
        String systemDate = simpleDateFormat.format(calendar.getTime());
        String systemCurrentDate = simpleDateFormat2.format(calendar.getTime());

        // Millisecond
        calendar.add(Calendar.DATE, 1);

        String query = "select S.*, M.name, count(*)  from Schedule S left join Medicine M on S.mid = M.id where S.date >= '%"+systemDate+"%' and S.date <= '%"+simpleDateFormat.format(calendar.getTime())+"%' and M.Extra != 'D' group by S.mid ORDER BY S.timestamp";
        Log.d("query", query);
        // Taken after adding one day, so millisec is tomorrow at the current time; the posted JSON
        // and the later download URL use this same value.
        millisec  = String.valueOf(calendar.getTimeInMillis());
        Log.d("millisec", millisec);

        // for excel and pdf
        sqLitHelper = new SQLitHelper(getActivity());
        SQLiteDatabase db = sqLitHelper.getReadableDatabase();
        // S.* comes first, then M.name and the count, so the column indexes below assume the
        // Schedule table has 13 columns: index 13 is the medicine name and 14 the number of
        // schedule rows for that medicine.
        Cursor curCSV = db.rawQuery("select S.*, M.name, count(*)  from Schedule S left join Medicine M on S.mid = M.id where S.date = '"+systemDate+"' and M.Extra != 'D' group by S.mid ORDER BY S.timestamp", null);
        JSONObject object = new JSONObject();
        JSONObject jsonSend = new JSONObject();

        try {
            jsonSend.put("currentDate", systemCurrentDate);
            jsonSend.put("millisec", millisec);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();

        Log.d("curCSV", String.valueOf(curCSV.getCount()));
        while (curCSV.moveToNext()) {
            String dose_amount = curCSV.getString(5);
            // Values with a decimal point are rounded to two places, so 1.5 becomes 1.50 and 2
            // stays 2. This column 5 value is sent as dose_quantity, while column 6 is sent as
            // dose_amount.
            if(dose_amount != null && !dose_amount.isEmpty() && dose_amount.contains(".")) {
                dose_amount = String.format("%.2f", Double.valueOf(dose_amount));
            }

            String timestamp = curCSV.getString(8);
            try {
                Date date = new SimpleDateFormat(DateUtil.getTimeStampFormat()).parse(timestamp);
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                String timestampFormatted = simpleDateFormat1.format(date);
            } catch (Exception e){
                e.printStackTrace();
            }

            JSONObject medObject = new JSONObject();

            try {
                medObject.put("medicine_name", curCSV.getString(13));
                medObject.put("dose_amount", curCSV.getString(6));
                medObject.put("dose_quantity", dose_amount);
                medObject.put("scheduled_amount", curCSV.getString(14));

                jsonArray.put(medObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            jsonSend.put("data", jsonArray);
            object.put("json", jsonSend);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String post_url;

        // isSendEmail chooses the Excel endpoint for mail and the PDF endpoint for printing.
        if (isSendEmail){
            post_url =  Const.REPORT_EXCEL;
        }else{
            post_url = Const.REPORT_PDF;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, post_url, object, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        new asyncSendExcelSched().execute();
                        Log.d("response", String.valueOf(response));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new asyncSendExcelSched().execute();
                    }
                });

        App.getInstance().addToRequestQueue(jsObjRequest);

        // Closed after the rows were copied into the JSON, so the queued request no longer needs
        // the cursor.
        curCSV.close();

    }

    /**
     * Downloads the generated report into a fixed reports folder, then either opens an email
     * chooser with the Excel file or prints the PDF. It reads millisec and isSendEmail from the
     * fragment, so it must run after createExcelSched.
     */
    private class asyncSendExcelSched extends AsyncTask<String, Void, Boolean> {
        public asyncSendExcelSched() {
        }

        @Override
        protected void onPostExecute(Boolean result) {

            String uniqueIdForMedicine = "medicine_report_"+millisec;
            File fileName = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/reports", "scheduled_medicine.xlsx");

            // FileProvider builds a content URI for the Excel file with the authority package name
            // plus .com.valrivik.provider, which must match the provider declared for the app; it
            // is built even when printing.
            Uri path = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".com.valrivik.provider", fileName);
            SharedPreferences prefs = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
            email = prefs.getString("email", "");

            // PDF
            fileName2 = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/reports", "scheduled_medicine.pdf");

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // A failed download shows a toast and stops before any email or print.
            if (!result) {
                Toast.makeText(ctx, "Unable to get the report. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            if (isSendEmail){

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/xml");
                // The recipient comes from the email preference read just above; the xlsx travels
                // as EXTRA_STREAM with read permission granted to the chosen app.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                emailIntent.putExtra(Intent.EXTRA_STREAM, path);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MST Print Meds");
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Intent shareIntent = Intent.createChooser(emailIntent, "Select apps");
                // The chooser is started with request code 1, which onActivityResult ignores.
                TimeTaken.this.startActivityForResult(shareIntent, 1);

            }else{
                // uniqueIdForMedicine becomes the print job name through GfileName1.
                doCustomPrint(uniqueIdForMedicine);
            }
        }

        @Override
        protected void onPreExecute() {
            if (isSendEmail){
                progressDialog.setMessage("Please wait...");
            }else
                progressDialog.setMessage("Please wait.  This can take a minute, while we generate the report to print.");

            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Builds the server URL from the base, medicine_report_ plus millisec, and the extension,
         * then copies the stream in 1024-byte chunks into scheduled_medicine with the same
         * extension, replacing the previous file. Returns false on a bad URL or any I/O error.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            String extension = ".xlsx";
            String uniqueIdForMedicine = "medicine_report_"+millisec;
            Log.d("millisec file", uniqueIdForMedicine);
            File folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/reports");

            // Creates the reports folder and any missing parents on first use.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String serverURL;

            if (isSendEmail){
                 serverURL =  Const.REPORT_EXCEL_BASE_URL+uniqueIdForMedicine+extension;
            }else{
                extension = ".pdf";
                serverURL = Const.REPORT_PDF_BASE_URL+uniqueIdForMedicine+".pdf";
            }

            try {
                URL url = new URL(serverURL);
                URLConnection connection = url.openConnection();
                connection.connect();

                InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);

                OutputStream outputStream = new FileOutputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/reports/scheduled_medicine"+extension);

                byte data[] = new byte[1024];

                int count;

                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

    }

    /**
     * Prints the downloaded PDF through the system print manager; the adapter copies fileName2
     * byte for byte into the destination, reports all pages, and names the document GfileName1
     * with .pdf.
     */
    private void doCustomPrint(String GFilename) {

        GfileName1 = GFilename;

        PrintDocumentAdapter pda = new PrintDocumentAdapter() {
            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                InputStream input = null;
                OutputStream output = null;
                try {
                    input = new FileInputStream(fileName2);
                    output = new FileOutputStream(destination.getFileDescriptor());

                    byte[] buf = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (FileNotFoundException ee) {

                } catch (Exception e) {

                } finally {
                    if (input != null) {
                        try {
                            input.close();
                            output.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                // Reports a cancelled layout when asked; otherwise passes true for changed along
                // with the document info.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                } else {
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(GfileName1+".pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
                }
            }
        };

        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        printManager.print("Document", pda, null);
    }

    /**
     * Replays the server's info array of SQL statements into the local database on a background
     * thread, then replaces this fragment with a new TimeTaken so the screen reloads from the
     * updated data. After the last statement it stores the response's currentdate as
     * last_get_query_time, which the next GET_QUERY request sends as datetime; an empty array or
     * an exception before the end leaves it unchanged.
     */
    class UpdateData extends AsyncTask<JSONObject, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Please Wait... This will take a while!");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(JSONObject... jObjects) {
            try {
                JSONObject jObject = jObjects[0];
                JSONArray array = jObject.getJSONArray("info");
                String currentdate ="";

                try{
                     currentdate = jObject.getString("currentdate");
                }catch (Exception e){
                    e.printStackTrace();
                }

                Log.e("Login GET_QUERY LENGTH", "Login GET_QUERY LENGTH : " + array.length());

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    MQuery mQuery = new MQuery();

                    mQuery.id = Integer.parseInt(object.getString("id"));
                    mQuery.uid = Integer.parseInt(object.getString("uid"));
                    String query = object.getString("query");
                    String created_date = object.getString("created_date");
                    mQuery.datetime = created_date;

                    // A new DataHelper is made for each statement.
                    DataHelper dataHelper = new DataHelper(getActivity());

                    // Schedule inserts are skipped when a row with the same mid and timestamp
                    // exists. The values inside the first parentheses after VALUES are split on
                    // commas, so mid must come first and timestamp fourth: VALUES
                    // (7,2,'a','t1','b') leaves 7,2,'a','t1','b') and the pieces 7 and 't1'. A
                    // comma inside a quoted value would shift the pieces.
                    if (query.contains("INSERT INTO Schedule")){
                        try{
                            int sched_count = 0;

                            // Drop everything before "VALUES"
                            String valueQry = query.substring(query.indexOf("VALUES"));

                            // Take the part after the first opening parenthesis
                            String value2 = valueQry.substring(valueQry.indexOf("(")+1);

                            // Keep the values up to and including the first closing parenthesis
                            String SQL = value2.substring(0, value2.indexOf(")")+1);

                            String[] arraySQL = SQL.split(",");

                            // count query to compare mid and timestamp
                            sched_count = dataHelper.getScheduleCount("SELECT * FROM Schedule WHERE mid="+arraySQL[0]+" AND timestamp="+arraySQL[3]);

                            if (sched_count <= 0){
                                dataHelper.insertDataFromServer(query);
                            }

                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    } else {
                        dataHelper.insertDataFromServer(query);

                    }

                    // The time is stored only once, after the final statement.
                    if (i == (array.length() - 1)){
                        Log.e("GET_QUERY LENGTH Done", "GET_QUERY LENGTH Completed: " + i);

                        try{
                            SharedPreferences prefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("last_get_query_time", currentdate);
                            editor.apply();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }


        @Override
        protected void onPostExecute(String response) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {

                fragmentClass = TimeTaken.class;
                // Needs the public no-argument constructor declared above.
                fragment = (Fragment) fragmentClass.newInstance();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fresh instance replaces this one in R.id.container, allowing state loss, and
            // only while the activity is not finishing.
            if (fragment != null) {
                FragmentManager fragmentManager = null;
                try {

                    fragmentManager = getActivity().getSupportFragmentManager();
                    if (!getActivity().isFinishing())
                        fragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Runs setupScheduleNotification on a background thread and clears
     * HomeActivity.isReloadingSched when done, allowing the next reload.
     */
    private class asyncReloadSchedule extends AsyncTask<String, Void, Boolean> {
        public asyncReloadSchedule() { }

        @Override
        protected void onPostExecute(Boolean result) {
            ((HomeActivity)ctx).isReloadingSched = false;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            DataHelper dataHelper = new DataHelper(ctx);

            dataHelper.setupScheduleNotification(ctx);

            return true;
        }

    }
}
