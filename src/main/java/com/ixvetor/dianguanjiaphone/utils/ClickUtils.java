/*
 * Rejects a click that follows the previous one by less than 500 ms, using a single timestamp
 * shared by all callers.
 */
package com.ixvetor.dianguanjiaphone.utils;

public class ClickUtils {

    private static long lastClickTime;

    /**
     * 防止快速双击抖动
     */
    public static boolean isClickAllowed() {
        long clickTime = System.currentTimeMillis();
        long timeD = clickTime - lastClickTime;
        lastClickTime = clickTime;
        // The timestamp is updated even on a rejected call, so taps at 1000, 1300 and 1600 ms
        // reject both later taps; a gap of zero or less is allowed.
        if ((0 < timeD) && (timeD < 500)) {
            return false;
        }
        return true;
    }
}
