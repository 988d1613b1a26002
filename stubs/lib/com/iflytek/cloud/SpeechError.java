// Stand-in for iFlytek MSC (not served by any registry): a speech error.
package com.iflytek.cloud;

public class SpeechError {
}
