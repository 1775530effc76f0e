/*
 * Shows an announcement screen that can wake the device and appear over the lock screen, with
 * controls to silence it, open the main screen, mute announcements for 90 minutes, or record the
 * doses for the intent's "timestamp" extra as taken. All settings pass through the "MST" shared
 * preferences under the keys "muteVoiceTime", "isGotoSchedule" and "takeNowDontShow". Take Now
 * records at once when "takeNowDontShow" is already set. Otherwise it opens takeNowDialog, whose
 * checkbox choice is only saved when Continue is pressed with a "timestamp" extra present.
 */
package com.valrivik.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivik.MainActivity;
import com.valrivik.R;
import com.valrivik.database.DataHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VoiceDialogActivity extends Activity {
    Handler handler;
    Button stopAnnounce;
    HomeActivity homeActivity = new HomeActivity();
    DataHelper dataHelper;
    /**
     * Holds the launching intent, stored further down in onCreate; the take-now handlers check it
     * for the "timestamp" extra.
     */
    Intent intent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags keep the screen on, turn it on, and let the window show above and dismiss
        // the keyguard, so the announcement appears on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.dialog_voice_announcement);
        handler  = new Handler();

        stopAnnounce = (Button) findViewById(R.id.stopAnnounce);
        Button openMst=(Button)findViewById(R.id.openMST);
        Button takeNow = (Button)findViewById(R.id.takeNow);
        CheckBox pause = (CheckBox)findViewById(R.id.pauseTime);
        dataHelper = new DataHelper(VoiceDialogActivity.this);
        // Declared final so the click listeners can use it; silencing is done by setting the music
        // stream volume to 0, and nothing in this class restores it.
        final AudioManager am = ((AudioManager)getSystemService(Context.AUDIO_SERVICE));


        pause.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor edit = getSharedPreferences("MST", Context.MODE_PRIVATE).edit();
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
                // The stored value is 90 minutes from now in 12-hour form, e.g. checking at 10:40
                // PM stores the next day's date with "12:10 AM".
                cal.add(Calendar.MINUTE, 90);
                String dateNow = df.format(cal.getTime());
                Log.d("dateNow", dateNow);

                if(isChecked){
                    edit.putString("muteVoiceTime", dateNow);
                }else{
                    // Unchecking stores an empty string, which clears any pending mute time.
                    edit.putString("muteVoiceTime", "");
                }
                edit.apply();
            }
        });

        stopAnnounce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Silences by zeroing the music stream, then closes the screen.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                finish();
            }
        });

        openMst.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("MST", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isGotoSchedule", true);
                // commit writes synchronously, so the flag is already saved before MainActivity is
                // started below.
                editor.commit();

                Log.d("schedVoiceDi", String.valueOf(preferences.getBoolean("isGotoSchedule", false)));

                Intent i = new Intent(VoiceDialogActivity.this, MainActivity.class);
                // NEW_TASK is needed to start from this screen when the app may not be running;
                // CLEAR_TOP reuses an existing MainActivity instance at the top of the task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(i);

            }
        });

        intent = getIntent();

        // A "kill" extra of 1 closes the screen straight away; finish only requests closing, so
        // the rest of onCreate still runs.
        if (getIntent().hasExtra("kill"))
        {
            int value = getIntent().getExtras().getInt("kill");
            if (value == 1)
            {
                this.finish();
            }
        }


        takeNow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences takeNow = getSharedPreferences("MST", Context.MODE_PRIVATE);

                // When the user earlier chose not to see the confirmation again, doses are
                // recorded without the dialog.
                if(takeNow.getBoolean("takeNowDontShow",false)) {

                    if (intent.hasExtra("timestamp")) {

                        Log.d("timestamp", getIntent().getExtras().getString("timestamp"));

                        // An empty timestamp does nothing and leaves the screen open.
                        if (!getIntent().getExtras().getString("timestamp").equalsIgnoreCase("")) {

                            am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

                            final String timestamp = getIntent().getExtras().getString("timestamp");

                            // Passes "T", an empty string and the timestamp to DataHelper to mark
                            // that timestamp's doses.
                            dataHelper.setMedicineTakenByTimestamp("T", "", timestamp);

                            Toast.makeText(VoiceDialogActivity.this, "All scheduled medicine has been successfully taken.", Toast.LENGTH_LONG).show();
                            finish();

                        }

                    }
                }else{

                    takeNowDialog();
                }

            }
        });

        // openMst is only made visible here, when isAppRunning reports the package is not running.
        boolean isRunning = HomeActivity.isAppRunning("com.valrivik");
        Log.d("isRunning", String.valueOf(isRunning));
        if(!isRunning){
            openMst.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks for confirmation before marking doses as taken, with an option to skip this dialog next
     * time.
     */
    void takeNowDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_announce_take_now);

        TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        TextView txtContinue = (TextView) dialog.findViewById(R.id.txtContinue);
        CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.chkDontShowAgain);

        // One editor is shared by the checkbox and Continue; checkbox changes are only committed
        // by Continue, so Cancel discards them.
        final SharedPreferences.Editor editor = getSharedPreferences("MST", Context.MODE_PRIVATE).edit();
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    editor.putBoolean("takeNowDontShow", true);
                }else{
                    editor.putBoolean("takeNowDontShow", false);
                }
            }
        });

        txtCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel also silences and closes the announcement by reusing the stop button's
                // handler.
                stopAnnounce.performClick();
            }
        });

        txtContinue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(intent.hasExtra("timestamp")){

                    // The checkbox choice is committed before the timestamp is checked, so it is
                    // saved even when the timestamp is empty.
                    editor.commit();

                    Log.d("timestamp", getIntent().getExtras().getString("timestamp"));
                    if(!getIntent().getExtras().getString("timestamp").equalsIgnoreCase("")){

                        AudioManager am = ((AudioManager)getSystemService(Context.AUDIO_SERVICE));
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        final String timestamp = getIntent().getExtras().getString("timestamp");

                        dataHelper.setMedicineTakenByTimestamp("T", "", timestamp);

                        Toast.makeText(VoiceDialogActivity.this, "All scheduled medicine has been successfully taken.", Toast.LENGTH_LONG).show();
                        // Closes both the dialog and the announcement screen after recording.
                        dialog.dismiss();finish();
                    }
                }
            }
        });

        dialog.show();
    }
}
