/*
 * Application subclass that sets up the speech SDK with an app id at startup and keeps one
 * SpeechSynthesizer. It configures the voice with fixed name, speed, pitch and volume, and exposes
 * itself through a static instance so other code can call speak. The init listener only logs the
 * result code, and the synthesis listener ignores every playback event.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

public class SpeechApp extends Application {

    /**
     * Assigned in onCreate, so it stays null until the Application object has been created.
     */
    public static SpeechApp instance = null;
    private SpeechSynthesizer synthesizer;

    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // The init result code is only logged; nothing retries or reports a failure.
            Log.d("mySynthesiezer:", "InitListener init() code = " + code);
        }
    };

    private SynthesizerListener synthesizerListener = new SynthesizerListener() {

        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onSpeakProgress(int arg0, int arg1, int arg2) {
        }

        @Override
        public void onCompleted(SpeechError arg0) {
        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        }

        @Override
        public void onBufferProgress(int arg0, int arg1, int arg2,
                                     String arg3) {
        }
    };

    public void configureVoice(Context context) {
        // An existing synthesizer only gets its parameters set again; otherwise one is created
        // first with the same init listener. Speed and pitch are 50 and volume is 100.
        if (null != synthesizer) {

            synthesizer.setParameter("voice_name", "xiaoyan");

            synthesizer.setParameter("speed", "50");

            synthesizer.setParameter("pitch", "50");

            synthesizer.setParameter("volume", "100");

        } else {
            synthesizer = SpeechSynthesizer.createSynthesizer(context,
                    initListener);
            synthesizer.setParameter("voice_name", "xiaoyan");
            synthesizer.setParameter("speed", "50");
            synthesizer.setParameter("pitch", "50");
            synthesizer.setParameter("volume", "100");

        }
    }

    // 语音播报
    public void speak(String text) {
        // Needs the synthesizer created in onCreate; every call passes the same listener, which
        // does nothing with the events.
        synthesizer.startSpeaking(text, synthesizerListener);
    }

    @Override
    public void onCreate() {
        instance = this;
        // The utility must exist before createSynthesizer is called below.
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
        Context context = getApplicationContext();
        synthesizer = SpeechSynthesizer.createSynthesizer(context,
                initListener);
        // The synthesizer was just created, so this takes the first branch and only sets the voice
        // parameters.
        configureVoice(context);
        super.onCreate();
    }
}
