/*
 * Base popup that takes a content view and an optional list, dismisses itself on outside touches,
 * and then runs the subclass hooks. The full constructor stores the view, its context and the
 * items, and passes any extra params to setParams. It then configures the window and calls
 * initView, initData and initListener in that order, so the fields are set and the params applied
 * before the hooks run. findViewById searches only within the content view.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

public abstract class BaseListPopup<T> extends PopupWindow {

    public BaseListPopup(View contentView, int width, int height,
                         boolean focusable, List<T> items) {
        // This constructor passes an empty params array, which fails the length check below, so
        // setParams is not called.
        this(contentView, width, height, focusable, items,new Object[0]);
    }

    protected List<T> items;

    protected View contentView;

    protected Context context;

    public BaseListPopup(View contentView, int width, int height,
                         boolean focusable, List<T> items, Object... params) {
        super(contentView, width, height, focusable);
        this.contentView = contentView;
        this.context = contentView.getContext();
        // A null list leaves items null, so hooks that read items must handle that case.
        if (items != null) {
            this.items = items;
        }
        // These hooks run inside the superclass constructor, so a subclass field that has an
        // initializer is assigned only after they return and would overwrite any value the hooks
        // stored in it.
        if (params != null && params.length > 0) {
            setParams(params);
        }
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        // ACTION_OUTSIDE dismisses the window and consumes the event; every other event returns
        // false and is handled normally.
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    flag = true;
                }
                return flag;
            }
        });

        initView();
        initData();
        initListener();
    }
    protected abstract  void setParams(Object...params);
    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

}
