/*
 * ScrollView subclass that only forwards its constructors and adds no behavior of its own, used to
 * host the full-height list views.
 */
package com.ixvetor.dianguanjiaphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 包含ListViewForScrollView等列表的ScrollView
 */
public class ScrollViewForLv extends ScrollView {

    public ScrollViewForLv(Context context) {
        super(context);
    }

    public ScrollViewForLv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewForLv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
