// Stand-in for Android-PickerView (not served by any registry): a small working picker shown in a dialog, with the caller's custom layout on top when it gives one.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.CustomListener;

public abstract class BasePickerView {

    protected final Context context;
    private final int layoutRes;
    private final CustomListener customListener;
    private Dialog dialog;

    protected BasePickerView(Context context, int layoutRes, CustomListener customListener) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.customListener = customListener;
    }

    // the wheel(s) the user picks with
    protected abstract View createPicker();

    // hands the picked value to the caller's listener
    public abstract void returnData();

    protected String submitText() {
        return "确定";
    }

    protected String cancelText() {
        return "取消";
    }

    protected String title() {
        return null;
    }

    /**
     * Always shows the picker inside a Dialog, whereas the library by default attaches it to the
     * bottom of the activity's decor view and uses a dialog only when asked to.
     */
    public void show() {
        View picker = createPicker();
        if (layoutRes != 0) {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            View custom = LayoutInflater.from(context).inflate(layoutRes, root, false);
            root.addView(custom);
            root.addView(picker);
            customListener.customLayout(custom);
            dialog = new Dialog(context);
            dialog.setContentView(root);
        } else {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(title())
                    .setView(picker)
                    .setPositiveButton(submitText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            returnData();
                        }
                    })
                    .setNegativeButton(cancelText(), null)
                    .create();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
