/*
 * Signs a user in against a backend with Volley, then decides how the device's local data is
 * brought up to date before HomeActivity opens. A login POST stores the returned id, email and
 * login time in the MST shared preferences, and may wipe and reseed the local tables when a
 * different user signs in. A second POST then asks whether the server holds files and opens either
 * ImportServerFile or HomeActivity. Other paths replay server-sent SQL statements into the local
 * store, or download a database file and copy its tables in. All requests share one lazily built
 * queue and one progress dialog owned by the activity.
 */
package com.valrivik.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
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
import com.valrivik.utils.StreamUtil;
import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.database.SQLitHelper;
import com.valrivik.log.Logger;
import com.valrivik.modules.MQuery;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Notes;
import com.valrivik.modules.Test;
import com.valrivik.services.ServiceLoginTimeUploadFile;
import com.valrivik.utils.Alerts;
import com.valrivik.utils.DateUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.valrivik.utils.Const;

/**
 * Every startActivity call in this class is followed by finish(), so the login screen is never
 * left on the back stack after it hands off to another screen.
 */
public class Login extends Activity {

    Button btn_login;
    EditText edt_email, edt_password;
    /**
     * One dialog shared by the login request, the file check, the query replay and the download.
     * Each flow reuses it with its own message and cancelable setting. DownloadFileFromURL
     * replaces it with a fresh instance in onPreExecute, so any later dismiss call, wherever it is
     * made, acts on whichever instance the field holds at that moment.
     */
    ProgressDialog progressDialog;
    TextView txt_create_account, txt_forgot_password;
    /**
     * Key of the array read from the file-check and query replies. The login reply uses the same
     * key, but there it is read as an object rather than an array.
     */
    private String JSON_ARRAY = "info";
    private String UPLOAD_DATA_URL = "http://backend.example/MST/admin/wslogin.php?";
    DataHelper dataHelper;
    /**
     * Scratch list of seed SQL statements. It is cleared and refilled each time local data is
     * reset after a change of user.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    SQLiteDatabase sqLiteDatabase;
    SQLitHelper sqLitHelper;
    /**
     * Null until the first request; getRequestQueue creates it on demand and onDestroy stops it.
     */
    private RequestQueue sharedRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Both helpers are built from this activity's context. dataHelper is the instance used for
        // the reset after a user change, while the replay and copy code build their own DataHelper
        // instances.
        sqLitHelper = new SQLitHelper(this);
        dataHelper = new DataHelper(this);
        // Created once here and only shown by later steps, so its message and cancelable flag
        // change with each phase of the flow.
        progressDialog = new ProgressDialog(Login.this);

        edt_email = findViewById(R.id.login_email_address);
        edt_password = findViewById(R.id.login_password);
        btn_login = findViewById(R.id.login_btn);
        txt_create_account = findViewById(R.id.create_account);
        txt_forgot_password = findViewById(R.id.forgot_password);

        // Registration and ForgotPassword are both opened followed by finish(), so moving to
        // either screen closes this one instead of stacking on top of it.
        txt_create_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, Registration.class));
                finish();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order email, password, network, and only the first failing
                // check reports, so a bad email hides any password error. A password passes when
                // its trimmed text is non-empty and its untrimmed length exceeds 4: " abcd"
                // (length 5) passes, while "abcd" (length 4) fails. getParams trims again, so "
                // abcd" is sent as "abcd".
                if (isValidEmail(edt_email.getText().toString())) {
                    if (!edt_password.getText().toString().trim().equalsIgnoreCase("") && edt_password.getText().toString().length() > 4) {
                        if (isNetworkAvailable()) {
                            uploadAllData();
                        } else {
                            Alerts.showAlert("Check Your Internet Connection", Login.this);
                        }
                    } else {
                        edt_password.setError("Invalid Password");
                    }
                } else {
                    edt_email.setError("Invalid Email");
                }
            }
        });

        txt_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, ForgotPassword.class));
                finish();
            }
        });
    }

    public static final boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Sends the login POST to Const.LOGIN with the trimmed email and password, shows the progress
     * dialog, and routes the reply by its numeric status. The work is wrapped in runOnUiThread,
     * which runs it immediately when the caller is already on the UI thread, as the button handler
     * is.
     */
    private void uploadAllData() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Network state is checked again here, so a caller that skipped the button's
                    // check still gets the alert instead of a queued request.
                    if (isNetworkAvailable()) {
                        progressDialog.setMessage("Please Wait For Login ...");
                        // Cancelable, so the user can close the dialog with back. Closing it does
                        // not cancel the Volley request, and its callbacks still fire and navigate
                        // later.
                        progressDialog.setCancelable(true);
                        progressDialog.show();

                        StringRequest stringRequest = new StringRequest(Request.Method.POST, Const.LOGIN,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // status is read with getString and then parsed, so
                                            // both "1" and 1 in the JSON give 1, because org.json
                                            // converts numbers to their text form. A body that is
                                            // not a JSON object, or a missing status key, raises
                                            // JSONException, which is handled at the end of this
                                            // listener.
                                            JSONObject object = new JSONObject(response);

                                            int sts = Integer.parseInt(object.getString("status"));
                                            Log.e("Login RESPONSE", "Login RESPONSE : " + response);
                                            // Status 1 means success and 2 means an unknown user;
                                            // 0 and any other value mean failure. Each non-success
                                            // branch dismisses the dialog itself, while the
                                            // success branch leaves it showing for the follow-up
                                            // file check.
                                            switch (sts) {
                                                case 0:
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    Toast.makeText(Login.this, "Login Failed", Toast.LENGTH_SHORT).show();
                                                    Log.e("Uploading Not Response", "Data Uploading Not Response : " + response);
                                                    break;
                                                case 1:
                                                    try {
                                                        // Every key read here must exist in info, including
                                                        // back_type and datetime, whose values are dropped.
                                                        // Any missing key throws into the catch below,
                                                        // skipping the preference writes, yet the success
                                                        // toast and sendRequest still run afterwards.
                                                        JSONObject obj = object.getJSONObject("info");
                                                        String id = obj.getString("id");
                                                        String email = obj.getString("email");
                                                        obj.getString("back_type");
                                                        obj.getString("datetime");
                                                        String file = obj.getString("file");
                                                        String file_status = obj.getString("status");
                                                        try {
                                                            // Reads the id saved by the previous login before it
                                                            // is overwritten further down. It is empty on a
                                                            // first login, and that empty value lets the reset
                                                            // branch tell a first sign-in apart from a switch of
                                                            // user.
                                                            String old_id = getSharedPreferences("MST", MODE_PRIVATE).getString("login_response_id", "");
                                                            try {
                                                                // Keeps the previous id under login_old_id and the
                                                                // server's file status under file_status; uploadDB
                                                                // reads both keys back from the same preferences.
                                                                SharedPreferences.Editor editor = getSharedPreferences("MST", MODE_PRIVATE).edit();
                                                                editor.putString("login_old_id", old_id);
                                                                editor.putString("file_status", file_status);
                                                                editor.commit();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            try {
                                                                SharedPreferences.Editor editor = getSharedPreferences("MST", MODE_PRIVATE).edit();
                                                                // Cleared on every successful login, whoever signs
                                                                // in, so the stored query sync time never carries
                                                                // over from an earlier session.
                                                                editor.putString("last_get_query_time", "");
                                                                editor.commit();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            // Only a change of account id leads to the reset.
                                                            // For example, old_id "7" with id "7" skips this
                                                            // block and keeps local data, while old_id "7" with
                                                            // id "9" enters it.
                                                            if (!old_id.equalsIgnoreCase(id)) {
                                                                try {
                                                                    SharedPreferences.Editor editor = getSharedPreferences("MST", MODE_PRIVATE).edit();
                                                                    editor.putString("last_get_query_time", "");
                                                                    editor.commit();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // The reset also requires the server to report no
                                                                // file: the file field is empty or holds the literal
                                                                // text null. When a file name is reported, local
                                                                // data is left as it is.
                                                                if (file.equalsIgnoreCase("") || file == null
                                                                        || file.isEmpty() || file.equals("null")) {
                                                                    try {
                                                                        SharedPreferences.Editor editor = getSharedPreferences("MST", MODE_PRIVATE).edit();
                                                                        editor.putString("last_get_query_time", "");
                                                                        editor.commit();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    // a different user logged in: reset the local data to the defaults
                                                                    if (old_id.length() > 0) {
                                                                        // On the very first login old_id is empty, so a
                                                                        // fresh install skips the wipe. If deleteAllData
                                                                        // throws, the error is only logged and the seed
                                                                        // inserts below still run.
                                                                        try {
                                                                            dataHelper.deleteAllData();
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        try {
                                                                            // Cleared first because the list is a field and
                                                                            // would otherwise still hold statements from an
                                                                            // earlier reset, which would then run twice. The
                                                                            // seed is two users, id 1 "All Users" inactive and
                                                                            // id 2 "Me" active, plus the default meal times
                                                                            // 08:00 am, 12:00 pm, 06:00 pm and 10:00 pm. copyDb
                                                                            // falls back to the same "Me" and id 2 pair.
                                                                            arrayList.clear();
                                                                            arrayList.add("INSERT INTO User(id,user_name,isActive) VALUES (1,'All Users','F')");
                                                                            arrayList.add("INSERT INTO User(id,user_name,isActive) VALUES (2,'Me','T')");
                                                                            arrayList.add("INSERT INTO DefineMealTime(breakfast,lunch,dinner,bedtime) VALUES ('08:00 am','12:00 pm','06:00 pm','10:00 pm')");
                                                                            for (int i = 0; i < arrayList.size(); i++) {
                                                                                String query = arrayList.get(i).toString();
                                                                                dataHelper.insertDataFromServer(query);
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Runs whether or not the reset happened, so once
                                                        // info parses login_response_id always holds the new
                                                        // id. sendRequest, uploadDB and the file dialog read
                                                        // it back as the uid they send.
                                                        try {
                                                            SharedPreferences.Editor editor = getSharedPreferences("MST", MODE_PRIVATE).edit();
                                                            editor.putString("login_response_id", id);
                                                            editor.putString("login_response_email", email);
                                                            Calendar cal = Calendar.getInstance();
                                                            // Stamped from the device clock in the default time
                                                            // zone as a four-digit year, two-digit month and
                                                            // day, then 24-hour hours, minutes and seconds
                                                            // separated by colons.
                                                            String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
                                                            editor.putString("last_login_date", currentDateTimeString);
                                                            editor.commit();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        // A reported file name only prepares a folder under
                                                        // the app's external Documents directory. Names
                                                        // containing "auto" get the auto folder and every
                                                        // other name gets manual, the same split
                                                        // DownloadFileFromURL uses when it builds its output
                                                        // path.
                                                        if (file != null && !file.isEmpty() && !file.equals("null")) {
                                                            if (file.contains("auto")) {
                                                                File direct = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "auto");
                                                                if (!direct.exists()) {
                                                                    direct.mkdirs();
                                                                }
                                                            } else {
                                                                File direct = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "manual");
                                                                if (!direct.exists()) {
                                                                    direct.mkdirs();
                                                                }
                                                            }
                                                        }
                                                        Log.e("Login id :", "Login id :" + id);
                                                        Log.e("Login email :", "Login email :" + email);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Reached even when reading info failed. In that
                                                    // case sendRequest sends whatever login_response_id
                                                    // already held: the previous user's id, or an empty
                                                    // string if none was ever saved.
                                                    Toast.makeText(Login.this, "Login Successfully, Please Wait..", Toast.LENGTH_SHORT).show();
                                                    Log.e("Uploading Response", "Data Uploading Response : " + response);
                                                    if (isNetworkAvailable()) {
                                                        // The progress dialog is left showing here on
                                                        // purpose; the callbacks in sendRequest dismiss it.
                                                        sendRequest();
                                                    } else {
                                                        Alerts.showAlert("Check Your Internet Connection", Login.this);
                                                    }
                                                    break;
                                                case 2:
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    Toast.makeText(Login.this, "Invalid User", Toast.LENGTH_SHORT).show();
                                                    break;
                                                default:
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    Toast.makeText(Login.this, "Login Failed", Toast.LENGTH_SHORT).show();
                                                    Log.e("Uploading Not Response", "Data Uploading Not Response : " + response);
                                                    break;
                                            }

                                        } catch (JSONException e) {
                                            // Malformed JSON or a missing status key ends here.
                                            // The dialog closes and the failure toast shows, with
                                            // no navigation, so the user can try again.
                                            e.printStackTrace();
                                            dismissProgressDialog();
                                            Toast.makeText(Login.this, "Login Failed", Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                }, new Response.ErrorListener() {
                            // Each recognised error type gets its own toast, and any other
                            // VolleyError only reaches the log. The dialog is dismissed in every
                            // case after the type checks, and the user stays on this screen.
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                //checking the error instances and displaying the message

                                if (error instanceof NetworkError) {
                                    Toast.makeText(Login.this,
                                            "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                                } else if (error instanceof ServerError) {
                                    Toast.makeText(Login.this,
                                            "The server could not be found. Please try again after some time!!",
                                            Toast.LENGTH_LONG).show();
                                } else if (error instanceof AuthFailureError) {
                                    Toast.makeText(Login.this,
                                            "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                                } else if (error instanceof ParseError) {
                                    Toast.makeText(Login.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
                                } else if (error instanceof NoConnectionError) {
                                    Toast.makeText(Login.this,
                                            "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                                } else if (error instanceof TimeoutError) {
                                    Toast.makeText(Login.this, "Your Internet Connection is too slow, Please check your internet connection.", Toast.LENGTH_LONG).show();
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Log.e("Uploading Error", "Uploading Data Error : " + error);

                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> headers = new HashMap<>();

                                // Declares the body as form fields, the encoding Volley uses for
                                // the map that getParams returns.
                                headers.put("Content-Type", "application/x-www-form-urlencoded");

                                return headers;
                            }

                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                // Read when Volley builds the request body, not when the request
                                // object is created, so the values are whatever the fields hold at
                                // send time. Both are trimmed, unlike the length check in the
                                // click handler.
                                String email = edt_email.getText().toString().trim();
                                String password = edt_password.getText().toString().trim();
                                params.put("email", email);
                                params.put("password", password);
                                return params;
                            }
                        };
                        // The first attempt waits 30 s. With a backoff multiplier of 1.0,
                        // DefaultRetryPolicy adds the current timeout to itself, so the single
                        // retry waits 60 s. A silent server can therefore keep the dialog up for
                        // about 90 s before the error listener runs.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                        // The activity's single queue is reused instead of a new one per request,
                        // so onDestroy can stop everything this screen started.
                        RequestQueue requestQueue = getRequestQueue();
                        requestQueue.add(stringRequest);

                    } else {
                        Alerts.showAlert("Check Your Internet Connection", Login.this);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the stored login id as uid to Const.GET_FILE and picks the next screen from the reply.
     * Status 1 with a non-empty array opens ImportServerFile. Status 0, an empty array, any
     * unlisted status and unparseable JSON all go to HomeActivity. Status 2 only dismisses the
     * dialog and logs, so the user stays on the login screen.
     */
    private void sendRequest() {
        if (isNetworkAvailable()) {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Const.GET_FILE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);

                                int sts = Integer.parseInt(object.getString("status"));
                                Log.e("GetFile RESPONSE", "GetFile RESPONSE : " + response);

                                switch (sts) {
                                    case 0:
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        gotoHomeActivity();
                                        Log.e("Uploading Not Response", "Data Uploading Not Response : " + response);
                                        break;
                                    case 1:
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        try {
                                            // A status 1 reply without an info array, or with a
                                            // value that is not an array, throws into the catch
                                            // below. Nothing then navigates, and the login screen
                                            // stays visible with the dialog already dismissed.
                                            JSONArray jsonArray = object.getJSONArray(JSON_ARRAY);
                                            Log.d("test get", String.valueOf(jsonArray.length()));
                                            if (jsonArray.length() > 0) {
                                                startActivity(new Intent(Login.this, ImportServerFile.class));
                                                Login.this.finish();
                                            } else {
                                                gotoHomeActivity();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // Status 2 neither navigates nor shows a toast; the only trace
                                    // of it is the log line.
                                    case 2:
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Log.e("Importing Response", "User Not Found Please Register User : " + response);
                                        break;

                                    default:
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        gotoHomeActivity();
                                        Log.e("Uploading Not Response", "Data Uploading Not Response : " + response);
                                        break;
                                }
                            } catch (JSONException e) {
                                // Unlike the login reply, a malformed reply here still goes to
                                // HomeActivity, so a login that already succeeded always moves on.
                                e.printStackTrace();
                                dismissProgressDialog();
                                gotoHomeActivity();
                            }
                        }
                    }, new Response.ErrorListener() {
                // A failed file check shows Volley's message and closes the dialog, but does not
                // navigate; the user stays here while already logged in.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(Login.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Read when the body is built. The login handler saved login_response_id with
                    // commit(), which writes synchronously, so this read sees the new id.
                    SharedPreferences preferences = getSharedPreferences("MST", MODE_PRIVATE);
                    String uid = preferences.getString("login_response_id", "");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", uid);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            RequestQueue requestQueue = getRequestQueue();
            requestQueue.add(stringRequest);
        } else {
            Alerts.showAlert("Check Your Internet Connection", Login.this);
        }

    }

    /**
     * Reports only whether an active network exists and is connected, not whether the server can
     * be reached. It returns false when there is no active network at all.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Pressing back sets the static HomeActivity.wcaServerFragmentExit flag, then opens
     * HomeActivity and finishes, so back never returns to the screen that came before login.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HomeActivity.wcaServerFragmentExit = true;
        startActivity(new Intent(Login.this, HomeActivity.class));
        finish();
    }

    /**
     * Posts the given uid to Const.GET_QUERY. On status 1 with a non-empty info array it hands the
     * whole reply to UpdateData, which replays the statements. Statuses 0, 2 and 3, any other
     * value, and request errors all go straight to HomeActivity. Status 1 with an empty array only
     * closes the dialog and stays on this screen.
     */
    private void uploadDB(String share_uid) {

        final String uid = share_uid;

        try {
            SharedPreferences saved_values = getSharedPreferences("MST", MODE_PRIVATE);

            saved_values.getString("login_old_id", "");
            String file_status = saved_values.getString("file_status", "");

            try {
                file_status.equalsIgnoreCase("No");
            } catch (Exception e) {
                e.printStackTrace();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isNetworkAvailable()) {

            progressDialog.setMessage("Please Wait... This will take a while!");
            // Not cancelable, so the user cannot dismiss it while the reply is pending; only the
            // listener or the error handler closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Const.GET_QUERY,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);

                                int sts = Integer.parseInt(object.getString("status"));
                                Log.e("GET QUERY RESPONSE", "GET QUERY RESPONSE : " + response);
                                // Dismissed before the switch because every branch either
                                // navigates away or starts UpdateData, and UpdateData shows the
                                // same dialog again in its onPreExecute.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                switch (sts) {
                                    case 0:

                                        gotoHomeActivity();
                                        Log.e("Uploading Not Response", "Data Uploading Not Response : " + response);
                                        break;
                                    case 1:
                                        try {
                                            JSONArray arrayCompares = object.getJSONArray(JSON_ARRAY);
                                            if (arrayCompares.length() > 0) {
                                                new UpdateData().execute(object);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                    case 2:
                                        gotoHomeActivity();
                                        break;
                                    case 3:
                                        gotoHomeActivity();
                                        break;

                                    default:
                                        gotoHomeActivity();
                                        Log.e("Uploading Not Response", "Data Uploading Not Response : " + response);
                                        break;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progressDialog.dismiss();
                    Toast.makeText(Login.this, "Server side error, try again..", Toast.LENGTH_LONG).show();
                    gotoHomeActivity();
                    Log.e("Uploading Error", "Uploading Data Error : " + error);

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", uid);
                    // datetime is always sent empty and did is the fixed text "aa"; neither value
                    // comes from stored state.
                    params.put("datetime", "");
                    params.put("did", "aa");
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            RequestQueue requestQueue = getRequestQueue();
            requestQueue.add(stringRequest);
        } else {
            Alerts.showAlert("Check Your Internet Connection", Login.this);
        }
    }

    /**
     * Shared exit for the success paths. It sets the static HomeActivity.wcaServerFragment flag,
     * starts ServiceLoginTimeUploadFile, opens HomeActivity and finishes this activity. Each call
     * issues another startService; for a service that is already running, Android delivers a new
     * start command rather than creating a second instance.
     */
    private void gotoHomeActivity() {

        HomeActivity.wcaServerFragment = true;
        startService(new Intent(Login.this, ServiceLoginTimeUploadFile.class));
        startActivity(new Intent(Login.this, HomeActivity.class));
        finish();
    }

    /**
     * Asks the user whether to apply a query reply. Yes replays every statement on the UI thread,
     * records currentdate as last_get_query_time after the last one, and goes home. No and close
     * both go home without applying anything.
     */
    private void showAlertDialog(String response) {
        final Dialog dialog = new Dialog(Login.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.yes_no_dialog);

        final Button btn_no = dialog.findViewById(R.id.btn_no);
        final Button btn_yes = dialog.findViewById(R.id.btn_yes);


        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.setMessage("Please Wait...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                try {
                    JSONObject object = new JSONObject(response);
                    // currentdate and the info array are both required here. If either is missing,
                    // the code throws before any statement runs, nothing is applied, and the catch
                    // leaves the user on the login screen.
                    String currentdate = object.getString("currentdate");
                    JSONArray arrayCompares = object.getJSONArray(JSON_ARRAY);

                    Log.e("Login GET_QUERY LENGTH", "Login GET_QUERY LENGTH : " + arrayCompares.length());
                    DataHelper dataHelper;
                    for (int i = 0; i < arrayCompares.length(); i++) {
                        JSONObject jObject = arrayCompares.getJSONObject(i);
                        MQuery mQuery = new MQuery();
                        mQuery.id = Integer.parseInt(jObject.getString("id"));
                        mQuery.uid = Integer.parseInt(jObject.getString("uid"));

                        String query = jObject.getString("query");
                        mQuery.datetime = jObject.getString("created_date");
                        // Schedule inserts are first checked against an existing row with the same
                        // mid and timestamp, so replaying the same reply twice does not duplicate
                        // entries. All other statements run exactly as sent.
                        if (query.contains("INSERT INTO Schedule")) {
                            dataHelper = new DataHelper(Login.this);
                            try {
                                // values of the insert: [0] is mid, [3] is timestamp
                                String values = query.substring(query.indexOf("VALUES"));
                                String valuesBody = values.substring(values.indexOf("(") + 1);
                                // The search starts after VALUES so the column list's parentheses
                                // are skipped; it takes the text up to and including the first ")"
                                // and splits it on commas. For VALUES (5,2,'d',1700,'P') this
                                // gives 5, 2, 'd', 1700, 'P'), so [0] is 5 and [3] is 1700. The
                                // fields must not contain commas or ")". Fewer than four fields
                                // throws, and the statement is skipped.
                                String[] splitAll = valuesBody.substring(0, valuesBody.indexOf(")") + 1).split(",");

                                // Values are pasted exactly as they appear in the statement,
                                // quotes included, so a quoted timestamp stays a string literal in
                                // the lookup. The example above gives SELECT * FROM Schedule WHERE
                                // mid=5 AND timestamp=1700.
                                String sql1 = "SELECT * FROM Schedule WHERE" +
                                        " mid=" + splitAll[0] +
                                        " AND timestamp=" + splitAll[3];
                                int dataCount = dataHelper.getScheduleCount(sql1);
                                // The insert runs only when the count is zero, so any matching row
                                // already present blocks it, whatever its origin.
                                if (dataCount <= 0) {
                                    dataHelper.insertDataFromServer(query);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            dataHelper = new DataHelper(Login.this);
                            dataHelper.insertDataFromServer(query);
                        }

                        // The last-iteration work means the sync time is stored only after the
                        // final statement. An exception part way through leaves
                        // last_get_query_time unchanged, though the statements already run stay
                        // applied. An empty array never reaches this point, so nothing is stored
                        // and gotoHomeActivity is not called.
                        if (i == arrayCompares.length() - 1) {
                            progressDialog.dismiss();
                            Log.e("GET_QUERY LENGTH Done", "GET_QUERY LENGTH Completed: " + i);

                            try {
                                Calendar cal = Calendar.getInstance();
                                String currentDateTimeString = new SimpleDateFormat(DateUtil.getTimeStampFormat()).format(cal.getTime());
                                SharedPreferences.Editor editor = getSharedPreferences("MST", MODE_PRIVATE).edit();
                                // The server's currentdate is stored as the sync time rather than
                                // the device clock, so later syncs do not depend on the phone's
                                // time setting.
                                editor.putString("last_get_query_time", currentdate);
                                editor.commit();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            gotoHomeActivity();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both dialogs close on every path, including after an exception, so a failed
                // replay returns the user to the login screen.
                progressDialog.dismiss();
                dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                gotoHomeActivity();
            }
        });

        final Button btn_dialog_close = dialog.findViewById(R.id.btn_dialog_close);

        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                gotoHomeActivity();

            }
        });

        // Posted through runOnUiThread; when the caller is already on the UI thread the dialog
        // shows at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });


    }

    /**
     * Runs the same replay as the yes button of showAlertDialog, but on a background thread. It
     * parses the reply passed to execute, runs each statement, records currentdate, and then
     * always goes home in onPostExecute, even if the replay stopped part way.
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
        protected String doInBackground(JSONObject... jsonObjects) {


            try {

                // Only the first argument is used; uploadDB passes exactly one reply object.
                JSONObject jsonObject = jsonObjects[0];
                JSONArray arrayCompares = jsonObject.getJSONArray(JSON_ARRAY);

                // Unlike the dialog path, currentdate is optional here. If it is missing, an empty
                // string is stored as the sync time.
                String currentdate = "";
                try {
                    currentdate = jsonObject.getString("currentdate");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("Login GET_QUERY LENGTH", "Login GET_QUERY LENGTH : " + arrayCompares.length());
                DataHelper dataHelper;
                for (int i = 0; i < arrayCompares.length(); i++) {
                    JSONObject jObject = arrayCompares.getJSONObject(i);
                    MQuery mQuery = new MQuery();
                    mQuery.id = Integer.parseInt(jObject.getString("id"));
                    mQuery.uid = Integer.parseInt(jObject.getString("uid"));

                    String query = jObject.getString("query");
                    mQuery.datetime = jObject.getString("created_date");
                    // Uses the same Schedule duplicate check and VALUES parsing as
                    // showAlertDialog, with the same limits on commas and parentheses inside
                    // values.
                    if (query.contains("INSERT INTO Schedule")) {
                        dataHelper = new DataHelper(Login.this);
                        try {
                            // values of the insert: [0] is mid, [3] is timestamp
                            String values = query.substring(query.indexOf("VALUES"));
                            String valuesBody = values.substring(values.indexOf("(") + 1);
                            String[] splitAll = valuesBody.substring(0, valuesBody.indexOf(")") + 1).split(",");

                            String sql1 = "SELECT * FROM Schedule WHERE" +
                                    " mid=" + splitAll[0] +
                                    " AND timestamp=" + splitAll[3];
                            int dataCount = dataHelper.getScheduleCount(sql1);
                            if (dataCount <= 0) {
                                dataHelper.insertDataFromServer(query);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        dataHelper = new DataHelper(Login.this);
                        dataHelper.insertDataFromServer(query);
                    }

                    if (i == arrayCompares.length() - 1) {

                        Log.e("GET_QUERY LENGTH Done", "GET_QUERY LENGTH Completed: " + i);

                        // Stored only after the last statement. apply() queues the write and
                        // returns at once, so the background loop does not wait on disk.
                        try {
                            SharedPreferences.Editor editor = getSharedPreferences("MST", MODE_PRIVATE).edit();
                            editor.putString("last_get_query_time", currentdate);
                            editor.apply();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }


            } catch (Exception e) {
                // Any failure ends the whole loop here, including an id or uid that
                // Integer.parseInt rejects. Statements that already ran stay applied, because
                // nothing wraps them in a transaction.
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after the background work, whether or not it succeeded, so
            // this path always reaches HomeActivity.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            gotoHomeActivity();

        }

    }

    /**
     * Replaces local data with the tables of an SQLite file at strPath. It removes stale journal
     * files, opens the file, wipes local data with deleteAllData, and copies Medicine, Schedule,
     * User, Test, DefineMealTime and Notes in that order. Finally it closes the file and deletes
     * it along with its journals. Each table has its own try block, so a missing table skips only
     * that table.
     */
    void copyDb(String strPath) {
        try {
            // When a database is opened, SQLite treats a -journal file next to it as that
            // database's rollback journal, so stale ones are deleted before the open.
            if (new File(strPath + "-journal").exists()) {
                try {
                    new File(strPath + "-journal").delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (new File(strPath + "-journal-journal").exists()) {
                try {
                    new File(strPath + "-journal-journal").delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SQLiteDatabase mdatabase = SQLiteDatabase.openOrCreateDatabase(new File(strPath), null);
        if (mdatabase.isOpen()) {

            final DataHelper dataHelper = new DataHelper(Login.this);
            // Local data is cleared before copying, so the import replaces the local rows rather
            // than merging with them.
            dataHelper.deleteAllData();

            Cursor cursor2 = null;
            try {
                cursor2 = mdatabase.rawQuery("SELECT * FROM Medicine", null);
                // getCount runs the query; an empty Medicine table skips open() and the loop
                // entirely.
                if (cursor2.getCount() > 0) {
                    // The helper is opened for each table and closed in each finally block, so
                    // every section begins with a closed helper.
                    dataHelper.open();
                    while (cursor2.moveToNext()) {
                        Medicine medicine = new Medicine();
                        medicine.id = cursor2.getInt(cursor2.getColumnIndex("id"));
                        medicine.uid = cursor2.getInt(cursor2.getColumnIndex("uid"));
                        medicine.name = cursor2.getString(cursor2.getColumnIndex("name"));
                        medicine.does_amount = cursor2.getString(cursor2.getColumnIndex("does_amount"));
                        medicine.does_per_day = cursor2.getString(cursor2.getColumnIndex("does_per_day"));
                        medicine.stop = cursor2.getInt(cursor2.getColumnIndex("stop"));
                        medicine.note = cursor2.getString(cursor2.getColumnIndex("note"));
                        medicine.w_insurance = cursor2.getString(cursor2.getColumnIndex("w_insurance"));
                        medicine.wo_insurance = cursor2.getString(cursor2.getColumnIndex("wo_insurance"));
                        medicine.start_time = cursor2.getString(cursor2.getColumnIndex("start_time"));
                        medicine.at = cursor2.getString(cursor2.getColumnIndex("at"));
                        medicine.schedule = cursor2.getString(cursor2.getColumnIndex("schedule"));
                        medicine.status = cursor2.getString(cursor2.getColumnIndex("status"));
                        medicine.created_date = cursor2.getString(cursor2.getColumnIndex("created_date"));
                        medicine.Extra = cursor2.getString(cursor2.getColumnIndex("Extra"));
                        medicine.image_filename = cursor2.getString(cursor2.getColumnIndex("image_filename"));
                        medicine.image = cursor2.getBlob(cursor2.getColumnIndex("image"));

                        // older backups may lack these columns
                        int count = cursor2.getColumnIndex("medicine_notes");
                        // getColumnIndex returns -1 for a column that is absent, so older files
                        // get the placeholders "NoNotes" and "NoRepeat" instead of failing on the
                        // read.
                        if (count >= 0) {
                            medicine.medicine_notes = cursor2.getString(cursor2.getColumnIndex("medicine_notes"));
                        } else {
                            medicine.medicine_notes = "NoNotes";
                        }
                        int count_medicine_repeat = cursor2.getColumnIndex("medicine_repeat");
                        if (count_medicine_repeat >= 0) {
                            medicine.medicine_repeat = cursor2.getString(cursor2.getColumnIndex("medicine_repeat"));
                        } else {
                            medicine.medicine_repeat = "NoRepeat";
                        }
                        dataHelper.copyMedicine(medicine);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dataHelper.close();
                if (cursor2 != null && !cursor2.isClosed()) {
                    cursor2.close();
                }
            }
            Cursor cursor1 = null;
            try {
                cursor1 = mdatabase.rawQuery("SELECT * FROM Schedule", null);

                if (cursor1.getColumnCount() > 0) {
                    dataHelper.open();
                    while (cursor1.moveToNext()) {
                        int mid = cursor1.getInt(cursor1.getColumnIndex("mid"));
                        int uid = cursor1.getInt(cursor1.getColumnIndex("uid"));
                        String date = cursor1.getString(cursor1.getColumnIndex("date"));
                        String taken_date = cursor1.getString(cursor1.getColumnIndex("taken_date"));
                        String dose_qty = cursor1.getString(cursor1.getColumnIndex("dose_qty"));
                        String time = cursor1.getString(cursor1.getColumnIndex("time"));
                        String timestamp = cursor1.getString(cursor1.getColumnIndex("timestamp"));
                        String status = cursor1.getString(cursor1.getColumnIndex("status"));
                        String taken_time = cursor1.getString(cursor1.getColumnIndex("taken_time"));
                        String taken_timestamp = cursor1.getString(cursor1.getColumnIndex("taken_timestamp"));
                        String extra = cursor1.getString(cursor1.getColumnIndex("Extra"));
                        // Defaults to "NoDoseAmount" and is overwritten only when the file has a
                        // does_amount column, matching the placeholders used for Medicine.
                        String does_amount = "NoDoseAmount";
                        int does_amount_count = cursor1.getColumnIndex("does_amount");
                        if (does_amount_count >= 0) {
                            does_amount = cursor1.getString(cursor1.getColumnIndex("does_amount"));
                        }
                        // The arguments follow copyScheduleTable's parameter order, with status
                        // passed before timestamp, which differs from the order the columns are
                        // read above.
                        dataHelper.copyScheduleTable(mid, uid, date, taken_date, dose_qty, time, status, timestamp, taken_time, taken_timestamp, extra, does_amount);
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("copyScheduleTable", e.toString());
            } finally {
                dataHelper.close();
                if (cursor1 != null && !cursor1.isClosed()) {
                    cursor1.close();
                }
            }

            try {
                cursor1 = mdatabase.rawQuery("SELECT * FROM User", null);
                if (cursor1.getColumnCount() > 0) {
                    dataHelper.open();
                    while (cursor1.moveToNext()) {
                        // Only user_name and isActive are read from the file; its id column is not
                        // passed on.
                        String user_name = cursor1.getString(cursor1.getColumnIndex("user_name"));
                        String isActive = cursor1.getString(cursor1.getColumnIndex("isActive"));
                        dataHelper.copyUser(user_name, isActive);
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("copyUser", e.toString());
            } finally {
                dataHelper.close();
                if (cursor1 != null && !cursor1.isClosed()) {
                    cursor1.close();
                }
                // Runs in finally, so the active-user update happens even if reading User failed.
                // If ConfigSetting names a user with a non-zero id that exists after the copy,
                // that user is passed to updateUserStatusAfterImportFile. Otherwise the seeded
                // pair "Me" and id 2 is used.
                try {
                    boolean userExists = dataHelper.checkUserExist(ConfigSetting.user_name, ConfigSetting.id);
                    if (userExists && ConfigSetting.id != 0) {
                        boolean status = dataHelper.updateUserStatusAfterImportFile(ConfigSetting.user_name, ConfigSetting.id);
                        Log.e("MainActivity", "Data Base updated=" + status + " UserID=" + ConfigSetting.id);
                    } else {
                        Log.e("MainActivity", "User Not exist");
                        boolean status = dataHelper.updateUserStatusAfterImportFile("Me", 2);
                        Log.e("MainActivity", "Data Base updated=" + status + " UserID=" + ConfigSetting.id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                cursor1 = mdatabase.rawQuery("SELECT * FROM Test", null);
                if (cursor1.getColumnCount() > 0) {
                    while (cursor1.moveToNext()) {
                        // Each row becomes a Test object passed to insertTest with an empty second
                        // argument. The file's id column is not read.
                        Test test = new Test();
                        test.uid = cursor1.getInt(cursor1.getColumnIndex("uid"));
                        test.test = cursor1.getString(cursor1.getColumnIndex("test"));
                        test.result = cursor1.getString(cursor1.getColumnIndex("result"));
                        test.date = cursor1.getString(cursor1.getColumnIndex("date"));
                        test.time = cursor1.getString(cursor1.getColumnIndex("time"));
                        test.timestamp = cursor1.getString(cursor1.getColumnIndex("timestamp"));
                        dataHelper.insertTest(test, "");
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("copyScheduleTable", e.toString());
            } finally {
                if (cursor1 != null && !cursor1.isClosed()) {
                    cursor1.close();
                }
            }

            try {
                cursor1 = mdatabase.rawQuery("SELECT * FROM DefineMealTime", null);
                if (cursor1.getColumnCount() > 0) {
                    dataHelper.open();
                    while (cursor1.moveToNext()) {
                        // The meal-time columns are read as text in the same order the login reset
                        // seeds them: breakfast, lunch, dinner, bedtime.
                        String breakfast = cursor1.getString(cursor1.getColumnIndex("breakfast"));
                        String lunch = cursor1.getString(cursor1.getColumnIndex("lunch"));
                        String dinner = cursor1.getString(cursor1.getColumnIndex("dinner"));
                        String bedtime = cursor1.getString(cursor1.getColumnIndex("bedtime"));
                        dataHelper.insertDefineMealTimeRestoreData(breakfast, lunch, dinner, bedtime);
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("TblDefineMealTime", e.toString());
            } finally {
                dataHelper.close();
                if (cursor1 != null && !cursor1.isClosed()) {
                    cursor1.close();
                }
            }

            try {
                cursor1 = mdatabase.rawQuery("SELECT * FROM Notes", null);
                if (cursor1.getColumnCount() > 0) {
                    dataHelper.open();
                    while (cursor1.moveToNext()) {

                        Notes notes = new Notes();
                        notes.notes = cursor1.getString(cursor1.getColumnIndex("notes"));
                        notes.uid = cursor1.getInt(cursor1.getColumnIndex("uid"));
                        notes.date = cursor1.getString(cursor1.getColumnIndex("date"));
                        notes.Extra = cursor1.getString(cursor1.getColumnIndex("Extra"));
                        dataHelper.copyNotes(notes);
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("TblNotes", e.toString());
            } finally {
                // the downloaded copy is no longer needed
                dataHelper.close();
                if (cursor1 != null && !cursor1.isClosed()) {
                    cursor1.close();
                }
                // The database must be closed before its file is deleted. The journal files are
                // removed as well, so no stale journal sits beside the next download.
                mdatabase.close();
                if (new File(strPath).exists()) {
                    try {
                        new File(strPath).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (new File(strPath + "-journal").exists()) {
                    try {
                        new File(strPath + "-journal").delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (new File(strPath + "-journal-journal").exists()) {
                    try {
                        new File(strPath + "-journal-journal").delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // When the open fails, the method only shows a toast; local data is not wiped and
            // nothing is deleted.
            Toast.makeText(this, "Something went wrong please try again !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the file at the given URL into the auto or manual folder, imports it with copyDb
     * on the background thread, and on completion runs uploadDB with the stored login id.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground before any bytes are written; it stays empty if building the URL
         * throws.
         */
        String strPath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog replaces the shared field, so every later dismiss in the activity acts
            // on this instance.
            progressDialog = new ProgressDialog(Login.this);
            progressDialog.setMessage("Please Wait... This will take a while!");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;

            try {

                URL url = new URL(f_url[0]);
                String urll = url.toString();
                // The file name is the last path segment: "a/b/auto_7.db" gives "auto_7.db".
                // Java's split drops trailing empty strings, so "a/b/" gives "b".
                String[] urlParts = urll.split("/");
                String filename = "";
                for (int i = 0; i < urlParts.length; i++) {
                    filename = urlParts[i];
                }

                URLConnection connection = url.openConnection();
                connection.connect();
                // The content length is used only to compute the progress percentage.
                int lenghtOfFile = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(),
                        8192);

                // Output stream
                if (filename.contains("auto")) {
                    // Uses the same split as the folders created after login: a file name
                    // containing "auto" goes under auto, and any other name goes under manual.
                    strPath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/auto/" + filename;

                    output = new FileOutputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/auto/"
                            + filename);
                } else {
                    strPath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/manual/" + filename;
                    output = new FileOutputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/manual/"
                            + filename);
                }


                byte data[] = new byte[1024];
                long total = 0;
                // Copies in 1024-byte chunks. Progress is total*100/length, so 2048 bytes of 8192
                // gives 25. total is a long, so the multiplication does not overflow for large
                // files.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                // Both streams are closed before copyDb, so the file is complete on disk when
                // SQLite opens it; the finally block closes them again quietly.
                input.close();

                // The import runs here on the background thread and finishes before onPostExecute
                // starts.
                copyDb(strPath);
            } catch (Exception e) {
                // Any failure, including one inside the import, is only logged; onPostExecute
                // still runs and calls uploadDB.
                Log.e("Error: ", e.getMessage());
            } finally {
                StreamUtil.closeQuietly(output);
                StreamUtil.closeQuietly(input);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            progressDialog.dismiss();

            // Runs after the download and import, whether or not they succeeded. The stored login
            // id, which is empty if none was saved, becomes the uid for the query sync.
            try {
                SharedPreferences preferences = getSharedPreferences("MST", MODE_PRIVATE);
                String uid = preferences.getString("login_response_id", "");

                if (isNetworkAvailable()) {
                    uploadDB(uid);
                } else {
                    Alerts.showAlert("Check Your Internet Connection", Login.this);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Offers to download the server file at file_url. Yes starts DownloadFileFromURL, no goes
     * straight to uploadDB with the stored id, and close only dismisses the dialog.
     */
    private void showAlertFileDialog(String file_url) {
        final Dialog dialog = new Dialog(Login.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_get_file_or_not);

        final Button btn_no = dialog.findViewById(R.id.btn_no);
        final Button btn_yes = dialog.findViewById(R.id.btn_yes);


        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    new DownloadFileFromURL().execute(file_url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        // Skipping the download still syncs queries: uploadDB runs with the stored login id, or an
        // empty string if none was saved.
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    SharedPreferences preferences = getSharedPreferences("MST", MODE_PRIVATE);
                    String uid = preferences.getString("login_response_id", "");

                    if (isNetworkAvailable()) {
                        uploadDB(uid);
                    } else {
                        Alerts.showAlert("Check Your Internet Connection", Login.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        final Button btn_dialog_close = dialog.findViewById(R.id.btn_dialog_close);

        // Close dismisses without navigating or syncing, leaving the login screen showing.
        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });


    }

    /**
     * Builds one queue per activity instance on first use. There is no locking, and every call
     * site here runs on the UI thread, including Volley listeners and AsyncTask callbacks.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(Login.this);
        }
        return sharedRequestQueue;
    }

    private void dismissProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

        }

    }

    @Override
    protected void onDestroy() {
        // Closes a showing dialog so its window does not outlive the activity. Stopping the queue
        // halts its dispatcher threads, so requests still queued are not sent.
        dismissProgressDialog();
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
        super.onDestroy();
    }
}
