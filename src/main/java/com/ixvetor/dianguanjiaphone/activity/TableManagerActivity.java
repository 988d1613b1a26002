/*
 * Shows a shop's table areas in one list and the tables of the chosen area in another, and opens
 * screens to edit a table, add one or manage areas. Each onResume posts an area request. Its
 * callback parses the JSON off the main thread, stores the result in a field and sends a numbered
 * message to the handler, which updates the views. A non-empty area reply chains a table request
 * for the first area, and the loading dialog stays up until that second reply or a failure
 * arrives. A -3001 code from either request clears the saved login and returns to the login
 * screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.AreaTypeAdapter;
import com.ixvetor.dianguanjiaphone.adapter.TableContentAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.TableAreaBean;
import com.ixvetor.dianguanjiaphone.bean.TableContentBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * @类描述: 桌台管理
 ******************************************************************************/
public class TableManagerActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private TextView titleView;
    private TextView rightText;
    private ListView typeList;
    private ListView tableList;
    private TextView addText;
    private String shopId;
    private String token;
    private String timestamp;
    /**
     * Areas from the last successful area reply, written on the network callback thread before
     * message 1 is sent. Positions in the area list index straight into it.
     */
    private List<TableAreaBean.DataBean> areaData;
    /**
     * Rows of the last table reply. Only element 0 is ever shown and used for clicks.
     */
    private List<TableContentBean.DataBean> tableData;
    private AreaTypeAdapter areaAdapter;
    private TableContentAdapter tableAdapter;
    private LinearLayout emptyLayout;

    private SharedPreferences prefs;
    /**
     * Server info text set just before message 3 or 5 is sent, so the handler can toast it.
     */
    private String message;
    LoadingDialog loadingDialog;
    /**
     * Reused for every table click. Each click overwrites the same four keys before the edit
     * screen is launched.
     */
    private Bundle extras = new Bundle();
    int selectedPosition = 0;
    /**
     * Created on the main thread while the activity is built, so it runs on the main looper.
     * Network callbacks send it codes so that all view changes happen there: 0 network or parse
     * failure, 1 areas loaded, 2 other area error, 3 login expired, 4 tables loaded, 5 table
     * error.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtils.showNetworkError(TableManagerActivity.this);
                    hideLoading();
                    break;
                case 1:
                    // A null or empty area list shows the empty view and ends loading. Otherwise
                    // loading is left open, because loadTables sends a further request that ends
                    // with message 4, 5 or 0.
                    if (null != areaData) {
                        if (areaData.size() > 0) {
                            areaAdapter.setAreas(areaData);
                            loadTables(areaData.get(0).getId());
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            hideLoading();
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        hideLoading();
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    hideLoading();
                    break;
                case 3:
                    hideLoading();
                    // Clears the stored token, credentials and shop and sets the auto-login flag
                    // to false before opening the login screen with the server message.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(TableManagerActivity.this, LoginActivity.class, true);
                    Toast.makeText(TableManagerActivity.this, message, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    // A null or empty reply sets an empty list rather than leaving the previous
                    // area's tables on screen.
                    if (null != tableData && tableData.size() > 0 && null != tableData.get(0)) {
                        List<TableContentBean.DataBean.TableBean> contents = tableData.get(0).getTable();
                        tableAdapter.setContents(contents);
                    } else {
                        tableAdapter.setContents(new ArrayList<TableContentBean.DataBean.TableBean>());
                    }
                    hideLoading();
                    break;
                case 5:
                    hideLoading();
                    Toast.makeText(TableManagerActivity.this, message, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightText = (TextView) findViewById(R.id.tv_right);
        typeList = (ListView) findViewById(R.id.lv_type);
        tableList = (ListView) findViewById(R.id.lv_table);
        addText = (TextView) findViewById(R.id.tv_add);
        emptyLayout = (LinearLayout) findViewById(R.id.no_data);
        emptyLayout.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("区域管理");
        titleView.setText("桌台");

        areaAdapter = new AreaTypeAdapter(this);
        tableAdapter = new TableContentAdapter(this);
        tableList.setAdapter(tableAdapter);
        typeList.setAdapter(areaAdapter);

        // Tapping an area highlights it and reloads the table list with that area's id.
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                areaAdapter.setSelectedIndex(position);
                areaAdapter.notifyDataSetChanged();
                loadTables(areaData.get(position).getId());
            }
        });

        tableAdapter.setOnContentClickListener(new TableContentAdapter.OnContentClickListener() {
            @Override
            public void onContentClick(int position) {
                //点击桌台，跳转添加桌台界面
                if (null != tableData.get(0).getTable() && tableData.get(0).getTable().size() > 0) {
                    // The clicked position indexes the table list of tableData element 0, the same
                    // list that message 4 displayed. The area name also comes from that element.
                    List<TableContentBean.DataBean.TableBean> tableBeans = tableData.get(0).getTable();
                    if (tableBeans.get(position) != null) {
                        extras.putString("name", tableBeans.get(position).getTable_name());
                        extras.putString("id", "" + tableBeans.get(position).getId());
                        extras.putString("area", tableData.get(0).getArea_name());
                        // The bean is passed whole through the Bundle, so TableBean must implement
                        // Serializable or this cast throws at runtime.
                        extras.putSerializable("tableBean", (Serializable) tableBeans.get(position));
                        Jump.toActivity(TableManagerActivity.this, AddTableActivity.class, extras);
                    }
                }
            }
        });
    }

    /**
     * Asks for the tables of one area. The sign is computed from the job name and the same
     * timestamp that is sent as time, so both come from the single value stored here. Replies go
     * through handleTableResponse. An I/O failure, or any exception while reading or parsing,
     * becomes message 0.
     */
    private void loadTables(int areaId) {
        timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.ordering.example/index/index",
                new FormEncodingBuilder()
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", timestamp)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.shop.table.list.get", timestamp))
                        .add("job", "ixvetor.shop.table.list.get")
                        .add("shop_id", shopId)
                        .add("area_id", String.valueOf(areaId))
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String string = response.body().string();
                            handleTableResponse(string);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Runs on the callback thread. Code 1 stores the list and sends message 1. Code -3001 sends
     * message 3 with the server info. Any other code sends message 2, which only hides loading.
     */
    private void handleAreaResponse(String string) {
        TableAreaBean bean = new Gson().fromJson(string, TableAreaBean.class);
        if (bean.getCode().equals("1")) {
            areaData = bean.getData();
            handler.sendEmptyMessage(1);
        } else if (bean.getCode().equals("-3001")) {
            message = bean.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    private void loadPrefs() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    /**
     * Same mapping as handleAreaResponse but for tables. The difference is that other codes send
     * message 5, so the server info is shown as a toast.
     */
    private void handleTableResponse(String string) {
        TableContentBean contentBean = new Gson().fromJson(string, TableContentBean.class);
        if (contentBean.getCode().equals("1")) {
            tableData = contentBean.getData();
            handler.sendEmptyMessage(4);
        } else if (contentBean.getCode().equals("-3001")) {
            message = contentBean.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            message = contentBean.getInfo();
            handler.sendEmptyMessage(5);
        }
    }

    private void bindListeners() {
        rightText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        addText.setOnClickListener(this);
    }

    /**
     * Asks for all areas of the stored shop with the same signed form as loadTables. Its reply
     * drives message 1, which in turn starts the table request.
     */
    private void requestAreas() {
        timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.ordering.example/index/index",
                new FormEncodingBuilder()
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", timestamp)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.shop.table.area.list.get", timestamp))
                        .add("job", "ixvetor.shop.table.area.list.get")
                        .add("shop_id", shopId)
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String string = response.body().string();
                            handleAreaResponse(string);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Creates the dialog lazily and reuses it until hideLoading drops it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Nulls the field after dismissing, so a second call does nothing and the next showLoading
     * builds a new dialog.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                Jump.toActivity(TableManagerActivity.this, TableAreaManagerActivity.class);
                break;
            case R.id.tv_add:
                // Opens the table screen with no extras, whereas a table click passes the table's
                // data.
                Jump.toActivity(TableManagerActivity.this, AddTableActivity.class);
                break;
            case R.id.title_btn_layout:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * initViews must run before bindListeners, since the listeners attach to views it looks up.
     * loadPrefs supplies the shopId and token that onResume's request sends.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_table_manager);
        initViews();
        loadPrefs();
        bindListeners();
    }

    /**
     * Runs on every return, so both lists are refetched after coming back from the add, edit or
     * area screens. The reply is queued to the main thread and cannot be handled until this method
     * returns, so showLoading still opens the dialog before any message hides it. The highlight is
     * reset to 0 to match message 1, which always loads the first area.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestAreas();
        areaAdapter.setSelectedIndex(0);
        showLoading();
    }

}
