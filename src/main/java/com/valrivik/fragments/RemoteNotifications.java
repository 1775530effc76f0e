/*
 * Lets the user save an e-mail recipient together with a set of notification choices, and lists
 * every recipient already saved. onCreateView binds the views and wires two buttons: one switches
 * the hosting HomeActivity to the "SMS Notification" screen, and Save checks the form, packs it
 * into ContentValues for DataHelper.saveEmailNotification and then redraws the list through
 * showRecipients. Each checkbox is stored as the text "true" or "false", and showRecipients reads
 * is_sms_enabled back by comparing with "true". The SMS country code and number are never typed
 * here; they are copied from the "MST" shared preferences, which must already mark a verified
 * number.
 */
package com.valrivik.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.EmailOptions;

import java.util.ArrayList;

/**
 * "Remote Notifications": the recipients in table EmailNotification and what each one gets (dose
 * time, missed dose, end-of-day e-mails, missed-dose SMS). An e-mail already listed is updated.
 * The SMS goes to the number verified on the "SMS Notification" screen.
 */
public class RemoteNotifications extends Fragment {

    /**
     * Assigned in onCreateView, and both the Save handler and showRecipients use them, so
     * showRecipients cannot run before the view has been created.
     */
    EditText email;
    CheckBox cbSched, cbMissed, cbTime, cbVital, cbEndOfDayTaken, cbAllUsers, cbScheduledVitals, cbSms;
    TextView recipients;
    /**
     * Built again from the hosting activity each time the view is created.
     */
    DataHelper dataHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_notifications, container, false);
        dataHelper = new DataHelper(getActivity());

        email = (EditText) view.findViewById(R.id.et_email);
        cbSched = (CheckBox) view.findViewById(R.id.chkboxSched);
        cbMissed = (CheckBox) view.findViewById(R.id.chkboxMissed);
        cbTime = (CheckBox) view.findViewById(R.id.chkboxTime);
        cbVital = (CheckBox) view.findViewById(R.id.chkboxVital);
        cbEndOfDayTaken = (CheckBox) view.findViewById(R.id.chkboxEndOfDayTaken);
        cbAllUsers = (CheckBox) view.findViewById(R.id.chkboxIncludeAllUsers);
        cbScheduledVitals = (CheckBox) view.findViewById(R.id.chkboxIncludeScheduledVitals);
        cbSms = (CheckBox) view.findViewById(R.id.cb_sms_enabled);
        recipients = (TextView) view.findViewById(R.id.tv_recipients);
        Button btnSave = (Button) view.findViewById(R.id.btnSave);
        Button btnSms = (Button) view.findViewById(R.id.btnSmsNotification);

        // The host is cast to HomeActivity, so this tap throws ClassCastException if the fragment
        // is placed in any other activity.
        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onFragmentSelected("SMS Notification");
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means an address made only of spaces becomes "" and is refused.
                String address = email.getText().toString().trim();
                if (address.equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Please enter an e-mail address", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The verification flag is read again on every save, so a number verified on the
                // other screen counts as soon as the user comes back, without recreating this
                // fragment.
                SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                boolean smsVerified = pref.getBoolean("is_sms_notification_enabled", false);
                // Saving with SMS unchecked needs no verification; only a checked box with the
                // flag unset or false is refused.
                if (cbSms.isChecked() && !smsVerified) {
                    Toast.makeText(getActivity(), "Please verify a number under SMS Notification first", Toast.LENGTH_SHORT).show();
                    return;
                }
                ContentValues cv = new ContentValues();
                cv.put("email", address);
                // String.valueOf(boolean) gives exactly "true" or "false", which is the text
                // showRecipients tests for.
                cv.put("chkboxSched", String.valueOf(cbSched.isChecked()));
                cv.put("chkboxMissed", String.valueOf(cbMissed.isChecked()));
                cv.put("chkboxTime", String.valueOf(cbTime.isChecked()));
                cv.put("chkboxVital", String.valueOf(cbVital.isChecked()));
                cv.put("chkboxEndOfDayTaken", String.valueOf(cbEndOfDayTaken.isChecked()));
                cv.put("chkboxIncludeAllUsers", String.valueOf(cbAllUsers.isChecked()));
                cv.put("chkboxIncludeScheduledVitals", String.valueOf(cbScheduledVitals.isChecked()));
                cv.put("is_sms_enabled", String.valueOf(cbSms.isChecked()));
                // With SMS off, both columns are written as empty strings rather than left out, so
                // rows saved here carry a number only when is_sms_enabled is "true". With SMS on
                // and no stored value, the preference default "" is saved.
                cv.put("country_code", cbSms.isChecked() ? pref.getString("country_code", "") : "");
                cv.put("sms_number", cbSms.isChecked() ? pref.getString("sms_number", "") : "");
                dataHelper.saveEmailNotification(cv);
                // The field is cleared only after a save. On either early return the typed address
                // stays in place so it can be corrected.
                email.setText("");
                showRecipients();
                Toast.makeText(getActivity(), "Recipient saved.", Toast.LENGTH_SHORT).show();
            }
        });

        // Fills the list on every view creation, before any save has happened.
        showRecipients();
        return view;
    }

    void showRecipients() {
        ArrayList<EmailOptions> list = dataHelper.getAllEmailNotification("Select * from EmailNotification");
        String text = "";
        for (EmailOptions e : list) {
            // Every line ends with "\n", so the text has a trailing newline whenever there is at
            // least one row.
            text += e.email + (e.is_sms_enabled.equalsIgnoreCase("true") ? " (SMS " + e.sms_number + ")" : "") + "\n";
        }
        recipients.setText(text);
    }
}
