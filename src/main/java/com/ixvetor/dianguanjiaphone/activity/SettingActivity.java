/*
 * Main settings menu: shows the current shop's name and image from saved preferences, hides the
 * device-manager row for one manufacturer and model pair, and sends each row click to another
 * screen. Each resume refreshes the shop info, posts a certification check with OkHttp and shows a
 * loading dialog. The response is parsed on the callback thread and passed to the main-thread
 * handler as a message code, and the handler stores the auth status that the auth row uses. The
 * exit row asks for confirmation, then blanks the login preferences and cached order data and
 * opens the login screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.ChangeAuthBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.PreferenceListStore;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleView;
    private SharedPreferences prefs;
    private String token;
    private String shopId;
    private RelativeLayout deviceManagerLayout;
    private RelativeLayout collectLayout;
    private RelativeLayout ruleLayout;
    private RelativeLayout materielLayout;
    private PreferenceHelper userDataStore;
    private RelativeLayout aboutUsLayout;
    private RelativeLayout changeShopLayout;
    private TextView shopNameView;
    private SimpleDraweeView shopImage;
    private RelativeLayout shopDetailLayout;
    private RelativeLayout cashierLayout;
    private TextView exitView;
    private Dialog exitDialog;
    private TextView deleteTitleView;
    private TextView cancelView;
    private TextView confirmView;
    private RelativeLayout authLayout;
    private RelativeLayout tuiLayout;
    private RelativeLayout receiverLayout;
    private RelativeLayout netPrintLayout;
    private RelativeLayout payLayout;
    private RelativeLayout courierLayout;
    private RelativeLayout bindLayout;
    private RelativeLayout deliveryLayout;
    private String manufacturer;
    private String model;
    private String shopName;
    private View dialogView;
    /**
     * Status from the last successful certification check. It stays 0 until a check succeeds, and
     * 0 sends the auth row to the certification form instead of the status screen.
     */
    private int authStatus = 0;
    /**
     * One Bundle is reused for every navigation that takes extras, so keys put by an earlier
     * click, such as "type" or "status", are still present on later ones.
     */
    private Bundle extras = new Bundle();
    /**
     * Written on the OkHttp callback thread before auth_success is sent, then read on the main
     * thread in the handler.
     */
    ChangeAuthBean.DataBean authData;
    /**
     * Set by parseAuthInfo just before auth_fail is sent; the handler shows it in a toast.
     */
    private String errorInfo = "";
    private PreferenceListStore dataCache;
    private LoadingDialog loadingDialog;

    /**
     * Message codes sent from the HTTP callback to the handler. Each case dismisses the loading
     * dialog that onResume showed.
     */
    private static final int network_Error = 0;
    private static final int auth_success = 1;
    private static final int auth_fail = 2;
    /**
     * Built in a field initialiser while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main looper and handleMessage can touch dialogs and views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case auth_success:
                    hideLoading();
                    // With no data in a success response, authStatus keeps its previous value,
                    // which is 0 on first load.
                    if (authData != null) {
                        authStatus = authData.getStatus();
                    }
                    break;
                case network_Error:
                    hideLoading();
                    ToastUtils.showNetworkError(SettingActivity.this);
                    break;
                case auth_fail:
                    hideLoading();
                    Toast.makeText(SettingActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Also opens dataCache on the "dgj" store, which the change-shop click uses to reset the
     * cached order list.
     */
    private void initViews() {
        dataCache = new PreferenceListStore(this, "dgj");
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        deviceManagerLayout = (RelativeLayout) findViewById(R.id.rl_set_device_manager);
        collectLayout = (RelativeLayout) findViewById(R.id.rl_set_collect);
        ruleLayout = (RelativeLayout) findViewById(R.id.rl_set_rule);
        materielLayout = (RelativeLayout) findViewById(R.id.rl_set_materiel);
        aboutUsLayout = (RelativeLayout) findViewById(R.id.rl_about_us);
        changeShopLayout = (RelativeLayout) findViewById(R.id.rl_set_change_shop);
        shopDetailLayout = (RelativeLayout) findViewById(R.id.rl_shop_detail);
        cashierLayout = (RelativeLayout) findViewById(R.id.rl_set_cashier);
        authLayout = (RelativeLayout) findViewById(R.id.rl_set_auth);
        tuiLayout = (RelativeLayout) findViewById(R.id.rl_tui);
        receiverLayout = (RelativeLayout) findViewById(R.id.rl_receiver);
        shopNameView = (TextView) findViewById(R.id.tv_set_shop_name);
        netPrintLayout = (RelativeLayout) findViewById(R.id.rl_set_net_print);
        courierLayout = (RelativeLayout) findViewById(R.id.rl_courier);
        payLayout = (RelativeLayout) findViewById(R.id.rl_pay);
        exitView = (TextView) findViewById(R.id.tv_exit);
        deliveryLayout = (RelativeLayout) findViewById(R.id.rl_delivery);
        shopImage = (SimpleDraweeView) findViewById(R.id.iv_shop);
        bindLayout = (RelativeLayout) findViewById(R.id.rl_bind);
        titleView.setText("设置");
    }

    /**
     * Runs on the OkHttp callback thread. Code "1" counts as success. Any other code shows the
     * server's info text in a toast. A parse exception reaches the catch in onResponse, and then
     * the network error message is sent.
     */
    private void parseAuthInfo(String json) {
        ChangeAuthBean changeAuthBean = new Gson().fromJson(json, ChangeAuthBean.class);
        if (changeAuthBean.getCode().equals("1")) {
            authData = changeAuthBean.getData();
            handler.sendEmptyMessage(auth_success);
        } else {
            errorInfo = changeAuthBean.getInfo();
            handler.sendEmptyMessage(auth_fail);
        }
    }

    /**
     * Needs userDataStore, which onCreate creates before calling this. The device-manager row is
     * hidden only when the stored manufacturer equals the exact string checked and the model
     * contains "V1". A model of "V1s" matches, but "V2" does not.
     */
    private void initData() {
        manufacturer = userDataStore.getString2("manufacturer", "");
        model = userDataStore.getString2("model", "");
        if (manufacturer.equals("SUNMI") && model.contains("V1")) {
            deviceManagerLayout.setVisibility(View.GONE);
        }
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        shopName = SharedPrefsUtils.getString(prefs, "SHOPNAME");
        // The stored URL string is parsed into a Uri and passed to the SimpleDraweeView, which
        // loads the image from it.
        Uri imageUri = Uri.parse(SharedPrefsUtils.getString(prefs, "URL"));

        shopNameView.setText(shopName);
        shopImage.setImageURI(imageUri);

    }

    /**
     * One listener serves every row; onClick tells the rows apart by view id.
     */
    private void initListeners() {
        titleBtnLayout.setOnClickListener(this);
        changeShopLayout.setOnClickListener(this);
        deviceManagerLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        materielLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        shopDetailLayout.setOnClickListener(this);
        cashierLayout.setOnClickListener(this);
        exitView.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        authLayout.setOnClickListener(this);
        tuiLayout.setOnClickListener(this);
        receiverLayout.setOnClickListener(this);
        courierLayout.setOnClickListener(this);
        netPrintLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        deliveryLayout.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
    }

    /**
     * The dialog and its view are inflated only on the first call. Later calls find the same child
     * views again, reattach the listeners and show the same dialog.
     */
    private void showExitDialog() {
        if (dialogView == null) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_delete, null, true);
            exitDialog = new Dialog(this, R.style.defined_dialog);
            exitDialog.setContentView(dialogView);
        }
        deleteTitleView = (TextView) dialogView.findViewById(R.id.tv_delete_title);
        cancelView = (TextView) dialogView.findViewById(R.id.tv_cancle);
        confirmView = (TextView) dialogView.findViewById(R.id.tv_confirm);
        deleteTitleView.setText("确定退出？");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitDialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空之前的缓存
                SharedPrefsUtils.putString(prefs, "TOKEN", "");
                // Along with the token, the saved username, password, shop id and shop name are
                // blanked, and ISAUTOLOGIN is set to false, so these keys no longer hold this
                // account's values.
                SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                SharedPrefsUtils.putString(prefs, "USERNAME", "");
                SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                SharedPrefsUtils.putString(prefs, "SHOPID", "");
                SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                userDataStore.putBoolean("HasProduct", false);
                userDataStore.putString("devices", "");
                // LoginActivity is started before this activity finishes, so the login screen
                // replaces the settings screen.
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                PreferenceListStore dataCache = new PreferenceListStore(SettingActivity.this, "dgj");
                List items = (List) dataCache.getList("orderList");
                // The whole "dgj" store is cleared, but only when an "orderList" entry exists;
                // otherwise it is left as it is.
                if (items != null) {
                    dataCache.clear();
                }
                SettingActivity.this.finish();
                exitDialog.dismiss();
            }
        });
        // Places the dialog at the top of the screen, full width, with its height fitted to the
        // content.
        Window window = exitDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        exitDialog.show();
    }

    /**
     * The same millisecond timestamp string ts is sent as "time" and also used to build the sign,
     * so the two always match. shopId and token come from initData.
     */
    private void checkCertification() {
        String ts = System.currentTimeMillis() + "";
        String url = "https://api.shop-service.example/index/index";
        HttpUtils.postAsync(url, new FormEncodingBuilder()
                .add("job", "ixvetor.certification.check")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", ts)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.certification.check", ts))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(network_Error);
            }

            @Override
            public void onResponse(Response response) {
                // An exception from reading the body or parsing it is reported as a network error
                // too. This includes a response whose code is null, because getCode().equals then
                // throws.
                try {
                    String json = response.body().string();
                    parseAuthInfo(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(network_Error);
                }

            }
        });
    }

    /**
     * A dialog is created only when none exists. hideLoading sets the field back to null, so each
     * resume after a finished check gets a new dialog.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * userDataStore must exist before initData reads the stored manufacturer and model from it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        userDataStore = new PreferenceHelper(this, "initUserData");
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
        initListeners();
    }

    /**
     * Runs after onCreate, so prefs is already set. checkCertification is called before
     * showLoading, but its result arrives as a handler message on the main thread. That message
     * can't run until onResume returns, so the dialog is already showing when hideLoading
     * dismisses it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        shopName = SharedPrefsUtils.getString(prefs, "SHOPNAME");
        Uri imageUri = Uri.parse(SharedPrefsUtils.getString(prefs, "URL"));
        shopNameView.setText(shopName);
        shopImage.setImageURI(imageUri);
        checkCertification();
        showLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_btn_layout:
                this.finish();
                break;
            // Before the shop list opens, the cached "orderList" is set to null and HasProduct is
            // reset to false, so the current shop's cart and product flag are not carried into the
            // next shop.
            case R.id.rl_set_change_shop:
                List items = (List) dataCache.getList("orderList");
                if (items != null) {
                    dataCache.putList("orderList", null);
                }
                dataCache.putList("orderList", null);
                userDataStore.putBoolean("HasProduct", false);
                Jump.toActivity(SettingActivity.this, ShopListActivity.class);
                break;
            case R.id.rl_shop_detail:
                Jump.toActivity(SettingActivity.this, ShopManagerActivity.class);
                break;
            case R.id.rl_set_cashier:
                Jump.toActivity(SettingActivity.this, CashierManagerActivity.class);
                break;
            case R.id.rl_set_device_manager:
                Jump.toActivity(SettingActivity.this, DeviceManagerActivity.class);
                break;
            case R.id.rl_set_net_print:
                Jump.toActivity(SettingActivity.this, PrintManagerActivity.class);
                break;
            case R.id.rl_set_collect:
                Jump.toActivity(SettingActivity.this, SettingCashActivity.class);

                break;
            case R.id.rl_set_rule:
                Jump.toActivity(SettingActivity.this, IntegrationRuleActivity.class);
                break;
            case R.id.rl_set_materiel:
                Jump.toActivity(SettingActivity.this, ReceiverMaterielActivity.class);
                break;
            case R.id.rl_set_auth:
                //判断是否认证过,没有认证时要先认证,已经认证过就直接显示认证状态
                if (authStatus == 0) {
                    Jump.toActivity(SettingActivity.this, ChangeAuthActivity.class);
                } else {
                    // The status sent is the one the handler stored from the last successful
                    // certification check.
                    extras.putInt("status", authStatus);
                    Jump.toActivity(SettingActivity.this, AuthStatusActivity.class, extras);
                }

                break;
            case R.id.rl_about_us:
                Jump.toActivity(SettingActivity.this, AboutUsActivity.class);
                break;
            case R.id.tv_exit:
                //退出当前账户
                showExitDialog();
                break;
            // Both push rows open PushActivity with the shared extras. rl_tui sets "type" to 1 and
            // rl_receiver sets it to 2.
            case R.id.rl_tui:
                extras.putInt("type", 1);
                Jump.toActivity(SettingActivity.this, PushActivity.class, extras);
                break;
            case R.id.rl_receiver:
                extras.putInt("type", 2);
                Jump.toActivity(SettingActivity.this, PushActivity.class, extras);
                break;
            case R.id.rl_courier:
                Jump.toActivity(SettingActivity.this, DeliveryWayActivity.class);
                break;
            case R.id.rl_pay:
                Jump.toActivity(SettingActivity.this, PayTypeManagerActivity.class);
                break;
            case R.id.rl_delivery:
                Jump.toActivity(SettingActivity.this, DeliveryConfigActivity.class);
                break;
            case R.id.rl_bind:
                Jump.toActivity(SettingActivity.this, BindMeiActivity.class);
                break;
        }
    }
}
