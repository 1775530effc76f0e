/*
 * Hosts a screen that promotes the vitals graph, collects like and dislike feedback and sends it
 * through an email app, and links to other sections by calling onFragmentSelected on the hosting
 * HomeActivity. A second path, showVitalsDialog, opens a dialog of vital-sign fields. On save, a
 * logged-in user waits three seconds, then a POST to Const.GET_MED_ID returns a test_id that
 * addTestUseID stores with the readings; a user without a login id skips the request and the
 * readings are stored with an empty id. The dialog's EditText fields and txt_time_test are set by
 * showVitalsDialog and read by addTestUseID, so that dialog must be built first. Both network
 * requests go through one lazily created static Volley queue.
 */
package com.valrivik.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Test;
import com.valrivik.utils.Alerts;
import com.valrivik.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.valrivik.utils.Const;

/**
 * Must be hosted by HomeActivity, because every navigation handler and the vitals dialog cast
 * getActivity() to that class and would throw ClassCastException under any other activity.
 */
public class WhatsNew extends Fragment {
    /**
     * Free-text feedback boxes, read only when the submit button is tapped.
     */
    EditText iLikeEdtxt, dontLikeEdtxt;
    /**
     * Created once by showVitalsDialog and then reused by the close and save handlers, addTest and
     * addTestUseID, which all call it without a null check, so the dialog has to be built before
     * any of them runs.
     */
    ProgressDialog progressDialog;
    /**
     * Label of the open vitals dialog; its text is either the time at opening or the time picked
     * later, and it becomes Test.time of every row stored.
     */
    TextView txt_time_test;
    /**
     * Rebound each time showVitalsDialog runs, so addTestUseID always reads the fields of the
     * dialog opened most recently.
     */
    EditText new_amount,ed_pb_low,ed_pb_high,ed_glucose,ed_weight,ed_plus_rate,ed_spo2,ed_temp,ed_pain;
    /**
     * Set in onCreateView and replaced by a fresh instance inside each request's getParams, so
     * later inserts use whichever instance was assigned last.
     */
    DataHelper dataHelper;
    /**
     * Static, so all instances of this fragment share the one queue that getRequestQueue creates
     * on first use.
     */
    private static RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_whats_new,container,false);
        dataHelper = new DataHelper(getActivity());
        TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);
        txtDesc.setText("• Displays your recorded Vitals, yearly, monthly, weekly or daily.");
        Button goToVitalGraph = (Button) v.findViewById(R.id.goToVitalGraph);
        goToVitalGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).progressVitalDialog.setMessage("Please Wait....");
                ((HomeActivity) getActivity()).progressVitalDialog.setCancelable(false);
                ((HomeActivity) getActivity()).progressVitalDialog.show();
                // The no-argument Handler posts to the looper of the click's thread, the main
                // thread, so the navigation runs there 500 ms after the progress dialog is shown,
                // and the graph opens with the Pulse Rate series selected.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivity) getActivity()).selectedVitals="Pulse Rate";
                        ((HomeActivity) getActivity()).onFragmentSelected("Vitals Graph");
                    }
                },500);
            }
        });
        iLikeEdtxt = (EditText) v.findViewById(R.id.iLikeEdtxt);
        dontLikeEdtxt = (EditText) v.findViewById(R.id.dontLikeEdtxt);
        Button submitBtn = (Button) v.findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Private "MST" preferences; packageName and className name the component of a
                // stored mail app, and an empty packageName means none is stored.
                android.content.SharedPreferences settings = getActivity().getSharedPreferences(
                        "MST", Context.MODE_PRIVATE);
                String pkg = settings.getString("packageName", "");
                String cls = settings.getString("className", "");
                String mEmailBody = "What I like: \n"+ iLikeEdtxt.getText().toString() +
                        "\n\n\nWhat I don't like: \n"+ dontLikeEdtxt.getText().toString() ;
                // With no stored app, a generic send goes through a chooser; otherwise the stored
                // component is started directly.
                if(pkg.equalsIgnoreCase("")) {
                    // ACTION_SEND with text/plain is wrapped in a chooser, so the user picks any
                    // app that accepts plain text; the catch shows a toast if nothing can start.
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("text/plain");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mailhost.example"});
                    email.putExtra(Intent.EXTRA_SUBJECT, "MST What's New");
                    email.putExtra(Intent.EXTRA_TEXT, mEmailBody);
                    try {
                        startActivity(Intent.createChooser(email, "Send mail..."));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(),
                                "There are no email clients installed.",Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    // setClassName makes this an explicit intent, so only the stored app can
                    // receive it; if that app is no longer installed, startActivity throws
                    // ActivityNotFoundException and the toast below is shown.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    emailIntent.setType("vnd.android.cursor.dir/email");
                    emailIntent.setClassName(pkg, cls);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mailhost.example"});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MST What's New");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mEmailBody);
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(),
                                "There are no email clients installed.",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Navigation here and below goes by title strings that HomeActivity.onFragmentSelected
        // matches.
        Button helpFeedbackBtn = (Button) v.findViewById(R.id.helpFeedbackBtn);
        helpFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).onFragmentSelected("Help & Feedback");
            }
        });
        Button triedBtn = (Button) v.findViewById(R.id.triedBtn);
        triedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).onFragmentSelected("Have You Tried");
            }
        });
        return v;
    }
    /**
     * Builds a new vitals entry dialog on every call and rebinds the shared fields to its views,
     * so only the newest dialog's values are saved.
     */
    protected void showVitalsDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        final Dialog dialog = new Dialog(getActivity());
        // A transparent window background removes the default dialog frame, leaving only what the
        // layout draws.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_enter_test);

        Button btn_dialog_close = (Button)dialog.findViewById(R.id.btn_dialog_close);
        Button btn_dialog_save = (Button)dialog.findViewById(R.id.btn_dialog_save);
        TextView txt_enter_test = (TextView)dialog.findViewById(R.id.txt_enter_test);
        // Underlined like a link; tapping it closes the dialog without storing anything and opens
        // Summary with both summary flags set.
        txt_enter_test.setPaintFlags(txt_enter_test.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_enter_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((HomeActivity) getActivity()).showTestSummary=true;
                ((HomeActivity) getActivity()).showSummaryVitals = true;
                ((HomeActivity) getActivity()).onFragmentSelected("Summary");
            }
        });
        txt_time_test = (TextView)dialog.findViewById(R.id.txt_time_test);
        // The label starts at the moment the dialog opens, in DateUtil's format; a time picked
        // later is written in the picker's own "h:mm AM" form instead.
        SimpleDateFormat time = new SimpleDateFormat(DateUtil.getTimeFormat());
        txt_time_test.setText(time.format(new Date()).toString());

        txt_time_test.setPaintFlags(txt_time_test.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

        ed_pb_low = (EditText)dialog.findViewById(R.id.ed_pb_low);
        ed_pb_high = (EditText)dialog.findViewById(R.id.ed_pb_high);
        ed_glucose = (EditText)dialog.findViewById(R.id.ed_glucose);
        ed_weight = (EditText)dialog.findViewById(R.id.ed_weight);
        ed_plus_rate = (EditText)dialog.findViewById(R.id.ed_plus_rate);
        ed_spo2 = (EditText)dialog.findViewById(R.id.ed_spo2);
        ed_temp = (EditText)dialog.findViewById(R.id.ed_temp);
        ed_pain = (EditText)dialog.findViewById(R.id.ed_pain);

        txt_time_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(txt_time_test);
            }
        });

        // Close stores nothing. For a logged-in user it shows a cancelable progress dialog that
        // dismisses itself after 3000 ms; that dialog belongs to the activity window, so it stays
        // up while this dialog closes at once.
        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    SharedPreferences sharedpreferences=getActivity().getSharedPreferences("MST", 0);
                    String login_id = sharedpreferences.getString("login_response_id", "");
                    // A user counts as logged in when login_response_id is neither empty nor the
                    // text "null"; the same test recurs in the save handler and in addTestUseID.
                    if(!login_id.isEmpty() && !login_id.equals("null")){
                        progressDialog.setMessage("Please Wait Updating Data...");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Do something after 3000ms
                                progressDialog.dismiss();
                            }
                        },3000);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });


        // Save decides the path: logged in means wait three seconds and then fetch a test id
        // online; otherwise store locally at once.
        btn_dialog_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    SharedPreferences sharedpreferences=getActivity().getSharedPreferences("MST", 0);
                    String login_id = sharedpreferences.getString("login_response_id", "");
                    if(!login_id.isEmpty() && !login_id.equals("null")){
                        progressDialog.setMessage("Please Wait Updating Data...");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        // After 3000 ms the progress is dismissed and addTest runs with an empty
                        // marker, which takes the network branch and shows its own "Saving Data"
                        // progress.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Do something after 3000ms
                                progressDialog.dismiss();
                                addTest(dialog,"");
                            }
                        },3000);
                    }
                    else{
                        // The marker string sends addTest down its offline branch, which stores
                        // the readings with an empty test id.
                        addTest(dialog,"offlineAddTest");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        dialog.show();
    }


    //Picker for the test time
    private void showTimeDialog(final TextView textView) {

        // Current Time
        final Calendar c = Calendar.getInstance();
        // The picker opens at the current hour and minute in 24-hour form; the listener converts
        // the chosen value to a 12-hour label.
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        // Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,int minute) {

                        // Hours 1 to 11 pass through every branch unchanged and keep the AM
                        // default.
                        String am_pm = "AM";

                        // Afternoon hours lose 12, for example 13 becomes 1 PM and 23 becomes 11
                        // PM.
                        if (hourOfDay > 12) {
                            hourOfDay -= 12;
                            am_pm = "PM";

                        }else if (hourOfDay == 0) {
                            // Midnight, hour 0, is shown as 12 AM.
                            hourOfDay += 12;
                            am_pm = "AM";

                        }else if (hourOfDay==12){
                            // Noon keeps the number 12 and is labeled PM.
                            am_pm = "PM";

                        }

                        String minutes = "";
                        // Minutes under 10 get a leading zero, so 9:07 is not written as 9:7.
                        if(minute < 10)
                            minutes = "0" + minute;
                        else
                            minutes = String.valueOf(minute);

                        // For 14:05 the label becomes "2:05 PM"; the final false argument of the
                        // picker below asks for 12-hour mode.
                        textView.setText(hourOfDay+":"+minutes+" "+am_pm);

                    }
                }, mHour, mMinute, false);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();

    }

    /**
     * fromOffline chooses the branch: "offlineAddTest" in any letter case stores at once, and any
     * other value fetches a test id from the server before storing.
     */
    private void addTest(final Dialog dialog, String fromOffline) {

        if(fromOffline.equalsIgnoreCase("offlineAddTest")) {
            // Stores the readings with an empty test id and opens Summary without waiting;
            // addTestUseID itself dismisses the dialog.
            addTestUseID(dialog, "");
            ((HomeActivity) getActivity()).showTestSummary = true;
            ((HomeActivity) getActivity()).showSummaryVitals = true;
            ((HomeActivity) getActivity()).onFragmentSelected("Summary");
        }
        else
        {

            try{
                // The progress dialog and toasts below must be touched on the main thread;
                // runOnUiThread runs the block at once when the caller is already there, as it is
                // when called from the save handler's Handler.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

        // Without a network the user only gets an alert: no request is sent, nothing is stored and
        // the entry dialog stays open.
        if (Alerts.isNetworkAvailable(getActivity())) {
            progressDialog.setMessage("Saving Data....");
            progressDialog.setCancelable(true);
            progressDialog.show();

            // Volley sends the map from getParams as the form body of this POST.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Const.GET_MED_ID,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                JSONObject obj = new JSONObject(response);

                                // status is read as text and parsed as an integer; a non-numeric
                                // value throws and ends in the catch below with the parsing toast.
                                int status = Integer.parseInt(obj.getString("status"));
                                // mid is read before the switch, so a response without a mid key
                                // throws JSONException and ends in the catch below, whatever its
                                // status.
                                String mid = obj.getString("mid");
                                Log.e("GetMedID RESPONSE", "GetMedID RESPONSE : " + response);

                                switch (status) {

                                    // On status 1 the server's test_id is passed to addTestUseID,
                                    // and then Summary opens with both flags set.
                                    case 1:

                                        mid = obj.getString("mid");
                                        String user_id = obj.getString("user_id");
                                        String test_id = obj.getString("test_id");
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

                                    // Status 0 and any other value only dismiss the progress;
                                    // nothing is stored, no message is shown and the entry dialog
                                    // stays open.
                                    case 0:
                                        progressDialog.dismiss();
                                        break;


                                    default:
                                        progressDialog.dismiss();
                                        break;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Maps the Volley error subclass to a message; any other VolleyError
                            // type leaves message null when it reaches the toast.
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

                            //Showing toast message of the response
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }) {
                // Volley calls this while writing the request body on its network thread, and
                // again on a retry, so the database reads below run off the main thread.
                @Override
                protected Map<String, String> getParams() {
                    String user_id="",test_id="";
                    Map<String, String> params = new HashMap<>();
                    SharedPreferences sharedpreferences=getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                    String login_id=sharedpreferences.getString("login_response_id", "");

                    String mid = "";
                    // A new DataHelper replaces the field and is opened and closed here, and the
                    // finally block closes it even when a query throws.
                    dataHelper = new DataHelper(getActivity());
                    try{
                        dataHelper.open();

                        // Each query returns the highest local id of its table, converted to text.
                        mid =String.valueOf(dataHelper.getMaxId("SELECT MAX(id) FROM Medicine"));
                        user_id =String.valueOf(dataHelper.getMaxId("SELECT MAX(id) FROM User"));
                        test_id =String.valueOf(dataHelper.getMaxId("SELECT MAX(id) FROM Test"));

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    finally {
                        // close the database
                        dataHelper.close();
                    }

                    // Any id that came back as empty or as the text "null" is sent as an empty
                    // string.
                    if(mid.equalsIgnoreCase("") || mid == null || (mid.isEmpty()) || (mid.equals("null")) ){
                        mid = "";
                    }
                    if(user_id.equalsIgnoreCase("") || user_id == null || (user_id.isEmpty()) || (user_id.equals("null")) ){
                        user_id = "";
                    }
                    if(test_id.equalsIgnoreCase("") || test_id == null || (test_id.isEmpty()) || (test_id.equals("null")) ){
                        test_id = "";
                    }

                    // The server receives four keys: uid from the stored login id and the three
                    // local maximum ids.
                    params.put("uid", login_id);
                    params.put("mid", mid);
                    params.put("user_id", user_id);
                    params.put("test_id", test_id);

                    return params;
                }
            };

            //Adding request to the queue
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    1,
                    1f));
            // Under the retry policy set just above, each attempt has a 30000 ms timeout and one
            // retry is allowed; with multiplier 1f Volley doubles the timeout, so the retry waits
            // up to 60000 ms.
            getRequestQueue(getActivity()).add(stringRequest);


        }else {
            // This alert replaces the request, so nothing is stored on this path.
            Alerts.showAlert("Please Check Your Network", getActivity());
        }
                    }
                });

            } catch (Exception e) {
                // A failure to post the block is only logged, leaving the dialog open and nothing
                // stored.
                e.printStackTrace();
            }


        }

    }

    /**
     * Stores one Test row for each filled field and, when a row was stored, closes the dialog and
     * for a logged-in user sends a follow-up POST; test_id is empty on the offline path and comes
     * from the server on the online path.
     */
    private void addTestUseID(Dialog dialog, String test_id) {

        SimpleDateFormat mdformat1 = new SimpleDateFormat("MMM dd yyyy");
        SimpleDateFormat time = new SimpleDateFormat(DateUtil.getTimeFormat());
        SimpleDateFormat timestamp = new SimpleDateFormat(DateUtil.getTimeStampFormat());

        // isInserted reflects only the last insertTest call made, and it stays false when every
        // field is empty. testIdUnused stays true until one row has taken test_id, so only the first
        // filled reading is stored with test_id and every later one with an empty id.
        boolean isInserted = false;
        boolean testIdUnused = true;
        // Blood pressure needs both boxes filled; with only one filled it is skipped entirely.
        if(ed_pb_low.getText().toString().length() > 0 && ed_pb_high.getText().toString().length() > 0) {
            Test test = new Test();
            // Date uses the "MMM dd yyyy" pattern of the current day, while time comes from the
            // dialog label, so a picked time is stored on today's date.
            test.date = mdformat1.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.timestamp = timestamp.format(new Date()).toString();
            // The row's uid comes from ConfigSetting.id, not from the stored login id.
            test.uid = ConfigSetting.id;
            test.test = "Blood Pressure";
            // High comes first: high 120 and low 80 give the result "120/80".
            test.result = ed_pb_high.getText().toString() +"/"+ ed_pb_low.getText().toString();
            isInserted = dataHelper.insertTest(test,test_id);
            testIdUnused = false;
        }
        // Each later reading uses the same pattern as blood pressure: build a row, then pass
        // test_id only if no earlier row has used it.
        if(ed_glucose.getText().length() > 0) {
            Test test = new Test();
            test.date = mdformat1.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.timestamp = timestamp.format(new Date()).toString();
            test.uid = ConfigSetting.id;
            test.test = "Glucose";
            test.result = ed_glucose.getText().toString();
            if(testIdUnused) {
                isInserted = dataHelper.insertTest(test,test_id);
                testIdUnused = false;
            }
            else
                isInserted = dataHelper.insertTest(test,"");

        }
        if(ed_weight.getText().length() > 0) {
            Test test = new Test();
            test.date = mdformat1.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = timestamp.format(new Date()).toString();
            test.test = "Weight";
            test.result = ed_weight.getText().toString();
            if(testIdUnused) {
                isInserted = dataHelper.insertTest(test,test_id);
                testIdUnused = false;
            }
            else
                isInserted = dataHelper.insertTest(test,"");

        }
        if(ed_plus_rate.getText().length() > 0) {
            Test test = new Test();
            test.date = mdformat1.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = timestamp.format(new Date()).toString();
            test.test = "Pulse Rate";
            test.result = ed_plus_rate.getText().toString();
            if(testIdUnused) {
                isInserted = dataHelper.insertTest(test,test_id);
                testIdUnused = false;
            }
            else
                isInserted = dataHelper.insertTest(test,"");

        }
        if(ed_spo2.getText().length() > 0) {
            Test test = new Test();
            test.date = mdformat1.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = timestamp.format(new Date()).toString();
            // The test names written here, including "%SpO2", "Temp" and "Pain", are stored as the
            // text of each row.
            test.test = "%SpO2";
            test.result = ed_spo2.getText().toString();

            if(testIdUnused) {
                isInserted = dataHelper.insertTest(test,test_id);
                testIdUnused = false;
            }
            else
                isInserted = dataHelper.insertTest(test,"");

        }
        if(ed_temp.getText().length() > 0) {
            Test test = new Test();
            test.date = mdformat1.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = timestamp.format(new Date()).toString();
            test.test = "Temp";
            test.result = ed_temp.getText().toString();

            if(testIdUnused) {
                isInserted = dataHelper.insertTest(test,test_id);
                testIdUnused = false;
            }
            else
                isInserted = dataHelper.insertTest(test,"");

        }
        if(ed_pain.getText().length() > 0) {
            Test test = new Test();
            test.date = mdformat1.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = timestamp.format(new Date()).toString();
            test.test = "Pain";
            test.result = ed_pain.getText().toString();

            if(testIdUnused) {
                isInserted = dataHelper.insertTest(test,test_id);
                testIdUnused = false;
            }
            else
                isInserted = dataHelper.insertTest(test,"");
        }

        // Success depends on the last insert only, so the follow-up below runs only when that one
        // succeeded.
        if(isInserted){
            dialog.dismiss();
            try{

                // A logged-in user triggers a second POST to the same endpoint; its response is
                // parsed only to dismiss the progress dialog.
                SharedPreferences sharedpreferences=getActivity().getSharedPreferences("MST", 0);
                String login_id = sharedpreferences.getString("login_response_id", "");
                if(login_id != null && !login_id.isEmpty() && !login_id.equals("null")){

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Without a network the user gets an alert, but the rows stored above
                            // are kept.
                            if (Alerts.isNetworkAvailable(getActivity())) {
                                progressDialog.setMessage("Saving Data....");
                                progressDialog.setCancelable(true);
                                progressDialog.show();

                                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                        Const.GET_MED_ID,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {

                                                try {

                                                    JSONObject obj = new JSONObject(response);

                                                    // status and mid are read as before; a parse failure
                                                    // here is only logged and shows no toast.
                                                    int status = Integer.parseInt(obj.getString("status"));
                                                    String mid = obj.getString("mid");
                                                    Log.e("GetMedID RESPONSE", "GetMedID RESPONSE : " + response);

                                                    switch (status) {

                                                        // Every status only dismisses the progress; the
                                                        // values read from the response are not used
                                                        // further.
                                                        case 1:

                                                            mid = obj.getString("mid");
                                                            String user_id = obj.getString("user_id");
                                                            progressDialog.dismiss();
                                                            break;

                                                        case 0:
                                                            progressDialog.dismiss();
                                                            break;


                                                        default:
                                                            progressDialog.dismiss();
                                                            break;
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            // Errors on this follow-up are not reported to the
                                            // user; the progress is simply dismissed.
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                progressDialog.dismiss();
                                            }
                                        }) {
                                    // Builds the same four parameters as the request in addTest,
                                    // but reads the maximum ids after the rows above were
                                    // inserted.
                                    @Override
                                    protected Map<String, String> getParams() {
                                        String user_id="",test_id="";
                                        Map<String, String> params = new HashMap<>();
                                        SharedPreferences sharedpreferences=getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                                        String login_id=sharedpreferences.getString("login_response_id", "");

                                        String mid = "";
                                        dataHelper = new DataHelper(getActivity());
                                        try{
                                            dataHelper.open();

                                            // These queries run on a fresh DataHelper that is
                                            // closed in the finally block below.
                                            mid =String.valueOf(dataHelper.getMaxId("SELECT MAX(id) FROM Medicine"));
                                            user_id =String.valueOf(dataHelper.getMaxId("SELECT MAX(id) FROM User"));
                                            test_id =String.valueOf(dataHelper.getMaxId("SELECT MAX(id) FROM Test"));

                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        finally {
                                            // close the database
                                            dataHelper.close();
                                        }

                                        // As in addTest, empty or "null" ids are sent as empty
                                        // strings.
                                        if(mid.equalsIgnoreCase("") || mid == null || (mid.isEmpty()) || (mid.equals("null")) ){
                                            mid = "";
                                        }
                                        if(user_id.equalsIgnoreCase("") || user_id == null || (user_id.isEmpty()) || (user_id.equals("null")) ){
                                            user_id = "";
                                        }
                                        if(test_id.equalsIgnoreCase("") || test_id == null || (test_id.isEmpty()) || (test_id.equals("null")) ){
                                            test_id = "";
                                        }

                                        params.put("uid", login_id);
                                        params.put("mid", mid);
                                        params.put("user_id", user_id);
                                        params.put("test_id", test_id);

                                        return params;
                                    }
                                };

                                //Adding request to the queue
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                        30000,
                                        1,
                                        1f));
                                // The same 30000 ms, one-retry policy applies before the request
                                // joins the shared queue.
                                getRequestQueue(getActivity()).add(stringRequest);


                            }else {
                                Alerts.showAlert("Please Check Your Network", getActivity());
                            }
                        }
                    });

                }


            } catch (Exception e) {
                // A failure while reading preferences or posting is only logged; the rows stored
                // above stay in place.
                e.printStackTrace();
            }

            try{
                // Guarded so that a failure while dismissing the progress dialog is only logged.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not anything was stored, so a save with every field empty still closes
        // the dialog.
        dialog.dismiss();
    }

    /**
     * Creates the queue on first call from the application context, not the activity, so the
     * static field does not hold an activity; later calls return the same queue.
     */
    private static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
