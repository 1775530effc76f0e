package com.valrivik.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrivik.MainActivity;
import com.valrivik.R;

/**
 * Where a user who is not logged in starts: try the app in demo mode (MST demo_mode, counted by
 * MainActivity) (the account part comes with Login).
 */
public class Registration extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        TextView tvDemo = (TextView) findViewById(R.id.tv_demo);

        tvDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("MST", MODE_PRIVATE).edit();
                editor.putBoolean("demo_mode", true);
                editor.commit();
                startActivity(new Intent(Registration.this, MainActivity.class));
                finish();
            }
        });
    }
}
