/*
 * Takes an e-mail address, checks its format and the network, then POSTs it to
 * Const.FORGOT_PASSWORD through Volley and reads the status field of the JSON reply. A blocking
 * dialog stays up from the send until the reply. Status 1 shows a toast and returns to Login; any
 * other status marks the field. A reply that is not JSON, or a network error, shows a retry toast.
 * The request queue is made on the first send, reused after that, and stopped in onDestroy.
 */
package com.valrivik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valrivik.R;
import com.valrivik.utils.Alerts;
import com.valrivik.utils.Const;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Login's "forgot password" link: asks the server to mail a new password to the account's
 * e-mail (status 1), then returns to Login; an unknown e-mail (status 2) is refused.
 */
public class ForgotPassword extends Activity {

    EditText edt_email;
    ProgressDialog progressDialog;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        progressDialog = new ProgressDialog(this);
        edt_email = (EditText) findViewById(R.id.forgot_email_address);
        Button btn_send = (Button) findViewById(R.id.forgot_btn);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same trimmed text is checked here and sent in getParams, so stray spaces
                // don't fail the format check.
                if (!Login.isValidEmail(edt_email.getText().toString().trim())) {
                    edt_email.setError("Invalid Email");
                } else if (Alerts.isNetworkAvailable(ForgotPassword.this)) {
                    sendRequest();
                } else {
                    Alerts.showAlert("Check Your Internet Connection", ForgotPassword.this);
                }
            }
        });
    }

    private void sendRequest() {
        progressDialog.setMessage("Please Wait ...");
        // Not cancellable, so the user can't send again while a request is in flight; both reply
        // listeners dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Const.FORGOT_PASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // status arrives as a string and is parsed to an int; every value
                            // other than 1 is treated as an unknown user.
                            if (Integer.parseInt(object.getString("status")) == 1) {
                                Toast.makeText(ForgotPassword.this, "A new password was sent to your e-mail", Toast.LENGTH_LONG).show();
                                gotoLogin();
                            } else {
                                edt_email.setError("Invalid User");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ForgotPassword.this, "Server side error, try again..", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ForgotPassword.this, "Server side error, try again..", Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley calls this while building the body, so the field's text is read at send time
            // and form-encoded as the email parameter.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", edt_email.getText().toString().trim());
                return params;
            }
        };
        // A 30000 ms timeout with one retry and backoff multiplier 1.0: the retry waits 30000 +
        // 30000 × 1.0 = 60000 ms, so the dialog can stay up about 90 seconds before the error
        // listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Starts a new Login and finishes this screen, so Back from Login does not come back here.
     */
    private void gotoLogin() {
        startActivity(new Intent(ForgotPassword.this, Login.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // requestQueue stays null until the first send, hence the check.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and gotoLogin then starts Login explicitly, so Back always
        // lands on a fresh Login.
        super.onBackPressed();
        gotoLogin();
    }
}
