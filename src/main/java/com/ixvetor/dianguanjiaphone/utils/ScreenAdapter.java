/*
 * Scales view sizes given in pixels of a 720-wide design to the device's screen width.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按设计稿（宽 720 像素）等比缩放控件尺寸
 */
public class ScreenAdapter {

    private static final float DESIGN_WIDTH = 720f;

    /**
     * 按屏幕宽度缩放控件的高和宽（设计稿像素），传 0 的一边保持不变；
     * params 为 null 时修改控件自身的 LayoutParams
     */
    public static void scaleView(View view, int height, int width, Context context,
                                 ViewGroup.LayoutParams params) {
        // Example: a 1080-pixel-wide screen gives scale 1.5, so 100 becomes 150. The int cast
        // truncates fractions, and a side passed as zero or negative is left unchanged.
        float scale = context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
        ViewGroup.LayoutParams lp = params != null ? params : view.getLayoutParams();
        if (height > 0) {
            lp.height = (int) (height * scale);
        }
        if (width > 0) {
            lp.width = (int) (width * scale);
        }
        view.setLayoutParams(lp);
    }
}
