/*
 * Shows the current shop's name, logo and region. Cached values from SharedPreferences appear
 * first, and server data replaces them on every resume. The request callback only parses JSON into
 * fields and posts a message code to handler, which does the view updates, preference writes and
 * navigation. Most rows open another shop screen. The logo row opens a bottom dialog that leads
 * either to the photo picker or to the camera. A camera result is downsampled, rotated upright,
 * rewritten to external storage and handed to the crop screen together with its path.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.ShopDetailBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.ImageUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.StorageUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

public class ShopManagerActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout titleBtnLayout;
    private TextView titleText;
    private TextView shopNameText;
    private RelativeLayout tableLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout versionLayout;
    private RelativeLayout logoLayout;
    private RelativeLayout nameLayout;
    private SimpleDraweeView shopLogo;
    private TextView addressText;
    private SharedPreferences prefs;
    private String token;
    /**
     * Regenerated for each request; the same string is sent as the time field and passed into the
     * signature, so the two always agree.
     */
    private String timestamp;
    private String shopId;
    private LoadingDialog loadingDialog;
    private String shopName;
    /**
     * Written by handleShopInfo just before message 3 is posted and read only in that handler
     * case, so it holds data from the latest successful response.
     */
    private ShopDetailBean.DataBean shopData;
    /**
     * Server info text from a -3001 response, set before message 4 is posted and shown as a toast
     * after logging out.
     */
    private String errorInfo;

    /**
     * Inflated once by showLogoDialog and reused together with dialog on later calls.
     */
    private View dialogView;
    private Dialog dialog;
    private RelativeLayout albumLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout cancelLayout;
    /**
     * One Bundle shared by the picker and crop launches; "target" is always "ShopLogo", and a
     * "url" put in after a camera capture stays in it for later launches.
     */
    Bundle extras = new Bundle();
    /**
     * Province, city and district joined with no separator; address is kept separately and is not
     * shown on this screen.
     */
    private String region;
    private String address;
    /**
     * Always points at dzg_logo.jpg in the external storage root, the file the camera writes to
     * and the rotated image replaces.
     */
    private File logoFile;


    /**
     * Created in a field initializer while the activity is built on the main thread, so
     * handleMessage runs there. Codes: 0 network failure, 3 success, 4 response code -3001, 5 any
     * other failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://网络请求失败
                    dismissLoading();
                    ToastUtils.showNetworkError(ShopManagerActivity.this);
                    break;
                case 3://请求数据成功
                    dismissLoading();
                    // Caching the name and logo URL lets initData here and in ShopTableActivity
                    // and ShopVersionActivity show them before a request returns.
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", shopData.getShop_name());
                    SharedPrefsUtils.putString(prefs, "URL", shopData.getImg());
                    // For example, province "A", city "B" and district "C" give "ABC".
                    region = shopData.getProvince() + shopData.getCity() + shopData.getDistrict();
                    address = shopData.getAddress();
                    addressText.setText(region);
                    Uri imgUri = Uri.parse(shopData.getImg());
                    shopLogo.setImageURI(imgUri);
                    shopNameText.setText(shopData.getShop_name());
                    break;
                case 4:
                    dismissLoading();
                    // A -3001 response clears the token, auto-login flag, saved credentials, shop
                    // id and shop name before sending the user to LoginActivity.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(ShopManagerActivity.this, LoginActivity.class, true);
                    Toast.makeText(ShopManagerActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    dismissLoading();
                    Toast.makeText(ShopManagerActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_manager_layout);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        linearLayoutInit();
    }

    /**
     * 查找控件并设置标题
     */
    private void linearLayoutInit() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        shopNameText = (TextView) findViewById(R.id.tv_shop_name);
        tableLayout = (RelativeLayout) findViewById(R.id.rl_shop_table);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_shop_adress);
        versionLayout = (RelativeLayout) findViewById(R.id.rl_shop_version);
        logoLayout = (RelativeLayout) findViewById(R.id.rl_shop_logo);
        shopLogo = (SimpleDraweeView) findViewById(R.id.iv_shop);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_shop_name);
        addressText = (TextView) findViewById(R.id.tv_shop_adress);
        titleText.setText("门店管理");
    }


    /**
     * 处理门店信息的响应
     *
     * @param json
     */
    private void handleShopInfo(String json) {
        Gson gson = new Gson();
        ShopDetailBean bean = gson.fromJson(json, ShopDetailBean.class);
        if (bean.getCode().equals("1")) {
            // shopData must be set before the message is sent, because case 3 reads it as soon as
            // the message is handled.
            shopData = bean.getData();
            handler.sendEmptyMessage(3);
        } else if (bean.getCode().equals("-3001")) {
            errorInfo = bean.getInfo();
            handler.sendEmptyMessage(4);
        } else {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        shopName = SharedPrefsUtils.getString(prefs, "SHOPNAME");
        Uri imgUri = Uri.parse(SharedPrefsUtils.getString(prefs, "URL"));
        shopLogo.setImageURI(imgUri);
        shopNameText.setText(shopName);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        tableLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        logoLayout.setOnClickListener(this);

    }

    /**
     * 请求门店信息
     */
    private void requestShopInfo() {
        timestamp = System.currentTimeMillis() + "";
        String url = "https://api.example/index/index";
        HttpUtils.postAsync(url, new FormEncodingBuilder()
                .add("job", "ixvetor.shop.info")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.info", timestamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    Log.e("TAG", result);
                    handleShopInfo(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(5);
                }

            }
        });
    }


    /**
     * 显示LOGO编辑对话框
     */
    private void showLogoDialog() {
        if (dialogView == null) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_update_img, null, true);
            dialog = new Dialog(this, R.style.defined_dialog);
            dialog.setContentView(dialogView);

        }
        albumLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_album);
        cameraLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_camera);
        cancelLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_cancel);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens with target "ShopLogo"; the picker handles the photo and this
                // screen is not called back.
                dialog.dismiss();
                extras.putString("target", "ShopLogo");
                Jump.toActivity(ShopManagerActivity.this, PhoneImageActivity.class, extras);
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //如果没有相机权限提示用户，并终止执行
                openCamera();
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    /**
     * 打开相机
     */
    private void openCamera() {

        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(ShopManagerActivity.this, "相机权限被禁止了，请开启相关权限", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //判断是否挂载了SD卡
            if (StorageUtils.isSdCardMounted()) {
                // EXTRA_OUTPUT makes the camera write to a fixed file, so onActivityResult reads
                // that file instead of the returned intent. Request code 6 matches the case there.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "dzg_logo.jpg")));
                startActivityForResult(intent, 6);
            }
        }
    }


    /**
     * 结束对话框
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 相机数据的回调处理
     *
     * @param requestCode 请求码
     * @param resultCode  响应码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6://拍照返回
                    //判断是否有SD卡
                    if (StorageUtils.isSdCardMounted()) {
                        //缩放比，表示缩小到原来的1/8
                        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
                        // For example, a 4000x3000 photo decodes to 500x375, which keeps the
                        // memory use small for a logo.
                        factoryOptions.inSampleSize = 8;
                        logoFile = new File(Environment.getExternalStorageDirectory(), "dzg_logo.jpg");
                        // decodeFile returns null when the file is missing or cannot be decoded,
                        // which gives the read-failure toast and stops.
                        Bitmap tempBitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath(), factoryOptions);
                        if (tempBitmap == null) {
                            Toast.makeText(ShopManagerActivity.this, "图片读取失败", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        //获取图片的旋转角度
                        int digress = ImageUtils.getExifRotation(logoFile.getAbsolutePath());
                        Bitmap bitmap = ImageUtils.rotateBitmap(tempBitmap, digress);

                        try {
                            // The rotated, downsampled image replaces the original at the same
                            // path, so the crop screen receives an upright, small image.
                            ImageUtils.saveToFile(bitmap, Environment.getExternalStorageDirectory(), "dzg_logo.jpg");
                            logoFile = new File(Environment.getExternalStorageDirectory(), "dzg_logo.jpg");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ShopManagerActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                            break;
                        }

                        File file = new File(logoFile.getPath());
                        String imgPath = file.getAbsolutePath();
                        //跳入裁剪界面
                        extras.putString("target", "ShopLogo");
                        extras.putString("url", imgPath);
                        Jump.toActivity(this, ClipImageActivity.class, extras);

                    } else {
                        //没有SD卡，照片无法存储
                        Toast.makeText(ShopManagerActivity.this, "未找到存储卡,无法存储照片!", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    }


    /**
     * 点击事件处理
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id; rows with no case here, such as the logo image itself, do
        // nothing.
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.rl_shop_adress:
                Jump.toActivity(ShopManagerActivity.this, InitMapActivity.class);
                break;
            case R.id.rl_shop_table:
                Jump.toActivity(ShopManagerActivity.this, ShopTableActivity.class);
                break;
            case R.id.rl_shop_version:
                Jump.toActivity(ShopManagerActivity.this, ShopVersionActivity.class);
                break;
            case R.id.rl_shop_name:
                Jump.toActivity(ShopManagerActivity.this, ModifyShopNameActivity.class);
                break;
            case R.id.rl_shop_logo:
                showLogoDialog();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        requestShopInfo();
        dismissLoading();
    }
}
