/*
 * Finishes the activity after five minutes without a call to onActivity. Each call restarts the
 * countdown, and shutdown stops it for good.
 */
package com.ixvetor.dianguanjiaphone.scan.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 一段时间没有扫到东西就关闭扫码界面，省电
 */
public final class InactivityTimer {

    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Activity activity;
    private ScheduledFuture<?> inactivityFuture;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * Cancels the pending countdown before starting a new one, so only one finish is ever
     * scheduled. Do not call this after shutdown, because the stopped executor rejects new tasks.
     */
    public void onActivity() {
        cancel();
        inactivityFuture = timer.schedule(new Runnable() {
            @Override
            public void run() {
                // Runs on the timer thread, not the UI thread.
                activity.finish();
            }
        }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    public void shutdown() {
        cancel();
        timer.shutdown();
    }

    private void cancel() {
        if (inactivityFuture != null) {
            inactivityFuture.cancel(true);
            inactivityFuture = null;
        }
    }
}
