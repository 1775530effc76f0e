/*
 * Lets a signed-out user create an account, switch to Login, or enter demo mode. The register
 * button checks the e-mail with Login's rule and needs a password of at least five characters
 * after trimming. When the network is up, register posts the e-mail, password and name as form
 * fields through a Volley queue that is made on first use, while a progress dialog blocks the
 * screen. The server's JSON status decides where the user goes next, and the queue is stopped in
 * onDestroy.
 */
package com.valrivik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valrivik.MainActivity;
import com.valrivik.R;
import com.valrivik.utils.Alerts;
import com.valrivik.utils.Const;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a user who is not logged in starts: create an account on the server (e-mail, password
 * and a name; then on to Login), go to Login with an existing account, or try the app in demo
 * mode (MST demo_mode, counted by MainActivity).
 */
public class Registration extends Activity {

    /**
     * The fields are read again when Volley builds the request body, so their values at send time
     * are the ones posted.
     */
    EditText edt_name, edt_email, edt_password;
    /**
     * One dialog is made per activity and reused for every attempt; each response path dismisses
     * it.
     */
    ProgressDialog progressDialog;
    /**
     * Null until the first register call; onDestroy checks for that.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        progressDialog = new ProgressDialog(this);
        edt_name = (EditText) findViewById(R.id.register_user_name);
        edt_email = (EditText) findViewById(R.id.register_email_address);
        edt_password = (EditText) findViewById(R.id.register_password);
        Button btn_register = (Button) findViewById(R.id.register_btn);
        TextView txt_login = (TextView) findViewById(R.id.txt_login);
        TextView tvDemo = (TextView) findViewById(R.id.tv_demo);

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the same rules Login checks, so a registered account can log in
                if (!Login.isValidEmail(edt_email.getText().toString().trim())) {
                    edt_email.setError("Invalid Email");
                } else if (edt_password.getText().toString().trim().length() <= 4) {
                    edt_password.setError("Invalid Password");
                } else if (Alerts.isNetworkAvailable(Registration.this)) {
                    register();
                } else {
                    Alerts.showAlert("Check Your Internet Connection", Registration.this);
                }
            }
        });

        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Registration.this, Login.class));
                // Finishing removes this screen from the back stack, so Back from Login does not
                // return here.
                finish();
            }
        });

        tvDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The demo flag is written with commit, which is synchronous, so it is stored
                // before MainActivity starts and reads it.
                SharedPreferences.Editor editor = getSharedPreferences("MST", MODE_PRIVATE).edit();
                editor.putBoolean("demo_mode", true);
                editor.commit();
                startActivity(new Intent(Registration.this, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Posts the account to the server: status 1 = made (on to Login), 2 = the e-mail is taken,
     * anything else = failed.
     */
    private void register() {
        progressDialog.setMessage("Please Wait ...");
        // Back and outside touches can't close it, so the user waits for the response or the error
        // callback.
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Const.REGISTRATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a malformed body still closes the dialog.
                        progressDialog.dismiss();
                        Log.e("Registration RESPONSE", "Registration RESPONSE : " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // getString also accepts a numeric JSON value, so a status sent as 1
                            // or as "1" both parse.
                            switch (Integer.parseInt(object.getString("status"))) {
                                case 1:
                                    Toast.makeText(Registration.this, "Registered Successfully, Please Login", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(Registration.this, Login.class));
                                    finish();
                                    break;
                                case 2:
                                    // The error shows inline on the e-mail field and the user
                                    // stays here to change it.
                                    edt_email.setError("Email Already Registered");
                                    break;
                                default:
                                    Toast.makeText(Registration.this, "Registration Failed", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Registration.this, "Registration Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP errors arrive here once the retry is used up.
                progressDialog.dismiss();
                Toast.makeText(Registration.this, "Server side error, try again..", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields; the name is trimmed but has no check of its own, so it may
                // be empty.
                Map<String, String> params = new HashMap<>();
                params.put("email", edt_email.getText().toString().trim());
                params.put("password", edt_password.getText().toString().trim());
                params.put("user_name", edt_name.getText().toString().trim());
                return params;
            }
        };
        // A 30-second timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 30 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // The queue is kept, so later attempts reuse its threads.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue's dispatcher threads; it is null if register never ran.
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
