/*
 * Singleton that shows an app-update prompt filled from a GetVersionBean. The update button starts
 * a download through ApkDownloader and then disables and greys itself. The later button dismisses
 * the dialog and exits the process. When its own dialog is dismissed, the listener clears the
 * stored context and view references, but not versionInfo.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.GetVersionBean;

public class UpdateDialog implements View.OnClickListener {

    static UpdateDialog instance;
    TextView contentView;
    TextView updateButton, laterButton;
    LayoutInflater inflater;
    Window window;
    Context context;
    GetVersionBean versionInfo;
    Dialog dialog;
    View dialogView;

    /**
     * Lazily creates one shared instance; each call to show overwrites its fields, so they always
     * describe the most recent dialog.
     */
    public static UpdateDialog getInstance() {
        if (instance == null) {
            instance = new UpdateDialog();
        }
        return instance;
    }


    /**
     * Each call inflates a new layout and builds a new Dialog, full width and centered; touching
     * outside does not close it.
     */
    public void show(Context context, GetVersionBean versionInfo) {
        this.inflater = LayoutInflater.from(context);
        this.versionInfo = versionInfo;
        this.context = context;
        dialogView = inflater.inflate(R.layout.dialog_update_apk, null);
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(dialogView);
        updateButton = (TextView) dialogView.findViewById(R.id.update);
        laterButton = (TextView) dialogView.findViewById(R.id.update_later);
        contentView = (TextView) dialogView.findViewById(R.id.tv_update_content);
        contentView.setText(this.versionInfo.getExplain());
        updateButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        this.bindVersion(versionInfo);
        window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialog_animations);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Clears references only if the dismissed dialog is still the current one, so
                // dismissing an older dialog cannot wipe a newer one.
                if (d == UpdateDialog.this.dialog) {
                    UpdateDialog.this.context = null;
                    UpdateDialog.this.inflater = null;
                    UpdateDialog.this.window = null;
                    UpdateDialog.this.dialog = null;
                    UpdateDialog.this.dialogView = null;
                    UpdateDialog.this.contentView = null;
                    UpdateDialog.this.updateButton = null;
                    UpdateDialog.this.laterButton = null;
                }
            }
        });
        dialog.show();
    }

    private void bindVersion(GetVersionBean versionBean) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update:
                // Uses the context and download URL from the last show call; disabling the button
                // stops a second tap from starting another download.
                ApkDownloader.getInstance().download(context, versionInfo.getDownload_url());
                updateButton.setEnabled(false);
                updateButton.setTextColor(Color.parseColor("#d4d4d4"));
                break;
            case R.id.update_later:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Choosing to update later ends the whole app process, not just the dialog.
                System.exit(0);
                break;
        }
    }
}
