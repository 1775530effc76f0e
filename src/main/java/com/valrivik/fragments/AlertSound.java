/*
 * Shows and saves the notification settings kept in the "MST" preferences. onCreateView reads each
 * key into a check box, time label or spinner, with defaults for keys never written. The ringtone
 * is chosen in the system picker and comes back through onActivityResult into ringtoneUri. Save
 * writes every key in one commit, replacing channelID when sound, vibration, light or ringtone
 * changed or when no id exists. It then asks DataHelper to set up the schedule and end-of-day
 * e-mail notifications again.
 */
package com.valrivik.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.utils.TimeDialog;

/**
 * "Alert & Sound": the MST settings the reminder notifications and the spoken reminder read
 * (sound_notif, vibrate_notif, light_notif, ringtone_uri, channelID, voice_notif, disableMeds,
 * DisableSound with soundTimeFrom/To, snooze_setting/interval/repeat, prim_end_time). Save writes
 * them and arms the reminders again, so the snooze alarms and the end-of-day e-mail follow them.
 */
public class AlertSound extends Fragment {

    /**
     * Request code that ties the picker result back to this fragment in onActivityResult.
     */
    static final int PICK_RINGTONE = 7;

    CheckBox cbSound, cbVibrate, cbLight, cbVoice, cbDisableMeds, cbDisableSound, cbSnooze;
    TextView tvRingtone, tvSoundFrom, tvSoundTo, tvEndTime;
    Spinner spSnoozeInterval, spSnoozeRepeat;
    /**
     * Ringtone chosen but not yet saved; empty stands for the default sound.
     */
    String ringtoneUri = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_sound, container, false);
        final SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);

        cbSound = (CheckBox) view.findViewById(R.id.cb_sound_notif);
        cbVibrate = (CheckBox) view.findViewById(R.id.cb_vibrate_notif);
        cbLight = (CheckBox) view.findViewById(R.id.cb_light_notif);
        cbVoice = (CheckBox) view.findViewById(R.id.cb_voice_notif);
        cbDisableMeds = (CheckBox) view.findViewById(R.id.cb_disable_meds);
        cbDisableSound = (CheckBox) view.findViewById(R.id.cb_disable_sound);
        cbSnooze = (CheckBox) view.findViewById(R.id.cb_snooze_setting);
        tvRingtone = (TextView) view.findViewById(R.id.tv_ringtone);
        tvSoundFrom = (TextView) view.findViewById(R.id.tv_sound_time_from);
        tvSoundTo = (TextView) view.findViewById(R.id.tv_sound_time_to);
        tvEndTime = (TextView) view.findViewById(R.id.tv_prim_end_time);
        spSnoozeInterval = (Spinner) view.findViewById(R.id.sp_snooze_interval);
        spSnoozeRepeat = (Spinner) view.findViewById(R.id.sp_snooze_repeat);
        Button btnSave = (Button) view.findViewById(R.id.btnSave);

        // The readers treat only "off" as off, so an unset key shows as on.
        cbSound.setChecked(!pref.getString("sound_notif", "").equalsIgnoreCase("off"));
        cbVibrate.setChecked(!pref.getString("vibrate_notif", "").equalsIgnoreCase("off"));
        cbLight.setChecked(!pref.getString("light_notif", "").equalsIgnoreCase("off"));
        // Voice and snooze are read as on when unset, matching how the three options above are
        // shown.
        cbVoice.setChecked(pref.getString("voice_notif", "on").equalsIgnoreCase("on"));
        cbDisableMeds.setChecked(pref.getBoolean("disableMeds", false));
        cbDisableSound.setChecked(pref.getBoolean("DisableSound", false));
        cbSnooze.setChecked(pref.getString("snooze_setting", "on").equalsIgnoreCase("on"));
        ringtoneUri = pref.getString("ringtone_uri", "");
        // An empty or one-character URI is shown as the default sound label.
        tvRingtone.setText(ringtoneUri.length() > 1 ? ringtoneUri : getString(R.string.default_sound));
        tvSoundFrom.setText(pref.getString("soundTimeFrom", "10:00 PM"));
        tvSoundTo.setText(pref.getString("soundTimeTo", "8:00 AM"));
        tvEndTime.setText(pref.getString("prim_end_time", "11:00 PM"));
        // Stored values are matched against the spinner arrays; select falls back to the first
        // item for a value that is not in the array.
        select(spSnoozeInterval, R.array.snooze_interval, pref.getString("snooze_interval", "15"));
        select(spSnoozeRepeat, R.array.snooze_repeat, pref.getString("snooze_repeat", "3"));

        tvRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                // Only notification sounds are offered; the choice returns to onActivityResult
                // under PICK_RINGTONE.
                startActivityForResult(intent, PICK_RINGTONE);
            }
        });
        // Each time label opens TimeDialog on itself, and Save stores the label text exactly as it
        // then reads.
        for (final TextView time : new TextView[]{tvSoundFrom, tvSoundTo, tvEndTime}) {
            time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimeDialog.showTimeDialog(time, getActivity());
                }
            });
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sound = cbSound.isChecked() ? "on" : "off";
                String vibrate = cbVibrate.isChecked() ? "on" : "off";
                String light = cbLight.isChecked() ? "on" : "off";
                SharedPreferences.Editor editor = pref.edit();
                // A channel keeps the sound, vibration and lights it was made with, so a change of
                // these takes a new channel id.
                if (!sound.equals(pref.getString("sound_notif", "on")) || !vibrate.equals(pref.getString("vibrate_notif", "on"))
                        || !light.equals(pref.getString("light_notif", "on")) || !ringtoneUri.equals(pref.getString("ringtone_uri", ""))
                        || pref.getString("channelID", "").equals("")) {
                    // Example: turning sound off while "on" is stored gives a new id of "MST" plus
                    // the current milliseconds. On a first save, unset keys compare as "on" and
                    // "", so the empty channelID alone triggers a new id.
                    editor.putString("channelID", "MST" + System.currentTimeMillis());
                }
                editor.putString("sound_notif", sound);
                editor.putString("vibrate_notif", vibrate);
                editor.putString("light_notif", light);
                editor.putString("ringtone_uri", ringtoneUri);
                editor.putString("voice_notif", cbVoice.isChecked() ? "on" : "off");
                editor.putBoolean("disableMeds", cbDisableMeds.isChecked());
                editor.putBoolean("DisableSound", cbDisableSound.isChecked());
                editor.putString("soundTimeFrom", tvSoundFrom.getText().toString());
                editor.putString("soundTimeTo", tvSoundTo.getText().toString());
                editor.putString("snooze_setting", cbSnooze.isChecked() ? "on" : "off");
                editor.putString("snooze_interval", spSnoozeInterval.getSelectedItem().toString());
                editor.putString("snooze_repeat", spSnoozeRepeat.getSelectedItem().toString());
                editor.putString("prim_end_time", tvEndTime.getText().toString());
                // commit writes synchronously, so the new values are stored before the
                // notifications are set up again below.
                editor.commit();

                DataHelper dataHelper = new DataHelper(getActivity());
                dataHelper.setupScheduleNotification(getActivity());
                dataHelper.setupEndEmailScheduleNotification();
                Toast.makeText(getActivity(), "Alert & Sound saved.", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    /**
     * Attaches the array resource to the spinner and selects value. getPosition returns -1 for a
     * value missing from the array, and that case selects the first item; for an array holding
     * "5", "15", "30", a stored "15" selects position 1.
     */
    void select(Spinner spinner, int array, String value) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int position = adapter.getPosition(value);
        spinner.setSelection(position < 0 ? 0 : position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result leaves the previous choice untouched.
        if (requestCode == PICK_RINGTONE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null URI, which the picker returns for silence, is kept as empty and therefore
            // shown as the default sound.
            ringtoneUri = uri == null ? "" : uri.toString();
            tvRingtone.setText(ringtoneUri.length() > 1 ? ringtoneUri : getString(R.string.default_sound));
        }
    }
}
