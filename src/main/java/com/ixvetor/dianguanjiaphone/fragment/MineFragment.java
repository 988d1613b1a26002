/*
 * Shows the user page with a version label, several menu rows and a logout button, and a single
 * shared instance comes from getInstance. Confirming logout in an AlertDialog clears the stored
 * login, opens LoginActivity and finishes the host activity.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared instance; the logout handler sets it to null so the next getInstance builds a fresh
     * fragment.
     */
    private static MineFragment instance;
    private ImageView avatar;
    private TextView nameText, balanceText;
    private RelativeLayout messageItem, evaluateItem, addressItem, memberItem, pointsItem;
    private Button logoutButton;
    private SharedPreferences prefs3;

    public static MineFragment getInstance() {
        if (instance == null) {
            instance = new MineFragment();
        }
        return instance;
    }

    @Override
    public View createView() {
        // Preferences taken from the application context and used by the logout handler.
        prefs3 = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        View view = View.inflate(activity, R.layout.fragment_mine, null);

        avatar = (ImageView) view.findViewById(R.id.im_photo);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        balanceText = (TextView) view.findViewById(R.id.tv_balance);
        // The view named balanceText holds a fixed version label rather than a balance.
        balanceText.setText("Android 1.0");
        messageItem = (RelativeLayout) view.findViewById(R.id.message);
        evaluateItem = (RelativeLayout) view.findViewById(R.id.evaluate);
        addressItem = (RelativeLayout) view.findViewById(R.id.address);
        memberItem = (RelativeLayout) view.findViewById(R.id.huiyuan);
        pointsItem = (RelativeLayout) view.findViewById(R.id.jifen);
        logoutButton = (Button) view.findViewById(R.id.btn_unlogin);
        messageItem.setOnClickListener(this);
        evaluateItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);
        memberItem.setOnClickListener(this);
        pointsItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unlogin:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("确定退出").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only these four keys are cleared here; SHOPID and SHOPNAME stay in
                        // preferences.
                        SharedPrefsUtils.putString(prefs3, "TOKEN", "");
                        SharedPrefsUtils.putBoolean(prefs3, "ISAUTOLOGIN", false);
                        SharedPrefsUtils.putString(prefs3, "USERNAME", "");
                        SharedPrefsUtils.putString(prefs3, "PASSWORD", "");
                        startActivity(new Intent(activity, LoginActivity.class));
                        // Clearing the shared instance before finishing means a later getInstance
                        // won't return this fragment, which is tied to the finished activity.
                        instance = null;
                        activity.finish();
                    }
                }).setNegativeButton("取消", null).show();
                break;
        }
    }
}
