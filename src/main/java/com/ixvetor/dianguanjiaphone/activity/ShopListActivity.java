/*
 * Shows the signed-in user's shops in a list and reloads them from the server each time the screen
 * resumes. From the list the user can open a shop, switch it between open and closed, or renew it.
 * Network calls finish in asynchronous OkHttp callbacks that never touch views; they post numbered
 * messages to messageHandler, which updates the adapter, toasts and dialogs on the main thread.
 * Shared fields carry state across that hop: the list callback fills shops before posting message
 * 2, and the status dialog sets pendingStatus and clickedPosition before message 6 reads them.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.ShopListAdapter2;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.ShopBean;
import com.ixvetor.dianguanjiaphone.bean.ShopListBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.CheckService;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺列表界面
 */
public class ShopListActivity extends BaseActivity {
    private RecyclerView shopRecycler;
    private ShopListAdapter2 shopAdapter;
    /**
     * Replaced as a whole by the list callback on a background thread before it posts message 2,
     * and read later by click listeners and the handler on the main thread, so positions from the
     * adapter index into this list.
     */
    private List<ShopBean> shops;
    LoadingDialog loadingDialog;
    private ImageView backButton;
    private TextView rightButton;
    private TextView titleView;
    private ShopListBean shopListBean;
    private SharedPreferences prefs;
    private String token;
    private Dialog statusDialog;
    private TextView dialogTitle;
    private TextView cancelView;
    private TextView confirmView;
    private View dialogView;
    /**
     * Target status chosen in showStatusDialog: "1" when the shop's current status is "0",
     * otherwise "0". It is read again when the confirm button is pressed and when message 6
     * applies the change.
     */
    private String pendingStatus;
    /**
     * Row whose status dialog was opened last; message 6 writes pendingStatus into the shop at
     * this index.
     */
    private int clickedPosition;
    private LinearLayout titleBtnLayout;
    /**
     * Timestamp in milliseconds as a string; both requests send it as the time field and pass it
     * to Md5Utils.sign, so one request's time and sign always come from the same value.
     */
    private String requestTime;
    private boolean ready = true;

    //退出程序
    private long lastBackPressTime = 0; //调用后退键的时间
    /**
     * One Bundle is reused for every renew click, so each putString of shop_id overwrites the id
     * from the previous click.
     */
    private Bundle extras = new Bundle();
    /**
     * Written by the list callback just before message 5 is posted, then shown by showKickInfo on
     * the main thread.
     */
    private String kickMessage;

    /**
     * 主线程Handler对象
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handler() with no Looper argument binds to the thread that creates it, the main
            // thread for an activity field, so these cases may touch views. Codes: 1 network or
            // parse failure, 2 list loaded, 3 server error code, 4 no shops, 5 signed out by the
            // server, 6 and 7 status change result.
            switch (msg.what) {
                case 1:
                    hideLoading();
                    ToastUtils.showNetworkError(ShopListActivity.this);
                    break;
                case 2:
                    hideLoading();
                    // The adapter gets the new list first, and only then are auth flags set and
                    // the list reordered in place.
                    shopAdapter.setShops(shops);
                    shopAdapter.notifyDataSetChanged();
                    sortShopsByAuth();
                    break;
                case 3:
                    hideLoading();
                    String info = (String) msg.obj;
                    ToastUtils.showErrorCode(ShopListActivity.this, info);
                    break;
                case 4:
                    hideLoading();
                    Toast.makeText(ShopListActivity.this, "店铺未授权", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    showKickInfo();
                    break;
                case 6:
                    // Only the local copy changes, and only after the server returned code "1", so
                    // the row reflects the new status without reloading the list.
                    shops.get(clickedPosition).setStatus(pendingStatus);
                    shopAdapter.setShops(shops);
                    shopAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    Toast.makeText(ShopListActivity.this, "修改店铺状态失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void setupAdapter() {
        // The token is read once here, in onCreate before the first onResume, so both requests
        // later send this value.
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        // Employees get no add-shop button; this runs after initViews, which had just made the
        // button visible.
        if (SharedPrefsUtils.getString(prefs, "isEmploee").equals("1")) {
            rightButton.setVisibility(View.GONE);
        }
        shopRecycler.setLayoutManager(new LinearLayoutManager(this));
        shopAdapter = new ShopListAdapter2(this);
        shopAdapter.setItemClickListener(new ShopListAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Stores the chosen shop in preferences before FirstActivity opens. For example, a
                // start of "0900" and an end of "2200" are stored as TIME "0900-2200".
                String shopId = shops.get(position).shop_id;
                String name = shops.get(position).shop_name;
                String img = shops.get(position).img;
                String start = shops.get(position).getYystart1();
                String end = shops.get(position).getYyend1();
                SharedPrefsUtils.putString(prefs, "SHOPID", shopId);
                SharedPrefsUtils.putString(prefs, "SHOPNAME", name);
                SharedPrefsUtils.putString(prefs, "URL", img);
                SharedPrefsUtils.putString(prefs, "TIME", start + "-" + end);
                Intent intent = new Intent(ShopListActivity.this, FirstActivity.class);
                startActivity(intent);
            }
        });
        shopAdapter.setStatusClickListener(new ShopListAdapter2.StatusClickListener() {
            @Override
            public void onStatusClick(int position) {
                String status = shops.get(position).getStatus();
                String shopId = shops.get(position).getShop_id();
                // The position is saved here on the main thread; message 6 reads it only after the
                // user confirms and the server replies.
                showStatusDialog(status, shopId);
                clickedPosition = position;
            }
        });
        shopAdapter.setRenewListener(new ShopListAdapter2.RenewListener() {
            @Override
            public void onRenewClick(int position) {
                extras.putString("shop_id", shops.get(position).getShop_id());
                Jump.toActivity(ShopListActivity.this, BuyVersionActivity.class, extras);
            }
        });
        shopRecycler.setAdapter(shopAdapter);
    }

    /**
     * Called on the OkHttp callback thread. Any code other than "1" becomes message 7, the failure
     * toast. A parse error reaches the catch in updateShopStatus, which also sends 7.
     */
    private void handleStatusResponse(String response) {
        Gson gson = new Gson();
        BaseBean baseBean = gson.fromJson(response, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            messageHandler.sendEmptyMessage(6);
        } else {
            messageHandler.sendEmptyMessage(7);
        }
    }

    private void showStatusDialog(String status, final String shopId) {
        // The dialog and its view are inflated once and reused; the title and both listeners are
        // set again on every call, so confirm always uses the shopId of the latest click.
        if (dialogView == null) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_delete, null, true);
            statusDialog = new Dialog(ShopListActivity.this, R.style.defined_dialog);
            statusDialog.setContentView(dialogView);
        }
        dialogTitle = (TextView) dialogView.findViewById(R.id.tv_delete_title);
        // Any status other than "0" is treated as open, so confirming sets it to "0".
        if (status.equals("0")) {
            dialogTitle.setText("是否确定开启店铺？");
            pendingStatus = "1";
        } else {
            pendingStatus = "0";
            dialogTitle.setText("是否确定关闭店铺？");
        }
        cancelView = (TextView) dialogView.findViewById(R.id.tv_cancle);
        confirmView = (TextView) dialogView.findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusDialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateShopStatus(pendingStatus, shopId);
                statusDialog.dismiss();
            }
        });
        // The dialog sits at the top of the screen at full width and content height.
        Window dialogWindow = statusDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  //设置大小
        statusDialog.show();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.im_back);
        backButton.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (TextView) findViewById(R.id.tv_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("添加店铺");
        shopRecycler = (RecyclerView) findViewById(R.id.rl_shoplist);
        titleView.setText("店铺列表");
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title area repeats the back-key rule and shares lastBackPressTime
                // with onBackPressed, so a title tap followed within 2 seconds by the back key
                // also exits.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) { //当前系统时间-回退时间 > 2000毫秒  则进入该方法
                    Toast.makeText(ShopListActivity.this, "再次点击退出程序", Toast.LENGTH_SHORT).show(); //提示消息
                    lastBackPressTime = System.currentTimeMillis(); //设置最近一次回退时间
                } else {
                    //小于2000毫秒时间间隔,退出应用
                    stopService(new Intent(ShopListActivity.this, CheckService.class));  //停止服务
                    MyApplication.getInstance().exitApp(ShopListActivity.this);
                }
            }
        });
        // The loading dialog is shown only here, once per onCreate; later resumes reload the list
        // without showing it.
        showLoading();
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jump.toActivity(ShopListActivity.this, RebuildShopActivity.class);
            }
        });
    }

    /**
     * Runs on the OkHttp callback thread, so it only fills fields and posts messages. A missing
     * code field throws JSONException, which becomes message 1. optString returns "" when num is
     * missing, so only an explicit "0" means there are no shops.
     */
    private void handleListResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.getString("code");
            String num = jsonObject.optString("num");
            if (code.equals("1")) {
                if (num.equals("0")) {
                    messageHandler.sendEmptyMessage(4);

                } else {
                    Gson gson = new Gson();
                    shopListBean = gson.fromJson(response, ShopListBean.class);
                    if (shopListBean != null) {
                        if (shopListBean.code.equals("1")) {
                            shops = shopListBean.data;
                            messageHandler.sendEmptyMessage(2);

                        } else {
                            // The code is checked again on the bean itself. A non-"1" value is
                            // posted as message 3 after a 2000 ms delay, and the same delay
                            // applies to the top-level error branch below.
                            Message message = messageHandler.obtainMessage();
                            message.obj = shopListBean.code;
                            message.what = 3;
                            messageHandler.sendMessageDelayed(message, 2000);
                        }
                    }
                }
            } else if (code.equals("-3001")) {
                // set the message before the handler reads it
                kickMessage = jsonObject.optString("info");
                messageHandler.sendEmptyMessage(5);
            } else {
                Message message = messageHandler.obtainMessage();
                message.obj = code;
                message.what = 3;
                messageHandler.sendMessageDelayed(message, 2000);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Posts the status change with the same appid, token, time and sign fields as the list
     * request, plus shop_id and the target status. The outcome reaches the main thread only as
     * message 6, 7 or 1.
     */
    private void updateShopStatus(String newStatus, String shopId) {
        requestTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shopapp.example/index/index",
                new FormEncodingBuilder().add("job", "ixvetor.shop.status")
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", requestTime)
                        .add("version", "1.0")
                        .add("shop_id", shopId)
                        .add("status", newStatus)
                        .add("sign", Md5Utils.sign("ixvetor.shop.status", requestTime))
                        .build(), new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        messageHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            // body().string() reads the whole response. Any exception while
                            // reading or handling it is reported as a status failure (7), not as a
                            // network error.
                            String response1 = response.body().string();
                            handleStatusResponse(response1);

                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(7);
                        }
                    }
                });
    }

    /**
     * Called from every onResume, so the list is reloaded each time the screen comes back. Success
     * fills shops and posts 2; any failure ends in message 1, 3, 4 or 5.
     */
    private void requestShopList() {
        requestTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shopapp.example/index/index",
                new FormEncodingBuilder().add("job", "ixvetor.shop.list")
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", requestTime)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.shop.list", requestTime))
                        .build(), new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        messageHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String response1 = response.body().string();
                            handleListResponse(response1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    /**
     * auth_end is parsed as whole seconds since the epoch and compared with the current time in
     * seconds. For example, "1800000000" against a clock of 1700000000 marks the shop auth 1.
     * Shops with an empty or past auth_end keep whatever auth value they already had.
     */
    private void sortShopsByAuth() {
        for (int i = 0; i < shops.size(); i++) {
            long currentTimeMillis = System.currentTimeMillis() / 1000;
            if (shops.get(i).auth_end !=null && shops.get(i).auth_end.trim().length() != 0
                    && Long.parseLong(shops.get(i).auth_end) > currentTimeMillis) {
                Log.e("AAAA", shops.get(i).auth_end + "--------" + currentTimeMillis);
                shops.get(i).setAuth(1);
            }
        }
        Comparator<ShopBean> authComparator = new Comparator<ShopBean>() {
            @Override
            public int compare(ShopBean s1, ShopBean s2) {
                // Negating the difference sorts in descending order, so auth 1 comes before auth
                // 0. Collections.sort is stable, so shops with equal auth keep their server order.
                return -(s1.auth - s2.auth);  //降序排序
            }
        };
        Collections.sort(shops, authComparator);
    }

    //重写返回键，两次点击退出程序
    @Override
    public void onBackPressed() {
        // A first press, or one more than 2000 ms after the last, only shows the toast and records
        // the time. For example, presses at 10000 and 11500 ms differ by 1500 ms, so the second
        // press stops CheckService and exits the app.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) { //当前系统时间-回退时间 > 2000毫秒  则进入该方法
            Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show(); //提示消息
            lastBackPressTime = System.currentTimeMillis(); //设置最近一次回退时间
        } else {
            //小于2000毫秒时间间隔,退出应用
            stopService(new Intent(ShopListActivity.this, CheckService.class));  //停止服务
            MyApplication.getInstance().exitApp(ShopListActivity.this);
        }
    }

    /**
     * Clears the stored token, auto-login flag, credentials and selected shop, so the next start
     * cannot log in again by itself. It then opens LoginActivity and shows the server's info text.
     */
    private void showKickInfo() {
        SharedPrefsUtils.putString(prefs, "TOKEN", "");
        SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
        SharedPrefsUtils.putString(prefs, "USERNAME", "");
        SharedPrefsUtils.putString(prefs, "PASSWORD", "");
        SharedPrefsUtils.putString(prefs, "SHOPID", "");
        SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
        Jump.toActivity(ShopListActivity.this, LoginActivity.class, true);
        Toast.makeText(ShopListActivity.this, kickMessage, Toast.LENGTH_LONG).show();
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * The dialog is dropped after dismissing, so a later showLoading builds a new one, and hiding
     * twice does nothing.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        // initViews must run before setupAdapter because setupAdapter uses rightButton and
        // shopRecycler, which initViews looks up.
        MyApplication.getInstance().addActivity(this);
        initViews();
        setupAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestShopList();
    }
}
