/*
 * Loading dialog that stays open on outside touches and shows one message line; create and
 * setMessage return the dialog so calls can be chained.
 */
package com.ixvetor.dianguanjiaphone.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    private TextView messageText;

    public LoadingDialog(Context context) {
        super(context, R.style.defined_dialog);
        setContentView(R.layout.dialog_loading);
        // The layout must be set first, since the message TextView is looked up inside it.
        messageText = (TextView) findViewById(R.id.tv_loading_msg);
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog setMessage(String message) {
        messageText.setText(message);
        return this;
    }
}
