/*
 * Shows the cached shop name and logo and requests the shop's QR code image URL, which it displays
 * in qrImage. The request callback stores qrUrl and posts a code to handler, and handler does the
 * view updates on the main thread. Saving to the album downloads the image at qrUrl on a new
 * thread, keeps it in qrBitmap, and message 3 passes it to ImageUtils.saveToGallery. A save
 * therefore needs an earlier successful QR response; before that qrUrl is null and the download
 * fails with message 2.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.CodeImgBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.ImageUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.ScreenAdapter;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShopTableActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout titleBtnLayout;
    private TextView titleText;//标题
    private SimpleDraweeView shopImage;//店铺LOGO
    private TextView shopNameText;
    private TextView rightText;
    private SimpleDraweeView qrImage;
    private TextView saveText;
    private SharedPreferences prefs;
    private String shopId;
    private String token;
    private LoadingDialog loadingDialog;
    private String timestamp;
    /**
     * Set on the callback thread before message 1 is posted; read later by handler and by the
     * download thread.
     */
    private String qrUrl;
    /**
     * Written by the download thread just before message 3; null if the downloaded data could not
     * be decoded as an image.
     */
    Bitmap qrBitmap;

    /**
     * Codes: 0 network failure, 1 QR URL received, 2 request, parse or download failure, 3 bitmap
     * downloaded. Case 3 leaves the loading dialog alone because saving never shows it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(ShopTableActivity.this);
                    break;
                case 1:
                    dismissLoading();
                    Uri imgUri = Uri.parse(qrUrl);
                    qrImage.setImageURI(imgUri);
                    // scaleView is applied after the image URI is set, each time a QR response
                    // succeeds.
                    ScreenAdapter.scaleView(qrImage, 1040, 640, ShopTableActivity.this, null);
                    break;
                case 2:
                    dismissLoading();
                    Toast.makeText(ShopTableActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    ImageUtils.saveToGallery(ShopTableActivity.this, qrBitmap);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_table_layout);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        shopImage = (SimpleDraweeView) findViewById(R.id.iv_shop);
        shopNameText = (TextView) findViewById(R.id.tv_table_shop_name);
        rightText = (TextView) findViewById(R.id.tv_right);
        saveText = (TextView) findViewById(R.id.tv_save_to_album);
        qrImage = (SimpleDraweeView) findViewById(R.id.im_erweima);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setText("收款详情");
        rightText.setVisibility(View.VISIBLE);
        titleText.setText("门店卡台");
    }

    /**
     * 处理二维码的响应
     *
     * @param json
     */
    private void handleQrResponse(String json) {
        Gson gson = new Gson();
        CodeImgBean bean = gson.fromJson(json, CodeImgBean.class);
        if (bean.getCode().equals("1")) {
            qrUrl = bean.getQrcode_url();
            //向控件发送信息
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //共享参数获取shopid token
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        String shopName = SharedPrefsUtils.getString(prefs, "SHOPNAME");
        Uri imgUri = Uri.parse(SharedPrefsUtils.getString(prefs, "URL"));
        shopImage.setImageURI(imgUri);
        shopNameText.setText(shopName);
        requestQrCode();
        showLoading();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        rightText.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    /**
     * 请求二维码信息
     */
    private void requestQrCode() {
        timestamp = System.currentTimeMillis() + "";
        String url = "https://api.example/index/index";
        HttpUtils.postAsync(url, new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.collect.qrcode.get", timestamp))
                .add("job", "ixvetor.shop.collect.qrcode.get")
                .add("shop_id", shopId)
                .add("level", "2")
                .add("size", "")
                .add("margin", "2")
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    handleQrResponse(result);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }

            }
        });
    }


    /**
     * 点击事件的处理
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        // The save download runs on its own thread because network access is not allowed on the
        // main thread; results come back only through handler.
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_right:
                Jump.toActivity(ShopTableActivity.this, CardPayRecordActivity.class);
                break;
            case R.id.tv_save_to_album:
                new Thread() {
                    @Override
                    public void run() {
                        HttpURLConnection connection = null;
                        InputStream inputStream = null;
                        try {
                            // With qrUrl still null, or not a valid URL, this throws
                            // MalformedURLException, which posts 2 and shows the request-failure
                            // toast.
                            URL url = new URL(qrUrl); //创建URL
                            connection = (HttpURLConnection) url.openConnection(); //打开连接
                            connection.setDoInput(true); //允许输入
                            connection.connect(); //开始连接
                            inputStream = connection.getInputStream(); //获取输入流
                            // decodeStream returns null for data it cannot decode, and message 3
                            // is still posted in that case.
                            qrBitmap = BitmapFactory.decodeStream(inputStream); //解码获取图片资源
                            handler.sendEmptyMessage(3);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(2);
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                        super.run();
                    }
                }.start();

                break;
        }
    }

    /**
     * dialog显示
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * dialog隐藏
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
