/*
 * Runs a two-tab form for enterprise store certification: one tab collects company, legal-person,
 * contact and address fields, and the other collects eight photos. For each photo slot, a dialog
 * offers the album or the camera. A captured photo is downsampled, rotated and passed to a
 * cropping screen, and the cropped file returns through onNewIntent, where it is uploaded as
 * multipart. Network callbacks run off the main thread, so they only set shared fields
 * (uploadedUrl, errorInfo) and post a message code to uiHandler, which updates the UI.
 * selectedImageType links these steps: the slot chosen when the dialog opens decides which preview
 * is set and which path field receives the uploaded URL.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.CertificationImgBean;
import com.ixvetor.dianguanjiaphone.ui.AddressPickerPopup;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.ImageUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.StorageUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements View.OnClickListener itself, so one onClick switch on view id handles every control
 * registered in bindClickListeners.
 */
public class AuthCompanyActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout titleBarLayout; // 标题栏
    private TextView titleText;
    private EditText companyNameEdit; // 企业名称
    private EditText licenseNumEdit; // 企业执照号
    private EditText applicationNameEdit; // 申请人名字
    private EditText idNumberEdit; // 申请人身份证
    private EditText contactNameEdit; // 联系人姓名

    private TextView addressText; // 企业地址
    private EditText detailAddressEdit; // 详细地址
    private EditText phoneEdit; // 联系人电话
    private TextView confirmButton; // 提交按钮


    private ImageView idFaceImage; // 法人身份证正面照片
    private ImageView idOppositeImage; // 法人身份证反面照片
    private ImageView licenceFaceImage; // 营业执照照片
    private ImageView licenceOppositeImage; // 餐饮许可证照片
    private ImageView shopFaceImage; // 门店照片
    private ImageView handIdImage; // 手持身份证照片
    private ImageView shopTableImage; // 收银台照片
    private ImageView shopInImage; // 店内照片

    private ImageView cancelButton;
    private Dialog photoDialog; // 上传图片的dialog
    private View dialogView; // dialog 中的view
    private RelativeLayout albumLayout; // 打开相册的按钮
    private RelativeLayout cameraLayout; // 打开相机的按钮
    private LinearLayout shopInfoLayout; // 显示填写信息的按钮
    private LinearLayout updateImgLayout; // 显示上传图片的按钮
    private TextView shopInfoText; // 填写信息
    private TextView updateImgText; // 上传图片文字
    private View shopInfoLine; // 填写信息下面的红色分割线
    private View updateImgLine; // 上传图片下面的红色分割线
    private TextView nextButton; // 下一步按钮
    private ScrollView imgScrollView; // 上传图片的scrollView


    private String province; // 省
    private String city; // 市
    private String county; // 县

    private static final MediaType PNG_MEDIA_TYPE = MediaType.parse("image/png"); // 用来上传图片

    /**
     * Static, yet initViews assigns a new client each time an instance is created; only
     * uploadImage uses it, while submitting goes through HttpUtils.
     */
    private static OkHttpClient httpClient;
    private LoadingDialog loadingDialog;
    private GoogleApiClient googleApiClient;
    private SharedPreferences prefs;
    private String shopId;
    private String accessToken;
    /**
     * Shared by uploadImage and submitCertification; each request overwrites it just before
     * building its form, and the same value is sent as "time" and fed into the signature.
     */
    private String requestTimestamp;
    /**
     * Written on the network thread in handleSubmitResponse before message 5 is posted, so the
     * handler reads the server's text.
     */
    private String errorInfo;
    /**
     * Points to the fixed camera output file on external storage; each capture overwrites the same
     * file.
     */
    private File photoFile;
    private String photoPath; //上传图片的路径
    private String uploadedUrl; // 上传成功之后的图片地址

    // 标记图片的上传位置，1：营业执照照片，2：餐饮许可证照片，3：法人身份证正面照， 4：法人身份证反面照，
    // 5：手持身份证照，6：门店照片，7：收银台照片，8：店内照
    private int selectedImageType = 0;

    /**
     * Hold server URLs, not local files; an empty string means the slot has not been uploaded yet,
     * and the submit check relies on that.
     */
    String idCardFrontPath = "";  // 法人身份证正面照片
    String idCardBackPath = "";   // 法人身份证反面照片
    String hygienePermitPath = ""; // 餐饮卫生许可证
    String licencePath = ""; // 营业执照
    String shopFacePath = "";  // 门店照片
    String handIdPath = "";  // 手持身份证照片
    String cashierPath = ""; // 收银台照片
    String shopInPath = ""; // 店内照片

    private int viewState = 1; // 当前显示的是填写信息还是上传图片
    /**
     * One Bundle is reused for both the album and the crop launches, so keys put earlier stay in
     * it for later launches.
     */
    private Bundle extrasBundle = new Bundle();


    // 解析上传图片的结果
    private void handleImageUploadResult(String result) {
        // Runs on the OkHttp callback thread: it stores the returned URL in uploadedUrl and posts
        // 2 when code equals "1", otherwise posts 3, so the main thread files the URL by the
        // current selectedImageType.
        Gson gson = new Gson();
        CertificationImgBean mCertificationImgBean = gson.fromJson(result, CertificationImgBean.class);
        // getCode() is compared directly, so a response body that parses to null or lacks a code
        // throws here on the callback thread.
        if (mCertificationImgBean.getCode().equals("1")) {
            uploadedUrl = mCertificationImgBean.getReal();
            uiHandler.sendEmptyMessage(2);
        } else {
            uiHandler.sendEmptyMessage(3);
        }
    }

    //向服务端提交数据
    private void submitCertification(String nameSubmit, String idSubmit, String contactsSubmit, String addressSubmit, String detailAddressSubmit,
                                     String contactNumSubmit) {
        // Sends every text field, the picked region and the upload URLs in one signed form POST;
        // the reply is parsed in handleSubmitResponse, which posts 4 on success or 5 with the
        // server's info.
        requestTimestamp = System.currentTimeMillis() + "";
        // Builds a JSON-style array of two URLs by string concatenation, e.g. cashierPath "a" and
        // shopInPath "b" give ["a","b"]; quotes inside a URL are not escaped.
        String imagesStr = "[\"" + cashierPath + "\",\"" + shopInPath + "\"]";
        HttpUtils.postAsync("https://api.store-backend.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.certification.submit")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", accessToken)
                .add("time", requestTimestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.certification.submit", requestTimestamp))
                .add("type", "企业")
                .add("company_name", companyNameEdit.getText().toString().trim())
                .add("company_license_num", licenseNumEdit.getText().toString().trim())
                .add("real_name", nameSubmit)
                .add("real_id", idSubmit)
                .add("contact_name", contactsSubmit)
                .add("contact_tel", contactNumSubmit)
                .add("province", province)
                .add("city", city)
                .add("county", county)
                .add("address", detailAddressSubmit)
                .add("img_lic", licencePath)
                .add("img_hyg_lic", hygienePermitPath)
                .add("img_idcard_front", idCardFrontPath)
                .add("img_idcard_back", idCardBackPath)
                .add("img_hold", handIdPath)
                .add("img_shop", shopFacePath)
                .add("imgs", imagesStr)
                .build(), new Callback() {
            // Transport failure maps to message 1, the same network-error toast used by the image
            // upload.
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                // Any exception while reading or parsing the body is also reported as message 1
                // rather than a submit error.
                try {
                    String result = response.body().string();
                    Log.e("TAG", result);
                    handleSubmitResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Compares the touch point with the view's window-space rectangle using strict inequalities.
     * For an edit at left 100, top 200, width 300 and height 50, only 100<x<400 and 200<y<250
     * count as inside, so the edge is outside. A null or non-EditText focus returns false, which
     * keeps the keyboard up.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent ev) {
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * Must run after setContentView, since every lookup depends on that layout; bindClickListeners
     * and the tab methods then use these references.
     */
    private void initViews() {
        titleBarLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        companyNameEdit = (EditText) findViewById(R.id.et_company_name);
        licenseNumEdit = (EditText) findViewById(R.id.et_company_id_num);
        applicationNameEdit = (EditText) findViewById(R.id.et_company_application_name);
        idNumberEdit = (EditText) findViewById(R.id.et_company_id);
        contactNameEdit = (EditText) findViewById(R.id.et_contacts_name);
        addressText = (TextView) findViewById(R.id.et_company_address);
        detailAddressEdit = (EditText) findViewById(R.id.et_company_detail_address);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        idFaceImage = (ImageView) findViewById(R.id.iv_face);
        idOppositeImage = (ImageView) findViewById(R.id.iv_opposite);
        licenceFaceImage = (ImageView) findViewById(R.id.iv_licence_face);
        licenceOppositeImage = (ImageView) findViewById(R.id.iv_licence_opposite);
        shopFaceImage = (ImageView) findViewById(R.id.iv_shop_face);
        handIdImage = (ImageView) findViewById(R.id.iv_hand_id);
        shopTableImage = (ImageView) findViewById(R.id.iv_shop_table);
        shopInImage = (ImageView) findViewById(R.id.iv_shop_in);
        shopInfoLine = findViewById(R.id.view_line_1);
        updateImgLine = findViewById(R.id.view_line_2);
        shopInfoText = (TextView) findViewById(R.id.tv_shop_info);
        updateImgText = (TextView) findViewById(R.id.tv_update_img);
        shopInfoLayout = (LinearLayout) findViewById(R.id.ll_shop_info);
        updateImgLayout = (LinearLayout) findViewById(R.id.ll_update_img);
        nextButton = (TextView) findViewById(R.id.btn_next);
        imgScrollView = (ScrollView) findViewById(R.id.sv_img);
        // Applies the tab appearance for the starting viewState (1 at creation), the same branches
        // as updateViewState; any value other than 1 shows the photo tab.
        if (viewState == 1) {
            shopInfoLine.setVisibility(View.VISIBLE);
            updateImgLine.setVisibility(View.GONE);
            shopInfoText.setTextColor(Color.parseColor("#EC3F53"));
            updateImgText.setTextColor(Color.parseColor("#9c9c9c"));
            imgScrollView.setVisibility(View.GONE);
        } else {
            imgScrollView.setVisibility(View.VISIBLE);
            updateImgLine.setVisibility(View.VISIBLE);
            shopInfoLine.setVisibility(View.GONE);
            updateImgText.setTextColor(Color.parseColor("#EC3F53"));
            shopInfoText.setTextColor(Color.parseColor("#9c9c9c"));
        }
        // Recreated here and never reused across activities; uploadImage needs this assignment
        // done first.
        httpClient = new OkHttpClient();
        titleText.setText("企业认证");
    }

    /**
     * Created on the thread that constructs the activity, so handleMessage runs on the main thread
     * and may touch views posted from network callbacks.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 1 network failure, 2 upload succeeded, 3 upload rejected, 4 submit succeeded,
            // 5 submit rejected with errorInfo; unknown codes are ignored.
            switch (msg.what) {
                case 1:
                    hideLoading();
                    ToastUtils.showNetworkError(AuthCompanyActivity.this);
                    break;
                case 2:
                    hideLoading();
                    // Reads selectedImageType at delivery time, so the URL lands in whichever slot
                    // is selected then; a type outside 1..8 drops the URL.
                    if (selectedImageType == 1) {
                        licencePath = uploadedUrl;
                    } else if (selectedImageType == 2) {
                        hygienePermitPath = uploadedUrl;
                    } else if (selectedImageType == 3) {
                        idCardFrontPath = uploadedUrl;
                    } else if (selectedImageType == 4) {
                        idCardBackPath = uploadedUrl;
                    } else if (selectedImageType == 5) {
                        handIdPath = uploadedUrl;
                    } else if (selectedImageType == 6) {
                        shopFacePath = uploadedUrl;
                    } else if (selectedImageType == 7) {
                        cashierPath = uploadedUrl;
                    } else if (selectedImageType == 8) {
                        shopInPath = uploadedUrl;
                    }
                    break;
                case 3:
                    hideLoading();
                    Toast.makeText(AuthCompanyActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                    break;
                // Submit results do not touch the loading dialog; only the upload paths show and
                // hide it.
                case 4:
                    Jump.toActivity(AuthCompanyActivity.this, SettingActivity.class, true);
                    Toast.makeText(AuthCompanyActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(AuthCompanyActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    // 解析服务端返回的数据
    private void handleSubmitResponse(String result) {
        // Same pattern as the upload parser: code "1" leads to message 4, anything else copies the
        // server's info into errorInfo before posting 5, so the field is set before the handler
        // reads it.
        Gson gson = new Gson();
        BaseBean mBaseBean = gson.fromJson(result, BaseBean.class);
        if (mBaseBean.getCode().equals("1")) {
            uiHandler.sendEmptyMessage(4);
        } else {
            errorInfo = mBaseBean.getInfo();
            uiHandler.sendEmptyMessage(5);
        }
    }

    // 从本地取出店铺ID和Token
    private void loadUserInfo() {
        // Shop id and token are read once at creation and used unchanged by every upload and
        // submit until the activity is recreated.
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    // 绑定点击事件
    private void bindClickListeners() {
        // Every clickable view routes to this activity's onClick; a view left out here never
        // reaches its case in the switch.
        titleBarLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        handIdImage.setOnClickListener(this);
        licenceOppositeImage.setOnClickListener(this);
        licenceFaceImage.setOnClickListener(this);
        shopFaceImage.setOnClickListener(this);
        idFaceImage.setOnClickListener(this);
        idOppositeImage.setOnClickListener(this);
        shopInImage.setOnClickListener(this);
        shopTableImage.setOnClickListener(this);
        addressText.setOnClickListener(this);
        updateImgLayout.setOnClickListener(this);
        shopInfoLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    // 显示上传图片的对话框
    private void showImageDialog() {
        // The dialog and its view are built once and reused; the lookups and listener assignments
        // below repeat on each call and replace the earlier listeners.
        if (dialogView == null) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_ren_img, null, true);
            photoDialog = new Dialog(this, R.style.defined_dialog);
            photoDialog.setContentView(dialogView);
        }
        // Dialog title and sample image are chosen by selectedImageType, which the tapped slot
        // sets just before this call.
        albumLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_album);
        cameraLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_camera);
        cancelButton = (ImageView) dialogView.findViewById(R.id.rl_cancel);
        TextView dialogTitleText = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
        ImageView renPhotoImage = (ImageView) dialogView.findViewById(R.id.iv_rz_photo);
        if (selectedImageType == 1) {
            dialogTitleText.setText("上传营业执照照片");
            renPhotoImage.setImageResource(R.mipmap.rz_yingye);
        } else if (selectedImageType == 2) {
            dialogTitleText.setText("上传餐饮许可证照片");
            renPhotoImage.setImageResource(R.mipmap.rz_weisheng);
        } else if (selectedImageType == 3) {
            dialogTitleText.setText("上传营身份证正面照片");
            renPhotoImage.setImageResource(R.mipmap.rz_zhengmian);
        } else if (selectedImageType == 4) {
            dialogTitleText.setText("上传身份证反面照片");
            renPhotoImage.setImageResource(R.mipmap.rz_fanmian);
        } else if (selectedImageType == 5) {
            dialogTitleText.setText("上传手持身份证照片");
            renPhotoImage.setImageResource(R.mipmap.rz_shouchi);
        } else if (selectedImageType == 6) {
            dialogTitleText.setText("上传门头照照片");
            renPhotoImage.setImageResource(R.mipmap.rz_mendian);
        } else if (selectedImageType == 7) {
            dialogTitleText.setText("上传收银台照片");
            renPhotoImage.setImageResource(R.mipmap.rz_table);
        } else if (selectedImageType == 8) {
            dialogTitleText.setText("上传店内照片");
            renPhotoImage.setImageResource(R.mipmap.rz_diannei);
        }
        // Cancel only dismisses; selectedImageType keeps its value until another slot is tapped.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
        albumLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
                // The album path goes to a separate picker screen tagged "AuthCompany"; the chosen
                // file comes back through onNewIntent, not onActivityResult.
                extrasBundle.putString("target", "AuthCompany");
                Jump.toActivity(AuthCompanyActivity.this, PhoneImageActivity.class, extrasBundle);  //打开相册的照片
            }
        });
        // The camera path first closes the dialog, then openCamera checks the permission and
        // storage before launching.
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
                openCamera();
            }
        });
        photoDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = photoDialog.getWindow();
        // Anchors the dialog to the top edge at full screen width, sized to its content height.
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoDialog.show();
    }

    // 打开相机
    private void openCamera() {
        // Only checks the permission: when it is denied, a toast is shown and no request dialog is
        // raised.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "相机权限被禁止了，请开启相关权限", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When external storage is not mounted, nothing is launched and nothing is shown.
            if (StorageUtils.isSdCardMounted()) {
                // Puts the capture into a fixed file under external storage; request code 0 is the
                // one onActivityResult waits for.
                intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "opposite.jpg")));
                startActivityForResult(intent, 0);
            }
        }
    }

    // 上传图片，获取上传后的图片地址
    private void uploadImage() {
        // photoPath must already be set by onNewIntent; the file is read in full as the "img"
        // part.
        File file = new File(photoPath);
        requestTimestamp = System.currentTimeMillis() + "";
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multiBuilder.addFormDataPart("job", "ixvetor.certification.img.upload");
        multiBuilder.addFormDataPart("shop_id", shopId);
        multiBuilder.addFormDataPart("appid", "YOUR_APP_ID");
        multiBuilder.addFormDataPart("access_token", accessToken);
        multiBuilder.addFormDataPart("time", requestTimestamp);
        multiBuilder.addFormDataPart("version", "1.0");
        // The signature uses the job name and the fresh timestamp, the same scheme as
        // submitCertification with a different job string.
        multiBuilder.addFormDataPart("sign", Md5Utils.sign("ixvetor.certification.img.upload", requestTimestamp));
        // Every upload is labeled with the PNG media type, whatever the file's real format.
        multiBuilder.addFormDataPart("img", file.getName(), RequestBody.create(PNG_MEDIA_TYPE, file));

        MultipartBody multiBody = multiBuilder.build();
        Request request = new Request.Builder().url("https://api.store-backend.example/index/index").post(multiBody).build();
        // enqueue runs the callbacks on OkHttp's worker thread, so they only post messages and
        // never touch views.
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed and the URL handed over through the uploadedUrl field, with
                // message 2 posted to the main thread.
                String uploadedImageResult = response.body().string();
                handleImageUploadResult(uploadedImageResult);
            }
        });
    }

    // 显示进度对话框
    private void showLoading() {
        // Builds a dialog only when none exists, because hideLoading discards the instance after
        // dismissing it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    // 关闭进度对话框
    private void hideLoading() {
        // Safe to call when no dialog exists; the null reset makes the next showLoading build a
        // fresh one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Describes a completed view action for App Indexing; onStart and onStop each build a new one
     * with the same values.
     */
    public Action getAppIndexAction() {
        Thing object = new Thing.Builder()
                .setName("AuthPersonal Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();

    }

    // 更新认证的界面 viewState == 1 为基础信息， viewState == 2 为照片上传界面
    public void updateViewState(int viewState) {
        // The parameter shadows the field of the same name; callers set the field first and pass
        // it in, so the two match. Any value other than 1 selects the photo tab.
        if (viewState == 1) {
            shopInfoLine.setVisibility(View.VISIBLE);
            updateImgLine.setVisibility(View.GONE);
            shopInfoText.setTextColor(Color.parseColor("#EC3F53"));
            updateImgText.setTextColor(Color.parseColor("#9c9c9c"));
            imgScrollView.setVisibility(View.GONE);
        } else {
            imgScrollView.setVisibility(View.VISIBLE);
            updateImgLine.setVisibility(View.VISIBLE);
            shopInfoLine.setVisibility(View.GONE);
            updateImgText.setTextColor(Color.parseColor("#EC3F53"));
            shopInfoText.setTextColor(Color.parseColor("#9c9c9c"));
        }
    }

    // 处理点击到editText外隐藏输入法
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard hides when a press starts outside the
        // focused edit, and the event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {//把操作放在用户点击的时候
            View v = getCurrentFocus();//得到当前页面的焦点
            if (isTouchOutsideEditText(v, ev)) {//判断用户点击的是否是输入框以外的区域
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  //调用系统输入法
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);   //隐藏输入法
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 其他事件交给窗口分发，未处理时交给onTouchEvent
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Handles only the camera result (request code 0, RESULT_OK); an album pick does not come back
     * this way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageData) {
        super.onActivityResult(requestCode, resultCode, imageData);
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (StorageUtils.isSdCardMounted()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at 1/8 width and height, 1/64 of the pixels, so a 4000x3000 capture
                // becomes 500x375 before rotating and saving.
                options.inSampleSize = 8;
                photoFile = new File(Environment.getExternalStorageDirectory(), "opposite.jpg");
                Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                // The EXIF angle is read from the original file before the save below overwrites
                // it with the rotated, downsampled bitmap.
                int degree = ImageUtils.getExifRotation(photoFile.getAbsolutePath());
                Bitmap rotatedBitmap = ImageUtils.rotateBitmap(bitmap, degree);
                try {
                    // The result is written back under the same name, so the crop screen gets the
                    // upright, reduced image; if saving fails, the original capture path is passed
                    // on.
                    ImageUtils.saveToFile(rotatedBitmap, Environment.getExternalStorageDirectory(), "opposite.jpg");
                    photoFile = new File(Environment.getExternalStorageDirectory(), "opposite.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String uriPath;
                uriPath = new File(photoFile.getPath()).getAbsolutePath();
                // Hands the file path to the cropping screen; the cropped result comes back later
                // through onNewIntent.
                extrasBundle.putString("target", "AuthCompany");
                extrasBundle.putString("url", uriPath);
                Jump.toActivity(AuthCompanyActivity.this, ClipImageActivity.class, extrasBundle); //打开图片截取框
            } else {
                Toast.makeText(this, "未找到存储卡,无法存储照片!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Photo slots differ only in the selectedImageType they set before opening the shared dialog;
     * the 1..8 codes must match the branches in uiHandler, showImageDialog and onNewIntent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
//           商户基础信息和照片上传切换界面
            case R.id.ll_shop_info:
                // The field is set before updateViewState so it keeps the current tab.
                viewState = 1;
                updateViewState(viewState);
                break;
            case R.id.ll_update_img:
                viewState = 2;
                updateViewState(viewState);
                break;
//              显示和选择地址
            case R.id.et_company_address:
                // A new popup is created on each tap, and its listener fills in the picked region.
                AddressPickerPopup addressPickerPopup = new AddressPickerPopup(this);
                addressPickerPopup.showAtLocation(addressText, Gravity.BOTTOM, 0, 0);  //显示地址弹出框
                addressPickerPopup.setOnAddressSelectListener(new AddressPickerPopup.AddressSelectListener() {
                    @Override
                    public void onAddressSelected(String province1, String city1, String county1) {
                        addressText.setText(province1 + city1 + county1);
                        // Suffixes are added for the request only: a pick of "A","B","C" shows
                        // "ABC" but sends province "A省", city "B市" and county "C" unchanged.
                        province = province1 + "省";
                        city = city1 + "市";
                        county = county1;
                    }
                });
                break;
//          营业执照照片
            case R.id.iv_licence_face:
                selectedImageType = 1;
                showImageDialog();// 打开相册或者拍照按钮的对话框
                break;
//          餐饮许可证照片
            case R.id.iv_licence_opposite:
                selectedImageType = 2;
                showImageDialog();
                break;

            case R.id.iv_face:
                selectedImageType = 3;
                showImageDialog();
                break;
            case R.id.iv_opposite:  //身份证件反面照
                selectedImageType = 4;
                showImageDialog();
                break;
            case R.id.iv_hand_id:
                selectedImageType = 5;
                showImageDialog();
                break;
            case R.id.iv_shop_face:
                selectedImageType = 6;
                showImageDialog();
                break;
            case R.id.iv_shop_table:
                selectedImageType = 7;
                showImageDialog();
                break;
            case R.id.iv_shop_in:
                selectedImageType = 8;
                showImageDialog();
                break;
//        跳到照片上传界面
            case R.id.btn_next:
                viewState = 2;
                updateViewState(viewState);
                break;
//        点击提交按钮，向服务端提交相关信息
            case R.id.btn_confirm:
                // Values are trimmed here, and the same trimmed strings are validated and then
                // submitted.
                String nameSubmit = applicationNameEdit.getText().toString().trim();
                String idSubmit = idNumberEdit.getText().toString().trim();
                String contactsSubmit = contactNameEdit.getText().toString().trim();
                String addressSubmit = addressText.getText().toString().trim();
                String detailAddressSubmit = detailAddressEdit.getText().toString().trim();
                String contactNumSubmit = phoneEdit.getText().toString().trim();
                // Checks run in order and stop at the first empty field, showing one toast per
                // tap. The photo check lists seven URL fields; hygienePermitPath is sent but is
                // not among them.
                if (companyNameEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(AuthCompanyActivity.this, "请输入企业名称", Toast.LENGTH_SHORT).show();
                } else if (licenseNumEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(AuthCompanyActivity.this, "请输入企业执照号码", Toast.LENGTH_SHORT).show();
                } else if (nameSubmit.equals("")) {
                    Toast.makeText(AuthCompanyActivity.this, "请输入法人姓名", Toast.LENGTH_SHORT).show();
                } else if (idSubmit.equals("")) {
                    Toast.makeText(AuthCompanyActivity.this, "请输入法人身份证号码", Toast.LENGTH_SHORT).show();
                } else if (contactsSubmit.equals("")) {
                    Toast.makeText(AuthCompanyActivity.this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
                } else if (addressSubmit.equals("")) {
                    Toast.makeText(AuthCompanyActivity.this, "请选择地址", Toast.LENGTH_SHORT).show();
                } else if (detailAddressSubmit.equals("")) {
                    Toast.makeText(AuthCompanyActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
                } else if (contactNumSubmit.equals("")) {
                    Toast.makeText(AuthCompanyActivity.this, "请输入联系人电话", Toast.LENGTH_SHORT).show();
                } else if (idCardBackPath.equals("") || licencePath.equals("") || idCardFrontPath.equals("")
                        || shopFacePath.equals("") || handIdPath.equals("") || cashierPath.equals("")
                        || shopInPath.equals("")) {
                    // Reached when any listed photo field is still the empty string, i.e. its
                    // upload has not come back with a URL.
                    Toast.makeText(AuthCompanyActivity.this, "您还有照片没有上传", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only after every check passes; province, city and county come from
                    // the picker, whose text addressSubmit was required to be non-empty.
                    submitCertification(nameSubmit, idSubmit, contactsSubmit, addressSubmit, detailAddressSubmit,
                            contactNumSubmit);
                }
                break;
        }
    }

    /**
     * Order matters: initViews needs the content view, and bindClickListeners needs the views
     * initViews found.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_company_auth);
        initViews();
        loadUserInfo();
        bindClickListeners();
        // Builds the App Indexing client, which onStart connects and onStop disconnects.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Receives the picked or cropped photo as an "Id_photo" path. It decodes it at full size for
     * the preview, starts the upload and shows the loading dialog that message 2 or 3 later hides.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bitmap bitmap;
        if (intent != null) {
            try {
                Bundle bundle = intent.getExtras();
                // Intents without an "Id_photo" string are ignored, so no upload starts and the
                // loading dialog is not shown.
                if (bundle != null && bundle.getString("Id_photo") != null) {
                    photoPath = bundle.getString("Id_photo");
                    File file = new File(photoPath);
                    String fileUrl = file.getAbsolutePath();
                    bitmap = BitmapFactory.decodeFile(fileUrl);//根据url值得到图片转化成bitmap
                    // Must come after photoPath is set, since uploadImage reads that field.
                    uploadImage();
                    showLoading();
                    // Preview and upload target both follow selectedImageType, so it must still
                    // hold the slot picked in the dialog until the upload result arrives.
                    if (selectedImageType == 1) {
                        licenceFaceImage.setImageBitmap(bitmap);
                    } else if (selectedImageType == 2) {
                        licenceOppositeImage.setImageBitmap(bitmap);
                    } else if (selectedImageType == 3) {
                        idFaceImage.setImageBitmap(bitmap);
                    } else if (selectedImageType == 4) {
                        idOppositeImage.setImageBitmap(bitmap);
                    } else if (selectedImageType == 5) {
                        handIdImage.setImageBitmap(bitmap);
                    } else if (selectedImageType == 6) {
                        shopFaceImage.setImageBitmap(bitmap);
                    } else if (selectedImageType == 7) {
                        shopTableImage.setImageBitmap(bitmap);
                    } else if (selectedImageType == 8) {
                        shopInImage.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connects before starting the indexing action; onStop ends the action before disconnecting,
     * the reverse order.
     */
    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();
        AppIndex.AppIndexApi.start(googleApiClient, getAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(googleApiClient, getAppIndexAction());
        googleApiClient.disconnect();
    }

}
