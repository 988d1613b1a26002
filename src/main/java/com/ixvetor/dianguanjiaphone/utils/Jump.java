/*
 * Starts activities from any Context; the three short overloads call the full one with no extras
 * or without finishing.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Jump {

    public static void toActivity(Context ctx, Class<?> cls) {
        toActivity(ctx, cls, null, false);
    }

    public static void toActivity(Context ctx, Class<?> cls, boolean finish) {
        toActivity(ctx, cls, null, finish);
    }

    public static void toActivity(Context ctx, Class<?> cls, Bundle bundle) {
        toActivity(ctx, cls, bundle, false);
    }

    /**
     * 跳转页面，finish 为 true 时关闭当前页面
     */
    public static void toActivity(Context ctx, Class<?> cls, Bundle bundle, boolean finish) {
        Intent intent = new Intent(ctx, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
        // finish is ignored when the context is not an Activity.
        if (finish && ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
    }
}
