/*
 * Lists the shop's payment methods, each with an on/off switch, and sends each switch change to
 * the server. onCreate reads the shop id and token from shared preferences, posts the list request
 * and shows a loading dialog. The OkHttp callbacks run on a worker thread: they parse the JSON
 * with Gson, store the result in payTypes or message, and send a numbered message to the handler,
 * which changes the UI on the main thread. The numbers mean: 0 network or parse failure, 1 list
 * loaded, 2 session rejected (go back to login), 3 other list error, 4 update succeeded, 5 update
 * refused.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.PayTypeBean;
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
import com.suke.widget.SwitchButton;

import java.io.IOException;
import java.util.List;

//支付方式管理页面
public class PayTypeManagerActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout titleBtnLayout;
    private TextView titleView; //标题

    private PullToRefreshListView listView;//listview
    private PayTypeAdapter payTypeAdapter;

    //sharedPrefs
    private SharedPreferences prefs;
    private String shopId;
    private String token;
    /**
     * Holds the server's info text for handler cases 2 and 5. It is written on the callback thread
     * just before the message is sent and read in handleMessage.
     */
    private String message;
    /**
     * The latest list from the server. Case 1 hands it to a new adapter each time it loads.
     */
    private List<PayTypeBean.DataBean> payTypes;

    /**
     * Created lazily by showLoading and set back to null on dismiss, so the next showLoading
     * builds a fresh dialog. The null check makes dismissLoading harmless when no dialog is
     * showing, as after a switch update, which never calls showLoading.
     */
    private LoadingDialog loadingDialog;

    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity, the main thread. This makes every UI change below run on the main thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(PayTypeManagerActivity.this);
                    break;
                case 1:
                    // bean.getData() can be null if the response carried no data field, in which
                    // case the list keeps its old adapter.
                    if (payTypes != null) {
                        payTypeAdapter = new PayTypeAdapter(PayTypeManagerActivity.this,payTypes);
                        listView.setAdapter(payTypeAdapter);
                    }
                    dismissLoading();
                    break;
                case 2:
                    dismissLoading();
                    // Session rejected: wipes the saved token, auto-login flag, credentials and
                    // shop id/name before opening LoginActivity. A later launch then cannot log in
                    // again automatically.
                    SharedPrefsUtils.putString(prefs,"TOKEN","");
                    SharedPrefsUtils.putBoolean(prefs,"ISAUTOLOGIN",false);
                    SharedPrefsUtils.putString(prefs,"USERNAME","");
                    SharedPrefsUtils.putString(prefs,"PASSWORD","");
                    SharedPrefsUtils.putString(prefs,"SHOPID","");
                    SharedPrefsUtils.putString(prefs,"SHOPNAME","");
                    Jump.toActivity(PayTypeManagerActivity.this, LoginActivity.class,true);
                    Toast.makeText(PayTypeManagerActivity.this,message, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    dismissLoading();
                    break;
                case 4:
                    dismissLoading();
                    Toast.makeText(PayTypeManagerActivity.this,"操作成功",Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    dismissLoading();
                    Toast.makeText(PayTypeManagerActivity.this,message,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void initViews(){
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);

        listView = (PullToRefreshListView) findViewById(R.id.prlv_nomal);
        // Pull-to-refresh is off, so the list loads only once, from onCreate.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        titleView.setText("支付方式");
    }

    private void initData(){
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs,"SHOPID");
        token = SharedPrefsUtils.getString(prefs,"TOKEN");
        // The request is asynchronous and returns at once, so the dialog is shown while the
        // request is still in flight.
        requestPayTypeList();
        showLoading();
    }

    private void bindListeners(){
        titleBtnLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_nomal_lv);

        initViews();
        initData();
        bindListeners();
    }

    //获取支付方式列表
    private void requestPayTypeList(){
        // The same millisecond timestamp goes into both the time field and the signature, so the
        // two always agree.
        String time = System.currentTimeMillis()+"";
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time + "")
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.paytype.list.get", time + ""))
                .add("job", "ixvetor.shop.paytype.list.get")
                .add("body[shop_id]", shopId)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                // An exception here (non-JSON body, null code) is reported as a failure, which
                // closes the loading dialog.
                try {
                    String res = response.body().string();
                    parsePayTypeList(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void parsePayTypeList(String res){
        PayTypeBean bean = new Gson().fromJson(res, PayTypeBean.class);
        // Codes are compared as strings. "1" is success, "-3001" means the token was rejected, and
        // any other code only closes the dialog with no message.
        if (bean.getCode().equals("1")) {
            payTypes = bean.getData();
            handler.sendEmptyMessage(1);
        }else if (bean.getCode().equals("-3001")){
            message = bean.getInfo();
            handler.sendEmptyMessage(2);
        }else{
            handler.sendEmptyMessage(3);
        }
    }

    public class PayTypeAdapter extends BaseAdapter{
        private Context context;
        private LayoutInflater inflater;
        private List<PayTypeBean.DataBean> payTypes;

        public PayTypeAdapter(Context context,List<PayTypeBean.DataBean> list){
            this.context = context;
            this.payTypes = list;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // A null list shows as empty rather than throwing.
            return payTypes != null?payTypes.size():0;
        }

        @Override
        public Object getItem(int position) {
            return payTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View-holder pattern: the child views are looked up once per inflated row and cached
            // in the tag for reuse.
            PayTypeViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new PayTypeViewHolder();
                convertView = inflater.inflate(R.layout.item_pay_type_manager, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.statusSwitch = (SwitchButton) convertView.findViewById(R.id.sb_status);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (PayTypeViewHolder) convertView.getTag();
            }
            viewHolder.nameView.setText(payTypes.get(position).getName());
            // Only status "1" shows as on; any other value shows as off.
            if (payTypes.get(position).getStatus().equals("1")) {
                viewHolder.statusSwitch.setChecked(true);
            }else{
                viewHolder.statusSwitch.setChecked(false);
            }
            // A fresh listener is attached on every bind. It captures this position, so the code
            // sent is always that of the row now shown in the view.
            viewHolder.statusSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    // The requested status is the switch's new state.
                    updatePayTypeStatus(payTypes.get(position).getCode(),isChecked?"1":"0");
                }
            });
            return convertView;
        }

        class PayTypeViewHolder{
            TextView nameView;
            SwitchButton statusSwitch;
        }
    }

    //更新支付方式状态
    private void updatePayTypeStatus(String code, String status){
        // Posts the shop id, the method code and status "1" or "0". The reply goes to
        // parseUpdateResult, which reports through handler cases 4 and 5.
        String time = System.currentTimeMillis()+"";
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time + "")
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.paytype.status.update", time + ""))
                .add("job", "ixvetor.shop.paytype.status.update")
                .add("body[shop_id]", shopId)
                .add("body[code]", code)
                .add("body[status]", status)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String res = response.body().string();
                    parseUpdateResult(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void parseUpdateResult(String res){
        BaseBean bean = new Gson().fromJson(res, BaseBean.class);
        // Any code other than "1" is treated as a refusal and shows the server's info text.
        if (bean.getCode().equals("1")) {
            handler.sendEmptyMessage(4);
        }else{
            message = bean.getInfo();
            handler.sendEmptyMessage(5);
        }
    }

    private void showLoading(){
        // Reuses the dialog that is already showing instead of stacking a second one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void dismissLoading(){
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
