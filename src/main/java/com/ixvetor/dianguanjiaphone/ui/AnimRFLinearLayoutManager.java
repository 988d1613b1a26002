/*
 * A vertical, top-to-bottom linear layout manager for the load-more list that turns off predictive
 * item animations.
 */
package com.ixvetor.dianguanjiaphone.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * AnimRFRecyclerView使用的竖向LinearLayoutManager
 */
public class AnimRFLinearLayoutManager extends LinearLayoutManager {

    public AnimRFLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // 加载更多时条目数变化,不做预测动画
        return false;
    }
}
