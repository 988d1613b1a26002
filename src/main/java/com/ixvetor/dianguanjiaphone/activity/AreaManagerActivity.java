/*
 * Runs the area management screen: a list backed by AreaManagerAdapter with pull-to-refresh turned
 * off, a title-bar button that toggles the adapter between selection modes, and an add button that
 * opens a name-entry dialog. onCreate inflates the layout, binds the views and adapter, reads the
 * stored shop id and token, then registers one shared click handler that dispatches by view id.
 * The dialog is built on first use and kept for later openings.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.AreaManagerAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

/**
 * 区域管理页面
 */
public class AreaManagerActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout titleBackLayout;
    private TextView titleText,rightButton;
    private PullToRefreshListView listView;
    private SharedPreferences prefs;
    private String shopId;
    private String token;
    private TextView addButton;
    private View dialogView;
    private Dialog dialog;
    private TextView dialogTitleText,confirmButton,cancelButton;
    private EditText nameEditText;
    private AreaManagerAdapter adapter;
    /**
     * True while the right button reads 编辑; each tap on that button flips this flag, and the
     * adapter mode follows it (false goes with mode 1, true with mode 0).
     */
    private boolean editMode = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_area_activity);
        initViews();
        initData();
        initListeners();
    }
    private void initViews(){
        rightButton = (TextView) findViewById(R.id.tv_right);
        titleBackLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.lv_area);
        addButton = (TextView) findViewById(R.id.btn_add);
        // DISABLED turns off both the pull-down and the pull-up gestures, so the list only shows
        // what the adapter holds.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new AreaManagerAdapter(this);
        listView.setAdapter(adapter);
        titleText.setText("区域管理");
        rightButton.setText("编辑");
        rightButton.setVisibility(View.VISIBLE);
    }
    private void initData(){
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs,"SHOPID");
        token = SharedPrefsUtils.getString(prefs,"TOKEN");
    }
    private void initListeners(){
        rightButton.setOnClickListener(this);
        titleBackLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }
    private void showAddDialog(){
        // The view and Dialog are created only on the first call and cached in fields; later calls
        // reuse the same instance, so text typed earlier stays in the EditText, since only its
        // hint is set below.
        if (dialogView == null) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_classify, null);
            dialog = new Dialog(this, R.style.defined_dialog);
            dialog.setContentView(dialogView);
        }
        // The lookups and listener setup run on every call; setOnClickListener replaces the
        // previous listener, so repeated openings do not stack handlers.
        dialogTitleText = (TextView) dialogView.findViewById(R.id.tv_edit_title);
        nameEditText = (EditText) dialogView.findViewById(R.id.et_edit_manager);
        cancelButton = (TextView) dialogView.findViewById(R.id.tv_cancle);
        confirmButton = (TextView) dialogView.findViewById(R.id.tv_confirm);
        dialogTitleText.setText("新增区域");
        nameEditText.setHint("请输入区域名称");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 获得窗口对象
        Window dialogWindow = dialog.getWindow();
        // 设置窗口的对齐方式
        dialogWindow.setGravity(Gravity.TOP);
        // 设置窗口的大小
        dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();// 显示对话框
    }
    @Override
    public void onClick(View v) {
        // One handler serves the back area, the add button and the right title button, which it
        // tells apart by view id.
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.btn_add:
                showAddDialog();
                break;
            case R.id.tv_right:
                // Worked trace: starting from true, the first tap sets the flag to false, the
                // label to 删除 and the mode to 1; the second tap sets the label to 编辑, the mode to
                // 0 and the flag back to true, so taps alternate between the two states.
                if (editMode){
                    editMode = false;
                    rightButton.setText("删除");
                    adapter.setSelectedMode(1);
                }else {
                    rightButton.setText("编辑");
                    adapter.setSelectedMode(0);
                    editMode = true;
                }
                break;
        }

    }
}
