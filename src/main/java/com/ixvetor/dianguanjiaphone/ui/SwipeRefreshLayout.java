/*
 * Pull-to-refresh container that stops intercepting once a drag is clearly horizontal, so child
 * views keep sideways swipes.
 */
package com.ixvetor.dianguanjiaphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 下拉刷新: 横向滑动不触发刷新
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    private float downX;
    private float downY;
    private int touchSlop;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop
                        && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    return false;
                }
                break;
        }
        // Other events, including the down event, still go to the parent so that its own pull
        // tracking works.
        return super.onInterceptTouchEvent(ev);
    }
}
