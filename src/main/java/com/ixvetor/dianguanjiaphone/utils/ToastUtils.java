package com.ixvetor.dianguanjiaphone.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;

    private static void ensureToast(Context context) {
        if (toast == null) {
            toast = new Toast(context);
        }
        if (toastView == null) {
            Toast toast2 = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            toastView = toast2.getView();
        }
        toast.setView(toastView);
    }

    private static View toastView;

    public static void show(Context context, CharSequence msg) {
        showWithDuration(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }

    private static void showWithDuration(Context context, CharSequence msg, int durationShort) {
        try {
            ensureToast(context);
            toast.setText(msg);
            toast.setDuration(durationShort);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }
}
