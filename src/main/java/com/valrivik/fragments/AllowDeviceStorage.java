/*
 * Asks for external storage read and write permissions and moves the host activity to the startup
 * page once they are held. A tap on AllowStorage runs asyncAskPermission, whose onPreExecute calls
 * askPermission on the main thread. If read is already held, or the device is below API 23,
 * onPostExecute moves on at once. Otherwise the system's answer arrives in
 * onRequestPermissionsResult, which either moves on, offers the app settings page when the first
 * permission was denied for good, or does nothing. The other link finishes the activity.
 */
package com.valrivik.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valrivik.R;
import com.valrivik.activities.HomeActivity;

public class AllowDeviceStorage extends Fragment {
    TextView AllowStorage;
    TextView unInstall;

    /**
     * Static so the task and the permission dialogs can reach the activity; set on every
     * onCreateView and cleared on detach.
     */
    static Context ctx;

    private static final int PERMISSION_REQUEST = 100;

    /**
     * Set by askPermission and read in onPostExecute. Nothing resets it, so once set, every later
     * tap on this instance moves on.
     */
    boolean isAlreadyAllow = false;

    public AllowDeviceStorage() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ctx = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_allow_device_storage, container, false);
        ctx = getActivity();
        AllowStorage = (TextView) view.findViewById(R.id.AllowStorage);

        unInstall = (TextView) view.findViewById(R.id.unInstall);
        AllowStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new instance is needed on each tap, because an AsyncTask can be executed only
                // once.
                new asyncAskPermission().execute();
            }
        });

        unInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes the host activity.
                getActivity().finish();
            }
        });
        return view;
    }

    /**
     * Used for its callback order: onPreExecute and onPostExecute run on the main thread around a
     * doInBackground that does no work. This makes the permission check run before the decision to
     * move on.
     */
    private class asyncAskPermission extends AsyncTask<String, Void, Boolean> {

        public asyncAskPermission() {}

        @Override
        protected void onPreExecute() {
            askPermission();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // ctx is checked because onDetach may have cleared it before the callback runs.
            if(isAlreadyAllow && ctx != null){
                ((HomeActivity) ctx).onFragmentSelected("Startup Page");

            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {


            return true;
        }

    }

    /**
     * Relies on ctx, so it must run after onCreateView has set it.
     */
    public void askPermission() {
        Log.d("askPermission","Home here");

        // Runtime permissions exist only from API 23; below that they are granted at install,
        // so nothing is requested and isAlreadyAllow is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // The request is issued whichever way the rationale check goes; that check only
                // changes the log line.
                // Read is asked for in the same request, since only one request may be pending.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
                Log.d("askPermission", "is not granted in WRITE_EXTERNAL_STORAGE 1");
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Log.d("askPermission", "is not granted in WRITE_EXTERNAL_STORAGE 2");
                } else {
                    Log.d("askPermission", "is not granted in WRITE_EXTERNAL_STORAGE 3");
                }
            } else {
                Log.d("askPermission", "granted in WRITE_EXTERNAL_STORAGE");
                // Permission has already been granted
            }

            if (ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Read and write share one request code, so their results arrive at the same
                // handler.
                // Asked for here only when write is held; otherwise it went out with write.
                if (ContextCompat.checkSelfPermission(ctx,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
                }
                Log.d("askPermission", "is not granted in READ_EXTERNAL_STORAGE 1");

                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    Log.d("askPermission", "is not granted in READ_EXTERNAL_STORAGE 2");
                } else {

                    Log.d("askPermission", "is not granted in READ_EXTERNAL_STORAGE 3");
                }
            } else {
                Log.d("askPermission", "granted in READ_EXTERNAL_STORAGE");
                isAlreadyAllow = true;
                // Permission has already been granted
            }
        } else {
            isAlreadyAllow = true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, which Android delivers when a request is interrupted, is ignored.
        if (grantResults != null && grantResults.length > 0) {

            Log.d("grantResults", String.valueOf(grantResults[0]));

            Log.d("PERMISSION_GRANTED", String.valueOf(PackageManager.PERMISSION_GRANTED));

            // Only the first result is read. That is write when both permissions were requested
            // together, and read when read was asked for alone.
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.d("shouldShowWrite", String.valueOf(shouldShowRequestPermissionRationale(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)));
                    shouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    Log.d("shouldShowWrite", String.valueOf(shouldShowRequestPermissionRationale(
                            Manifest.permission.READ_EXTERNAL_STORAGE)));
                    shouldShowRequestPermissionRationale( Manifest.permission.READ_EXTERNAL_STORAGE);

                    // Denied without a rationale to show means the user blocked the request for good
                    boolean deniedForever = false;
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        Log.d("showRationale22", String.valueOf(showRationale));
                        deniedForever = !showRationale;
                    }

                    if (deniedForever) {
                        // The dialog cannot be cancelled, so the user must pick Settings or
                        // Cancel; Cancel only closes it and the fragment stays on screen.
                        new AlertDialog.Builder(ctx).setTitle("Permissions Required")
                                .setMessage("You have forcefully denied some of the required permissions " +
                                        "for this action. Please open settings, go to permissions and allow them.")
                                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Open this app's settings page
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", ctx.getApplicationContext().getPackageName(), null));
                                        // NEW_TASK opens the settings page in its own task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(false).create().show();

                    }
                }

            }else {
                ((HomeActivity) ctx).onFragmentSelected("Startup Page");
                return;
            }
        }
    }
}
