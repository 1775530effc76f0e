/*
 * Gates server backup on a login id kept in the private "MST" preferences, tints the title bar
 * from the last settings row, and stores a chosen default backup destination under "makeDefault"
 * in the same preferences. The login check runs as soon as the view is built and again on each tap
 * of the server row, and each run re-reads the preferences. Fragment swaps go through
 * getFragmentManager() into R.id.frame with a back-stack entry. The make-default dialog works only
 * with that preference, comparing it with the radio buttons' label text.
 */
package com.valrivik.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valrivik.R;
import com.valrivik.activities.Login;
import com.valrivik.activities.Registration;
import com.valrivik.database.DataHelper;
import com.valrivik.googledrive.OptionActivity;
import com.valrivik.modules.Setting;

import java.util.ArrayList;

/**
 * Backup-destination screen. Opening it, or tapping the server row, sends a user with no stored
 * login id to Login or Registration. Otherwise it puts BackupDataWcaServer in R.id.frame. The Google
 * Drive row opens OptionActivity; the Dropbox row puts BackupDataDropBox in R.id.frame.
 */
public class ServerBackup extends Fragment {
    /**
     * Settings rows from DataHelper.getSetting(); only the last row is read, for its color2 value.
     */
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    /**
     * Assigned each time the make-default dialog is built; the dialog's close listener reads these
     * fields, so they point at the radio buttons of the most recently shown dialog.
     */
    RadioButton rbtn_wss_server,rbtn_google_drive,rbtn_dropbox;
    TextView txt_wca_server, txt_google_drive, txt_dropbox, txt_make_your_default;
    int color2;
    RelativeLayout title_bar4;
    public ServerBackup() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_server_backup, container, false);

        title_bar4 = (RelativeLayout)view. findViewById(R.id.title_bar);
        DataHelper dataHelper = new DataHelper(getActivity());
        arrayListSetting = dataHelper.getSetting();
        // An empty settings list (get(-1)), a null color2 or a string Color.parseColor cannot read
        // all throw here. The catch leaves the title bar with its layout color and lets the rest
        // of the screen build.
        try {
            color2 = Color.parseColor(arrayListSetting.get(arrayListSetting.size() - 1).color2.toString());
            title_bar4.setBackgroundColor(color2);
        }catch (Exception e){
            e.printStackTrace();
        }

        txt_wca_server = (TextView)view. findViewById(R.id.txt_wca_server);
        txt_google_drive = (TextView)view. findViewById(R.id.txt_google_drive);
        txt_dropbox = (TextView)view. findViewById(R.id.txt_dropbox);
        txt_make_your_default = (TextView)view. findViewById(R.id.txt_make_default);

        SharedPreferences prefs_response = getActivity().getSharedPreferences("MST",
                Context.MODE_PRIVATE);
        // An absent id yields the empty default, which the check below treats as not logged in.
        String login_response_id = prefs_response.getString("login_response_id", "");
        String login_response_email = prefs_response.getString("login_response_email", "");

        try {
            if (login_response_id.equalsIgnoreCase("")) {
                Intent intent;
                DataHelper mDataHelper = new DataHelper(getActivity());
                // A user the database reports as logged before goes to Login; anyone else goes to
                // Registration.
                if (mDataHelper.getUserLogedStatus()) {
                    intent = new Intent(getActivity(), Login.class);
                } else {
                    intent = new Intent(getActivity(), Registration.class);
                }
                // These flags start the target in a new task cleared of its existing activities,
                // and finish() also ends the host activity, so this screen is gone after the
                // redirect.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();

            } else {

                BackupDataWcaServer backupDataWcaServer = new BackupDataWcaServer();
                FragmentManager backservermanager = getFragmentManager();
                FragmentTransaction fragmentTransaction = backservermanager.beginTransaction();
                // Replace swaps out whatever fragment sits in R.id.frame, and addToBackStack(null)
                // records the swap so that back pops it.
                fragmentTransaction.replace(R.id.frame, backupDataWcaServer);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }catch (Exception e){
            // Any exception from the redirect or the transaction is only printed, and this screen
            // stays in place.
            e.printStackTrace();
        }

        txt_wca_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are read again on each tap, so a login id stored after the view was
                // created is honoured here.
                SharedPreferences prefs_response = getActivity().getSharedPreferences("MST",
                        Context.MODE_PRIVATE);
                String login_response_id = prefs_response.getString("login_response_id", "");
                String login_response_email = prefs_response.getString("login_response_email", "");

                try {
                    if (login_response_id.equalsIgnoreCase("")) {
                        Intent intent;
                        DataHelper mDataHelper = new DataHelper(getActivity());
                        if (mDataHelper.getUserLogedStatus()) {
                            intent = new Intent(getActivity(), Login.class);
                        } else {
                            intent = new Intent(getActivity(), Registration.class);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();

                    } else {
                        BackupDataWcaServer backupDataWcaServer = new BackupDataWcaServer();
                        FragmentManager backservermanager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = backservermanager.beginTransaction();
                        fragmentTransaction.replace(R.id.frame, backupDataWcaServer);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        txt_google_drive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts OptionActivity on top with no flags, so this fragment and its activity
                // remain underneath.
                startActivity(new Intent(getActivity(), OptionActivity.class));
            }
        });

        txt_dropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same replace-and-back-stack swap as for the server row, but without any login
                // check.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame, new BackupDataDropBox());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        txt_make_your_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMakeDefaultDialog();
            }
        });
        return view;
    }

    /**
     * Builds a new dialog on each call, checks the radio button whose label matches the saved
     * default, and on close stores the label of the checked button.
     */
    private void showMakeDefaultDialog() {
        final Dialog dialog = new Dialog(getActivity());
        // A transparent window background leaves only what the dialog layout itself draws.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_backupdata_makedefault);

        rbtn_wss_server =(RadioButton) dialog.findViewById(R.id.rbtn_wss_server);
        rbtn_google_drive =(RadioButton) dialog.findViewById(R.id.rbtn_google_drive);
        rbtn_dropbox =(RadioButton) dialog.findViewById(R.id.rbtn_dropbox);

        SharedPreferences prefs_restoredata = getActivity().getSharedPreferences("MST",
                Context.MODE_PRIVATE);
        // The saved value is a radio button's label text, compared case-insensitively. An empty or
        // unmatched value falls through to the server button. Example: a stored value equal to the
        // Dropbox label checks Dropbox, while a value saved before a label was renamed checks the
        // server.
        String makedefault = prefs_restoredata.getString("makeDefault", "");

        if (rbtn_dropbox.getText().toString().equalsIgnoreCase(makedefault)){
            rbtn_dropbox.setChecked(true);
        }else if (rbtn_google_drive.getText().toString().equalsIgnoreCase(makedefault)){
            rbtn_google_drive.setChecked(true);
        }else {
            rbtn_wss_server.setChecked(true);
        }

        Button btndialogClose = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btndialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the choice is saved; its views can still be read
                // afterwards.
                dialog.dismiss();
                String restorename = "";
                if (rbtn_wss_server.isChecked()){
                    restorename = rbtn_wss_server.getText().toString();
                }else if (rbtn_google_drive.isChecked()){
                    restorename = rbtn_google_drive.getText().toString();
                }else {
                    // Reached when neither of the first two buttons is checked, so the Dropbox
                    // label is stored.
                    restorename = rbtn_dropbox.getText().toString();
                }
                SharedPreferences prefs = getActivity().getSharedPreferences("MST",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("makeDefault", restorename);
                // commit() writes synchronously, so the next time the dialog is shown it reads the
                // new value.
                editor.commit();
            }
        });
        dialog.show();
    }
}
