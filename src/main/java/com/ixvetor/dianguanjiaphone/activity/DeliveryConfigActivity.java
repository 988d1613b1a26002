/*
 * Shows and edits a shop's delivery settings for three channels (ele, mt, wx), each with a
 * delivery team picked from a fixed list and two on/off switches. On creation it posts a config
 * "get" job to the shop API with the stored shop id and token. The reply is parsed on the network
 * thread, stored in configData, and passed to the handler as message 4, which fills the views.
 * Tapping the right title text posts an "update" job built from the current views, and message 6
 * closes the screen on success. Both requests share the handler's message codes, errorMessage and
 * the loading dialog. A -3001 reply code clears the saved login and returns to the login screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.ConfigGetBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.suke.widget.SwitchButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeliveryConfigActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleView;

    private String shopId;
    private String accessToken;
    private SharedPreferences prefs;

    private TextView eleNameView;
    private TextView meiNameView;
    private TextView weiNameView;

    private SwitchButton eleStatusSwitch;
    private SwitchButton eleTimeSwitch;
    private SwitchButton meiStatusSwitch;
    private SwitchButton meiTimeSwitch;
    private SwitchButton weiStatusSwitch;
    private SwitchButton weiTimeSwitch;

    private TextView rightView;

    private LoadingDialog loadingDialog;

    private List<String> deliveryTeams;

    /**
     * Set by the response parsers on the network thread just before they send message 2, 5 or 7,
     * then read by the handler to build the toast.
     */
    private String errorMessage = "";

    /**
     * Created on the thread that constructs the activity, so view and toast work requested by the
     * network callbacks runs here, chosen by message code: 0 is a network or parse failure, 2 a
     * refused session, 4 loaded config, 5 a config get error, 6 a successful update and 7 an
     * update error.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //网络请求失败
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(DeliveryConfigActivity.this);
                    break;
                case 1:
                    dismissLoading();
                    break;
                //清除登录信息并返回登录页
                case 2:
                    dismissLoading();
                    // Blanks each stored credential and turns off auto-login before leaving, so
                    // nothing saved can log the user back in automatically.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(DeliveryConfigActivity.this, LoginActivity.class, true);
                    Toast.makeText(DeliveryConfigActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    dismissLoading();
                    Toast.makeText(DeliveryConfigActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    // Relies on handleConfigResponse having assigned configData before it sent
                    // message 4. Team codes are turned into display names here, and submitConfig
                    // turns the shown names back into codes with getDeliveryCode.
                    eleNameView.setText(OrderLabelUtils.getDeliveryName(configData.getEle_delivery_team()));
                    meiNameView.setText(OrderLabelUtils.getDeliveryName(configData.getMt_delivery_team()));
                    weiNameView.setText(OrderLabelUtils.getDeliveryName(configData.getWx_delivery_team()));
                    // The server flags are strings: only exactly "1" turns a switch on, and "0" or
                    // any other value leaves it off.
                    eleStatusSwitch.setChecked(configData.getEle_is_auto_delivery().equals("1"));
                    eleTimeSwitch.setChecked(configData.getEle_is_auto_time().equals("1"));
                    meiStatusSwitch.setChecked(configData.getMt_is_auto_delivery().equals("1"));
                    meiTimeSwitch.setChecked(configData.getMt_is_auto_time().equals("1"));
                    weiStatusSwitch.setChecked(configData.getWx_is_auto_delivery().equals("1"));
                    weiTimeSwitch.setChecked(configData.getWx_is_auto_time().equals("1"));
                    dismissLoading();
                    break;
                case 5:
                    dismissLoading();
                    Toast.makeText(DeliveryConfigActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(DeliveryConfigActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                    dismissLoading();
                    // Only a successful update closes the screen; message 7 keeps it open, so the
                    // user's edits stay in place for another try.
                    DeliveryConfigActivity.this.finish();
                    break;
                case 7:
                    dismissLoading();
                    Toast.makeText(DeliveryConfigActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Data block from the last successful get reply, written on the network thread and read only
     * by message 4.
     */
    private ConfigGetBean.DataBean configData;

    /**
     * Finds the views and fills deliveryTeams with three choices at indices 0 to 2. The picker's
     * selected index is used directly as a position in this list, so the order of these adds
     * decides what each row sets.
     */
    private void initView() {
        deliveryTeams = new ArrayList<String>();
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("配送设置");

        eleNameView = (TextView) findViewById(R.id.et_ele_name);
        meiNameView = (TextView) findViewById(R.id.et_mei_name);
        weiNameView = (TextView) findViewById(R.id.et_wei_name);

        eleStatusSwitch = (SwitchButton) findViewById(R.id.sb_ele_status);
        eleTimeSwitch = (SwitchButton) findViewById(R.id.sb_ele_time);
        meiStatusSwitch = (SwitchButton) findViewById(R.id.sb_mei_status);
        meiTimeSwitch = (SwitchButton) findViewById(R.id.sb_mei_time);
        weiStatusSwitch = (SwitchButton) findViewById(R.id.sb_wei_status);
        weiTimeSwitch = (SwitchButton) findViewById(R.id.sb_wei_time);
        rightView = (TextView) findViewById(R.id.tv_right);
        // The right title text acts as the submit button; its clicks go to submitConfig through
        // onClick.
        rightView.setVisibility(View.VISIBLE);
        rightView.setText("完成");
        deliveryTeams.add(0, "达达配送");
        deliveryTeams.add(1, "UU跑腿");
        deliveryTeams.add(2, "蜂鸟配送");

    }

    /**
     * Reads the shop id and token that the login flow stores in shared preferences. requestConfig
     * only starts an asynchronous call, so showLoading runs right after it, before any reply
     * arrives.
     */
    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
        requestConfig();
        showLoading();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_delivery_config);
        initView();
        initData();

        bindListeners();
    }

    /**
     * The switches get no listeners because they toggle themselves, and submitConfig reads their
     * state only at submit time.
     */
    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        eleNameView.setOnClickListener(this);
        meiNameView.setOnClickListener(this);
        weiNameView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                DeliveryConfigActivity.this.finish();
                break;
            case R.id.et_ele_name:
                // Each name view opens its own single-column picker over deliveryTeams. options1
                // is the chosen row: picking the second row gives 1, which writes
                // deliveryTeams.get(1) into the ele name view. The other two indexes are not used.
                OptionsPickerView pvOptions0 = new OptionsPickerView.Builder(DeliveryConfigActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        eleNameView.setText(deliveryTeams.get(options1));
                    }
                }).build();
                pvOptions0.setPicker(deliveryTeams);
                pvOptions0.show();
                break;
            case R.id.et_mei_name:
                OptionsPickerView pvOptions1 = new OptionsPickerView.Builder(DeliveryConfigActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        meiNameView.setText(deliveryTeams.get(options1));
                    }
                }).build();
                pvOptions1.setPicker(deliveryTeams);
                pvOptions1.show();
                break;
            case R.id.et_wei_name:
                OptionsPickerView pvOptions2 = new OptionsPickerView.Builder(DeliveryConfigActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        weiNameView.setText(deliveryTeams.get(options1));
                    }
                }).build();
                pvOptions2.setPicker(deliveryTeams);
                pvOptions2.show();
                break;
            case R.id.tv_right:
                // The three shown names are mapped back to codes; trimming removes surrounding
                // whitespace so the lookup compares only the name itself.
                showLoading();
                submitConfig(OrderLabelUtils.getDeliveryCode(eleNameView.getText().toString().trim()),
                        OrderLabelUtils.getDeliveryCode(meiNameView.getText().toString().trim()),
                        OrderLabelUtils.getDeliveryCode(weiNameView.getText().toString().trim()));
                break;
            default:
                break;
        }
    }

    /**
     * Sends the common request fields plus all nine settings: the three team codes passed in, and
     * each switch as "1" when checked or "0" otherwise. For example, ele status on and ele time
     * off sends ele_is_auto_delivery=1 and ele_is_auto_time=0.
     */
    private void submitConfig(String eleCode, String meiCode, String weiCode) {
        // One millisecond timestamp feeds both the time field and the sign, so both describe the
        // same moment.
        String time = System.currentTimeMillis() + "";
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", accessToken)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.delivery.config.update", time))
                .add("job", "ixvetor.shop.delivery.config.update")
                .add("body[shop_id]", shopId)
                .add("body[ele_is_auto_delivery]", eleStatusSwitch.isChecked() ? "1" : "0")
                .add("body[ele_is_auto_time]", eleTimeSwitch.isChecked() ? "1" : "0")
                .add("body[ele_delivery_team]", eleCode)
                .add("body[mt_is_auto_delivery]", meiStatusSwitch.isChecked() ? "1" : "0")
                .add("body[mt_is_auto_time]", meiTimeSwitch.isChecked() ? "1" : "0")
                .add("body[mt_delivery_team]", meiCode)
                .add("body[wx_is_auto_delivery]", weiStatusSwitch.isChecked() ? "1" : "0")
                .add("body[wx_is_auto_time]", weiTimeSwitch.isChecked() ? "1" : "0")
                .add("body[wx_delivery_team]", weiCode);

        // These callbacks run off the main thread, so they only parse and post handler messages
        // and never touch views.
        HttpUtils.postAsync("https://api.shop.example/index/index", builder.build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                // Any exception while reading or parsing the body, including malformed JSON, is
                // reported as message 0, the same as a network failure.
                try {
                    String result = response.body().string();
                    handleUpdateResponse(result);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Code "1" means the settings were saved (message 6). "-3001" means the session was refused
     * and leads to logout through message 2. Any other code shows the server's info text through
     * message 7.
     */
    private void handleUpdateResponse(String response) {
        Gson gson = new Gson();
        BaseBean baseBean = gson.fromJson(response, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            handler.sendEmptyMessage(6);
        } else if (baseBean.getCode().equals("-3001")) {
            errorMessage = baseBean.getInfo();
            handler.sendEmptyMessage(2);
        } else {
            errorMessage = baseBean.getInfo();
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * Uses the same request fields and endpoint as submitConfig, but with the get job and only the
     * shop id in the body.
     */
    private void requestConfig() {
        String time = System.currentTimeMillis() + "";
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", accessToken)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.delivery.config.get", time))
                .add("job", "ixvetor.shop.delivery.config.get")
                .add("body[shop_id]", shopId);
        HttpUtils.postAsync("https://api.shop.example/index/index", builder.build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    handleConfigResponse(result);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * configData is assigned before message 4 is sent, so the handler always finds it set. Error
     * handling mirrors handleUpdateResponse, except that other codes use message 5.
     */
    private void handleConfigResponse(String reponse) {
        Gson gson = new Gson();
        ConfigGetBean configGetBean = gson.fromJson(reponse, ConfigGetBean.class);
        if (configGetBean.getCode().equals("1")) {
            configData = configGetBean.getData();
            handler.sendEmptyMessage(4);
        } else if (configGetBean.getCode().equals("-3001")) {
            errorMessage = configGetBean.getInfo();
            handler.sendEmptyMessage(2);
        } else {
            errorMessage = configGetBean.getInfo();
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Builds the dialog only when none exists, so repeated calls while it is open reuse the same
     * one.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field lets the next showLoading build a fresh dialog, and a second
            // dismissLoading does nothing.
            loadingDialog = null;
        }
    }
}
