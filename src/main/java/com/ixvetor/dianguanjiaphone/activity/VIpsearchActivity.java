/*
 * Lets the user search members by a key and pick one, returning the chosen entry to the calling
 * activity as a Serializable extra named "VIP" with RESULT_OK. A search starts from the Search
 * button or the keyboard's search action with pageIndex 1 and an empty cursor, while the list's
 * load-more callback sets pageIndex to 2 and sends lastId. Responses are parsed on the OkHttp
 * thread and handed to the handler, which replaces or appends rows on the main thread depending on
 * pageIndex. A touch outside the focused EditText hides the soft keyboard.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.VipSearchAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.VIPListBean;
import com.ixvetor.dianguanjiaphone.ui.AnimRFLinearLayoutManager;
import com.ixvetor.dianguanjiaphone.ui.AnimRFRecyclerView;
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

public class VIpsearchActivity extends BaseActivity {

    private AnimRFRecyclerView recyclerView;
    private VipSearchAdapter adapter;
    private ImageView backButton;
    private TextView titleView;
    private LinearLayout titleBtnLayout;
    private TextView rightButton;
    private EditText searchEdit;
    /**
     * Cursor taken from the last page received; sent as last_id only when pageIndex is not 1.
     */
    private String lastId = "";
    private View footerView;
    private SharedPreferences prefs;
    private String token;
    private String requestTime;
    /**
     * Latest page, parsed on the network thread by handleSearchResponse and read by the handler on
     * the main thread.
     */
    private List<VIPListBean.DataBean> newData;
    /**
     * 1 marks a fresh search that replaces the rows and sends an empty cursor; 2 marks load-more,
     * which sends lastId and appends.
     */
    private int pageIndex = 1;
    /**
     * Rows that the item click reads by position; after a first page it refers to the same list
     * object as newData.
     */
    private List<VIPListBean.DataBean> allData;
    private String errorInfo;

    /**
     * Reads the saved token before any listener can start a request, adds the footer before the
     * adapter is attached, and wires both search triggers to reset pageIndex to 1.
     */
    private void initViews() {
        allData = new ArrayList<>();
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        recyclerView = (AnimRFRecyclerView) findViewById(R.id.rl_vip);
        footerView = View.inflate(this, R.layout.footerview, null);
        recyclerView.addFooterView(footerView);
        recyclerView.setLayoutManager(new AnimRFLinearLayoutManager(this));
        searchEdit = (EditText) findViewById(R.id.ev_search);
        backButton = (ImageView) findViewById(R.id.im_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("会员账号");
        rightButton = (TextView) findViewById(R.id.tv_right);
        rightButton.setText("搜索");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting to 1 makes requestSearch send an empty last_id and makes the handler
                // replace the rows instead of appending.
                pageIndex = 1;
                requestSearch(searchEdit.getText().toString());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter = new VipSearchAdapter(this);
        adapter.setOnItemClickListener(new VipSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Hands the tapped member back to the caller and closes this screen.
                VIPListBean.DataBean bean = allData.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("VIP",bean);
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    pageIndex = 1;
                    requestSearch(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView.setLoadDataListener(new AnimRFRecyclerView.OnLoadDataListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Setting pageIndex to 2 makes the request carry lastId and the handler append;
                // the key is read from the search box again, so it is whatever is typed at that
                // moment.
                pageIndex = 2;
                requestSearch(searchEdit.getText().toString());
            }
        });
    }

    /**
     * Created on the main thread to receive results posted from the OkHttp thread. what values: 1
     * failure, 4 a page in newData, 5 server error text in errorInfo, 6 expired login.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            recyclerView.setFocusable(true);
            recyclerView.hasFocus();
            switch (msg.what) {
                case 1:
                    ToastUtils.showNetworkError(VIpsearchActivity.this);
                    // Ends the load-more state so another load can start after a failure.
                    recyclerView.loadMoreComplete();
                    break;
                case 4:
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.loadMoreComplete();
                    if (newData != null && newData.size() > 0) {
                        // A first page replaces both the adapter rows and allData; a later page is
                        // appended to the adapter.
                        if (pageIndex == 1) {
                            adapter.setItems(newData);
                            allData = newData;
                        } else {
                            adapter.appendItems(newData);
                        }
                        // Advances the cursor to the id of the page's last member; if that id is
                        // 88, the next load-more sends last_id=88.
                        lastId = newData.get(newData.size() - 1).getId();
                    } else if (pageIndex == 1) {
                        allData = new ArrayList<>();
                        adapter.setItems(allData);
                    }
                    break;
                case 5:
                    Toast.makeText(VIpsearchActivity.this,errorInfo,Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // Wipes the stored token, auto-login flag, credentials and shop fields, then
                    // opens the login screen and shows the server's message.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(VIpsearchActivity.this, LoginActivity.class, true);
                    Toast.makeText(VIpsearchActivity.this,errorInfo,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Posts a signed request for up to 20 members matching s, using pageIndex to choose between an
     * empty cursor and lastId. The time parameter and the signature both use the same stored
     * requestTime.
     */
    private void requestSearch(String s) {
        requestTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.storemanager.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.member.list.get")
                .add("key", s)
                .add("page_size", "20")
                .add("last_id", pageIndex == 1 ? "" : lastId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.member.list.get", requestTime))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String string = response.body().string();
                    handleSearchResponse(string);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window rectangle; a
     * null or non-EditText v gives false. Example: an EditText at (40, 200) sized 600 by 80 spans
     * x 40 to 640 and y 200 to 280, so a touch at (300, 250) gives false and one at (300, 400)
     * gives true. The comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isTouchOutsideEdit(View v, MotionEvent event) {
        boolean wasInsideEditText = false;
        if (v != null && (v instanceof EditText)) {
            int[] arrayOfInt = {
                    0, 0
            };
            v.getLocationInWindow(arrayOfInt);
            int i = arrayOfInt[0];
            int j = arrayOfInt[1];
            int k = j + v.getHeight();
            int l = i + v.getWidth();
            if ((event.getX() > i && event.getX() < l && event.getY() > j && event.getY() < k)) {
                wasInsideEditText = false;
            } else {
                wasInsideEditText = true;
            }
        }
        return wasInsideEditText;
    }

    /**
     * Runs on the callback thread: code "1" stores the page and posts 4, and any other code stores
     * the server's info text and posts 5. A parse exception propagates to onResponse, which turns
     * it into message 1.
     */
    private void handleSearchResponse(String string) {
        Gson gson = new Gson();
        VIPListBean searchBean = gson.fromJson(string, VIPListBean.class);
        if (searchBean.getCode().equals("1")) {
            newData = searchBean.getData();
            handler.sendEmptyMessage(4);
        }else {
            errorInfo = searchBean.getInfo();
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled ;

        // On each ACTION_DOWN the keyboard is hidden when the focused view is an EditText and the
        // touch lands outside it; focusView cannot be null inside the branch, because
        // isTouchOutsideEdit returns false for null.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focusView = getCurrentFocus();
            if (isTouchOutsideEdit(focusView, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
            }
            handled = super.dispatchTouchEvent(ev);
        }
        else {
            // Every other action goes straight to the window and falls back to onTouchEvent when
            // no view consumed it.
            if (getWindow().superDispatchTouchEvent(ev)) {
                handled = true;
            }
            else {
                return onTouchEvent(ev);
            }
        }
        return handled;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipsearch);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens over the
        // search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }
}
