package com.valrivik.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.activities.ImportServerFile;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Setting;
import com.valrivik.services.ServiceWcaServerBackup;

import java.util.ArrayList;

/**
 * The server destination that ServerBackup places for a logged-in user: shows the account and
 * the last successful upload (MST login_response_email, last_successful_backup_date), backs the
 * database up to the server now (ServiceWcaServerBackup), or lists the server's backups to
 * restore one (ImportServerFile, which returns here when closed).
 */
public class BackupDataWcaServer extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backup_wca_server, container, false);

        RelativeLayout title_bar = (RelativeLayout) view.findViewById(R.id.title_bar);
        ArrayList<Setting> arrayListSetting = new DataHelper(getActivity()).getSetting();
        try {
            title_bar.setBackgroundColor(Color.parseColor(arrayListSetting.get(arrayListSetting.size() - 1).color2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        ((TextView) view.findViewById(R.id.txt_login_email)).setText(prefs.getString("login_response_email", ""));
        ((TextView) view.findViewById(R.id.txt_last_backup)).setText(prefs.getString("last_successful_backup_date", ""));

        view.findViewById(R.id.txt_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the service backs up and uploads once each time it is created
                Intent intent = new Intent(getActivity(), ServiceWcaServerBackup.class);
                getActivity().stopService(intent);
                getActivity().startService(intent);
            }
        });

        view.findViewById(R.id.txt_Import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.isFromServerBackup = true;
                startActivity(new Intent(getActivity(), ImportServerFile.class));
            }
        });
        return view;
    }
}
