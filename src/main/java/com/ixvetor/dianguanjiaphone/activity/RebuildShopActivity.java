/*
 * Lets a user create a shop by gathering a name, an industry picked from a server list, a region
 * chosen on a map screen and a detail address, then posting them. Three asynchronous form posts go
 * to one endpoint (login, industry list, shop create), each signed from its job name and a
 * millisecond timestamp. Their callbacks parse JSON with Gson, store results in activity fields
 * and send a numbered message to the handler, which does all toasts, dialog hiding and navigation.
 * When the intent carries credentials, login must succeed before its token is saved and industries
 * are fetched, and the industry sent on submit is looked up in that fetched list.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BuildShopBean;
import com.ixvetor.dianguanjiaphone.bean.IndustryBean;
import com.ixvetor.dianguanjiaphone.bean.LoginBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RebuildShopActivity extends BaseActivity implements View.OnClickListener {
    private List<Object> mList = new ArrayList<>();
    private TextView mTitleText, mAddressText, mShopTypeText, shopTypeTV, mFinishText;
    private ImageView mImageBack;
    /**
     * Region parts and street text returned by the map screen; province, city and district must
     * all be non-empty before submit.
     */
    private String mPro = "", mCity = "", mDis = "", mAddress = "";
    /**
     * Coordinates as strings from the map screen, sent unchanged as lat and lon.
     */
    private String lon = "",lat = "";
    Bundle bundle1 = new Bundle();
    private LinearLayout title_btn;
    private SharedPreferences sp;
    private ImageView mIV;
    EditText shopName, addressDetail;
    private RelativeLayout typeRL;
    /**
     * Credentials from the intent, the timestamp of the latest request, and the access token, read
     * from preferences or replaced by a successful login.
     */
    private String phone, time, password, at;
    /**
     * Industry names copied from list each time a fetch succeeds.
     */
    private List<String> mList2;
    /**
     * 行业Api
     */
    List<IndustryBean.DataBean> list;
    /**
     * Server message for a failed create, set on the callback thread just before message 2 is
     * sent.
     */
    private String mToastMsg;
    /**
     * Type-picker view and dialog, built on first use and reused afterwards.
     */
    View dialogView;
    Dialog dialogType;

    /**
     * Index into list, not the server id, of the chosen industry; stays 0 until a name matches.
     */
    private int indust_id;
    private LoadingDialog loadingDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 22 carries the map screen's picked address; other codes are ignored, and a
        // null extras bundle leaves the fields as they were.
        if (resultCode == 22) {
            Bundle b = data.getExtras();
            if (b != null) {
                mPro = b.getString("mProvince", "");
                mCity = b.getString("mCity", "");
                mDis = b.getString("mDistrict", "");
                mAddress = b.getString("mAddress", "");
                lon = b.getString("mLon", "");
                lat = b.getString("mLat", "");
                // The parts are joined with no separator, so province "P", city "C", district "D"
                // and street "S" show as "PCDS".
                mAddressText.setText(mPro + mCity + mDis + mAddress);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_address:
                // The map screen receives key 1 and request code 1; only the result code is
                // checked on return.
                bundle1.putInt("key", 1);
                Intent intent = new Intent(this, InitMapActivity.class);
                intent.putExtras(bundle1);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_finish:
                // 数据采集
                String shopNameStr = shopName.getText().toString().trim();
                // 行业种类
                String shopTypeStrText = mShopTypeText.getText().toString().trim();
                String str = "";
                // Recovers the chosen industry's index by matching the shown name against list.
                // Example: names [A, B, C] with "B" shown give i = 1, so indust_id = 1 and submit
                // sends list.get(1).getId(). The loop does not stop at a match, so with duplicate
                // names the last one wins; with no match indust_id keeps its previous value.
                if (list != null) {
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (shopTypeStrText.equals(list.get(i).getName())) {
                                str = i + "";
                                // 对获取的索引赋值并转为int型
                                indust_id = Integer.valueOf(str);
                            }
                        }
                    }
                }
                String addressStr = addressDetail.getText().toString().trim();
                // 1 is the value of Toast.LENGTH_LONG.
                int duration = 1;
                // 名称
                if (shopNameStr.equals("")) {
                    Toast.makeText(this, "请输入店铺名称", duration).show();
                } else {
                    // 行业
                    if (shopTypeStrText.equals("")) {
                        Toast.makeText(this, "请选择商铺类型", duration).show();
                    } else {
                        // 详细地址判断
                        if (mPro.equals("") || mCity.equals("") || mDis.equals("")) {
                            Toast.makeText(this, "请选择地址", duration).show();
                        } else {
                            if (addressStr.equals("")) {
                                Toast.makeText(this, "请选择详细地址", duration).show();
                            } else {
                                // The request is queued asynchronously, so the loading dialog
                                // appears after it starts; the handler hides it on every create
                                // outcome.
                                submitShop();
                                //创建对话框
                                showLoading();
                            }
                        }
                    }
                }
                break;
            // The type text and the arrow icon both open the same picker.
            case R.id.et_shop_type:
                showShopTypeDialog();
                break;
            case R.id.iv_open_type:
                showShopTypeDialog();
                break;
            case R.id.title_btn_layout:
                this.finish();
                break;
            case R.id.im_back:
                this.finish();
                break;
        }

    }

    private void initViews() {
        mList2 = new ArrayList<String>();

        mTitleText = (TextView) findViewById(R.id.tv_title);
        mImageBack = (ImageView) findViewById(R.id.im_back);
        mAddressText = (TextView) findViewById(R.id.tv_address);
        mIV = (ImageView) findViewById(R.id.iv_open_type);

        mShopTypeText = (TextView) findViewById(R.id.et_shop_type);
        shopTypeTV = (TextView) findViewById(R.id.tv_shop_type);
        typeRL = (RelativeLayout) findViewById(R.id.rl_shop_type);
        shopName = (EditText) findViewById(R.id.et_shop_name);
        addressDetail = ((EditText) findViewById(R.id.et_address_detail));
        mFinishText = (TextView) findViewById(R.id.tv_finish);
        mAddressText.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mIV.setOnClickListener(this);
        mFinishText.setOnClickListener(this);
        // When the intent carries a number and password, a login starts; its success path saves
        // the token and fetches industries.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phone = bundle.getString("num");
            password = bundle.getString("pwd");
            loginWithMobile();
        }
        sp = SharedPrefsUtils.getPrefs(getApplicationContext());
        // A stored token lets the industry list load at once; this runs after the login is queued,
        // and a later login success overwrites at and fetches again.
        at = SharedPrefsUtils.getString(sp, "TOKEN");
        if (at != null) {
            fetchIndustries();
        }
        title_btn = (LinearLayout) findViewById(R.id.title_btn_layout);
        title_btn.setOnClickListener(this);
        mShopTypeText.setOnClickListener(this);
    }

    /**
     * Runs on the response callback's thread, so it only stores data and posts message 1 or 2;
     * code "1" means success. A null parse result or code throws, and the caller's catch turns
     * that into message 0.
     */
    private void handleBuildShopResponse(String result) {
        Gson gson = new Gson();
        BuildShopBean buildShopBean = null;
        buildShopBean = gson.fromJson(result, BuildShopBean.class);
        if (buildShopBean.getCode().equals("1")) {
            handler.sendEmptyMessage(1);
        } else {
            // 先保存提示信息，再通知主线程显示
            mToastMsg = buildShopBean.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    private void initData() {
    }

    private void showShopTypeDialog() {
        // 填充布局文件.
        if (dialogView == null) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_lv_layout, null);
            dialogType = new Dialog(this, R.style.defined_dialog);
            dialogType.setContentView(dialogView);
        }
        final ListView lv = (ListView) dialogView.findViewById(R.id.lv_type);
        ShopTypeAdapter sta = new ShopTypeAdapter(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the name is kept; the index is found again from this text when the finish
                // text is tapped.
                mShopTypeText.setText(list.get(position).getName());
                dialogType.dismiss();
            }
        });
        lv.setAdapter(sta);
        Window dialogWindow = dialogType.getWindow();
        // Pins the dialog to the top of the screen at full width and content height.
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogType.show();
    }

    /**
     * Code "1" stores the returned token in at before posting message 3, which reads it; any other
     * code posts 4.
     */
    private void handleLoginResponse(String result) {
        Gson gson = new Gson();
        LoginBean loginBean = null;
        loginBean = gson.fromJson(result, LoginBean.class);
        if (loginBean.code.equals("1")) {
            at = loginBean.access_token;
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * On code "1" list is replaced before message 5 is sent, because that case loops over it;
     * otherwise message 6.
     */
    private void handleIndustryResponse(String result) {
        Gson gson = new Gson();
        IndustryBean industryBean;
        industryBean = gson.fromJson(result, IndustryBean.class);
        if (industryBean.getCode().equals("1")) {
            list = industryBean.getData();
            handler.sendEmptyMessage(5);
        } else {
            handler.sendEmptyMessage(6);
        }
    }

    private void submitShop() {

        // The same timestamp string goes into both the time field and the signature input.
        time = (System.currentTimeMillis()) + "";
        // Signed form post creating the shop. The industry field is the server id found at
        // indust_id, and the address field is the map street text followed directly by the typed
        // detail.
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", at)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.create", time))
                .add("job", "ixvetor.shop.create")
                .add("name", shopName.getText().toString().trim())
                .add("industry", "" + list.get(indust_id).getId())
                .add("province", mPro)
                .add("city", mCity)
                .add("lat", lat)
                .add("lon", lon)
                .add("district", mDis)
                .add("address", mAddress + addressDetail.getText().toString().trim())
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                // Reading or parsing errors fall back to message 0, the network-error toast.
                try {
                    String strData = response.body().string();
                    Log.e("Result", strData.toString());
                    handleBuildShopResponse(strData);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });

    }

    /**
     * Posts mobile and password without a token; the signature uses the login job name.
     */
    private void loginWithMobile() {

        time = (System.currentTimeMillis()) + "";
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.service.login")
                .add("appid", "YOUR_APP_ID")
                .add("mobile", phone)
                .add("password", password)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.service.login", time))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // 登录结果包含 access_token，不写入日志
                    String strData = response.body().string();
                    handleLoginResponse(strData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the other requests, an unreadable login response reports as a login
                    // failure (4), not a network error.
                    handler.sendEmptyMessage(4);
                }
            }
        });

    }

    /**
     * Uses the current at; called from initViews and again after a successful login.
     */
    private void fetchIndustries() {
        time = (System.currentTimeMillis()) + "";
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.industry.get")
                .add("appid", "YOUR_APP_ID")
                .add("time", time)
                .add("version", "1.0")
                .add("access_token", at)
                .add("sign", Md5Utils.sign("ixvetor.industry.get", time))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String strData = response.body().string();
                    Log.e("Result", strData.toString());
                    handleIndustryResponse(strData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors here report as an industry failure (6).
                    handler.sendEmptyMessage(6);
                }
            }
        });
    }

    /**
     * Built as a field while the activity is constructed on the main thread, so every message
     * below is handled there; the numbers are shared with the three callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:     //网络错误
                    hideLoading();
                    ToastUtils.showNetworkError(RebuildShopActivity.this);
                    break;
                case 1:     //创建成功
                    hideLoading();
                    // Opens the shop list on success; this activity is not finished here.
                    Jump.toActivity(RebuildShopActivity.this, ShopListActivity.class);
                    break;
                case 2:     //创建失败
                    hideLoading();
                    Toast.makeText(RebuildShopActivity.this, mToastMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 3:     //登录成功
                    // Saves the phone number under SHOPCOUNT and the new token under TOKEN, then
                    // loads industries with that token.
                    SharedPrefsUtils.putString(sp, "SHOPCOUNT", phone);
                    SharedPrefsUtils.putString(sp, "TOKEN", at);
                    fetchIndustries();
                    break;
                case 4:     //登录失败
                    hideLoading();
                    Toast.makeText(RebuildShopActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                    break;
                case 5:     //获取行业成功
                    Toast.makeText(RebuildShopActivity.this,"获取行业成功",Toast.LENGTH_SHORT).show();
                    // Names are appended to mList2 without clearing it first.
                    for (int i = 0; i < list.size(); i++) {
                        String shop_type = list.get(i).getName();
                        mList2.add(shop_type);
                    }
                    hideLoading();
                    break;
                case 6:     //获取行业失败
                    Toast.makeText(RebuildShopActivity.this,"获取行业失败",Toast.LENGTH_SHORT).show();
                    hideLoading();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebuild_shop);
        // Registers with the application's activity list before views are set up.
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
    }

    /**
     * Reads the activity's list directly, so it shows whatever industries are loaded when the
     * dialog opens; an unloaded list gives zero rows.
     */
    class ShopTypeAdapter extends BaseAdapter {
        private Context context;
        public LayoutInflater inflater;

        public ShopTypeAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its tagged holder, so recycled rows skip inflating and the
         * findViewById lookup.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.item_dialog_shop_type, null);

                holder.typeTV = (TextView) convertView
                        .findViewById(R.id.tv_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.typeTV.setText(list.get(position).getName());
            return convertView;
        }

        private class ViewHolder {
            TextView typeTV;
        }
    }

    /**
     * 加载中
     */
    private void showLoading() {
        // Creates the dialog lazily; hideLoading drops it, so each show after a hide builds a new
        // one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * 取消加载中
     */
    private void hideLoading() {
        // Does nothing when no dialog exists, so handler cases can call it even when showLoading
        // never ran, as after an industry fetch.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
