/*
 * Lets a signed-in user bind or unbind their shop to an Ele.me shop, or authorize Ele.me access
 * through a WebView. On start it reads the stored shop id and token and asks the server for the
 * shop's binding state. From there it either offers to unbind (unbind, then cancel authorization),
 * offers to authorize (fetch an authorization URL and load it), or lists the Ele.me user's shops
 * so the user can pick one to bind. Each network callback parses the JSON reply and posts a
 * numbered message to one Handler, which updates the UI on the main thread. The fields message,
 * authUrl and shops carry data from the parsers to the Handler.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.Context;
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
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.EleUserBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.IOException;
import java.util.List;

/**
 * Every server call posts to the same endpoint with appid, token, time, version, a job name and a
 * sign built from that job and time. Reply code "1" is success and "-3001" is an expired login;
 * any other code is a failure whose info text is shown to the user.
 */
public class BindEleActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView title;
    private WebView webView;

    private  SharedPreferences prefs;
    private String shopId;
    private String token;
    /**
     * Holds the server's info text for the Handler to show. Each parser sets it before sending the
     * message that reads it.
     */
    private String message;
    private String authUrl;              //授权的网址
    /**
     * Filled by parseUserInfo on success and read by showShopListDialog and its item clicks. It
     * stays null until the user-info call succeeds.
     */
    private List<EleUserBean.ShopsBean> shops;         //shop属性
    /**
     * The confirm dialog and its view are built once on first use and then reused, so its title
     * and listeners are set again on every show.
     */
    private Dialog deleteDialog;
    private View deleteDialogView;
    /**
     * Set to null by dismissLoading, so the next showLoading creates a fresh dialog.
     */
    private LoadingDialog loadingDialog;
    private Dialog shopDialog;
    private View shopDialogView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_bind_mei);
        // initView runs before initData because initData starts a request whose replies reach the
        // Handler, and the Handler uses the views and the WebView.
        initView();
        initData();
        setListeners();
    }

    /**
     * 初始化View
     */
    private void initView() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        title = (TextView) findViewById(R.id.tv_title);
        title.setText("绑定和解绑饿了么账号");

        webView = (WebView) findViewById(R.id.webView);
        //声明WebSettings ws
        WebSettings ws = webView.getSettings();
        //设置 Javascript 可用
        ws.setJavaScriptEnabled(true);
        // JavaScript, DOM storage and multiple windows are switched on so the authorization page
        // loaded by message 8 can run its scripts inside this WebView.
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //不显示内置缩放控件
        ws.setBuiltInZoomControls(false);
        //设置 webview 推荐使用的窗口，使html界面自适应屏幕
        ws.setLoadWithOverviewMode(true);
        //设置 JavaScript 可以打开 window，
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置webview 支持缩放
        ws.setSupportZoom(true);

  // 开启DOM storage API 功能
        ws.setDomStorageEnabled(true);
//不保存表单数据
        ws.setSaveFormData(false);
//不使用缓存
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
//允许使用file协议
        ws.setAllowFileAccess(true);
//使 webview 可以显示宽度大于 view 实际宽度的网页
        ws.setUseWideViewPort(true);
//表示 webview 可以打开多个窗口
        ws.setSupportMultipleWindows(true);
//表示 webview 自动加载图片
    ws.setLoadsImagesAutomatically(true);
//允许 webview 从网络上加载图片
    ws.setBlockNetworkImage(false);

// 显示垂直、水平方向的滚动条
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            // 在当前 WebView 中打开链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // setWebViewClient replaces the client set just above, so this is the client the WebView
        // uses. It logs every loaded resource and every navigation URL, and returns the default
        // result for navigation.
        webView.setWebViewClient(new WebViewClient() {
            //           该方法在WebView请求加载url,我们可以监听url操作
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i("*******url*****", url);
                if (url.contains("ele.me/authorize")) {
                }
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("*******uuurl*****", url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

//调用网页的js脚本（方法中内容为js的内容）
        webView.evaluateJavascript("授权成功", new ValueCallback<String>() {
            // When the script's result arrives, this logs the value, starts the Ele.me user-info
            // request, which leads to the shop list, and shows the loading dialog until that reply
            // is handled.
            public void handleValue(String value) {
                Log.i("*******value*****", value);
                requestUserInfo();      //读取店铺信息
                showLoading();
            }

            @Override
            public void onReceiveValue(String value) {
                handleValue(value);
            }
        });
    }

    /**
     * 解绑或授权的确认对话框
     */
    private void showDeleteDialog(final int type) {
        // Skips showing the dialog once the activity is finishing, because a dialog cannot be
        // attached to a window that is going away.
        if (isFinishing()) return;
        if (deleteDialogView == null) {
            deleteDialogView = View.inflate(this, R.layout.dialog_delete, null);
            deleteDialog = new Dialog(this, R.style.defined_dialog);
            deleteDialog.setContentView(deleteDialogView);
        }
        TextView cancel = (TextView) deleteDialogView.findViewById(R.id.tv_cancle);
        TextView confirm = (TextView) deleteDialogView.findViewById(R.id.tv_confirm);
        TextView tvTitle = (TextView) deleteDialogView.findViewById(R.id.tv_delete_title);

        // Type 1 means the shop is already bound, so confirm unbinds. Any other type means not
        // authorized, so confirm fetches the authorization URL. showDeleteDialog(2) is the only
        // other caller.
        if (type == 1) {
            tvTitle.setText("店铺已绑定，是否确定解除绑定？");
        } else {
            tvTitle.setText("店铺未授权，是否确定授权？");
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        // The listener is replaced on each call, so confirm always acts on the type passed to the
        // latest call, even though the dialog object is reused.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    requestUnbind();
                } else {
                    requestAuthUrl();
                }

                deleteDialog.dismiss();
            }
        });

        // Docks the dialog at the top of the screen at full width, with its height fitting its
        // content.
        Window dialogWindow = deleteDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();
    }

    /**
     * 解析店铺绑定状态
     * @param json
     */
    private void parseBindStatus(String json) {
        // Code "1" means the shop is bound (message 1), "-3001" means the login expired (message
        // 2), and anything else goes to message 3, which decides the next step from the info text.
        BaseBean baseBean = new Gson().fromJson(json, BaseBean.class);
        if (baseBean.getCode().equals("1")) {        //已绑定
            handler.sendEmptyMessage(1);
        } else if (baseBean.getCode().equals("-3001")) {      //登录失效
            message = baseBean.getInfo();
            handler.sendEmptyMessage(2);
        } else {
            message = baseBean.getInfo();
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Created along with the activity, so it runs messages on the main thread. No message can be
     * handled before onCreate returns, so the showLoading call in initData always comes before any
     * dismissLoading. Codes: 0 network or parse error, 2 expired login, the rest are the results
     * of the individual requests.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(BindEleActivity.this);
                    break;

                case 1:
                    dismissLoading();
                    showDeleteDialog(1);
                    Toast.makeText(BindEleActivity.this, "已绑定", Toast.LENGTH_LONG).show();
                    break;

                case 2:
                    dismissLoading();
                    // Clears the stored token, auto-login flag, credentials, shop id and shop
                    // name, then opens LoginActivity. The true flag passed to Jump presumably
                    // closes this screen, going by its use here.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(BindEleActivity.this, LoginActivity.class, true);
                    Toast.makeText(BindEleActivity.this, message, Toast.LENGTH_LONG).show();

                    break;

                case 3:
                    // The next step depends on the exact info text. "Not yet bound" goes straight
                    // to fetching Ele.me shops, and the loading dialog stays up until that reply.
                    // "Not yet authorized" asks the user to authorize with showDeleteDialog(2).
                    // Any other text is just shown to the user.
                    if (message.equals("尚未绑定")) {
                        requestUserInfo();
                    } else if (message.equals("尚未授权,请先授权")) {
                        dismissLoading();
                        Toast.makeText(BindEleActivity.this, message, Toast.LENGTH_LONG).show();
                        showDeleteDialog(2);
                    } else {
                        dismissLoading();
                        Toast.makeText(BindEleActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                    break;

                case 4:
                    // An unbind that succeeds is followed by cancelling authorization, and the
                    // loading state is left to the cancel result (messages 11, 13, 0 or 2).
                    requestAuthCancel();
                    break;

                case 5:
                    Toast.makeText(BindEleActivity.this, message, Toast.LENGTH_LONG).show();
                    dismissLoading();
                    break;

                case 6:
                    Toast.makeText(BindEleActivity.this, "绑定成功", Toast.LENGTH_LONG).show();    //结束这个界面
                    dismissLoading();
                    // After a successful bind the screen closes, because there is nothing left to
                    // do here.
                    finish();
                    break;

                case 7:
                    Toast.makeText(BindEleActivity.this, message, Toast.LENGTH_LONG).show();
                    break;

                case 8:   //加载网页，授权
                    // authUrl was set by parseAuthUrl just before this message was sent. Loading
                    // it shows the authorization page in this activity's WebView.
                    webView.loadUrl(authUrl);
                    dismissLoading();
                    break;

                case 9:
                    Toast.makeText(BindEleActivity.this, message, Toast.LENGTH_LONG).show();
                    dismissLoading();
                    break;

                case 10:      //显示店铺列表
                    dismissLoading();
                    showShopListDialog();
                    break;

                case 11:     //解绑成功
                    dismissLoading();
                    Toast.makeText(BindEleActivity.this, "解绑成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;

                // Shop-list failure and authorization-cancel failure are handled the same way:
                // show the server's text and drop the loading dialog.
                case 12:   //读取饿了么店铺失败
                case 13:   //取消授权失败
                    Toast.makeText(BindEleActivity.this, message, Toast.LENGTH_LONG).show();
                    dismissLoading();
                    break;
            }
        }
    };

    /**
     * 设置监听器
     */
    private void setListeners() {
        titleBtnLayout.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // shopId and token are read once here. Every request below reuses them, so a value changed
        // in prefs later is not seen by this screen.
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");

        requestShopMessage();
        showLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    /**
     * Adapter for the Ele.me shop list dialog. It shows each shop's name in one TextView of
     * item_area_manager_layout.
     */
    public class ShopAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<EleUserBean.ShopsBean> shops;

        public ShopAdapter(List<EleUserBean.ShopsBean> shops, Context context) {
            this.context = context;
            this.shops = shops;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the dialog shows no rows if shops was never filled.
            return shops != null ? shops.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return shops.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view and holder are made only when ListView has none to recycle. Recycled
            // rows reuse the TextView stored in the tag and only have their text reset.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_area_manager_layout, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_area_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(shops.get(position).getName());
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
        }
    }

    /**
     * 准备请求授权的Url
     */
    private void requestAuthUrl() {
        //请求接口
        long currentTime = System.currentTimeMillis();
        // The millisecond timestamp is sent as "time" and also fed into the sign, so the sign
        // changes on every call. For example, a clock reading of 1234 gives time "1234" and sign =
        // Md5Utils.sign(job, "1234").
        String time = currentTime + "";
        // Asks the server for the Ele.me authorization URL. An IOException or any exception while
        // reading or parsing the reply becomes message 0.
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.eleme.auth.url.get", time))
                .add("job", "ixvetor.eleme.auth.url.get")
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read inside try, so a failure to read or parse the reply goes to
                    // message 0 instead of escaping the callback.
                    String responseJson = response.body().string();
                    parseAuthUrl(responseJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 解析授权的Url
     * @param json
     */
    private void parseAuthUrl(String json) {
        // On code "1" the URL from the reply is saved before message 8 is sent, because the
        // Handler reads authUrl when it loads the page.
        BaseBean baseBean = new Gson().fromJson(json, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            authUrl = baseBean.getUrl();
            handler.sendEmptyMessage(8);
        } else if (baseBean.getCode().equals("-3001")) {
            message = baseBean.getInfo();
            handler.sendEmptyMessage(2);
        } else {
            message = baseBean.getInfo();
            handler.sendEmptyMessage(9);
        }
    }

    /**
     * 请求取消授权
     */
    private void requestAuthCancel() {
//请求接口
        long currentTime = System.currentTimeMillis();
        String time = currentTime + "";
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.eleme.auth.cancel", time))
                .add("job", "ixvetor.eleme.auth.cancel")
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseJson = response.body().string();
                    parseAuthCancelResult(responseJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 解析取消授权的结果
     * @param json
     */
    private void parseAuthCancelResult(String json) {
        BaseBean baseBean = new Gson().fromJson(json, BaseBean.class);
        // Message 11 closes the screen after showing that unbinding succeeded. This is only
        // reached through unbind followed by authorization cancel.
        if (baseBean.getCode().equals("1")) {
            handler.sendEmptyMessage(11);//成功
        } else if (baseBean.getCode().equals("-3001")) {
            message = baseBean.getInfo();
            handler.sendEmptyMessage(2);
        } else {
            message = baseBean.getInfo();
            handler.sendEmptyMessage(13);
        }
    }

    /**
     * 解绑
     */
    private void requestUnbind() {
        long currentTime = System.currentTimeMillis();         //取消绑定
        String time = currentTime + "";
        // Unbinds the shop in shopId. The result goes to parseUnbindResult, and a successful
        // unbind then chains into requestAuthCancel through message 4.
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.eleme.shop.unbinding", time))
                .add("job", "ixvetor.eleme.shop.unbinding")
                .add("body[shop_id]", shopId)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseJson = response.body().string();
                    parseUnbindResult(responseJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 解析解绑的结果
     * @param json
     */
    private void parseUnbindResult(String json) {
        BaseBean baseBean = new Gson().fromJson(json, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            // Message 4 triggers the authorization-cancel request, so a full unbind takes two
            // server calls in order.
            handler.sendEmptyMessage(4);   //解绑成功，向服务器请求取消授权

        } else if (baseBean.getCode().equals("-3001")) {
            message = baseBean.getInfo();
            handler.sendEmptyMessage(2);
        } else {
            message = baseBean.getInfo();
            handler.sendEmptyMessage(5);  //解绑失败
        }
    }

    /**
     * 请求饿了么用户信息
     */
    private void requestUserInfo() {
        long currentTime = System.currentTimeMillis();
        String time = currentTime + "";
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.eleme.user.info.get", time))
                .add("job", "ixvetor.eleme.user.info.get")
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseJson = response.body().string();
                    parseUserInfo(responseJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 请求店铺信息
     */
    private void requestShopMessage() {
        long currentTime = System.currentTimeMillis();
        String time = currentTime + "";
        // First request of the screen. It asks for the binding state of the stored shop, and
        // parseBindStatus chooses among messages 1, 2 and 3.
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.eleme.shop.message.get", time))
                .add("job", "ixvetor.eleme.shop.message.get")
                .add("body[shop_id]", shopId)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseJson = response.body().string();
                    parseBindStatus(responseJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 解析用户信息
     * @param json
     */
    private void parseUserInfo(String json) {
        // The reply is parsed as EleUserBean so the Ele.me shop list can be read. On success the
        // list is stored before message 10 opens the shop dialog.
        EleUserBean eleUserBean = new Gson().fromJson(json, EleUserBean.class);
        if (eleUserBean.getCode().equals("1")) {
            shops = eleUserBean.getShops();
            handler.sendEmptyMessage(10);
        } else if (eleUserBean.getCode().equals("-3001")) {
            message = eleUserBean.getInfo();
            handler.sendEmptyMessage(2);
        } else {
            message = eleUserBean.getInfo();
            handler.sendEmptyMessage(12);
        }
    }

    /**
     * 显示店铺列表的对话框
     */
    private void showShopListDialog() {
        if (isFinishing()) return;
        if (shopDialogView == null) {
            shopDialogView = View.inflate(this, R.layout.dialog_shop_lv_layout, null);
            shopDialog = new Dialog(this, R.style.defined_dialog);
            shopDialog.setContentView(shopDialogView);
        }
        ListView lvType = (ListView) shopDialogView.findViewById(R.id.lv_type);
        // A new adapter is set on every show, so the list always reflects the latest shops result
        // even though the dialog view is reused.
        lvType.setAdapter(new ShopAdapter(shops, this));
        lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the picked Ele.me shop's own id, not the list position. The dialog is
                // dismissed right after the bind request is started.
                requestBindShop(shops.get(position).getId());   //注意要传店铺的id值
                shopDialog.dismiss();
            }
        });

        Window dialogWindow = shopDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shopDialog.show();
    }

    /**
     * 选择店铺绑定
     * @param shopId
     */
    private void requestBindShop(String shopId) {
        long currentTime = System.currentTimeMillis();
        String time = currentTime + "";
        // The parameter shopId (the Ele.me shop picked from the list) hides the field of the same
        // name. this.shopId, the stored local shop, is sent as body[shop_id], and the parameter is
        // sent as body[eleme_shop_id].
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.eleme.shop.binding", time))
                .add("job", "ixvetor.eleme.shop.binding")
                .add("body[shop_id]", this.shopId)
                .add("body[eleme_shop_id]", shopId)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseJson = response.body().string();
                    parseShopBindResult(responseJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });

    }

    /**
     * 解析店铺绑定结果
     * @param json
     */
    private void parseShopBindResult(String json) {
        BaseBean baseBean = new Gson().fromJson(json, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            handler.sendEmptyMessage(6);
        } else if (baseBean.getCode().equals("-3001")) {
            message = baseBean.getInfo();
            handler.sendEmptyMessage(2);
        } else {
            message = baseBean.getInfo();
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * 显示加载中的对话框
     */
    private void showLoading() {
        // Creates the dialog only when none exists, so repeated calls reuse one dialog until
        // dismissLoading clears it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * 销毁加载中的对话框
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // The reference is dropped after dismissing, so a second dismissLoading does nothing
            // and the next showLoading builds a new dialog.
            loadingDialog = null;
        }

    }
}
