/*
 * Lets the user pick which shops an employee may access, then submits the employee together with
 * that shop list. The launching Intent's extras carry the login name, password, real name and
 * status. A non-null "type" extra switches to edit mode (mode 2), which also supplies the employee
 * id and the shop ids already assigned; otherwise the screen adds a new employee (mode 1). Each
 * onResume fetches the shop list, and the handler marks the shops whose authorization has not
 * expired, sorts them, and pre-checks either the current shop (add) or the assigned shops (edit).
 * When "完成" is tapped, checkedShopIds is turned into a JSON array string and sent to the add or
 * update job.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.ShopAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.ShopBean;
import com.ixvetor.dianguanjiaphone.bean.ShopListBean;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 选择店铺列表(添加或修改)
 */
public class SelectShopActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private SharedPreferences prefs;
    /**
     * Read from shared preferences in initData; in add mode shopId decides which row is
     * pre-checked.
     */
    private String token, shopName, shopId;
    private String mReqTime;
    private ListView shopListView;
    // Shop列表**********************************************
    private ShopListBean shopListResponse;
    /**
     * Written on a worker thread in handleShopListResponse and read on the main thread by the
     * handler and the row click callback.
     */
    private List<ShopBean> shops;
    private ShopAdapter shopAdapter;
    /**
     * The employee's assigned shop ids from the extras, set only in edit mode.
     */
    private ArrayList<String> selectedShopIds;
    // ***********************************************************
    private int mode = 1;
    // 头部*************************************************
    private LinearLayout titleBtnLayout;
    private TextView rightTextView;
    // ***********************************************************
    private boolean isLoaded = true;
    private Bundle extras;
    private String employeeName, password, realName, status, errorMessage, employeeId;
    private int position;
    private String newStatus;
    private List<String> checkedShopIds;    // 已勾选的店铺id列表
    /**
     * Rebuilt from checkedShopIds on every submit; when nothing is checked it stays empty and
     * "shop" is sent as an empty string.
     */
    private StringBuffer shopIdsJson;


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.im_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        shopListView = (ListView) findViewById(R.id.lv_shop);
        rightTextView = (TextView) findViewById(R.id.tv_right);
        rightTextView.setVisibility(View.VISIBLE);
        shopIdsJson = new StringBuffer();
        rightTextView.setText("完成");
        checkedShopIds = new ArrayList<>();
        titleView.setText("店铺列表");
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        extras = getIntent().getExtras();
        if (extras != null) {
            employeeName = extras.getString("load", "");
            password = extras.getString("pwd", "");
            realName = extras.getString("real", "");
            status = extras.getString("status", "");
            // Any non-null "type" value selects edit mode. Extras without it select add mode, and
            // with no Bundle at all mode stays at its default of 1 and the employee fields stay
            // null.
            if (extras.getString("type") != null) {
                selectedShopIds = extras.getStringArrayList("shop");
                employeeId = extras.getString("id");
                mode = 2;
            } else {
                mode = 1;
            }
        }
        // titleBtnLayout***********************************************************************************************
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // rightTextView***********************************************************************************************
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // 每次提交前重新拼接店铺id数组
                    shopIdsJson.setLength(0);
                    // Builds the JSON array by hand, with each id inserted as-is between quotes
                    // and the last one closing the bracket; for example, ids "3" and "7" give
                    // ["3","7"].
                    if (checkedShopIds != null && checkedShopIds.size() > 0) {
                        shopIdsJson.append("[");
                        for (int i = 0; i < checkedShopIds.size(); i++) {
                            if (i == checkedShopIds.size() - 1) {
                                shopIdsJson.append("\"" + checkedShopIds.get(i) + "\"]");
                            } else {
                                shopIdsJson.append("\"" + checkedShopIds.get(i) + "\",");
                            }
                        }
                    }
                    // Mode 1 posts the add job; mode 2 posts the update job, which also sends
                    // employeeId.
                    if (mode == 1) { // 添加
                        addEmployee(shopIdsJson.toString());
                    } else {// 修改
                        updateEmployee(shopIdsJson.toString());
                    }
            }
        });
    }

    /**
     * Message codes are 1 for a network or parse error, 2 for the shop list loaded, 3 for a server
     * error code, 4 for no authorized shop and 5 for a rejected session. Codes 6 and 7 cover a
     * shop status change and its failure, 8 a successful submit and 9 a rejected submit with the
     * server's message. The handler runs on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.showNetworkError(SelectShopActivity.this);
                    break;
                case 2:
                    // The shops are sorted in place before the adapter receives them, so the
                    // positions used below and in onShopClick refer to the sorted order.
                    markAuthorizedShops();
                    shopAdapter.setData(shops, shopName);
                    if (shops != null && shops.size() > 0) {
                        if (mode == 1) {//添加
                            for (int i = 0; i < shops.size(); i++) {
                                // In add mode, the row whose shop_id equals the stored SHOPID is
                                // checked and recorded once; the contains test avoids duplicates
                                // when onResume loads the list again.
                                if (shopId.equals(shops.get(i).shop_id)) {
                                    shopListView.setItemChecked(i, true);
                                    if (!checkedShopIds.contains(shopId)) checkedShopIds.add(shopId);
                                }
                            }
                        } else {//修改
                            // In edit mode, every row is compared with every assigned id, and
                            // matching rows are checked. Assigned ids that do not appear in the
                            // list are not added to checkedShopIds.
                            if (selectedShopIds != null && selectedShopIds.size() > 0) {
                                for (int i = 0; i < shops.size(); i++) {
                                    for (int j = 0; j < selectedShopIds.size(); j++) {
                                        if (shops.get(i).getShop_id().equals(selectedShopIds.get(j))) {
                                            shopListView.setItemChecked(i, true);
                                            if (!checkedShopIds.contains(selectedShopIds.get(j))) checkedShopIds.add(selectedShopIds.get(j));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    shopAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    String errorCode = (String) msg.obj;
                    ToastUtils.showErrorCode(SelectShopActivity.this, errorCode);
                    break;
                case 4:
                    Toast.makeText(SelectShopActivity.this, "店铺未授权", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    // Code -3001 clears the stored token, login details and shop selection, and
                    // turns off auto-login, before opening LoginActivity with the server's
                    // message.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(SelectShopActivity.this, LoginActivity.class, true);
                    Toast.makeText(SelectShopActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    shops.get(position).setStatus(newStatus);
                    shopAdapter.setData(shops, shopName);
                    shopAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    Toast.makeText(SelectShopActivity.this, "修改店铺状态失败", Toast.LENGTH_LONG).show();
                    break;
                case 8:
                    // A successful add or update moves to CashierManagerActivity.
                    Jump.toActivity(SelectShopActivity.this, CashierManagerActivity.class, true);
                    Toast.makeText(SelectShopActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    Toast.makeText(SelectShopActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    // json处理
    private void handleShopListResponse(String json) {
        // The body is first read with org.json. Code "1" with num "0" means no shop is authorized
        // and sends message 4. With any other num, including a missing one, which optString
        // returns as "", the whole body is parsed again with Gson. A body without "code" throws
        // JSONException and sends message 1.
        try {
            JSONObject object = new JSONObject(json);
            String code = object.getString("code");
            String number = object.optString("num");
            if (code.equals("1")) {
                if (number.equals("0")) {    //店铺未授权
                    handler.sendEmptyMessage(4);
                } else {
                    Gson gson = new Gson();
                    shopListResponse = gson.fromJson(json, ShopListBean.class);
                    if (shopListResponse != null) {
                        if (shopListResponse.code.equals("1")) {
                            shops = shopListResponse.data;
                            handler.sendEmptyMessage(2);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.obj = shopListResponse.code;
                            msg.what = 3;
                            // Server errors are shown after a 2000 ms delay.
                            handler.sendMessageDelayed(msg, 2000);
                        }
                    }
                }
            } else if (code.equals("-3001")) {
                errorMessage = object.getString("info");
                handler.sendEmptyMessage(5);
            } else {
                Message msg = handler.obtainMessage();
                msg.obj = code;
                msg.what = 3;
                // Codes other than "1" and "-3001" go to message 3 with the same 2000 ms delay.
                handler.sendMessageDelayed(msg, 2000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1);
        }
    }

    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopName = SharedPrefsUtils.getString(prefs, "SHOPNAME");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        // Multiple-choice mode lets setItemChecked mark several rows at once; the adapter is also
        // given the ListView.
        shopListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        shopAdapter = new ShopAdapter(this, shopListView);
        shopListView.setAdapter(shopAdapter);
        shopAdapter.setOnShopClickListener(new ShopAdapter.OnShopClickListener() {
            @Override
            public void onShopClick(int position) {
                // Toggles a row: an id already in checkedShopIds is removed and its row unchecked,
                // otherwise the id is added and the row checked, keeping the list and the
                // ListView's checks in step. position indexes the sorted shops list.
                if (checkedShopIds.contains(shops.get(position).getShop_id())) {
                    checkedShopIds.remove(shops.get(position).getShop_id());
                    shopListView.setItemChecked(position, false);
                    shopAdapter.notifyDataSetChanged();
                } else {
                    checkedShopIds.add(shops.get(position).getShop_id());
                    shopListView.setItemChecked(position, true);
                    shopAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 添加用户*****************************************************************************************************
    private void addEmployee(String shops) {
        // The same timestamp is used for "time" and for the sign.
        mReqTime = System.currentTimeMillis() + "";
        String url = "https://api.shop-service.example/index/index";
        // Sends the employee fields from the extras together with the JSON shop array string built
        // on submit.
        HttpUtils.postAsync(url, new FormEncodingBuilder()
                .add("job", "ixvetor.employee.add")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", mReqTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.employee.add", mReqTime))
                .add("name", employeeName)
                .add("password", password)
                .add("realname", realName)
                .add("status", status)
                .add("shop", shops)
                .build(), new Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                try {
                    // This runs on the worker thread, so any exception from reading the body or
                    // from handleAddResponse is reported as message 1.
                    String json = response.body().string();
                    handleAddResponse(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    // 加载所有店铺
    private void fetchShopList() {
        // The shop list request carries only the auth fields and no filters.
        mReqTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.shop.list")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", mReqTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.list", mReqTime))
                .build(), new Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                try {
                    String json = response.body().string();
                    handleShopListResponse(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    // handle Json
    private void handleAddResponse(String json) {
        // Code "1" sends message 8; any other code saves the server's info text in errorMessage
        // and sends message 9.
        Gson gson = new Gson();
        BaseBean bean = gson.fromJson(json, BaseBean.class);
        if (bean.getCode().equals("1")) {
            handler.sendEmptyMessage(8);
        } else {
            errorMessage = bean.getInfo();
            handler.sendEmptyMessage(9);
        }
    }

    // 标记授权未过期的店铺并排序
    private void markAuthorizedShops() {
        // auth_end is read as seconds since the epoch and compared with the current time in
        // seconds; for example, an auth_end 100 seconds ahead of now sets auth to 1. A null or
        // blank auth_end is skipped, leaving auth unchanged.
        for (int i = 0; i < shops.size(); i++) {
            long timeStampSec = System.currentTimeMillis() / 1000;
            if (shops.get(i).auth_end == null || shops.get(i).auth_end.trim().length() == 0) {
                continue;
            }
            if (Long.parseLong(shops.get(i).auth_end) > timeStampSec) {
                Log.e("AAAA", shops.get(i).auth_end + "--------" + timeStampSec);
                // This only raises auth to 1; nothing here sets it back.
                shops.get(i).setAuth(1);
            }
        }
        // 对shops按auth从大到小排序，已授权的(auth为1)排在前面
        Comparator comp = new Comparator() {
            // The negated difference sorts auth in descending order, so auth 1 against 0 returns
            // -1 and the authorized shop comes first. Collections.sort is stable, so within each
            // group the server's order is kept.
            public int compare(Object o1, Object o2) {
                ShopBean s1 = (ShopBean) o1;
                ShopBean s2 = (ShopBean) o2;
                return -(s1.auth - s2.auth);
            }
        };
        Collections.sort(shops, comp);
    }

    // 修改用户**********************************************************************************************
    private void updateEmployee(String shops) {
        // Same request as addEmployee, with the "id" field added so the server knows which
        // employee to change.
        mReqTime = System.currentTimeMillis() + "";
        String url = "https://api.shop-service.example/index/index";
        HttpUtils.postAsync(url, new FormEncodingBuilder()
                .add("job", "ixvetor.employee.update")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", mReqTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.employee.update", mReqTime))
                .add("name", employeeName)
                .add("id", employeeId)
                .add("password", password)
                .add("realname", realName)
                .add("status", status)
                .add("shop", shops)
                .build(), new Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                try {
                    String json = response.body().string();
                    handleUpdateResponse(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    // handle Json
    private void handleUpdateResponse(String json) {
        // Handled the same way as an add response: code "1" sends message 8, and anything else
        // stores the server's info text and sends message 9.
        Gson gson = new Gson();
        BaseBean bean = gson.fromJson(json, BaseBean.class);
        if (bean.getCode().equals("1")) {
            handler.sendEmptyMessage(8);
        } else {
            errorMessage = bean.getInfo();
            handler.sendEmptyMessage(9);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData configures shopListView and its
        // click callback uses checkedShopIds, both of which are set up in initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shop_list);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
    }

    /**
     * The list is fetched again on every resume. checkedShopIds persists across reloads, and the
     * contains checks keep its ids from being duplicated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchShopList();
    }
}
