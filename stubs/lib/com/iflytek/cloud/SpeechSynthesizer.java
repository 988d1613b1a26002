// Stand-in for iFlytek MSC (not served by any registry): a synthesizer that accepts its voice settings and makes no sound.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer {

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        // 0 = ErrorCode.SUCCESS
        listener.onInit(0);
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    /** Speaks nothing: reports the text as begun and completed; 0 = ErrorCode.SUCCESS. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        listener.onSpeakBegin();
        listener.onCompleted(null);
        return 0;
    }
}
