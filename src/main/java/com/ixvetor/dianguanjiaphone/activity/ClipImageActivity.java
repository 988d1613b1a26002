/*
 * Lets the user crop a locally stored image and saves the crop as a JPEG whose file name and
 * follow-up step depend on the "target" extra. onCreate reads the image path and target from the
 * intent, loads a downsampled bitmap into the ClipImageLayout, and wires two confirm controls that
 * run the same save sequence. Depending on target, the saved file is recorded in user preferences,
 * returned as a result, handed to an auth screen, or re-read, base64-encoded and posted as the
 * shop logo. The upload runs on an OkHttp callback thread and reports back through the handler,
 * which closes the loading dialog and the screen on the main thread.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.fragment.ProductEditFragment;
import com.ixvetor.dianguanjiaphone.ui.ClipImageLayout;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.ImageUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.RandomUtils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ClipImageActivity extends BaseActivity {
    private TextView titleView;
    private LinearLayout titleBackLayout;
    private SharedPreferences prefs;
    /**
     * Token and shop id are read from shared preferences under "TOKEN" and "SHOPID" in onCreate
     * and are only used as form fields in uploadLogo.
     */
    private String token;
    private TextView rightText;
    private PreferenceHelper userData;
    private String shopId;
    private RelativeLayout Save_layout;
    private ClipImageLayout clipImageLayout;
    /**
     * Path from the "url" extra; loadBitmap opens it directly with FileInputStream, so it must
     * name a file on the device.
     */
    private String imageUrl;

    private String target = "SettingActivity"; //存储对象标志，默认为设置中心
    private Bundle resultExtras = new Bundle();      //返回包裹
    /**
     * Source image shown for cropping, kept in a field so onDestroy can recycle it; the clipped
     * bitmaps made on confirm are locals and are not recycled here.
     */
    private Bitmap bitmap = null;
    /**
     * Static, so one dialog reference is shared by every instance of this screen; dismissLoading
     * nulls it so the next showLoading builds a dialog for the current activity.
     */
    public static LoadingDialog loadingDialog;
    /**
     * Created in onCreate only when the intent carries extras; uploadLogo calls it.
     */
    private static OkHttpClient httpClient;
    private static final MediaType pngMediaType = MediaType.parse("image/png");
    private String time;
    /**
     * Constructed on the main thread with the activity, so messages sent from OkHttp's worker
     * thread are handled on the UI thread. Codes: 0 means the request failed (onFailure), 1 means
     * the server returned code "1", 2 means any other code or a response that could not be read or
     * parsed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(ClipImageActivity.this);
                    break;
                case 1:
                    dismissLoading();
                    ClipImageActivity.this.finish();
                    Toast.makeText(ClipImageActivity.this, "图片设置成功", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    dismissLoading();
                    //提示上传失败
                    ClipImageActivity.this.finish();
                    Toast.makeText(ClipImageActivity.this, "图片设置失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_image);
        MyApplication.getInstance().addActivity(this);
        /* 标题栏 */
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("相片裁剪");
        titleBackLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        Save_layout = (RelativeLayout) findViewById(R.id.Save_layout);
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("确定");
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");

        // Without extras, imageUrl stays null and target keeps its default; if extras exist but
        // lack "target", getString returns null and replaces the default.
        if (getIntent() != null && getIntent().getExtras() != null) {
            imageUrl=getIntent().getExtras().getString("url");
            target = getIntent().getExtras().getString("target");
            httpClient = new OkHttpClient();
        }
        //确定按钮
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //禁止重复点击
                rightText.setEnabled(false);
                Save_layout.setEnabled(false);
                // Both confirm controls are disabled before any work so a second tap cannot start
                // another save; they are turned back on only in the catch block.
                Bitmap bitmap = clipImageLayout.clip();
                FileOutputStream fos = null;
                try {
                    File f;
                    // File name per target: the avatar includes the current login type, e.g. type
                    // A gives icon dir + "/qt_A.jpg"; the shop logo and both auth photos use fixed
                    // names, so each save overwrites the last; ProductDetail creates a new temp
                    // file "IMG_" + yyyyMMdd date + "_" + six random digits + ".jpg". The auth
                    // cases match with endsWith here but with equals below, so a target that only
                    // ends with "AuthPersonal" gets id_face.jpg yet takes the last branch
                    // afterwards.
                    if (target.equals("SettingActivity")) {     //头像
                        f = new File(MyApplication.getIconDir().getPath() + "/qt_" + userData.getString3("current_login_type") + ".jpg");
                    } else if (target.equals("ShopLogo")) {
                        f = new File(MyApplication.getIconDir().getPath() + "/dzg_logo.jpg");
                    } else if (target.equals("ProductDetail")) {
                        f = new File(MyApplication.getTempDir().getPath() + "/IMG_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new java.util.Date()) + "_" + RandomUtils.randomDigits(6) + ".jpg");
                    } else if (target.endsWith("AuthPersonal")) {
                        f = new File(MyApplication.getIconDir().getPath() + "/id_face.jpg");
                    } else if (target.endsWith("AuthCompany")) {
                        f = new File(MyApplication.getIconDir().getPath() + "/id_company_face.jpg");
                    } else {     //错误进入
                        f = null;
                    }
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    fos = new FileOutputStream(f);
                    // Quality 50 of 100 keeps files small, which also shrinks the base64 text sent
                    // for the logo.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.flush();
                    // Avatar path is stored under login type + "_icon", e.g. "A_icon" for type A,
                    // and the screen stays open.
                    if (target.equals("SettingActivity")) {         //设置头像跳入
                        userData.putString(userData.getString3("current_login_type") + "_icon", f.getPath());
                    } else if (target.equals("ShopLogo")) {         //店铺Logo
                        // The logo is decoded back from the file just written, so the uploaded
                        // image is the quality-50 JPEG, not the clipped bitmap itself.
                        Bitmap shopLogo=BitmapFactory.decodeFile(new File(f.getPath()).getAbsolutePath());
                        String img=ImageUtils.encodeBase64(shopLogo);
                        // The handler runs on this same main thread, so its reply is processed
                        // only after this click handler returns; showLoading therefore always runs
                        // before the handler's dismissLoading.
                        uploadLogo(img);
                        showLoading();
                    } else if (target.equals("ProductDetail")) {    //新产品详情
                        resultExtras.putString("url", f.getPath());
                        Intent intent = new Intent(ClipImageActivity.this, NewProductDetailActivity.class);
                        intent.putExtras(resultExtras);
                        // Result code 11 with the file path under "url" goes back to the screen
                        // that started this one, which keeps its unsaved edits.
                        ClipImageActivity.this.setResult(11, intent);//返回编辑界面以保持编辑的数据
                        ClipImageActivity.this.finish();
                    } else if (target.equals("AuthPersonal")) {             //身份证对象
                        resultExtras.putString("Id_photo", f.getPath());
                        // Auth targets open the matching auth screen with the photo path under
                        // "Id_photo" instead of returning a result.
                        Jump.toActivity(ClipImageActivity.this, AuthPersonalActivity.class, resultExtras);
                    } else if (target.equals("AuthCompany")) {              //公司营业执照
                        resultExtras.putString("Id_photo", f.getPath());
                        Jump.toActivity(ClipImageActivity.this, AuthCompanyActivity.class, resultExtras);
                    } else {  //返回一个状态类型(错误输出)
                        resultExtras.putString("status_photo_path", f.getPath());
                        ClipImageActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    rightText.setEnabled(true);
                    Save_layout.setEnabled(true);
                    Toast.makeText(ClipImageActivity.this, "图片设置失败", Toast.LENGTH_LONG).show();
                } finally {     //无论如何都要关闭流
                    try {
                        fos.close();
                    } catch (Exception e) {         //防止没有打开流直接关闭
                        e.printStackTrace();
                    }
                }
            }
        });
        //拍摄时的确定布局
        Save_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //禁止重复点击
                rightText.setEnabled(false);
                Save_layout.setEnabled(false);
                // Same save sequence as the title-bar confirm; the only difference is the
                // ProductDetail result intent, which names ProductEditFragment but carries the
                // same code 11 and "url" extra.
                Bitmap bitmap = clipImageLayout.clip();
                FileOutputStream fos = null;
                try {
                    File f;
                    if (target.equals("SettingActivity")) {     //头像
                        f = new File(MyApplication.getIconDir().getPath() + "/qt_" + userData.getString3("current_login_type") + ".jpg");
                    } else if (target.equals("ShopLogo")) {
                        f = new File(MyApplication.getIconDir().getPath() + "/dzg_logo.jpg");
                    } else if (target.equals("ProductDetail")) {
                        f = new File(MyApplication.getTempDir().getPath() + "/IMG_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new java.util.Date()) + "_" + RandomUtils.randomDigits(6) + ".jpg");
                    } else if (target.endsWith("AuthPersonal")) {
                        f = new File(MyApplication.getIconDir().getPath() + "/id_face.jpg");
                    } else if (target.endsWith("AuthCompany")) {
                        f = new File(MyApplication.getIconDir().getPath() + "/id_company_face.jpg");
                    } else {     //错误进入
                        f = null;
                    }
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    fos = new FileOutputStream(f);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.flush();
                    if (target.equals("SettingActivity")) {         //设置头像跳入
                        userData.putString(userData.getString3("current_login_type") + "_icon", f.getPath());
                    } else if (target.equals("ShopLogo")) {         //店铺Logo
                        Bitmap shopLogo=BitmapFactory.decodeFile(new File(f.getPath()).getAbsolutePath());
                        String img=ImageUtils.encodeBase64(shopLogo);
                        uploadLogo(img);
                        showLoading();
                    } else if (target.equals("ProductDetail")) {    //新产品详情
                        resultExtras.putString("url", f.getPath());
                        Intent intent = new Intent(ClipImageActivity.this, ProductEditFragment.class);
                        intent.putExtras(resultExtras);
                        ClipImageActivity.this.setResult(11, intent);//返回编辑界面以保持编辑的数据
                        ClipImageActivity.this.finish();
                    } else if (target.equals("AuthPersonal")) {             //身份证对象
                        resultExtras.putString("Id_photo", f.getPath());
                        Jump.toActivity(ClipImageActivity.this, AuthPersonalActivity.class, resultExtras);
                    } else if (target.equals("AuthCompany")) {              //公司营业执照
                        resultExtras.putString("Id_photo", f.getPath());
                        Jump.toActivity(ClipImageActivity.this, AuthCompanyActivity.class, resultExtras);
                    } else {  //返回一个状态类型(错误输出)
                        resultExtras.putString("status_photo_path", f.getPath());
                        ClipImageActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    rightText.setEnabled(true);
                    Save_layout.setEnabled(true);
                    Toast.makeText(ClipImageActivity.this, "图片设置失败", Toast.LENGTH_LONG).show();
                } finally {     //无论如何都要关闭流
                    try {
                        fos.close();
                    } catch (Exception e) {         //防止没有打开流直接关闭
                        e.printStackTrace();
                    }
                }
            }
        });
        // The clip view and userData are set after the listeners are attached; this works because
        // clip() and userData are only reached when a tap arrives, after onCreate returns.
        clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        bitmap = loadBitmap(imageUrl);
        clipImageLayout.setImage(new BitmapDrawable(bitmap));
        userData = new PreferenceHelper(this, "initUserData");
    }
    /**
     * Decodes the file at half width and half height (inSampleSize 2): a 4000x3000 photo becomes
     * 2000x1500, 3,000,000 pixels, about 12 MB at 4 bytes per ARGB_8888 pixel instead of 48 MB.
     * Any exception, such as a missing file, is printed and null is returned.
     */
    public static Bitmap loadBitmap(String imgpath) {
        Bitmap bitmap = null;
        FileInputStream f = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inDither = false;
            // 100 KB scratch buffer handed to the decoder for its temporary work.
            opts.inTempStorage = new byte[100 * 1024];
            //设置图片压缩比例为2
            opts.inSampleSize = 2;
            f = new FileInputStream(imgpath);
            if (f != null) {
                bitmap = BitmapFactory.decodeStream(f, null, opts);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
    /*
     * 显示加载
     */
    private void showLoading() {
        // An open dialog is reused, so repeated calls do not stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }
    /**
     * Does nothing when no dialog exists, which lets both the handler and onDestroy call it.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    /*
     * 实现商户Logo上传
     */
    private void uploadLogo(String picPath) {
        File file = new File(picPath);
        // Millisecond timestamp as text; this one value is sent as "time" and fed into the
        // signature below.
        time=System.currentTimeMillis()+"";
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("job", "ixvetor.shop.logo.update");
        builder.addFormDataPart("shop_id", shopId);
        builder.addFormDataPart("appid", "YOUR_APP_ID");
        builder.addFormDataPart("access_token",token);
        builder.addFormDataPart("time",time);
        builder.addFormDataPart("version","1.0");
        builder.addFormDataPart("logo_data",picPath);
        // Signature comes from the job name and the same time string sent above, so both fields
        // must use this one value.
        builder.addFormDataPart("sign", Md5Utils.sign("ixvetor.shop.logo.update", time));
        MultipartBody requestBody = builder.build();
        //创建请求对象,并传递请求对象
        Request request = new Request.Builder().url("https://api.shop.example/index/index").post(requestBody).build();
        // enqueue runs the call asynchronously; both callbacks run off the main thread and reach
        // the UI only through handler messages.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(0);
            }
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Reading the body or parsing it can throw; any exception becomes message 2,
                    // the same outcome as a rejected upload.
                    String result = response.body().string();
                    handleUploadResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }
    /*
     * 处理模块
     */
    private void handleUploadResponse(String response) {
        // Parses the JSON into BaseBean and treats code "1" as success; a null bean (Gson returns
        // null for empty input) or a null code throws NullPointerException, which onResponse turns
        // into message 2.
        Gson gson = new Gson();
        BaseBean bean = gson.fromJson(response, BaseBean.class);
        if(bean.getCode().equals("1")){
            handler.sendEmptyMessage(1);
        }else{
            handler.sendEmptyMessage(2);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open dialog so it does not outlive the activity, then frees the source
        // bitmap's pixel memory; System.gc is only a request to the runtime.
        dismissLoading();

        if (bitmap != null) {
            bitmap.recycle();
            System.gc(); //通知系统回收
        }
    }

}
