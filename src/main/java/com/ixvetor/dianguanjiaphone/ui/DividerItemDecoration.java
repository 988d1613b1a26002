/*
 * Thin subclass that passes context and orientation straight to the support library RecyclerView
 * divider and adds no behavior.
 */
package com.ixvetor.dianguanjiaphone.ui;

import android.content.Context;

/**
 * RecyclerView分割线, orientation: 0 横向, 1 竖向
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
