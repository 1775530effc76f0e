/*
 * Shows a screen of feature hints whose buttons ask the hosting HomeActivity to switch screens by
 * name, and also holds a vitals entry dialog that saves readings to the local database. In
 * showVitalsDialog the dialog's input views are stored in fields, and the close and save handlers,
 * addTest and addTestUseID all read those fields later, so that method must run before the other
 * two. On save with a stored login id, addTest posts the local MAX(id) values of the Medicine,
 * User and Test tables to Const.GET_MED_ID and, on status 1, passes the returned test_id to
 * addTestUseID. addTestUseID writes one Test row per filled vital, with the server id only on the
 * first row written, and then posts the same kind of request again. Without a login id the rows
 * are saved at once with an empty server id.
 */
package com.valrivik.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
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
 * Every button handler and save path casts getActivity() to HomeActivity, so this fragment only
 * works while HomeActivity hosts it; any other host would throw ClassCastException on the first
 * click.
 */
public class HaveYouTried extends Fragment {
    /**
     * Each showVitalsDialog call creates a new one, and the close and save handlers, addTest and
     * addTestUseID all share it; it stays null until the vitals dialog has been built once.
     */
    ProgressDialog progressDialog;
    /**
     * Each getParams call and each addTestUseID call replaces this with a new DataHelper, so it
     * only holds the helper from the most recent use.
     */
    DataHelper dataHelper;
    /**
     * getRequestQueue creates this queue on first use and then reuses it for every request this
     * fragment sends.
     */
    RequestQueue requestQueue;
    /**
     * Points at the time label of the current vitals dialog; addTestUseID copies its text into the
     * time of every Test row it writes.
     */
    TextView txt_time_test;
    /**
     * showVitalsDialog binds these to the current dialog's inputs; addTestUseID reads them and
     * writes a row only for inputs that contain text.
     */
    EditText ed_pb_low, ed_pb_high, ed_glucose, ed_weight, ed_plus_rate, ed_spo2,ed_temp,ed_pain, new_amount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it there twice.
        View view = inflater.inflate(R.layout.fragment_have_you_tried, container, false);

        TextView txtSharing = (TextView) view.findViewById(R.id.txtSharing);
        txtSharing.setText("\u2022 Share your VITALS, Summary Info, PHC with others");
        TextView txtSharing2 = (TextView) view.findViewById(R.id.txtSharing2);
        txtSharing2.setText("\u2022 Choose who to share with, and assign security code.");
        Button goToShare = (Button) view.findViewById(R.id.goToShare);
        goToShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).onFragmentSelected("Share");
            }
        });

        Button dailyVitalsBtn = (Button) view.findViewById(R.id.dailyVitalsBtn);
        dailyVitalsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).onFragmentSelected("Alert & Sound");
            }
        });

        TextView bullet = (TextView) view.findViewById(R.id.bullet);
        bullet.setText("\u2022 Quick View \nA quick view for your Scheduled and Taken Meds for the day.");
        Button goToQuickView = (Button) view.findViewById(R.id.goToQuickView);
        goToQuickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).isQuickViewOn = true;
                ((HomeActivity)getActivity()).highlightMainMenu("TimeTaken");
                ((HomeActivity)getActivity()).onFragmentSelected("Record Meds Taken");
            }
        });

        TextView txtPHC = (TextView) view.findViewById(R.id.txtPHC);
        txtPHC.setText("\u2022 Public Health Card \nA card for you to manage Insurance, Medical History, Surgical History and other records.");
        Button goToPHC = (Button) view.findViewById(R.id.goToPHC);
        goToPHC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).onFragmentSelected("Public Health Card");
            }
        });

        return view;
    }

    /**
     * Builds the queue from the application context so that it does not keep a reference to the
     * activity; the fragment must be attached, because getActivity() is called the first time.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        return requestQueue;
    }
    /**
     * Builds a new entry dialog each time it is called, fills in the current time as the default,
     * rebinds every input field to this dialog and sets up the close, save, summary-link and
     * time-picker handlers.
     */
    protected void showVitalsDialog() {
        final Dialog dialog = new Dialog(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        // The transparent window background lets the layout's own background show in place of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_enter_test);

        Button btn_dialog_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        Button btn_dialog_save = (Button) dialog.findViewById(R.id.btn_dialog_save);

        TextView txt_enter_test = (TextView) dialog.findViewById(R.id.txt_enter_test);
        // OR-ing the flag keeps the existing paint flags and adds an underline, so the text looks
        // like a link.
        txt_enter_test.setPaintFlags(txt_enter_test.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_enter_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without saving, then sets both summary flags before switching,
                // so the Summary screen is reached with the vitals view selected.
                dialog.dismiss();
                ((HomeActivity)getActivity()).showTestSummary = true;
                ((HomeActivity)getActivity()).showSummaryVitals = true;
                ((HomeActivity)getActivity()).onFragmentSelected("Summary");
            }
        });

        txt_time_test = (TextView) dialog.findViewById(R.id.txt_time_test);
        // The default time uses DateUtil's format, while showTimeDialog writes its own "h:mm
        // AM/PM" text, so the saved time can be in either form depending on whether the picker was
        // used.
        SimpleDateFormat sdfTime = new SimpleDateFormat(DateUtil.getTimeFormat());
        String time = sdfTime.format(new Date()).toString();
        txt_time_test.setText(time);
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
            public void onClick(View view) {
                // The picker writes back into this same label, which addTestUseID reads when the
                // rows are saved.
                showTimeDialog(txt_time_test);
            }
        });
        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A login id that is empty or the literal text "null" both count as not logged
                    // in; only a logged-in user sees the three-second progress dialog before the
                    // entry dialog closes.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                    String Uid = sharedPreferences.getString("login_response_id", "");
                    if (!Uid.isEmpty() && !Uid.equals("null")) {
                        progressDialog.setMessage("Please Wait Updating Data...");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        // A Handler with no arguments attaches to the current thread's looper,
                        // which is the UI thread here because click handlers run on it, so the
                        // delayed dismiss also runs on the UI thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 3000);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                // This sits outside the try block, so the dialog closes whether or not the login
                // check or the progress display threw.
                dialog.dismiss();
            }
        });
        btn_dialog_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With a login id the save waits 3000 ms behind a progress dialog and then
                    // calls addTest with "" (the online path); without one it calls addTest with
                    // "offlineAddTest" at once. This handler does not close the entry dialog;
                    // addTestUseID does that.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                    String Uid = sharedPreferences.getString("login_response_id", "");
                    if (!Uid.isEmpty() && !Uid.equals("null")) {
                        progressDialog.setMessage("Please Wait Updating Data...");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                addTest(dialog, "");
                            }
                        }, 3000);
                    } else {
                        addTest(dialog, "offlineAddTest");
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens a TimePickerDialog at the current hour and minute in 12-hour mode (the false argument)
     * and, when a time is set, writes a 12-hour "h:mm AM/PM" string into the given view.
     */
    private void showTimeDialog(final TextView textView) {
        /**
         * Calendar untuk mendapatkan waktu saat ini
         */
        Calendar calendar = Calendar.getInstance();
        /**
         * Initialize TimePicker Dialog
         */
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Converts the picker's 0 to 23 hour into 12-hour form: 0 becomes 12 AM, 9
                        // stays 9 AM, 12 stays 12 PM and 13 becomes 1 PM.
                        String timeSet = "";
                        int hour = selectedHour;

                        if (hour > 12) {
                            hour -= 12;
                            timeSet = "PM";
                        } else if (hour == 0) {
                            hour += 12;
                            timeSet = "AM";
                        } else if (hour == 12) {
                            timeSet = "PM";
                        } else {
                            timeSet = "AM";
                        }
                        String minute =  String.valueOf(selectedMinute);
                        // Pads minutes below ten with a leading zero, so 14:07 becomes "2:07 PM";
                        // the hour is never padded.
                        if(selectedMinute<10)
                        {
                            minute = "0"+selectedMinute;
                        }

                        String aTime = new StringBuilder().append(hour).append(':')
                                .append(minute).append(" ").append(timeSet).toString();

                        textView.setText(aTime);
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false
        );
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }
    /**
     * The flag is compared ignoring case with "offlineAddTest", and any other value, including "",
     * takes the online path. The offline path saves with an empty server id and goes to Summary.
     * The online path first needs a test_id from the server.
     */
    private void addTest(Dialog dialog, String isOffline) {
        final Dialog finalDialog = dialog;

        if(isOffline.equalsIgnoreCase("offlineAddTest"))
        {
            // An empty server id means no row from this save is linked to a server test id.
            addTestUseID(finalDialog,"");
            ((HomeActivity)getActivity()).showTestSummary = true;
            ((HomeActivity)getActivity()).showSummaryVitals = true;
            ((HomeActivity)getActivity()).onFragmentSelected("Summary");
        }
        else
        {
            try {
                // When called on the UI thread, as from the save handler's delayed Runnable,
                // runOnUiThread runs this block at once and does not queue it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a network this only shows an alert: nothing is sent or saved,
                        // and the entry dialog stays open.
                        if (Alerts.isNetworkAvailable(getActivity())) {
                            progressDialog.setMessage("Saving Data....");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            String url = Const.GET_MED_ID;
                            StringRequest sr = new StringRequest(Request.Method.POST, url,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String result) {
                                            try {
                                                // A missing key or a non-numeric status throws
                                                // before the switch and is caught below, so in that
                                                // case neither the dismiss nor the save runs.
                                                JSONObject response = new JSONObject(result);
                                                String status = response.getString("status");
                                                int sts = Integer.parseInt(status);
                                                String MedId = response.getString("mid");
                                                Log.e("GetMedID RESPONSE", "GetMedID RESPONSE : " + result);
                                                // Only status 1 saves and moves to Summary; status 0
                                                // or any other value just closes the progress dialog
                                                // and leaves the entry dialog open with its values.
                                                switch (sts) {
                                                    case 0:
                                                        progressDialog.dismiss();
                                                        break;
                                                    case 1:
                                                        String mid = response.getString("mid");
                                                        String user_id = response.getString("user_id");
                                                        String test_id = response.getString("test_id");

                                                        progressDialog.dismiss();
                                                        try {
                                                            // The server's test_id goes to addTestUseID, which
                                                            // attaches it only to the first row it writes.
                                                            addTestUseID(finalDialog, test_id);
                                                            ((HomeActivity)getActivity()).showTestSummary = true;
                                                            ((HomeActivity)getActivity()).showSummaryVitals = true;
                                                            ((HomeActivity)getActivity()).onFragmentSelected("Summary");
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }


                                                        break;
                                                    default:
                                                        progressDialog.dismiss();
                                                        break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Each Volley error subtype maps to its own message, and
                                    // AuthFailureError reuses the connectivity text; any other
                                    // VolleyError subtype leaves message null.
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

                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    SharedPreferences sharedPreferences = HaveYouTried.this.getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                                    String login_response_id = sharedPreferences.getString("login_response_id", "");

                                    dataHelper = new DataHelper(HaveYouTried.this.getActivity());
                                    String MaxIdMedicine = "";
                                    String MaxIdUser = "";
                                    String MaxIdTest = "";
                                    try {
                                        // open is paired with close in finally, so the database is
                                        // closed even if a query throws; in that case the ids not
                                        // yet read stay "".
                                        dataHelper.open();
                                        String maxIDMedicine = "SELECT MAX(id) FROM Medicine";
                                        MaxIdMedicine = String.valueOf(dataHelper.getMaxId(maxIDMedicine));

                                        String maxIDUser = "SELECT MAX(id) FROM User";
                                        MaxIdUser = String.valueOf(dataHelper.getMaxId(maxIDUser));

                                        String maxIDTest = "SELECT MAX(id) FROM Test";
                                        MaxIdTest = String.valueOf(dataHelper.getMaxId(maxIDTest));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        dataHelper.close();
                                    }

                                    // Both "" and the literal "null" text become "", so the server
                                    // gets an empty value whenever a table's maximum id could not
                                    // be read as a value.
                                    if (MaxIdMedicine.equalsIgnoreCase("") || MaxIdMedicine == null || MaxIdMedicine.isEmpty() || MaxIdMedicine.equals("null")) {
                                        MaxIdMedicine = "";
                                    }

                                    if (MaxIdUser.equalsIgnoreCase("") || MaxIdUser == null || MaxIdUser.isEmpty() || MaxIdUser.equals("null")) {
                                        MaxIdUser = "";
                                    }


                                    if (MaxIdTest.equalsIgnoreCase("") || MaxIdTest == null || MaxIdTest.isEmpty() || MaxIdTest.equals("null")) {
                                        MaxIdTest = "";
                                    }

                                    // The server receives these four keys; the success listener
                                    // above reads status, mid, user_id and test_id from the reply.
                                    params.put("uid", login_response_id);
                                    params.put("mid", MaxIdMedicine);
                                    params.put("user_id", MaxIdUser);
                                    params.put("test_id", MaxIdTest);
                                    return params;
                                }
                            };

                            /*** Setting timeout for volley request. ***/
                            sr.setRetryPolicy(new DefaultRetryPolicy(30000,
                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                            // The request, with the 30-second per-attempt timeout and Volley's
                            // default retry count and backoff set above, goes on the shared queue;
                            // Volley delivers both listeners on the main thread.
                            RequestQueue requestQueue = getRequestQueue();
                            requestQueue.add(sr);
                        } else {
                            // With no network nothing is sent, and the entry dialog stays open.
                            Alerts.showAlert( "Please Check Your Network", getActivity());
                        }
                    }
                });
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Writes up to seven Test rows, one per filled vital, each with today's date as "MMM dd yyyy",
     * the label's time, a timestamp from DateUtil's format and ConfigSetting.id as uid.
     * onlineTestId goes only on the first row written and the others get "". If the last insert
     * succeeded it closes the dialog and, when logged in, posts the local max ids again.
     */
    private void addTestUseID(Dialog dialog, String onlineTestId) {
        // isSuccess holds only the result of the most recent insert, and isFirst makes sure the
        // server id goes on exactly the first row written.
        boolean isSuccess = false;
        boolean isFirst = true;
        dataHelper = new DataHelper(getActivity());

        //*********** Date Formate ************************
        SimpleDateFormat sdfDate = new SimpleDateFormat("MMM dd yyyy");
        // These stay null until a row is built, and each block below sets them again from the
        // clock and the label.
        String date = null;
        String time = null;
        //*****************************************
        //*********** Time Formate ************************
        SimpleDateFormat sdfTime = new SimpleDateFormat(DateUtil.getTimeFormat());
        //*****************************************
        //********* Insert LCD ************************
        SimpleDateFormat sdfLcd = new SimpleDateFormat(DateUtil.getTimeStampFormat());
        //*********************************************

        //*********************************************************************************************
        // *************************************** Blood Pressure *************************************
        //*********************************************************************************************

        if (ed_pb_low.getText().toString().length() > 0 && ed_pb_high.getText().toString().length() > 0) {
            // Blood pressure needs both inputs and is stored as "high/low", so high 120 and low 80
            // give "120/80"; if only one input is filled, no blood-pressure row is written.
            // Because this block is checked first, this row always takes onlineTestId when it is
            // written.
            Test test = new Test();
            date = sdfDate.format(new Date()).toString();
            time = txt_time_test.getText().toString();
            String lcd = sdfLcd.format(new Date()).toString();
            test.date = date;
            test.time = time;
            test.timestamp = lcd;
            test.uid = ConfigSetting.id;
            test.test = "Blood Pressure";
            test.result = ed_pb_high.getText().toString() + "/" + ed_pb_low.getText().toString();
            isSuccess = dataHelper.insertTest(test, onlineTestId);
            isFirst = false;
        }

        //*********************************************************************************************
        // *************************************** Glucose *************************************
        //*********************************************************************************************

        if (ed_glucose.getText().length() > 0) {
            // getText().length() counts characters, so an input holding only spaces still counts
            // as filled and its text is stored as the result.
            Test test = new Test();
            date = sdfDate.format(new Date()).toString();
            time = txt_time_test.getText().toString();
            String lcd = sdfLcd.format(new Date()).toString();
            test.date = date;
            test.time = time;
            test.timestamp = lcd;
            test.uid = ConfigSetting.id;
            test.test = "Glucose";
            test.result = ed_glucose.getText().toString();
            // If blood pressure was skipped, glucose becomes the first row and takes onlineTestId;
            // for example, with glucose and weight filled, glucose gets the server id and weight
            // gets "".
            if (isFirst) {
                isSuccess = dataHelper.insertTest(test, onlineTestId);
                isFirst = false;
            } else {
                isSuccess = dataHelper.insertTest(test, "");
            }

        }

        //*********************************************************************************************
        // *************************************** Weight *************************************
        //*********************************************************************************************

        if (ed_weight.getText().length() > 0) {
            // Weight follows the same pattern: it takes onlineTestId only if no earlier block has
            // written a row.
            Test test = new Test();
            date = sdfDate.format(new Date()).toString();
            time = txt_time_test.getText().toString();
            test.date = date;
            test.time = time;
            test.uid = ConfigSetting.id;
            String lcd = sdfLcd.format(new Date()).toString();
            test.timestamp = lcd;
            test.test = "Weight";
            test.result = ed_weight.getText().toString();
            if (isFirst) {
                isSuccess = dataHelper.insertTest(test, onlineTestId);
                isFirst = false;
            } else {
                isSuccess = dataHelper.insertTest(test, "");
            }

        }

        //*********************************************************************************************
        // *************************************** Heart Rate *************************************
        //*********************************************************************************************

        if (ed_plus_rate.getText().length() > 0) {
            Test test = new Test();
            date = sdfDate.format(new Date()).toString();
            time = txt_time_test.getText().toString();
            test.date = date;
            test.time = time;
            test.uid = ConfigSetting.id;
            String lcd = sdfLcd.format(new Date()).toString();
            test.timestamp = lcd;
            test.test = "Pulse Rate";

            // The outer length check already ensures the input is not empty, so result ends up as
            // exactly the input's text.
            String result = "";
            if (!ed_plus_rate.getText().toString().isEmpty()) {
                result = result + ed_plus_rate.getText().toString();
            }
            test.result = result;
            if (isFirst) {
                isSuccess = dataHelper.insertTest(test, onlineTestId);
                isFirst = false;
            } else {
                isSuccess = dataHelper.insertTest(test, "");
            }
        }
        //*********************************************************************************************
        // *************************************** %SpO2 *************************************
        //*********************************************************************************************

        if (ed_spo2.getText().length() > 0) {
            Test test = new Test();
            date = sdfDate.format(new Date()).toString();
            time = txt_time_test.getText().toString();
            test.date = date;
            test.time = time;
            test.uid = ConfigSetting.id;
            String lcd = sdfLcd.format(new Date()).toString();
            test.timestamp = lcd;
            // "%SpO2" is the test name stored in the row, the same way "Glucose" and "Weight" are
            // stored above.
            test.test = "%SpO2";

            test.result = ed_spo2.getText().toString();
            if (isFirst) {
                isSuccess = dataHelper.insertTest(test, onlineTestId);
                isFirst = false;
            } else {
                isSuccess = dataHelper.insertTest(test, "");
            }
        }
        //*********************************************************************************************
        // *************************************** Temperature *************************************
        //*********************************************************************************************

        if (ed_temp.getText().length() > 0) {
            Test test = new Test();
            date = sdfDate.format(new Date()).toString();
            time = txt_time_test.getText().toString();
            test.date = date;
            test.time = time;
            test.uid = ConfigSetting.id;
            String lcd = sdfLcd.format(new Date()).toString();
            test.timestamp = lcd;
            // Temperature rows are stored under the name "Temp".
            test.test = "Temp";
            test.result = ed_temp.getText().toString();
            if (isFirst) {
                isSuccess = dataHelper.insertTest(test, onlineTestId);
                isFirst = false;
            } else {
                isSuccess = dataHelper.insertTest(test, "");
            }
        }

        //*********************************************************************************************
        // *************************************** Pain *************************************
        //*********************************************************************************************

        if (ed_pain.getText().length() > 0) {
            // Pain is the last block, so isFirst is not needed afterwards and is left unchanged
            // here; it still takes onlineTestId when it is the only vital filled.
            Test test = new Test();
            date = sdfDate.format(new Date()).toString();
            time = txt_time_test.getText().toString();
            test.date = date;
            test.time = time;
            test.uid = ConfigSetting.id;
            String lcd = sdfLcd.format(new Date()).toString();
            test.timestamp = lcd;
            test.test = "Pain";
            test.result = ed_pain.getText().toString();
            if (isFirst) {
                isSuccess = dataHelper.insertTest(test, onlineTestId);
            } else {
                isSuccess = dataHelper.insertTest(test, "");
            }
        }

        //*********************************************************************************************
        // *************************************** Sync to server *************************************
        //*********************************************************************************************

        if (isSuccess) {
            // This is reached only when the last insert succeeded; the dialog closes first, and a
            // second sync request follows if a login id is stored.
            dialog.dismiss();
            try {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                String Uid = sharedPreferences.getString("login_response_id", "");
                // A login id that is missing, empty or the literal "null" skips the sync, so
                // offline saves stay local only.
                if (Uid != null && !Uid.isEmpty() && !Uid.equals("null")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Alerts.isNetworkAvailable(getActivity())) {
                                progressDialog.setMessage("Saving Data....");
                                progressDialog.setCancelable(true);
                                progressDialog.show();
                                String url = Const.GET_MED_ID;
                                // Same endpoint and same kind of body as in addTest; for every
                                // status this reply only closes the progress dialog, and no screen
                                // change follows here.
                                StringRequest sr = new StringRequest(Request.Method.POST, url,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String result) {
                                                try {
                                                    JSONObject response = new JSONObject(result);
                                                    String status = response.getString("status");
                                                    int sts = Integer.parseInt(status);
                                                    String MedId = response.getString("mid");
                                                    Log.e("GetMedID RESPONSE", "GetMedID RESPONSE : " + result);
                                                    switch (sts) {
                                                        case 0:
                                                            progressDialog.dismiss();
                                                            break;
                                                        case 1:
                                                            String mid = response.getString("mid");
                                                            String user_id = response.getString("user_id");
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
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Unlike addTest, a failed sync shows no message; it only
                                        // closes the progress dialog.
                                        progressDialog.dismiss();
                                    }
                                }) {

                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<String, String>();
                                        SharedPreferences sharedPreferences = HaveYouTried.this.getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                                        String login_response_id = sharedPreferences.getString("login_response_id", "");

                                        // This runs after the inserts above, so MAX(id) from Test
                                        // reads the table as it stands once this save's rows are
                                        // written.
                                        dataHelper = new DataHelper(HaveYouTried.this.getActivity());
                                        String MaxIdMedicine = "";
                                        String MaxIdUser = "";
                                        String MaxIdTest = "";
                                        try {
                                            dataHelper.open();
                                            String maxIDMedicine = "SELECT MAX(id) FROM Medicine";
                                            MaxIdMedicine = String.valueOf(dataHelper.getMaxId(maxIDMedicine));

                                            String maxIDUser = "SELECT MAX(id) FROM User";
                                            MaxIdUser = String.valueOf(dataHelper.getMaxId(maxIDUser));

                                            String maxIDTest = "SELECT MAX(id) FROM Test";
                                            MaxIdTest = String.valueOf(dataHelper.getMaxId(maxIDTest));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            dataHelper.close();
                                        }

                                        if (MaxIdMedicine.equalsIgnoreCase("") || MaxIdMedicine == null || MaxIdMedicine.isEmpty() || MaxIdMedicine.equals("null")) {
                                            MaxIdMedicine = "";
                                        }

                                        if (MaxIdUser.equalsIgnoreCase("") || MaxIdUser == null || MaxIdUser.isEmpty() || MaxIdUser.equals("null")) {
                                            MaxIdUser = "";
                                        }


                                        if (MaxIdTest.equalsIgnoreCase("") || MaxIdTest == null || MaxIdTest.isEmpty() || MaxIdTest.equals("null")) {
                                            MaxIdTest = "";
                                        }

                                        params.put("uid", login_response_id);
                                        params.put("mid", MaxIdMedicine);
                                        params.put("user_id", MaxIdUser);
                                        params.put("test_id", MaxIdTest);
                                        return params;
                                    }
                                };

                                /*** Setting timeout for volley request. ***/
                                sr.setRetryPolicy(new DefaultRetryPolicy(30000,
                                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                RequestQueue requestQueue = getRequestQueue();
                                requestQueue.add(sr);
                            } else {
                                Alerts.showAlert( "Please Check Your Network", getActivity());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Runs right after the block above, which on the UI thread has already shown the
                // progress dialog, so this closes it before the reply arrives; the listener's
                // later dismiss then finds it closed.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not any row was saved, so the entry dialog closes even when every input
        // was empty; after the earlier dismiss in the success branch, this call has no further
        // effect.
        dialog.dismiss();

    }
}
