/*
 * Lets the user turn on SMS notifications for a phone number, which is confirmed in two server
 * round trips before anything is stored. The save button starts asyncVerifyNumber, which posts the
 * number to the start-verification endpoint and, on success, opens the code dialog. Confirming the
 * code runs asyncSendVerification, and only its success writes the enabled flag, country code and
 * number into the "MST" preferences. onCreateView restores the form from those same keys, and
 * onStop clears them when the checkbox is off. Both tasks read the phone field and the country
 * picker, and the shared json field carries the second task's response to its completion step.
 */
package com.valrivik.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.hbb20.CountryCodePicker;
import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Setting;
import com.valrivik.utils.MultipartUtility;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.valrivik.utils.Const;

public class SmsNotification extends Fragment {

    CheckBox cb_enable_sms;
    EditText phone;
    Button btnSave;
    LinearLayout number_container;

    DataHelper dataHelper;
    ProgressDialog progressDialog;
    /**
     * Activity context kept so the background tasks can open the "MST" preferences without calling
     * getActivity() from a worker thread.
     */
    Context ctx;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    int color2;
    /**
     * Response of the most recent code check; asyncSendVerification resets it, fills it in the
     * background, then reads it back in onPostExecute.
     */
    JSONObject json = null;
    RelativeLayout title_bar4;
    CountryCodePicker country_code;
    /**
     * Inflated layout, kept so each task can take its window token to hide the soft keyboard.
     */
    View rootView;

    @Override
    public void onStop() {
        super.onStop();

        // Runs on every stop, so leaving the screen with the box unchecked drops a verified number
        // even if it was never saved in this visit; the stored country_code key is left as it was.
        if(!cb_enable_sms.isChecked()) {
            // save flag data
            SharedPreferences myPrefs4 = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
            boolean enabled = myPrefs4.getBoolean("is_sms_notification_enabled", false);
            String number = myPrefs4.getString("sms_number", "");
            SharedPreferences.Editor editor4 = myPrefs4.edit();
            editor4.putBoolean("is_sms_notification_enabled", false);
            editor4.putString("sms_number", "");
            editor4.commit();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.sms_notification,container, false);
        dataHelper = new DataHelper(getActivity());
        ctx =getActivity();
        rootView = view;
        progressDialog = new ProgressDialog(ctx);

        cb_enable_sms = (CheckBox) view.findViewById(R.id.cb_enable_sms);
        phone = (EditText) view.findViewById(R.id.phone);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        number_container = (LinearLayout) view.findViewById(R.id.number_container);
        country_code = (CountryCodePicker) view.findViewById(R.id.country_code);

        // Formats digits as they are typed, for example 5551234567 becomes "(555) 123-4567". Each
        // append here fires this watcher again, and the nested calls finish the pattern. Typing
        // the third digit gives length 4, which appends ")". The nested call then sees length 5
        // and appends " ", so "(555" becomes "(555) " in one keystroke.
        phone.addTextChangedListener(new TextWatcher() {

            // Length before the current edit. It is compared with the new length so that deleting
            // characters never adds punctuation back.
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevL = phone.getText().toString().length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable et) {

                int length=et.length();

                // First digit typed: the text is rebuilt as "(" plus that digit. The clear and
                // append re-enter the watcher, but the inner calls match no length and change
                // nothing.
                if(length==1 && prevL < length) {
                    String str = et.toString();
                    et.clear();
                    et.append("(" + str);
                }
                if(prevL < length){
                    if(length==4) {
                        et.append(")");
                    }
                    if(length==5) {
                        et.append(" ");
                    }
                    // Length 9 is "(555) 123", so the dash lands before the last four digits,
                    // giving 14 characters in all.
                    if(length==9) {
                        et.append("-");
                    }
                }
            }
        });

        cb_enable_sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b){
                    // show input container
                    number_container.setVisibility(View.VISIBLE);
                }
                else{
                    // hide input container
                    number_container.setVisibility(View.GONE);
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field never reaches the server.
                if(!phone.getText().toString().equalsIgnoreCase("")) {
                    // check if number is the same with already verified

                    SharedPreferences myPrefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                    boolean isVerified = myPrefs.getBoolean("is_sms_notification_enabled", false);
                    String saved_number = myPrefs.getString("sms_number", "");

                    // Only the formatted phone text is compared with the stored one; the selected
                    // country is not part of this check. A number counts as saved only after the
                    // code is confirmed, so a pending one always goes through verification again.
                    if(!saved_number.equalsIgnoreCase(phone.getText().toString())) {

                        new asyncVerifyNumber().execute();

                    }
                    else{
                        Toast.makeText(getActivity(), "This number is already verified.", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Please input your mobile number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        SharedPreferences myPrefs2 = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        boolean enabled = myPrefs2.getBoolean("is_sms_notification_enabled", false);
        String number = myPrefs2.getString("sms_number", "");
        String countryCode = myPrefs2.getString("country_code", "");

        // enabled is written as true only together with country_code, by the verification task, so
        // the stored code is present whenever this branch runs.
        if(enabled) {
            cb_enable_sms.setChecked(true);
            number_container.setVisibility(View.VISIBLE);
            phone.setText(number);
            // The country code is stored as a string such as "63" and parsed back to pick the
            // country in the picker.
            country_code.setCountryForPhoneCode(Integer.parseInt(countryCode));
        }

        return view;
    }

    /**
     * Built anew for each successful send request. It cannot be cancelled by back or outside
     * touches, so it closes only through cancel, resend or a confirmed code.
     */
    private void showVerificationDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_sms_verification);

        final TextView number_entered = (TextView) dialog.findViewById(R.id.number_entered);
        TextView close = (TextView) dialog.findViewById(R.id.cancel);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
        final EditText code = (EditText) dialog.findViewById(R.id.code);
        TextView resend = (TextView) dialog.findViewById(R.id.resend);
        // Resend replays the save button, which sends a new request and opens a fresh dialog on
        // success, then closes this one.
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnSave.performClick();
                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        number_entered.setText(phone.getText().toString());

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check fields
                if(!code.getText().toString().equalsIgnoreCase("")){

                    // The dialog is handed to the task so that only a confirmed code closes it;
                    // after a rejected code it stays open for another try.
                    new SmsNotification.asyncSendVerification(code.getText().toString(), dialog).execute();
                }
                else{
                    Toast.makeText(getActivity(), "Please enter 4-digit verification code", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    private class asyncVerifyNumber extends AsyncTask<String, Void, Boolean> {
        public asyncVerifyNumber() {}

        protected void onPreExecute() {

            progressDialog.setMessage("Sending verification...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            //hide keypad
            InputMethodManager inputMethodManager =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }

        /**
         * Strips the formatting, so "(555) 123-4567" with country 1 is sent as "+15551234567". The
         * result is true only when the response's is_success string is "1". A missing key raises
         * JSONException and falls through to false, and a null response or an I/O error also gives
         * false.
         */
        protected Boolean doInBackground(final String... args) {
            try
            {
                SharedPreferences myPrefs3 = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
                String sent_id3 = myPrefs3.getString("login_response_id", "");
                String sent_email3 = myPrefs3.getString("login_response_email", "");

                String number = phone.getText().toString();
                number = number.replace("(","");
                number = number.replace(")","");
                number = number.replace(" ","");
                number = number.replace("-","");

                MultipartUtility multipart = new MultipartUtility(Const.SMS_START_VERIFICATION, "UTF-8");

                multipart.addFormField("country_code", country_code.getSelectedCountryCode());
                multipart.addFormField("number", "+" + country_code.getSelectedCountryCode() + number);
                multipart.addFormField("null", "asdf");
                JSONObject json = multipart.finish();
                Log.d("jsonres",String.valueOf(json));

                if (json != null) {
                    if(json.getString("is_success").equalsIgnoreCase("1")) return true;
                    else return false;
                } else {
                    return false;
                }

            } catch (IOException e) {

                e.printStackTrace();
                return false;
            } catch (final JSONException e) {

                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (success) {

                // The toast shows the formatted text after the country code, for example "+1(555)
                // 123-4567".
                Toast.makeText(getActivity(), "SMS verification has been sent to +" + country_code.getSelectedCountryCode() + phone.getText().toString(), Toast.LENGTH_SHORT).show();
                showVerificationDialog();
            } else {

                Toast.makeText(getActivity(), "Unable to send SMS verification.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the entered code along with the same stripped, country-prefixed number as
     * asyncVerifyNumber. On success it records the number as verified.
     */
    private class asyncSendVerification extends AsyncTask<String, Void, Boolean> {

        Dialog dialog;
        String code;
        public asyncSendVerification(String code, Dialog dialog){
            this.code = code;
            this.dialog = dialog;
        }

        protected void onPreExecute() {

            progressDialog.setMessage("Verifying number...");
            // Cleared before each request. If the call throws before the response is stored,
            // onPostExecute then finds null and shows the failure message instead of an earlier
            // response.
            SmsNotification.this.json = null;
            progressDialog.setCancelable(false);
            progressDialog.show();

            //hide keypad
            InputMethodManager inputMethodManager =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }

        protected Boolean doInBackground(final String... args) {
            try
            {
                SharedPreferences myPrefs3 = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
                String sent_id3 = myPrefs3.getString("login_response_id", "");
                String sent_email3 = myPrefs3.getString("login_response_email", "");

                String number = phone.getText().toString();
                number = number.replace("(","");
                number = number.replace(")","");
                number = number.replace(" ","");
                number = number.replace("-","");

                MultipartUtility multipart = new MultipartUtility(Const.SMS_VERIFY_CODE, "UTF-8");

                // With no login email stored, the stripped digits are sent in the email field
                // instead.
                multipart.addFormField("email", sent_email3.equalsIgnoreCase("") ? number : sent_email3);
                multipart.addFormField("code", code);
                multipart.addFormField("country_code", country_code.getSelectedCountryCode());
                multipart.addFormField("number", "+" + country_code.getSelectedCountryCode() + number);
                multipart.addFormField("null", "asdf");
                JSONObject json = multipart.finish();
                // Published to the fragment because onPostExecute decides from the response itself
                // and needs its "message" text, not only the Boolean result.
                SmsNotification.this.json = json;
                Log.d("jsonres",String.valueOf(json));

                if (json != null) {
                    if(json.getString("is_success").equalsIgnoreCase("1")) return true;
                    else return false;
                } else {
                    return false;
                }

            } catch (IOException e) {

                e.printStackTrace();
                return false;
            } catch (final JSONException e) {

                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (progressDialog.isShowing()) progressDialog.dismiss();
            // This json is the fragment's field set in doInBackground. The success argument goes
            // unused here; is_success is read again.
            if (json != null) {
                try {
                    if(json.getString("is_success").equalsIgnoreCase("1")){

                        // verified
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();

                        // save flag data
                        SharedPreferences myPrefs4 = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                        boolean enabled = myPrefs4.getBoolean("is_sms_notification_enabled", false);
                        String number = myPrefs4.getString("sms_number", "");
                        SharedPreferences.Editor editor4 = myPrefs4.edit();
                        // The formatted text is stored, not the stripped digits. The save button
                        // compares against that same form, and onCreateView puts it back into the
                        // field.
                        editor4.putBoolean("is_sms_notification_enabled", true);
                        editor4.putString("country_code", country_code.getSelectedCountryCode());
                        editor4.putString("sms_number", phone.getText().toString());
                        editor4.commit();

                        //hide keypad
                        InputMethodManager inputMethodManager =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                        // The dialog closes only here, after the flag is saved; any other outcome
                        // leaves it open with a toast.
                        dialog.dismiss();
                    }
                    else{

                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without is_success or message lands here and is shown as a failed
                    // verification.
                    Toast.makeText(getActivity(), "Unable to verify code.", Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(getActivity(), "Unable to verify code.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
