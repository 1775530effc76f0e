/*
 * Plays a spoken medication reminder for a schedule row, sets the music-stream volume by the
 * user's quiet-hours setting and opens a voice dialog. Work enqueued through enqueueWork carries
 * notificationText and schedule_id. onHandleWork blocks until the engine's first onInit sets
 * isInit, then calls onInit itself to run the reminder, and polls isSpeaking until speech ends.
 * Each reminder pass posts a stopSelf 20 seconds later on the main-thread handler, which the next
 * work item clears first. onDestroy restores the volume saved in default_volume, resets two
 * preference flags and, a minute later, opens the dialog again with a kill extra.
 */
package com.valrivik.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.valrivik.activities.VoiceDialogActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Speaks medication reminders. onHandleWork runs on a worker thread and calls onInit there to
 * speak each reminder, while the engine's onInit callback and the handler's runnables run on the
 * main thread where the service was created.
 */
public class ServiceTextToSpeech extends JobIntentService implements TextToSpeech.OnInitListener {

    public static final int JOB_ID = 1;
    String notificationText="";int schedule_id=0;
    private volatile TextToSpeech tts;
    private Handler handler;
    /**
     * volatile because the engine callback sets it on the main thread while onHandleWork polls it
     * on the worker thread.
     */
    private volatile boolean isInit=false;
    private boolean isSpeaking=false;
    Context ctx = null;
    /**
     * default_volume holds the music-stream level that onDestroy puts back; it is read at creation
     * and again just before each reminder changes the volume.
     */
    AudioManager am;int default_volume=0;

    public static void enqueueWork(Context context, Intent work) {
        // The fixed JOB_ID puts all reminder work in one queue, so items pass through onHandleWork
        // one after another.
        enqueueWork(context, ServiceTextToSpeech.class, JOB_ID, work);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        Log.e("here","onHandleWork");
        // getExtras() is not null-checked here, so every enqueued intent needs extras.
        notificationText = (String) intent.getExtras().get("notificationText");
        Log.e("notificationText111","dsas"+notificationText);
        // Bundle.getInt returns 0 when the extra is absent, which sends onInit to the
        // sample-sentence branch instead of a reminder.
        schedule_id= intent.getExtras().getInt("schedule_id");
        // Clears a stopSelf still pending from an earlier reminder, so it cannot end the service
        // while this one is being spoken.
        handler.removeCallbacksAndMessages(null);
        // keep the work alive until the TTS engine has finished initialising
        while(!isInit){
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException ex) {

            }
        }
        // Because isInit is already true, passing SUCCESS skips the early return and runs the
        // reminder path on this worker thread.
        onInit(TextToSpeech.SUCCESS);
        // keep the work alive until the reminder has been spoken
        do {
            // The do-while sleeps at least one second before the first isSpeaking check, giving
            // the queued utterance time to start; when nothing was spoken, because voice is muted
            // or the schedule is skipped, the loop ends after that one second.
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException ex) {

            }
        } while(tts.isSpeaking());
    }

    @Override
    public void onDestroy() {
        // Cleanup, including super.onDestroy, runs only when onCreate built the engine.
        if (tts != null) {
            SharedPreferences pref = getSharedPreferences("MST", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            // These are stored as the strings "false", not booleans, so readers of these keys must
            // use getString; commit writes them synchronously.
            editor.putString("isEmailSent", "false");//globalpreferences
            editor.putString("isEmailSentMissed", "false");//globalpreferences
            editor.commit();
            Log.d("default_vol des",String.valueOf(default_volume));
            // Puts back the level saved before the last volume change, undoing onSound or
            // muteSound.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, default_volume, 0);

            // This handler binds to the main looper because onDestroy runs on the main thread; the
            // runnable fires 60 seconds later and reopens VoiceDialogActivity with kill set to 1.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    Intent intent = new Intent(ServiceTextToSpeech.this, VoiceDialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putInt("kill", 1);
                    intent.putExtras(bundle);
                    // Starting an activity from the application context requires
                    // FLAG_ACTIVITY_NEW_TASK, which is added above.
                    ServiceTextToSpeech.this.getApplication().startActivity(intent);
                }
            }, 60000);
            tts.stop();
            tts.shutdown();
            super.onDestroy();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("oncreate","servicetexttospeech");
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Saves the user's level before any change is made.
        default_volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Engine init is asynchronous; its result arrives later in onInit on the main thread, and
        // that first call only sets isInit.
        tts = new TextToSpeech(this, this);  //this Service implements TextToSpeech.OnInitListner
        // Created on the main thread, so runnables posted from the worker thread also run there.
        handler = new Handler();

    }

    @Override
    public void onInit(int status) {
        Log.e("here","onInit");
        if(status != TextToSpeech.ERROR)
            tts.setLanguage(Locale.US);

        if (status == TextToSpeech.SUCCESS)
        {
            // isInit only turns true here, on the engine's callback, which then returns. The
            // reminder is spoken when onHandleWork calls onInit after storing notificationText
            // and schedule_id.
            if(!isInit){
                isInit=true;
                return;
            }

            Log.e("notificationText","aa:"+notificationText);
            // Cleans the text for speech, so "Take 1 tablet(s) - Aspirin" becomes "Take 1
            // tablet,Aspirin".
            notificationText = notificationText.replace("(s)","");
            notificationText = notificationText.replace(" - ",",");

            Log.d("schedule_id",String.valueOf(schedule_id));
            if(schedule_id>0){
                Log.d("schedule_id23222",String.valueOf(schedule_id));
                tts.setSpeechRate((float)0.85);
                if(!notificationText.equalsIgnoreCase("")){
                    DataHelper dataHelper = new DataHelper(this);
                    ctx = this;
                    // Only the first row returned is used; an empty result speaks nothing, but the
                    // stop below is still posted.
                    ArrayList<ScheduledMeds> alScheduleMeds = dataHelper.getScheduleOnlyByQuery("Select * from Schedule where id="+schedule_id);
                    // A status of "T", or a time of "Skipped" or "No Schedule", means nothing is
                    // spoken, no dialog is shown and the volume is left unchanged.
                    if( (alScheduleMeds.size()>0) && !alScheduleMeds.get(0).status.equalsIgnoreCase("T")){
                        if(!(alScheduleMeds.get(0).time.equalsIgnoreCase("Skipped") || alScheduleMeds.get(0).time.equalsIgnoreCase("No Schedule"))){

                            default_volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

                            SharedPreferences pref = getSharedPreferences("MST", MODE_PRIVATE);
                            Boolean disableSound = pref.getBoolean("DisableSound",false);
                            Calendar calendar = Calendar.getInstance();
                            // This 12-hour pattern with an AM/PM marker parses both the
                            // quiet-window bounds and muteVoiceTime.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");

                            if(disableSound){

                                String fromTime = pref.getString("soundTimeFrom","10:00 PM");
                                String toTime = pref.getString("soundTimeTo","8:00 AM");

                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                                // stamp is the current time formatted and parsed back with this
                                // pattern, so it keeps only the fields that pattern holds.
                                SimpleDateFormat dueTimeFormat = new SimpleDateFormat(DateUtil.getTimeStampFormat());

                                String currentDate = simpleDateFormat2.format(calendar.getTime());
                                String currentTime = dueTimeFormat.format(calendar.getTime());

                                // Both bounds are pinned to today's date; a window that wraps past
                                // midnight is handled by the comparison below, not by moving a
                                // bound to another day.
                                fromTime = currentDate+" "+fromTime;
                                toTime = currentDate+" "+toTime;

                                try {
                                    Date fromDate = simpleDateFormat.parse(fromTime);
                                    Date toDate = simpleDateFormat.parse(toTime);
                                    Date stamp = dueTimeFormat.parse(currentTime);

                                    Calendar calendar2 = Calendar.getInstance();
                                    calendar2.setTime(fromDate);
                                    // Moving the start 4 minutes later and the end 1 minute
                                    // earlier narrows the quiet window at both ends.
                                    calendar2.add(Calendar.MINUTE, 4);
                                    fromDate = calendar2.getTime();

                                    calendar2.setTime(toDate);
                                    calendar2.add(Calendar.MINUTE, -1);
                                    toDate = calendar2.getTime();

                                    Log.d("fromDate",String.valueOf(fromDate));
                                    Log.d("toDate",String.valueOf(toDate));
                                    Log.d("stamp",String.valueOf(stamp));

                                    Log.d("disableSound","toDate.before(stamp): "+toDate.before(stamp));
                                    Log.d("disableSound2","stamp.before(fromDate): "+stamp.before(fromDate));

                                    // Sound is on only when the time is outside the window from
                                    // fromDate to toDate, which wraps past midnight when fromDate
                                    // is after toDate. With the defaults 10:00 PM and 8:00 AM, shifted to
                                    // 10:04 PM and 7:59 AM, a reminder at 9:00 AM plays at the
                                    // onSound level, while one at 11:00 PM or 6:00 AM sets the
                                    // volume to 0. A ParseException leaves the volume as it was.
                                    if( (toDate.before(stamp) ) || (fromDate.before(toDate) && stamp.before(fromDate)) ){
                                        Log.d("here if","sounds");
                                        if( (stamp.before(fromDate)) || fromDate.before(toDate) ){
                                            onSound();
                                            Log.d("here if 2","sounds");
                                        }else{
                                            muteSound();
                                            Log.d("here else 2","no sounds");
                                        }
                                    }else{
                                        muteSound();
                                        Log.d("here else","no sounds");
                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                // With quiet hours off, every reminder plays at 90% of the maximum
                                // volume.
                                onSound();
                            }

                            // An empty value means voice is not muted; otherwise the value is a
                            // date and time in the 12-hour pattern, and reminders stay silent
                            // until then.
                            String muteVoiceTime = pref.getString("muteVoiceTime","");
                            Log.d("muteVoiceTime","a: "+muteVoiceTime);

                            boolean isVoiceMuted = false;
                            if(!muteVoiceTime.equalsIgnoreCase("")){

                                String timeNow = simpleDateFormat.format(calendar.getTime());
                                Log.d("timeNow222",timeNow);

                                try {
                                    // Formatting and then parsing drops the seconds, so at 3:15:40
                                    // PM against a mute time of 3:15 PM the two dates are equal,
                                    // before() is false and the reminder is spoken.
                                    Date date = simpleDateFormat.parse(timeNow);//date time now
                                    Date date2 = simpleDateFormat.parse(muteVoiceTime);//date + muteVoiceTime
                                    if(date!=null){
                                        if(date.before(date2)){
                                            isVoiceMuted = true;
                                            Log.d("dateBeforeee",String.valueOf(date.before(date2)));
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            if(!isVoiceMuted){
                                // The dialog receives the schedule row's timestamp and opens just
                                // before speech starts.
                                Intent intent = new Intent(ServiceTextToSpeech.this, VoiceDialogActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Bundle bundle = new Bundle();
                                bundle.putString("timestamp", alScheduleMeds.get(0).timestamp);
                                intent.putExtras(bundle);
                                startActivity(intent);

                                Log.d("notificationText2","message: "+notificationText);

                                Log.d("isSpeaking","here");
                                // QUEUE_FLUSH drops any earlier utterance, and the polling loop in
                                // onHandleWork returns once this one stops.
                                tts.speak("This is your Medication Notification. "+notificationText,TextToSpeech.QUEUE_FLUSH,null,"1");
                            }

                        }
                    }
                }
            }else{
                Log.d("isSpeaking","here at else");
                // Without a schedule id, the same quiet-hours volume rule applies and a fixed
                // sample sentence is spoken, with no database lookup or dialog.
                default_volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

                SharedPreferences pref = getSharedPreferences("MST", MODE_PRIVATE);
                Boolean disableSound = pref.getBoolean("DisableSound",false);
                if(disableSound){
                    String fromTime = pref.getString("soundTimeFrom","10:00 PM");
                    String toTime = pref.getString("soundTimeTo","8:00 AM");

                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat dueTimeFormat = new SimpleDateFormat(DateUtil.getTimeStampFormat());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");

                    String currentDate = simpleDateFormat2.format(calendar.getTime());
                    String currentTime = dueTimeFormat.format(calendar.getTime());

                    fromTime = currentDate+" "+fromTime;
                    toTime = currentDate+" "+toTime;

                    try {
                        Date fromDate = simpleDateFormat.parse(fromTime);
                        Date toDate = simpleDateFormat.parse(toTime);
                        Date stamp = dueTimeFormat.parse(currentTime);

                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(fromDate);
                        calendar2.add(Calendar.MINUTE, 4);
                        fromDate = calendar2.getTime();

                        calendar2.setTime(toDate);
                        calendar2.add(Calendar.MINUTE, -1);
                        toDate = calendar2.getTime();

                        Log.d("fromDate",String.valueOf(fromDate));
                        Log.d("toDate",String.valueOf(toDate));
                        Log.d("stamp",String.valueOf(stamp));

                        Log.d("disableSound","toDate.before(stamp): "+toDate.before(stamp));
                        Log.d("disableSound2","stamp.before(fromDate): "+stamp.before(fromDate));

                        // This is the same window as in the scheduled branch: sound plays only
                        // outside the shifted window from fromDate to toDate.
                        if( (toDate.before(stamp) ) || (fromDate.before(toDate) && stamp.before(fromDate)) ){
                            Log.d("here if","sounds");
                            if( (stamp.before(fromDate)) || fromDate.before(toDate) ){
                                onSound();
                                Log.d("here if 2","sounds");
                            }else{
                                muteSound();
                                Log.d("here else 2","no sounds");
                            }
                        }else{
                            muteSound();
                            Log.d("here else","no sounds");
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else {
                    onSound();
                }

                tts.setSpeechRate((float)0.85);
                tts.speak("This is an example of speech synthesis in english",TextToSpeech.QUEUE_FLUSH,null,"1");
            }
        }

        // Ends the service 20 seconds after a failed init or after onInit handles a reminder.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {


                ServiceTextToSpeech.this.stopSelf();
            }
        }, 20000);
    }
    private void speak()
    {
        // After a 5-second delay, speak queues the text twice, first flushing the queue and then
        // appending a repeat, both under utterance id "1".
        if(tts!=null){
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    tts.speak(notificationText,TextToSpeech.QUEUE_FLUSH,null,"1");
                    tts.speak(notificationText,TextToSpeech.QUEUE_ADD,null,"1");

                }
            }, 5000);
        }

    }

    private void muteSound(){
        // Flags 0 set the music stream to 0 without showing the volume UI.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    private void onSound(){
        int amStreamMusicMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float factor = 0.9f;
        // The cast truncates toward zero, so a maximum of 15 gives 13.5, which is set as 13.
        int volume = (int) (((float) amStreamMusicMaxVol)*factor);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
