/*
 * Fetches the shop's system notices and shows each one with its HTML content rendered, images
 * included. initData posts a signed request and shows a loading dialog; the OkHttp callback parses
 * the reply on a worker thread and signals messageHandler. For a non-empty result, the handler
 * fills spannedList with one null slot per notice. It then starts one thread per notice to turn
 * its HTML into a Spanned, downloading images on that thread. Each result comes back as message 18
 * with its index in arg1, and the adapter gets both lists and the dialog closes only when no null
 * slot remains.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.NoticeAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.SystemNoticeBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 系统通知
 *
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private PullToRefreshListView noticeListView;
    /**
     * Slot i holds the rendered content of noticeList entry i; a null slot means that notice is
     * still being rendered.
     */
    List<CharSequence> spannedList;
    private NoticeAdapter noticeAdapter;
    private TextView titleView;
    private LinearLayout titleBtnLayout;
    private SharedPreferences prefs;
    /**
     * Timestamp of the last request, sent as time and used in the signature.
     */
    private String timestamp;
    private String shopId;
    private String token;
    private List<SystemNoticeBean.ResultBean> noticeList;
    private String errorInfo;
    private LoadingDialog loadingDialog;

    private void initViews() {
        noticeListView = (PullToRefreshListView) findViewById(R.id.prlv_notice);
        // Pulling is disabled, so the list is loaded once, from onCreate.
        noticeListView.setMode(PullToRefreshBase.Mode.DISABLED);
        backImage = (ImageView) findViewById(R.id.im_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        noticeAdapter = new NoticeAdapter(this);
        noticeListView.setAdapter(noticeAdapter);
        spannedList  = new ArrayList<>();
        titleView.setText("系统通知");
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(this);
    }

    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs,"TOKEN");
        shopId = SharedPrefsUtils.getString(prefs,"SHOPID");
        //请求系统通知
        requestNotices();
        // The dialog is shown after the request is queued. Handler messages run on the main thread
        // only after onCreate returns, so a dismiss cannot come before this show.
        showLoading();
    }

    private void bindListeners() {
        backImage.setOnClickListener(this);
    }

    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 0 is a network or parse failure, 1 means notices were received, 2 is an empty
            // result, 18 means one notice was rendered, and 3 is a login reset.
            switch (msg.what){
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(NoticeActivity.this);
                    break;
                case 1:
                    // Reserving a null slot per notice lets the threads finish in any order and
                    // still land at their own index. Example: with 3 notices the list starts as
                    // [null, null, null]; if notice 2 finishes first it becomes [null, null, s2],
                    // and nothing is shown until the other two arrive.
                    spannedList.addAll(Collections.<CharSequence>nCopies(noticeList.size(), null));
                    for(int i = 0;i<noticeList.size();i++)
                    loadNoticeContent(noticeList.get(i).getContent(), i);
                    break;
                case 2:
                    dismissLoading();
                    break;
                case 18:
                    spannedList.set(msg.arg1, (CharSequence)msg.obj);
                    if(!spannedList.contains(null)) {
                        noticeAdapter.setSpannedContents(spannedList);
                        noticeAdapter.setNotices(noticeList);
                        dismissLoading();
                    }
                    break;
                // Clears the stored token, auto-login flag, credentials and shop, then jumps to
                // LoginActivity and shows errorInfo as a toast.
                case 3:
                    dismissLoading();
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs,"ISAUTOLOGIN",false);
                    SharedPrefsUtils.putString(prefs,"USERNAME","");
                    SharedPrefsUtils.putString(prefs,"PASSWORD","");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(NoticeActivity.this,LoginActivity.class,true);
                    Toast.makeText(NoticeActivity.this,errorInfo,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Runs on the OkHttp callback thread, so it only stores noticeList and posts a code; a null
     * parse result throws here and the catch in onResponse reports it as code 0.
     */
    private void parseNoticeData(String loadString) {
        Gson gson = new Gson();
        SystemNoticeBean noticeBean = gson.fromJson(loadString,SystemNoticeBean.class);
        // The decision rests on the count field, not on the size of the result list.
        if (noticeBean.getCount() > 0){
            noticeList = noticeBean.getResult();
            messageHandler.sendEmptyMessage(1);
        }else{
            messageHandler.sendEmptyMessage(2);
        }
    }

    private void requestNotices() {
        timestamp = System.currentTimeMillis()+"";
        HttpUtils.postAsync("https://api.store-service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.service.system.notice.list.get")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("time",timestamp)
                .add("version","1.0")
                .add("sign",Md5Utils.sign("ixvetor.service.system.notice.list.get",timestamp)).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                messageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String ss = response.body().string();
                    Log.e("TAG", ss);
                    parseNoticeData(ss);

                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(0);
                }
            }
        });
    }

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
            loadingDialog = null;
        }
    }

    public void loadNoticeContent(final String htmlStr, final int index){

        new Thread(new Runnable() {
            // The message is obtained when the Runnable is built on the main thread, then filled
            // and sent from the worker thread.
            Message msg = messageHandler.obtainMessage();
            @Override
            public void run() {

                // Html.fromHtml calls this for each image tag on the worker thread, so the
                // blocking URL download stays off the main thread.
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // 根据source获取Drawable对象
                        Drawable drawable = null;
                        {
                            try {
                                // 注意，在Html.fromHtml()处执行
                                InputStream in = new URL(source).openStream();
                                drawable = Drawable.createFromStream(in, null);
                                // The image keeps its intrinsic pixel size. If the stream can't be
                                // decoded, the null drawable throws here and the catch below
                                // leaves drawable null for that image.
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            return drawable;
                        }
                    }
                };

                // Passing null as the tag handler leaves unknown tags without custom handling.
                Spanned spanned = Html.fromHtml(htmlStr, imageGetter, null);
                msg.what = 18;
                msg.arg1 = index;
                msg.obj = spanned;
                // The index in arg1 tells the handler which slot of spannedList to fill.
                messageHandler.sendMessage(msg);
            }
        }).start();

    }

    @Override
    public void onClick(View view) {
        // The back image and the title button both close the screen.
        switch (view.getId()){
            case R.id.im_back:
                finish();
                break;
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        MyApplication.getInstance().addActivity(this);

        initViews();
        initData();
        bindListeners();
    }
}
