/*
 * Shows a web page for binding or unbinding the shop's external account, and picks which page from
 * a status request. On create it reads the shop id and token from shared preferences, posts a
 * status query and shows a loading dialog. Each network callback parses the reply and posts a
 * numbered message to handler, which does the follow-up work. Code 1 leads to the unbind-URL
 * request, and any other code except -3001 leads to the bind-URL request; the URL that comes back
 * is loaded into the WebView. Code -3001 from any of the three requests clears the stored login
 * and opens LoginActivity. The fields message and url carry data from the callbacks to the
 * handler, and each is written before its message is sent.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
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

//绑定美团账号页面

public class BindMeiActivity extends BaseActivity implements View.OnClickListener{

    //返回按钮
    private LinearLayout titleBtnLayout;
    //标题
    private TextView titleView;
    //webView
    private WebView webView;

    /**
     * Filled once in initData. token and shopId go into every request body, so they hold whatever
     * was stored at login.
     */
    private SharedPreferences preferences;
    private String shopId;
    private String token;
    //请求地址
    private String url;
    /**
     * Created lazily by showLoading and reset to null by hideLoading. A null value means no dialog
     * is up, and each showLoading after a hide builds a fresh dialog.
     */
    private LoadingDialog loadingDialog;
    //错误信息
    private String message;

    private void initViews(){
        titleBtnLayout=(LinearLayout)findViewById(R.id.title_btn_layout);
        titleView=(TextView)findViewById(R.id.tv_title);
        titleView.setText("绑定和解绑美团账号");
        webView=(WebView)findViewById(R.id.webView);

        WebSettings webSettings=webView.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        //提高渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //不显示缩放控件
        webSettings.setBuiltInZoomControls(false);
        //缩小内容以适应屏幕宽度
        webSettings.setLoadWithOverviewMode(true);
        // 设置允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置可调整大小
        webSettings.setSupportZoom(true);
        //启用DOM Storage
        webSettings.setDomStorageEnabled(true);
        //不保存表单数据
        webSettings.setSaveFormData(false);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //设置自适应屏幕大小
        webSettings.setUseWideViewPort(true);
        //多窗口
        webSettings.setSupportMultipleWindows(true);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //不阻止加载网络图片
        webSettings.setBlockNetworkImage(false);
        //设置滚动条
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        //设置WebViewClient
        webView.setWebViewClient(new WebViewClient(){
            // Every link, including redirects from the bind page, is loaded into this same
            // WebView. Returning true tells the WebView the app has handled the navigation itself,
            // so browsing stays inside this activity.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initData(){
        preferences= SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId= SharedPrefsUtils.getString(preferences,"SHOPID");
        token= SharedPrefsUtils.getString(preferences,"TOKEN");
        // The reply reaches the UI only through handler, whose messages cannot run until onCreate
        // returns. So showLoading always runs before any hideLoading, even though it is called
        // after the request starts.
        requestShopInfo();
        showLoading();
    }

    private void setListeners(){
        // Only the back button is wired. The WebView content handles its own clicks.
        titleBtnLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view with this listener, so it is the only id handled.
        switch(v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    private void handleShopInfoResponse(String json){
        // The reply code picks the next step. "1" means the shop is already bound (message 1),
        // "-3001" means the login is no longer accepted (message 2), and any other code leads to
        // the bind-URL request (message 3). A null body or missing code throws here, and
        // onResponse catches that and reports it as message 0.
        BaseBean baseBean=new Gson().fromJson(json,BaseBean.class);
        if(baseBean.getCode().equals("1")){
            handler.sendEmptyMessage(1);
        }else if(baseBean.getCode().equals("-3001")){
            message=baseBean.getInfo();
            handler.sendEmptyMessage(2);
        }else{
            message=baseBean.getInfo();
            handler.sendEmptyMessage(3);
        }
    }

    private void handleUnbindUrlResponse(String json){
        BaseBean baseBean=new Gson().fromJson(json,BaseBean.class);
        if(baseBean.getCode().equals("1")){
            // url is written before message 4 is posted, so the handler loads the new value.
            url=baseBean.getUrl();
            handler.sendEmptyMessage(4);
        }else if(baseBean.getCode().equals("-3001")){
            message=baseBean.getInfo();
            handler.sendEmptyMessage(2);
        }else {
            message=baseBean.getInfo();
            // Message 5 shows the server text only and leaves the WebView empty.
            handler.sendEmptyMessage(5);
        }
    }

    private void handleBindUrlResponse(String json){
        BaseBean baseBean=new Gson().fromJson(json,BaseBean.class);
        if(baseBean.getCode().equals("1")){
            url=baseBean.getUrl();
            handler.sendEmptyMessage(6);
        }else if(baseBean.getCode().equals("-3001")){
            message=baseBean.getInfo();
            handler.sendEmptyMessage(2);
        }else{
            message=baseBean.getInfo();
            // Message 7 is the bind-side twin of message 5: it toasts the server text and hides
            // the dialog.
            handler.sendEmptyMessage(7);
        }
    }

    private void requestShopInfo(){
        // The same timestamp string is sent as time and passed to the signature together with the
        // job name. Both must come from this one value.
        String requestTime=""+System.currentTimeMillis();
        // All three requests post to one endpoint with the same fields, and the job string picks
        // the operation. Each job string appears twice, as job and inside sign, so the two must be
        // changed together.
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("appid","YOUR_APP_ID")
                .add("access_token",token)
                .add("time",requestTime)
                .add("version","1.0")
                .add("sign",Md5Utils.sign("ixvetor.meituan.shop.message.get",requestTime))
                .add("job","ixvetor.meituan.shop.message.get")
                .add("body[shop_id]",shopId)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failures go to message 0, which hides the dialog and shows the generic
                // network toast.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try{
                    // Reading the body and parsing both sit inside the try. A bad body becomes
                    // message 0 rather than an uncaught exception on the callback thread.
                    String json=response.body().string();
                    handleShopInfoResponse(json);
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void requestUnbindUrl(){
        String requestTime=""+System.currentTimeMillis();
        // Same form as the status query; only the job string differs. Its reply chooses message 4
        // or 5.
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("appid","YOUR_APP_ID")
                .add("access_token",token)
                .add("time",requestTime)
                .add("version","1.0")
                .add("sign",Md5Utils.sign("ixvetor.meituan.unbinding.url.get",requestTime))
                .add("job","ixvetor.meituan.unbinding.url.get")
                .add("body[shop_id]",shopId)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try{
                    String json=response.body().string();
                    handleUnbindUrlResponse(json);
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void requestBindUrl(){
        String requestTime=""+System.currentTimeMillis();
        // Sent only after a status reply that was neither 1 nor -3001. Its reply chooses message 6
        // or 7.
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("appid","YOUR_APP_ID")
                .add("access_token",token)
                .add("time",requestTime)
                .add("version","1.0")
                .add("sign",Md5Utils.sign("ixvetor.meituan.binding.url.get",requestTime))
                .add("job","ixvetor.meituan.binding.url.get")
                .add("body[shop_id]",shopId)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try{
                    String json=response.body().string();
                    handleBindUrlResponse(json);
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity.
     * Callbacks post here, and all view and dialog work happens in handleMessage.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(BindMeiActivity.this);
                    break;
                // Message 1 leaves the dialog up, because the unbind-URL request it starts hides
                // it when that reply arrives.
                case 1:
                    requestUnbindUrl();
                    Toast.makeText(BindMeiActivity.this,"已绑定",Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    hideLoading();
                    // Clears the token, saved credentials, shop id, shop name and the auto-login
                    // flag before opening LoginActivity, so the next start needs a fresh sign-in.
                    SharedPrefsUtils.putString(preferences,"TOKEN","");
                    SharedPrefsUtils.putBoolean(preferences,"ISAUTOLOGIN",false);
                    SharedPrefsUtils.putString(preferences,"USERNAME","");
                    SharedPrefsUtils.putString(preferences,"PASSWORD","");
                    SharedPrefsUtils.putString(preferences,"SHOPID","");
                    SharedPrefsUtils.putString(preferences,"SHOPNAME","");
                    Jump.toActivity(BindMeiActivity.this,LoginActivity.class,true);
                    Toast.makeText(BindMeiActivity.this,message,Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // Like message 1, this keeps the dialog showing until the bind-URL reply
                    // arrives. The toast shows the server's status text.
                    requestBindUrl();
                    Toast.makeText(BindMeiActivity.this,message,Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    // Messages 4 and 6 do the same thing; they differ only in which request
                    // produced url.
                    webView.loadUrl(url);
                    hideLoading();
                    break;
                case 5:
                    Toast.makeText(BindMeiActivity.this,message,Toast.LENGTH_LONG).show();
                    hideLoading();
                    break;
                case 6:
                    webView.loadUrl(url);
                    hideLoading();
                    break;
                case 7:
                    hideLoading();
                    Toast.makeText(BindMeiActivity.this,message,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void showLoading(){
        // Builds the dialog only when none exists, so a repeated call reuses the dialog that is
        // already showing.
        if(loadingDialog==null){
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void hideLoading(){
        if(loadingDialog!=null){
            // Dismissing and then nulling the field makes a second hideLoading harmless.
            loadingDialog.dismiss();
            loadingDialog=null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_bind_mei);
        // setListeners needs titleBtnLayout, which initViews looks up, so initViews must come
        // first.
        initViews();
        initData();
        setListeners();
    }
}
