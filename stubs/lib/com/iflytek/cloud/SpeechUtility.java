// Stand-in for iFlytek MSC (not served by any registry): the SDK entry; there is no engine behind it.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
