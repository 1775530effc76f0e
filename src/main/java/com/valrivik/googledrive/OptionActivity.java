/*
 * Shows three choices, back up, import and account setup, and each one hands off to BackupActivity
 * with a matching "operation" extra before closing this screen.
 */
package com.valrivik.googledrive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.valrivik.R;

public class OptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);
        // Logs at error level on every creation.
        Log.e("OptionActivity", "OptionActivity");
    }

    /**
     * Each button starts BackupActivity with an "operation" extra; the strings must match what
     * BackupActivity checks. finish() keeps this screen out of the
     * back stack.
     */
    public void backUp(View v) {
        Intent intent = new Intent(OptionActivity.this, BackupActivity.class);
        intent.putExtra("operation", "backup");
        startActivity(intent);
        finish();
    }

    /**
     * Uses the value "import" for restoring.
     */
    public void importDB(View v) {
        Intent intent = new Intent(OptionActivity.this, BackupActivity.class);
        intent.putExtra("operation", "import");
        startActivity(intent);
        finish();
    }
    /**
     * Uses "setUpAccount" for account setup; any other value would not match BackupActivity's
     * check.
     */
    public void setUp(View v) {
        Intent intent = new Intent(OptionActivity.this, BackupActivity.class);
        intent.putExtra("operation", "setUpAccount");
        startActivity(intent);
        finish();
    }



    @Override
    public void onBackPressed() {
        OptionActivity.this.finish();
    }

}
