/*
 * Shows short Android toast messages. `show` passes through `showWithDuration`, which reuses one
 * static Toast with a view borrowed from a platform-made toast, centered on screen, so repeated
 * calls change the text of that same toast. The other methods make a new toast on each call.
 * `showErrorCode` maps result code strings to fixed messages.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shared toast, built lazily on the first `show` and kept in a static field for the life of
     * the process.
     */
    private static Toast toast;

    /**
     * A Toast built with the constructor has no view, so `setText` would have nothing to write
     * into; the default view of a throwaway `makeText` toast is taken once and set on the shared
     * toast on each call.
     */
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

    /**
     * The application context is passed on because the toast is held statically and must not keep
     * an activity alive.
     */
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

    /**
     * 从工作线程提示：Toast 在主线程显示，调用的线程不必等待
     */
    public static void showOnMainThread(final Context context, final String text) {
        // The context and text are captured and used later on the main thread, after this method
        // has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 网络连接失败提示
     */
    public static void showNetworkError(Context context) {
        Toast.makeText(context, "网络连接失败，请重新设置", Toast.LENGTH_SHORT).show();
    }

    /**
     * 错误信息提示
     */
    public static void showErrorCode(Context context, String code) {
        // The code must not be null. A code with no matching branch, for example "1005", shows
        // nothing.
        if (code.equals("-1")) {
            Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
        } else if (code.equals("1001")) {
            Toast.makeText(context, "参数错误，请重新设置", Toast.LENGTH_SHORT).show();
        } else if (code.equals("1002")) {
            Toast.makeText(context, "版本错误，请重更新", Toast.LENGTH_SHORT).show();
        } else if (code.equals("1003")) {
            Toast.makeText(context, "方法错误，请重更新", Toast.LENGTH_SHORT).show();
        } else if (code.equals("1004")) {
            Toast.makeText(context, "验证错误，请重更新", Toast.LENGTH_SHORT).show();
        } else if (code.equals("-1101")) {
            Toast.makeText(context, "APPID错误，请重更新", Toast.LENGTH_SHORT).show();
        } else if (code.equals("-2001")) {
            Toast.makeText(context, "帐号错误，请重新登录", Toast.LENGTH_SHORT).show();
        } else if (code.equals("-2002")) {
            Toast.makeText(context, "密码错误，请重新登录", Toast.LENGTH_SHORT).show();
        } else if (code.equals("-3001")) {
            Toast.makeText(context, "授权码错误，请重新登录", Toast.LENGTH_SHORT).show();
        } else if (code.equals("-3002")) {
            Toast.makeText(context, "接口未授权，请联系客服", Toast.LENGTH_SHORT).show();
        } else if (code.equals("-4002")) {
            Toast.makeText(context, "订单来源错误，请联系客服", Toast.LENGTH_SHORT).show();
        }
    }
}
