/*
 * Speaks one notification string aloud and then stops itself. onCreate builds the text-to-speech
 * engine with this service as its init listener, and onStartCommand stores the text from the
 * intent in notificationText. Once onInit reports success, it registers a progress listener and
 * speaks the text, so the service stops when the utterance finishes or fails, or at once if init
 * fails. onDestroy stops and shuts down the engine.
 */
package com.valrivik.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.Locale;

public class ServiceTTS extends Service implements TextToSpeech.OnInitListener{

    /**
     * Spoken if no intent has supplied text; only a non-null extra replaces it.
     */
    String notificationText = "Before";
    TextToSpeech tts;

    @Override
    public IBinder onBind(Intent intent) {
        notificationText = (String) intent.getExtras().get("notificationText");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String text = intent != null ? intent.getStringExtra("notificationText") : null;
        if (text != null)
            notificationText = text;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The third argument asks for a specific engine package rather than the device default.
        tts = new TextToSpeech(this, this,"com.google.android.tts"); //try to use speak_google_engine
        speaker();
    }

    @Override
    public void onInit(int status) {
        if(status != TextToSpeech.ERROR)
            tts.setLanguage(Locale.US);

        if (status == TextToSpeech.SUCCESS)
        {
            Log.d("NOTIFIER123", "here2"+notificationText);
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    stopSelf();
                }

                @Override
                public void onError(String utteranceId) {
                    stopSelf();
                }
            });
            speaker();
        } else
            this.stopSelf();
    }

    private void speaker()
    {
        tts.setSpeechRate((float)0.85);
        // QUEUE_FLUSH drops anything still queued, and the utterance id "1" is what lets the
        // listener's onDone and onError fire for this utterance.
        tts.speak(notificationText,TextToSpeech.QUEUE_FLUSH,null,"1");
    }

    @Override
    public void onDestroy()
    {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }
}
