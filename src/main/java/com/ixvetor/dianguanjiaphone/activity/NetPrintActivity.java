/*
 * Configures a network printer: an IP field and three switches (urge, print all, print single)
 * whose states persist in a PreferenceHelper store under NETIP, PrintAll, PrintSingle and
 * PrintUrge. Turning urge or print-all on while no IP has been saved opens a dialog and stores
 * false. Print-single is enabled only while print-all is on. Tapping the print row saves the IP,
 * clears all flags if the IP is empty, and asks PrinterConnection to connect on port 9100. A
 * GoogleApiClient built in onCreate starts an App Indexing view action in onStart and ends it in
 * onStop.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.PrinterConnection;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.suke.widget.SwitchButton;

/**
 * 网络打印设置
 */

public class NetPrintActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private LinearLayout titleBtnLayout;
    private SharedPreferences prefs;
    private String shopId;
    private String token;
    private EditText ipEdit;
    private PreferenceHelper settingsStore;
    private LinearLayout printLayout;
    /**
     * Holds the last saved IP: it is loaded in initViews and replaced only when the print row is
     * tapped, so the switch listeners test this value, not the live edit text.
     */
    private String printIp;
    private SwitchButton printAllSwitch;
    private SwitchButton printSingleSwitch;
    private TextView confirmView;
    private TextView cancelView;
    private SwitchButton urgeSwitch;

    /**
     * Inflated and created once on first use, then reused by later calls.
     */
    Dialog dialog;
    View dialogView;

    /**
     * A type of 2 means the print-all switch and any other value means urge; both buttons dismiss
     * the dialog and uncheck that switch. Listeners are reattached on each call so they capture
     * the current type.
     */
    private void showBindDialog(final int type) {
        if (dialogView == null) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_delete, null, true);
            dialog = new Dialog(this, R.style.defined_dialog);
            dialog.setContentView(dialogView);
        }
        cancelView = (TextView) dialogView.findViewById(R.id.tv_cancle);
        confirmView = (TextView) dialogView.findViewById(R.id.tv_confirm);
        TextView deleteTitle = (TextView) dialogView.findViewById(R.id.tv_delete_title);

        deleteTitle.setText("您还没有绑定网络打印机，请绑定。");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (type == 2) {
                    printAllSwitch.setChecked(false);
                } else {
                    urgeSwitch.setChecked(false);
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (type == 2) {
                    printAllSwitch.setChecked(false);
                } else {
                    urgeSwitch.setChecked(false);
                }
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        // Outside taps cannot dismiss it, so the user must press a button, which is what unchecks
        // the switch.
        dialog.setCanceledOnTouchOutside(false);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void initViews() {
        settingsStore = new PreferenceHelper(this, "initUserData");
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        ipEdit = (EditText) findViewById(R.id.et_print_ip);
        printLayout = (LinearLayout) findViewById(R.id.ll_print);
        printAllSwitch = (SwitchButton) findViewById(R.id.sb_tui_all);
        printSingleSwitch = (SwitchButton) findViewById(R.id.sb_tui_single);
        urgeSwitch = (SwitchButton) findViewById(R.id.sb_urge);
        printIp = settingsStore.getString2("NETIP", "");
        titleView.setText("打印设置");
        ipEdit.setText(printIp);
        boolean printAll = settingsStore.getBoolean("PrintAll", false);
        boolean printSingle = settingsStore.getBoolean("PrintSingle", false);
        boolean printUrge = settingsStore.getBoolean("PrintUrge", false);
        // Restores the rule that print-single is usable only when print-all is stored on.
        if (!printAll) {
            printSingleSwitch.setEnabled(false);
        } else {
            printSingleSwitch.setEnabled(true);
        }
        // Checked states are restored before the listeners below are attached, so restoring
        // neither writes to the store nor opens the dialog.
        urgeSwitch.setChecked(printUrge);
        printAllSwitch.setChecked(printAll);
        printSingleSwitch.setChecked(printSingle);
        urgeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    // With no saved IP the switch cannot stay on: false is stored at once, and the
                    // dialog's buttons uncheck it.
                    if (printIp.equals("")) {
                        showBindDialog(1);
                        settingsStore.putBoolean("PrintUrge", false);
                    } else {
                        settingsStore.putBoolean("PrintUrge", isChecked);
                    }
                } else {
                    settingsStore.putBoolean("PrintUrge", isChecked);
                }
            }
        });
        printAllSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    // Without an IP, print-all is refused and print-single is forced off, stored
                    // false and disabled, keeping the dependency intact.
                    if (printIp.equals("")) {
                        showBindDialog(2);
                        settingsStore.putBoolean("PrintAll", false);
                        printSingleSwitch.setChecked(false);
                        settingsStore.putBoolean("PrintSingle", false);
                        printSingleSwitch.setEnabled(false);
                    } else {
                        printSingleSwitch.setEnabled(true);
                        settingsStore.putBoolean("PrintAll", isChecked);
                    }
                } else {

                    // Turning print-all off cascades the same way: print-single is unchecked,
                    // stored false and disabled.
                    printSingleSwitch.setChecked(false);
                    settingsStore.putBoolean("PrintSingle", false);
                    settingsStore.putBoolean("PrintAll", isChecked);
                    printSingleSwitch.setEnabled(false);
                }
            }
        });
        printSingleSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Stores whatever state it gets, relying on being disabled whenever print-all is
                // off.
                settingsStore.putBoolean("PrintSingle", isChecked);
            }
        });
    }

    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    private void bindListeners() {
        printLayout.setOnClickListener(this);
        titleBtnLayout.setOnClickListener(this);
    }

    private GoogleApiClient googleApiClient;

    /**
     * Describes this page as a completed view action, passed to App Indexing start and end.
     */
    public Action getAppIndexAction() {
        Thing object = new Thing.Builder()
                .setName("NetPrint Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.ll_print:
                // Updates the saved IP that the switch listeners check from now on.
                printIp = ipEdit.getText().toString().trim();

                // An empty IP turns every switch off and disables print-single.
                if (printIp.equals("")) {
                    settingsStore.putBoolean("PrintAll", false);
                    settingsStore.putBoolean("PrintSingle", false);
                    settingsStore.putBoolean("PrintSingle", false);
                    printAllSwitch.setChecked(false);
                    urgeSwitch.setChecked(false);
                    printSingleSwitch.setChecked(false);
                    printSingleSwitch.setEnabled(false);
                }
                // The trimmed text is stored even when empty, so the next launch loads an empty IP
                // and the switches are refused again.
                settingsStore.putString("NETIP", ipEdit.getText().toString().trim());
                // Connects to the entered address on the fixed port 9100.
                PrinterConnection.getInstance().connectAndPrint(this, ipEdit.getText().toString().trim(), 9100);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_net_print);
        initViews();
        initData();
        // onCreate builds the API client after view setup; onStart depends on it existing.
        bindListeners();
        // client for the App Indexing API
        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the view action starts, and onStop ends the action before
        // disconnecting, in the reverse order.
        googleApiClient.connect();
        AppIndex.AppIndexApi.start(googleApiClient, getAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(googleApiClient, getAppIndexAction());
        googleApiClient.disconnect();
    }
}
