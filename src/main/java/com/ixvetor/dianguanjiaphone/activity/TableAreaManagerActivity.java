/*
 * Lists a shop's table areas and lets the user add, rename and delete them through signed form
 * requests. onCreate reads the token and shop id once, then fetchAreaList loads the areas into
 * areas and the adapter. Adapter callbacks and the add button open two reusable dialogs, whose
 * confirm buttons call addArea, updateArea or deleteArea. Each reply is parsed on an OkHttp thread
 * and reported as a numbered handler message. The handler dismisses the loading dialog, shows a
 * toast and, after a successful change, reloads the list.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.AreaAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.AddTableAreaBean;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.TableAreaBean;
import com.ixvetor.dianguanjiaphone.ui.ListViewForScrollView;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class TableAreaManagerActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences prefs;
    private String shopId;
    private String token;
    private TextView titleView;
    private LinearLayout backLayout;
    private TextView addAreaView;
    LoadingDialog loadingDialog;
    private TextView rightButton;
    /**
     * True while the list is in its normal mode. onClick flips it, so while it is true the next
     * tap on the right button switches the adapter to mode 1.
     */
    private boolean editMode = true;
    Dialog deleteDialog;
    View deleteDialogView;
    /**
     * Every request overwrites this value and reads it back while building its body. All requests
     * are built on the main thread, so one build never sees another's value.
     */
    private String timestamp;
    private ListViewForScrollView areaListView;
    private AreaAdapter areaAdapter;
    /**
     * Holds the last list received from the server. handleAreaListResponse replaces it on the
     * OkHttp thread, and message 1 hands it to the adapter. Edit and delete look up area ids and
     * names here by adapter position, so the adapter must hold this same list.
     */
    private List<TableAreaBean.DataBean> areas;

    Dialog editDialog;
    View editDialogView;
    private TextView editTitleView;
    private EditText areaNameInput;
    /**
     * These two fields are shared by both dialogs and reassigned from whichever dialog is being
     * shown, so they refer only to the most recently opened one.
     */
    private TextView cancelView;
    private TextView confirmView;

    /**
     * Bound to the main looper because it is created with the activity. Codes: 0 transport failure
     * from any request, 1 list loaded, 2 list failed, 3/4 add success/failure, 5/6 rename
     * failure/success, 7/8 delete success/failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(TableAreaManagerActivity.this);
                    break;
                case 1:
                    dismissLoading();
                    areaAdapter.setData(areas);
                    break;
                case 2:
                    dismissLoading();
                    Toast.makeText(TableAreaManagerActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // A successful change reloads the list. The loading dialog is dismissed right
                    // away, so when the reload's message 1 calls dismissLoading it does nothing.
                    fetchAreaList();
                    dismissLoading();
                    Toast.makeText(TableAreaManagerActivity.this, "添加区域成功", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    dismissLoading();
                    Toast.makeText(TableAreaManagerActivity.this, "添加区域失败", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    dismissLoading();
                    Toast.makeText(TableAreaManagerActivity.this, "修改区域失败", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    fetchAreaList();
                    Toast.makeText(TableAreaManagerActivity.this, "修改区域成功", Toast.LENGTH_SHORT).show();
                    dismissLoading();
                    break;
                case 7:
                    fetchAreaList();
                    Toast.makeText(TableAreaManagerActivity.this, "删除区域成功", Toast.LENGTH_SHORT).show();
                    dismissLoading();
                    break;
                case 8:
                    dismissLoading();
                    Toast.makeText(TableAreaManagerActivity.this, "删除区域失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_area_manager_manager);
        initViews();
        // initViews runs first because it creates areaAdapter, which the list reply fills.
        // initData reads the token and shop id that every request uses.
        initData();
        bindListeners();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (TextView) findViewById(R.id.tv_right);
        areaListView = (ListViewForScrollView) findViewById(R.id.lv_area);
        addAreaView = (TextView) findViewById(R.id.tv_add_area);
        rightButton.setVisibility(View.VISIBLE);
        areaAdapter = new AreaAdapter(this);
        areaListView.setAdapter(areaAdapter);
        rightButton.setText("编辑");
        titleView.setText("区域管理");
        areaAdapter.setOnEditListener(new AreaAdapter.OnAreaEditListener() {
            @Override
            public void onEdit(int position) {
                // Type 2 means rename; the dialog is prefilled from areas at this position.
                showEditDialog(2, position);
            }
        });
        areaAdapter.setOnDeleteListener(new AreaAdapter.OnAreaDeleteListener() {
            @Override
            public void onDelete(final int position) {
                showDeleteDialog(position);
            }
        });
    }

    /**
     * The dialog and its view are inflated once and kept. The click listeners are set again on
     * each call, so confirm deletes the position of the latest tap.
     */
    private void showDeleteDialog(final int position) {
        if (deleteDialogView == null) {
            deleteDialogView = this.getLayoutInflater().inflate(R.layout.dialog_delete, null, true);
            deleteDialog = new Dialog(TableAreaManagerActivity.this, R.style.defined_dialog);
            deleteDialog.setContentView(deleteDialogView);
        }
        cancelView = (TextView) deleteDialogView.findViewById(R.id.tv_cancle);
        confirmView = (TextView) deleteDialogView.findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before the request and dismissed by whichever handler message
                // the delete produces.
                showLoading();
                deleteArea(position);
                deleteDialog.dismiss();
            }
        });
        Window deleteWindow = deleteDialog.getWindow();
        deleteWindow.setGravity(Gravity.TOP);
        deleteWindow.setLayout(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
        deleteDialog.show();
    }

    /**
     * Type 1 opens the dialog blank for a new area and does not read position. Any other type
     * fills the input with the name of the area at position and renames that area on confirm. Both
     * modes share one title.
     */
    private void showEditDialog(final int type, final int position) {
        if (editDialogView == null) {
            editDialogView = this.getLayoutInflater().inflate(R.layout.dialog_edit_classify, null, true);
            editDialog = new Dialog(TableAreaManagerActivity.this, R.style.defined_dialog);
            editDialog.setContentView(editDialogView);
        }
        editTitleView = (TextView) editDialogView.findViewById(R.id.tv_edit_title);
        areaNameInput = (EditText) editDialogView.findViewById(R.id.et_edit_manager);
        cancelView = (TextView) editDialogView.findViewById(R.id.tv_cancle);
        confirmView = (TextView) editDialogView.findViewById(R.id.tv_confirm);
        editTitleView.setText("编辑区域");
        if (type == 1) {
            areaNameInput.setText("");
        } else {
            areaNameInput.setText(areas.get(position).getArea_name());
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is blank after trimming shows a toast and sends nothing, and the
                // dialog is closed in every case. An add sends the trimmed text, while a rename
                // sends the text as typed.
                if (!areaNameInput.getText().toString().trim().equals("")) {
                    if (type == 1) {
                        showLoading();
                        addArea(areaNameInput.getText().toString().trim());
                    } else {
                        showLoading();
                        updateArea(areaNameInput.getText().toString(), position);
                    }
                } else {
                    Toast.makeText(TableAreaManagerActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                }
                editDialog.dismiss();
            }
        });
        Window editWindow = editDialog.getWindow();
        editWindow.setGravity(Gravity.TOP);
        editWindow.setLayout(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
        editDialog.show();
    }

    /**
     * Code "1" stores the data list and sends 1; any other code sends 2. A parse error or a null
     * code throws into the catch in fetchAreaList, which also sends 2.
     */
    private void handleAreaListResponse(String responseValue) {
        Gson gson = new Gson();
        TableAreaBean tableAreaBean = gson.fromJson(responseValue, TableAreaBean.class);
        if (tableAreaBean.getCode().equals("1")) {
            areas = tableAreaBean.getData();
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(2);
        }

    }

    /**
     * Sends the new name together with the id of the area at position in areas, turned into a
     * string by appending an empty string.
     */
    private void updateArea(String trim, int position) {
        timestamp = System.currentTimeMillis() + "";
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.table.area.update", timestamp))
                .add("job", "ixvetor.shop.table.area.update")
                .add("shop_id", shopId)
                .add("area_name", trim)
                .add("area_id", areas.get(position).getId() + "")
                .build();
        // A transport failure reports 0, as every request does. A failure reading or parsing the
        // reply reports 5, the rename failure.
        HttpUtils.postAsync("https://api.shop-service.example/index/index", requestBody, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseValue = response.body().string();
                    handleUpdateResponse(responseValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * The token and shop id are read only here and used by every later request. A change to the
     * stored login while this screen is open is not seen by these requests.
     */
    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        fetchAreaList();
    }

    /**
     * Only shop_id and area_id identify what is removed; the id comes from areas at the confirmed
     * position.
     */
    private void deleteArea(int position) {
        timestamp = System.currentTimeMillis() + "";
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.table.area.delete", timestamp))
                .add("job", "ixvetor.shop.table.area.delete")
                .add("shop_id", shopId)
                .add("area_id", areas.get(position).getId() + "")
                .build();
        HttpUtils.postAsync("https://api.shop-service.example/index/index", requestBody, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseValue = response.body().string();
                    handleDeleteResponse(responseValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(8);
                }
            }
        });
    }

    /**
     * "1" sends 7, which reloads the list; anything else, or a null-free non-matching code, sends
     * 8.
     */
    private void handleDeleteResponse(String responseValue) {
        Gson gson = new Gson();
        BaseBean baseBean = gson.fromJson(responseValue, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            handler.sendEmptyMessage(7);
        } else {
            handler.sendEmptyMessage(8);
        }
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        addAreaView.setOnClickListener(this);
    }

    /**
     * "1" sends 6, which reloads the list; any other code sends 5.
     */
    private void handleUpdateResponse(String responseValue) {
        Gson gson = new Gson();
        BaseBean baseBean = gson.fromJson(responseValue, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            handler.sendEmptyMessage(6);
        } else {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Called on start and after each successful add, rename or delete. It never shows the loading
     * dialog itself; message 1 or 2 dismisses whatever dialog is open.
     */
    private void fetchAreaList() {
        timestamp = System.currentTimeMillis() + "";
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.table.area.list.get", timestamp))
                .add("job", "ixvetor.shop.table.area.list.get")
                .add("shop_id", shopId)
                .build();
        HttpUtils.postAsync("https://api.shop-service.example/index/index", requestBody, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseValue = response.body().string();
                    handleAreaListResponse(responseValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Sends only shop_id and area_name. The new area reaches the list through the reload that
     * message 3 triggers.
     */
    private void addArea(String area) {
        timestamp = System.currentTimeMillis() + "";
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.table.area.add", timestamp))
                .add("job", "ixvetor.shop.table.area.add")
                .add("shop_id", shopId)
                .add("area_name", area)
                .build();
        HttpUtils.postAsync("https://api.shop-service.example/index/index", requestBody, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseValue = response.body().string();
                    handleAddResponse(responseValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * Creates the dialog lazily and reuses it until dismissLoading nulls the field.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(TableAreaManagerActivity.this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Only the code of the parsed reply is checked: "1" sends 3, anything else sends 4.
     */
    private void handleAddResponse(String responseValue) {
        Gson gson = new Gson();
        AddTableAreaBean addTableAreaBean = gson.fromJson(responseValue, AddTableAreaBean.class);
        if (addTableAreaBean.getCode().equals("1")) {
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * One listener serves three views, which are told apart by id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // Example: the first tap sets adapter mode 1 and editMode false. The second tap
                // restores mode 0, the edit label and editMode true.
                if (editMode) {
                    rightButton.setText("取消");
                    areaAdapter.setEditMode(1);
                    editMode = false;
                } else {
                    rightButton.setText("编辑");
                    areaAdapter.setEditMode(0);
                    editMode = true;
                }
                break;
            case R.id.tv_add_area:
                // Position 0 is passed only to fill the argument; type 1 never reads it.
                showEditDialog(1, 0);
                break;
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }
}
