/*
 * Shows Allow and Skip buttons. Allow asks for read and write external storage together, and only
 * a granted first result returns to MainActivity. Skip records MST skip_ask_permission and returns
 * at once. A denial leaves the user on this page to try again or skip.
 */
package com.valrivik.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.valrivik.MainActivity;
import com.valrivik.R;

/**
 * Asks for the storage permission that MainActivity checks. "Skip" writes MST
 * skip_ask_permission, so MainActivity stops sending the user here; either way the app goes back
 * to MainActivity, which routes on.
 */
public class PermissionPage extends Activity {

    /**
     * Pairs the permission request with its result in onRequestPermissionsResult.
     */
    static final int REQUEST_STORAGE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_page);

        Button btnAllow = (Button) findViewById(R.id.btn_allow);
        Button btnSkip = (Button) findViewById(R.id.btn_skip);

        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PermissionPage.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("MST", MODE_PRIVATE).edit();
                editor.putBoolean("skip_ask_permission", true);
                // commit writes synchronously, so MainActivity sees the flag when backToStart
                // starts it.
                editor.commit();
                backToStart();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, which is write storage because it is listed first; an
        // empty array, as when the request is interrupted, is ignored.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            backToStart();
        }
    }

    void backToStart() {
        // finish removes this page, so Back from MainActivity does not return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
