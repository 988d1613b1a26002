/*
 * Shows the member list in a pull-to-refresh list that pages through the server with a last-id
 * cursor and can be filtered by a key typed into the search box. Each request is an asynchronous
 * signed form POST whose callback parses the JSON on a background thread, stores the page in
 * newData and posts a numbered message to the handler, which updates the adapter, allData and
 * lastId on the main thread. Pulling down, pressing Enter in the search box, or resuming while
 * foregroundCount is 1 clears the list and asks for the first page, while pulling up asks for the
 * page after lastId. A server code of -3001 wipes the saved login fields and opens the login
 * screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.VipListAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.VIPBeanDetail;
import com.ixvetor.dianguanjiaphone.bean.VIPListBean;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnRefreshListener2 so the list reports the two gestures separately; initViews
 * registers this activity as that listener, routing pull-down to onPullDownToRefresh and pull-up
 * to onPullUpToRefresh.
 */
public class VIPManagerActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private VipListAdapter adapter;
    private ImageView backButton;
    private TextView titleView;
    private FloatingActionButton addButton;
    private LinearLayout titleBtnLayout;
    private TextView rightButton;
    private VIPBeanDetail vipDetail;
    private PullToRefreshListView refreshListView;
    /**
     * Paging cursor holding the id of the last member received, sent as last_id; an empty string
     * asks the server for the first page.
     */
    private String lastId = "";
    /**
     * Most recent page, written by handleListResponse on the network thread and read by the
     * handler on the main thread; each successful response replaces it with a newly parsed list.
     */
    private List<VIPListBean.DataBean> newData;
    /**
     * Every member currently shown, in adapter order, so a position coming back in
     * onActivityResult maps to its bean; it is created in initData, which must run before any
     * response or refresh arrives.
     */
    private  List<VIPListBean.DataBean> allData;
    private EditText searchEdit;
    private boolean isLoading = false;
    private String requestTime;
    private String token;
    private SharedPreferences prefs;
    private String errorInfo;
    /**
     * Created on the main thread, so messages posted from the OkHttp callbacks are handled where
     * views may be touched. what values: 1 network or parse failure, 2 a page waiting in newData,
     * 3 a server error code in obj, 4 open the detail screen for vipDetail, 5 an error code in obj
     * where -1 means the member does not exist, 6 expired login.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Stops the refresh spinner so the list can be pulled again after a failure.
                    refreshListView.onRefreshComplete();
                    ToastUtils.showNetworkError(VIPManagerActivity.this);
                    break;
                case 2:
                    if (newData != null && newData.size() >0) {
                        // Appends rather than replaces, because a pull-down or search has already
                        // cleared the adapter and allData before requesting, while a pull-up keeps
                        // the earlier pages.
                        adapter.appendVips(newData);
                        allData.addAll(newData);
                        refreshListView.onRefreshComplete();
                        if (newData.size() >= 1) {
                            // Advances the cursor: if the page's last member has id 57, the next
                            // pull-up sends last_id=57 and receives the following members.
                            lastId = newData.get(newData.size() -1).getId();
                        }
                    }else {
                        // A null or empty page ends the refresh and shows a no-more-data toast;
                        // lastId keeps its value, so a later pull-up sends the same cursor again.
                        refreshListView.onRefreshComplete();
                        Toast.makeText(VIPManagerActivity.this, "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    String msgssss = (String) msg.obj;
                    ToastUtils.showErrorCode(VIPManagerActivity.this, msgssss);
                    break;
                case 4:
                    // Opens the detail screen for vipDetail's id with request code 10, so
                    // vipDetail must be set before message 4 is sent.
                    Intent intent = new Intent(VIPManagerActivity.this, VIPDetailActivity.class);
                    intent.putExtra("ID", vipDetail.id);
                    startActivityForResult(intent,10);
                    break;
                case 5:
                    String errorMes  = (String) msg.obj;
                    if (errorMes.equals("-1")){
                        Toast.makeText(VIPManagerActivity.this, "会员不存在", Toast.LENGTH_SHORT).show();
                    }else {
                        ToastUtils.showErrorCode(VIPManagerActivity.this, errorMes);
                    }
                    break;
                case 6:
                    // Clears the stored token, auto-login flag, credentials and shop fields before
                    // leaving for the login screen, so no later start reuses the rejected session;
                    // errorInfo holds the server's text set in handleListResponse.
                    SharedPrefsUtils.putString(prefs,"TOKEN","");
                    SharedPrefsUtils.putBoolean(prefs,"ISAUTOLOGIN",false);
                    SharedPrefsUtils.putString(prefs,"USERNAME","");
                    SharedPrefsUtils.putString(prefs,"PASSWORD","");
                    SharedPrefsUtils.putString(prefs,"SHOPID","");
                    SharedPrefsUtils.putString(prefs,"SHOPNAME","");
                    Jump.toActivity(VIPManagerActivity.this, LoginActivity.class, true);
                    Toast.makeText(VIPManagerActivity.this,errorInfo,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Binds the title bar, list, floating add button and search box; must run before initData,
     * because the first response reaches the handler, which uses adapter and refreshListView.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.im_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("会员管理");
        adapter = new VipListAdapter(this);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        refreshListView.setOnRefreshListener(this);
        ((ListView) refreshListView.getRefreshableView()).setAdapter(adapter);
        rightButton = (TextView) findViewById(R.id.tv_right);
        // Mode BOTH enables both gestures: pull-down restarts the list and pull-up loads the next
        // page.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rightButton.setVisibility(View.VISIBLE);
        addButton = (FloatingActionButton) findViewById(R.id.fab_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jump.toActivity(VIPManagerActivity.this,VipBuildActivity.class);
            }
        });
        rightButton.setText("会员分组");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jump.toActivity(VIPManagerActivity.this,VipGroupManagerActivity.class);
            }
        });
        searchEdit = (EditText) findViewById(R.id.ev_search);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Runs on the OkHttp callback thread, so it only stores results in fields and posts handler
     * messages. Code "1" is success, "-3001" is handled as an expired login, and any other code
     * goes to message 3.
     */
    private void handleListResponse(String str){
        Gson gson = new Gson();
        VIPListBean listBean = gson.fromJson(str, VIPListBean.class);
        if (listBean.getCode().equals("1")) {
            newData = listBean.getData();
            handler.sendEmptyMessage(2);
        }else if (listBean.getCode().equals("-3001")){
            errorInfo = listBean.getInfo();
            handler.sendEmptyMessage(6);
        } else {
            Message message = handler.obtainMessage();
            message.obj = listBean.getCode();
            message.what = 3;
            // Message 3 is delivered 2000 ms later and only shows the code.
            handler.sendMessageDelayed(message, 2000);
        }
    }

    /**
     * Posts one signed request for up to 20 members after cursor lastId1, filtered by key, where
     * an empty key means no filter. requestTime is stored once and used both as the time parameter
     * and inside the signature, so the two match for this request.
     */
    private void requestVipList(String lastId1, String key) {
        requestTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.storemanager.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.member.list.get")
                .add("last_id", lastId1)
                .add("appid", "YOUR_APP_ID")
                .add("access_token",token)
                .add("time", requestTime)
                .add("key", key)
                .add("page_size","20")
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.member.list.get",requestTime))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Any exception while reading or parsing the body, such as Gson rejecting
                    // malformed JSON, is reported as message 1, the same as a network failure.
                    String string = response.body().string();
                    Log.e("VIPManagerActivity",string);
                    handleListResponse(string);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Creates allData and reads the saved token before the first request, since requestVipList
     * sends token and the handler appends to allData.
     */
    private void initData() {
        allData = new ArrayList<>();
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        requestVipList(lastId,"");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            if (newData != null) {
                newData.clear();
            }
            adapter.clear();
        allData.clear();
            lastId = "";
            requestVipList(lastId,searchEdit.getText().toString().trim());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            requestVipList(lastId,searchEdit.getText().toString().trim());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Treats Enter as a search. On any action other than ACTION_UP it hides the keyboard,
        // clears the lists and cursor, requests the first page for the typed key and returns true
        // to consume the event; the key-up event falls through to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                if (newData != null) {
                    newData.clear();
                }
                adapter.clear();
                allData.clear();
                lastId = "";
                requestVipList("",searchEdit.getText().toString().trim());
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    //刷新名字
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name is updated only when MyApplication.foregroundCount is 0, the result code is 20
        // and the mName extra is present.
        if(MyApplication.foregroundCount == 0){
            if (resultCode == 20){
                if (data !=null && data.getStringExtra("mName") != null){
                    String mName = data.getStringExtra("mName");
                    // position defaults to 0 when the extra is missing; it indexes both allData
                    // and the adapter, which hold members in the same order.
                    int position = data.getIntExtra("position",0);
                    allData.get(position).setName(mName);
                    adapter.updateName(position,mName);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_manager);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens over the
        // search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When foregroundCount is 1, the list is reloaded from scratch with an empty key and
        // cursor, and the search box is emptied to match.
        if(MyApplication.foregroundCount == 1) {
            if (newData != null){
                newData.clear();
            }
            searchEdit.setText("");
            adapter.clear();
            allData.clear();
            requestVipList("","");
        }
    }
}
