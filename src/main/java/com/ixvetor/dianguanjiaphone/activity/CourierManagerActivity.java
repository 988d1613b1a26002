/*
 * Lists the shop's couriers for two kinds of caller, chosen by the int extra type. With 0, or with
 * no extras, tapping a row opens AddCourierActivity with that courier's details. With any other
 * value, tapping returns the courier's name and mobile to the caller with result code 22. The list
 * is fetched by a signed form post from initPrefs and again in every onResume. The OkHttp callback
 * parses the reply into couriers and sends a code to handler, which builds a fresh
 * CourierListAdapter on the UI thread. The inner adapter draws each courier's name, account and
 * enabled state.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.CourierListBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.ScreenAdapter;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class CourierManagerActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private PullToRefreshListView listView;
    private TextView rightText;
    private LinearLayout noDataLayout;
    private TextView titleText;

    private SharedPreferences prefs;
    private String shopId;
    private String accessToken;
    private String timestamp;
    /**
     * Set on the callback thread by parseResponse and read by handler and by the item click
     * listener. The click listener shifts positions down by one before indexing it.
     */
    private List<CourierListBean.DataBean> couriers;
    private LoadingDialog loadingDialog;
    private String errorMessage;
    private CourierListAdapter courierAdapter;
    private int type; //0:管理 1:选择

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_nomal_lv);
        initViews();
        initPrefs();
        bindListeners();
    }

    private void initViews() {
        rightText = (TextView) findViewById(R.id.tv_right);
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.prlv_nomal);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        rightText.setVisibility(View.VISIBLE);
        rightText.setText("添加配送员");
        titleText.setText("配送员管理");

        // type is read once here and stays 0 when the intent carries no extras.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            type = extra.getInt("type", 0);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Manage mode copies the tapped courier's fields into the shared extras bundle and
                // opens AddCourierActivity. Any exception, such as an index outside couriers, is
                // printed and the tap is ignored.
                if (type == 0) {
                    try {
                        // position-1 is used as the courier index, so the first data row is
                        // expected at click position 1.
                        extras.putString("real",couriers.get(position-1).getReal_name());
                        extras.putString("status",couriers.get(position-1).getStatus());
                        extras.putString("id", couriers.get(position-1).getId());
                        extras.putString("username", couriers.get(position-1).getUsername());
                        extras.putString("mobile", couriers.get(position-1).getMobile());
                        Jump.toActivity(CourierManagerActivity.this,AddCourierActivity.class,extras);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Select mode accepts only status "0". That courier is returned with result
                    // code 22 and the screen closes, while any other status leaves the screen open
                    // and shows a toast.
                    if(couriers.get(position-1).getStatus().equals("0")){
                        Intent intent = new Intent(CourierManagerActivity.this, OutOrderDetailActivity.class);
                        intent.putExtra("courier_name",couriers.get(position-1).getReal_name());
                        intent.putExtra("courier_mobile", couriers.get(position-1).getMobile());
                        setResult(22, intent);
                        finish();
                    }else{
                        ToastUtils.show(CourierManagerActivity.this, "该配送员已禁用");
                    }

                }
            }
        });
    }

    /**
     * One bundle is shared by every tap in manage mode, and each tap overwrites the same five
     * keys.
     */
    Bundle extras = new Bundle();

    private void initPrefs() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");

        // The first fetch happens here, after shopId and accessToken are loaded. onResume fetches
        // again right after onCreate, so the first start sends two requests.
        requestCouriers();

    }

    /**
     * Built on the main thread, so these cases run on the UI thread. Message 0 covers a network
     * failure and any read or parse error. Message 1 is a successful reply. Message 2 is a reply
     * with a non-success code and only closes the loading dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(CourierManagerActivity.this);
                    break;

                case 1:
                    dismissLoading();
                    // Each success builds a new adapter over the returned list instead of updating
                    // the old one. A non-empty list hides the empty panel. An empty list still
                    // installs an adapter, which clears the old rows, and shows the panel. A null
                    // list only shows the panel and leaves the previous adapter in place.
                    if (couriers != null) {
                        if (couriers.size() > 0) {
                            courierAdapter = new CourierListAdapter(CourierManagerActivity.this, couriers);
                            noDataLayout.setVisibility(View.GONE);
                            listView.setAdapter(courierAdapter);
                        } else {
                            courierAdapter = new CourierListAdapter(CourierManagerActivity.this, couriers);
                            listView.setAdapter(courierAdapter);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case 2:
                    dismissLoading();
                    break;
                default:
                    break;

            }


        }
    };

    private void parseResponse(String result) {
        Gson gson = new Gson();
        CourierListBean courierListBean = gson.fromJson(result, CourierListBean.class);
        // Code "1" means success, and the list is assigned before message 1 so handler sees it.
        // Otherwise the server's info text is kept in errorMessage and message 2 is sent.
        if (courierListBean.getCode().equals("1")) {
            couriers = courierListBean.getData();
            handler.sendEmptyMessage(1);
        } else {
            errorMessage = courierListBean.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    /**
     * Uses the same endpoint and signing scheme as the coupon search: the timestamp is generated
     * once and used for both time and sign.
     */
    private void requestCouriers() {
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.storeapp.example/index/index", new FormEncodingBuilder()
                .add("job","ixvetor.shop.courier.list.get")
                .add("shop_id", shopId)
                .add("appid","YOUR_APP_ID")
                .add("access_token",accessToken)
                .add("time",timestamp)
                .add("version", "1.0")
                .add("sign",Md5Utils.sign("ixvetor.shop.courier.list.get",timestamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response res) {
                // Failures here are printed and send message 0, as onFailure does.
                try {
                    String result = res.body().string();
                    parseResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Keeps the list it was built with. handler replaces the whole adapter rather than changing
     * this reference.
     */
    public class CourierListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<CourierListBean.DataBean> couriers;

        public CourierListAdapter(Context context, List<CourierListBean.DataBean> couries) {
            this.context = context;
            this.couriers = couries;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of failing.
            return couriers != null ? couriers.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return couriers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        class ViewHolder {
            TextView nameText;
            TextView phoneText;
            ImageView avatarImage;
            TextView statusText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new view is inflated only when none is offered, and its
            // looked-up children are cached in the view's tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_cashier_manager, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_cashier_name);
                holder.phoneText = (TextView) convertView.findViewById(R.id.tv_cashier_phone);
                holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_cashier_member);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_cashier_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText("姓名：" + couriers.get(position).getReal_name());
            holder.phoneText.setText("账号:" + couriers.get(position).getUsername());
            // Status "1" is shown as disabled in red, and every other value is shown as normal in
            // green.
            if (couriers.get(position).getStatus().equals("1")) {
                holder.statusText.setText("已禁用");
                holder.statusText.setTextColor(Color.parseColor("#EC3F53"));
            } else {
                holder.statusText.setText("正常");
                holder.statusText.setTextColor(Color.parseColor("#7FCA90"));
            }

            // The avatar is sized to 91 by 91 through ScreenAdapter on every bind, recycled rows
            // included.
            ScreenAdapter.scaleView(holder.avatarImage, 91, 91, context, null);
            return convertView;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;

            case R.id.tv_right:
                // Opens AddCourierActivity with no extras, unlike a row tap in manage mode.
                Jump.toActivity(this,AddCourierActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches each time the screen comes back to the foreground, so the list is read from
        // the server again after returning from another screen.
        requestCouriers();
    }
}
