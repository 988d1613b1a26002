/*
 * Collects a shop owner's personal certification details (name, ID number, picked region, street
 * address, phone and up to four photos) and posts them to the certification API. Each photo tile
 * sets pictureType and opens a source dialog. The camera path runs through onActivityResult to a
 * crop screen, and an incoming intent carrying "Id_photo" triggers uploadImage and a preview.
 * Uploads and the final submit run on OkHttp background threads and report back only through the
 * handler's message codes, which store returned URLs and show results on the main thread. The shop
 * id and token read from preferences go into every request.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.ixvetor.dianguanjiaphone.utils.ImageUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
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

public class AuthPersonalActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleText;
    private EditText nameEdit, idNumEdit, phoneEdit, addressDetailEdit;
    private RelativeLayout faceLayout, oppositeLayout, shopFaceLayout, handIdLayout;
    private ImageView faceImage, oppositeImage, shopFaceImage, handIdImage;
    private TextView confirmButton, addressText;

    private GoogleApiClient apiClient;

    private File photoFile;

    private RelativeLayout albumLayout, cameraLayout;
    private Dialog dialog;
    private View dialogView;
    private ImageView cancelImage;

    /**
     * Which photo slot the next chosen picture fills: 1 ID front, 2 ID back, 3 shop, 4 hand-held
     * ID. It stays 0 until a tile is tapped, and an upload started at 0 stores no URL and shows no
     * preview.
     */
    private int pictureType = 0;

    private SharedPreferences prefs;
    /**
     * timestamp is regenerated before each request and also fed to the signature. photoPath is set
     * only by onNewIntent and read by uploadImage. errorInfo carries the server message from the
     * background thread to handler case 5.
     */
    private String shopId, token, timestamp, photoPath, uploadedUrl, errorInfo;
    /**
     * Filled by the address picker; province and city carry suffixes appended there, county is
     * stored as picked.
     */
    private String province, city, county;  //地址

    /**
     * Server URLs of uploaded photos, filled by handler case 2; an empty string means not yet
     * uploaded, which the confirm check relies on.
     */
    String frontImageUrl = "";
    String backImageUrl = "";
    String shopImageUrl = "";
    String handImageUrl = "";

    /**
     * Static, so shared by all instances; initViews replaces it on each onCreate.
     */
    private static OkHttpClient okHttpClient;
    private static final MediaType pngMediaType = MediaType.parse("image/png");

    /**
     * Reused for both the album and camera navigations, so the "target" key is present when either
     * screen opens.
     */
    Bundle  extras = new Bundle();

    /**
     * Runs on the main thread and is the only place background callbacks reach the UI: 1 network
     * or read failure, 2 upload success with the slot in arg1, 3 upload rejected or unreadable, 4
     * submission accepted (opens SettingActivity), 5 submission rejected with errorInfo.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showNetworkError(AuthPersonalActivity.this);
                    break;
                case 2:
                    // The slot is the pictureType in effect when the upload started, carried in
                    // arg1, and the URL is carried in obj.
                    String url = (String) msg.obj;
                    if (msg.arg1 == 1) {
                        frontImageUrl = url;
                    } else if (msg.arg1 == 2) {
                        backImageUrl = url;
                    } else if (msg.arg1 == 3) {
                        shopImageUrl = url;
                    } else if (msg.arg1 == 4) {
                        handImageUrl = url;
                    }
                    break;
                case 3:
                    Toast.makeText(AuthPersonalActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Jump.toActivity(AuthPersonalActivity.this, SettingActivity.class, true);
                    Toast.makeText(AuthPersonalActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(AuthPersonalActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * 上传图片
     */
    private void uploadImage() {
        File file = new File(photoPath);
        timestamp = String.valueOf(System.currentTimeMillis());
        // The sign field is derived from the job name and the same timestamp sent in "time", so
        // both must come from this one value.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("job", "ixvetor.certification.img.upload")
                .addFormDataPart("shop_id", shopId)
                .addFormDataPart("appid", "YOUR_APP_ID")
                .addFormDataPart("access_token", token)
                .addFormDataPart("time", timestamp)
                .addFormDataPart("version", "1.0")
                .addFormDataPart("sign", Md5Utils.sign("ixvetor.certification.img.upload", timestamp))
                .addFormDataPart("img", file.getName(), RequestBody.create(pngMediaType, file));
        MultipartBody body = builder.build();
        Request request = new Request.Builder()
                .url("https://api.example/index/index")
                .post(body)
                .build();

        // Snapshot of the slot at send time, so a later tile tap cannot redirect the URL. Example:
        // an upload starts with pictureType 2 and the user then taps the shop tile (3); arg1 is
        // still 2, so backImageUrl receives the URL.
        final int slot = pictureType;
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread, so it only posts a message.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A failure to read or parse the body is logged and reported as a failed upload.
                try {
                    String text = response.body().string();
                    onImageUploaded(text, slot);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    private void onImageUploaded(String content, int slot) {
        // Called on the background thread. Code "1" means accepted and getReal holds the stored
        // URL, which is sent with the slot. Malformed JSON or a missing code throws, and the
        // caller turns that into message 3.
        CertificationImgBean bean = new Gson().fromJson(content, CertificationImgBean.class);
        if (bean.getCode().equals("1")) {
            uploadedUrl = bean.getReal();
            handler.obtainMessage(2, slot, 0, uploadedUrl).sendToTarget();
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * 提交认证信息
     */
    private void submitAuth(String name, String idNum, String address, String addressDetail, String mTel) {
        // The applicant's name doubles as the contact name, and the region fields are sent apart
        // from the detail address. A photo field never uploaded, such as the shop photo that
        // confirm does not require, is sent as an empty string.
        timestamp = String.valueOf(System.currentTimeMillis());
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("job", "ixvetor.certification.submit")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.certification.submit", timestamp))
                .add("type", "个人")
                .add("real_name", name)
                .add("real_id", idNum)
                .add("contact_name", name)
                .add("contact_tel", mTel)
                .add("province", province)
                .add("city", city)
                .add("county", county)
                .add("address", addressDetail)
                .add("img_hold", handImageUrl)
                .add("img_idcard_front", frontImageUrl)
                .add("img_idcard_back", backImageUrl)
                .add("img_shop", shopImageUrl);
        // Unlike uploads, any exception while reading or parsing this reply is reported as a
        // network error (message 1).
        HttpUtils.postAsync("https://api.example/index/index", builder.build(), new Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                try {
                    String jsonData = response.body().string();
                    Log.e("TAG", jsonData);
                    handleSubmitResult(jsonData);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    private void handleSubmitResult(String content) {
        // Code "1" leads to the success message. Otherwise the server's info text is stored before
        // posting message 5, so the handler can show it.
        BaseBean baseBean = new Gson().fromJson(content, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            handler.sendEmptyMessage(4);
        } else {
            errorInfo = baseBean.getInfo();
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the camera intent from openCamera, which wrote the picture to
        // opposite.jpg on external storage.
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (StorageUtils.isSdCardMounted()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at 1/8 width and height to keep memory low: a 4000x3000 capture becomes
                // a 500x375 bitmap.
                options.inSampleSize = 8;
                photoFile = new File(Environment.getExternalStorageDirectory(), "opposite.jpg");
                Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                /**
                 * 获取图片旋转的角度
                 */
                int rotation = ImageUtils.getExifRotation(photoFile.getAbsolutePath());
                /**
                 * 获取旋转后的bitmap
                 */
                Bitmap rotateBitmap = ImageUtils.rotateBitmap(bitmap, rotation);
                try {
                    // Overwrites the captured file with the upright, downscaled bitmap. If saving
                    // throws, photoFile still names the same path, so the crop screen gets the
                    // unrotated capture.
                    ImageUtils.saveToFile(rotateBitmap, Environment.getExternalStorageDirectory(), "opposite.jpg");
                    photoFile = new File(Environment.getExternalStorageDirectory(), "opposite.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This local shadows the photoPath field, which stays untouched until onNewIntent.
                String photoPath = new File(photoFile.getPath()).getAbsolutePath();
                extras.putString("target", "AuthPersonal");
                extras.putString("url", photoPath);
                Jump.toActivity(AuthPersonalActivity.this, ClipImageActivity.class, extras);
            } else {
                Toast.makeText(AuthPersonalActivity.this, "未找到存储卡,无法存储照片!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.btn_confirm:
                String name = nameEdit.getText().toString().trim();
                String idNum = idNumEdit.getText().toString().trim();
                String address = addressText.getText().toString().trim();
                String addressDetail = addressDetailEdit.getText().toString().trim();
                String mTel = phoneEdit.getText().toString().trim();
                // Checks run in form order and stop at the first empty field, showing a single
                // toast. Only the ID front, ID back and hand-held photos are required here; the
                // shop photo is not.
                if (name.equals("")) {
                    Toast.makeText(AuthPersonalActivity.this, "请输入申请人姓名", Toast.LENGTH_SHORT).show();
                } else if (idNum.equals("")) {
                    Toast.makeText(AuthPersonalActivity.this, "请输入申请人身份证号码", Toast.LENGTH_SHORT).show();
                } else if (address.equals("")) {
                    Toast.makeText(AuthPersonalActivity.this, "请选择地址", Toast.LENGTH_SHORT).show();
                } else if (addressDetail.equals("")) {
                    Toast.makeText(AuthPersonalActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
                } else if (mTel.equals("")) {
                    Toast.makeText(AuthPersonalActivity.this, "请输入联系人电话", Toast.LENGTH_SHORT).show();
                } else if (backImageUrl.equals("") ||
                        handImageUrl.equals("") || frontImageUrl.equals("")) {
                    Toast.makeText(AuthPersonalActivity.this, "您还有照片没有上传", Toast.LENGTH_SHORT).show();
                } else {
                    /**
                     * 提交信息
                     */
                    submitAuth(name, idNum, address, addressDetail, mTel);
                }
                break;
            case R.id.rl_id_face:
                // Each tile records its slot before opening the dialog; the slot is read later by
                // the preview in onNewIntent and by uploadImage.
                pictureType = 1;
                showPhotoDialog();
                break;
            case R.id.rl_id_opposite:
                pictureType = 2;
                showPhotoDialog();
                break;
            case R.id.rl_shop_face:
                pictureType = 3;
                showPhotoDialog();
                break;
            case R.id.rl_hand_id:
                pictureType = 4;
                showPhotoDialog();
                break;
            case R.id.et_address:
                AddressPickerPopup addressPickerPopup = new AddressPickerPopup(AuthPersonalActivity.this);
                addressPickerPopup.showAtLocation(addressText, Gravity.BOTTOM, 0, 0);
                addressPickerPopup.setOnAddressSelectListener(new AddressPickerPopup.AddressSelectListener() {
                    @Override
                    public void onAddressSelected(String pro, String cit, String cou) {
                        // The label shows the raw parts joined, while the stored fields add
                        // suffixes: pro "X" and cit "Y" give province "X省" and city "Y市".
                        addressText.setText(pro + cit + cou);
                        province = pro + "省";
                        city = cit + "市";
                        county = cou;
                    }
                });
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a press outside the focused EditText the keyboard is hidden, then normal dispatch
        // continues, so the touch still reaches its target.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }

        // Other actions follow the same window-then-onTouchEvent route that Activity's default
        // dispatch uses.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Compares the touch with the field's bounds in window coordinates using strict comparisons,
     * so a touch exactly on an edge counts as outside. Example: a field at left 100 and width 200
     * has right 300, and x = 300 hides the keyboard. Returns false when nothing or a non-EditText
     * has focus.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void showPhotoDialog() {
        // The dialog and its view are built once and reused. Listeners, the title and the sample
        // image are reapplied on each call to match the current pictureType.
        if (dialogView == null) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_ren_img, null, true);
            dialog = new Dialog(AuthPersonalActivity.this, R.style.defined_dialog);
            dialog.setContentView(dialogView);
        }
        albumLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_album);
        cameraLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_camera);
        cancelImage = (ImageView) dialogView.findViewById(R.id.rl_cancel);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
        ImageView photoImage = (ImageView) dialogView.findViewById(R.id.iv_rz_photo);
        if (pictureType == 1) {
            dialogTitle.setText("上传身份证正面照片");
            photoImage.setImageResource(R.mipmap.rz_zhengmian);
        } else if (pictureType == 2) {
            dialogTitle.setText("上传身份证反面照片");
            photoImage.setImageResource(R.mipmap.rz_fanmian);
        } else if (pictureType == 3) {
            dialogTitle.setText("上传门店照片");
            photoImage.setImageResource(R.mipmap.rz_mendian);
        } else if (pictureType == 4) {
            dialogTitle.setText("上传手持身份证照片");
            photoImage.setImageResource(R.mipmap.rz_shouchi);
        }
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the album screen with the same target extra the crop screen gets. No
                // result is requested, so onActivityResult is not involved on this path.
                extras.putString("target","AuthPersonal");
                Jump.toActivity(AuthPersonalActivity.this,PhoneImageActivity.class,extras);
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                /**
                 * 打开相机
                 */
                openCamera();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Placed at the top of the screen, full width, with its height wrapping the content.
        window.setGravity(Gravity.TOP);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void openCamera() {
        // Without camera permission this only shows a toast and requests nothing; without external
        // storage it does nothing at all.
        if (ContextCompat.checkSelfPermission(AuthPersonalActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(AuthPersonalActivity.this, "相机权限被禁止了，请开启相关权限", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (StorageUtils.isSdCardMounted()) {
                // The camera writes to the same opposite.jpg that onActivityResult reads back
                // under request code 0.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                        new File(Environment.getExternalStorageDirectory(), "opposite.jpg")));
                startActivityForResult(intent, 0);
            }
        }

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles an intent carrying a photo path under "Id_photo". It starts the upload for the
        // current slot, then shows the full-size decoded bitmap in that slot's preview. Intents
        // without the key are ignored, and any exception is only logged.
        if(intent != null){
            try{
                // This local Bundle shadows the extras field.
                Bundle extras = intent.getExtras();
                if (extras != null && extras.getString("Id_photo") != null){
                    photoPath = extras.getString("Id_photo");
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(photoPath).getAbsolutePath());
                    // photoPath must be assigned before this call, since uploadImage reads it.
                    uploadImage();
                    if (pictureType == 1){
                        faceImage.setImageBitmap(bitmap);
                    }else if (pictureType == 2){
                        oppositeImage.setImageBitmap(bitmap);
                    }else if (pictureType == 3){
                        shopFaceImage.setImageBitmap(bitmap);
                    }else if (pictureType == 4){
                        handIdImage.setImageBitmap(bitmap);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_personal_auth);
        // initViews runs before bindListeners, which attaches listeners to the views it finds. It
        // also creates the client that uploadImage needs.
        initViews();
        loadShopPrefs();
        bindListeners();
        // The App Indexing client built here is connected in onStart and disconnected in onStop.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        nameEdit = (EditText) findViewById(R.id.et_auth_name);
        idNumEdit = (EditText) findViewById(R.id.et_auth_id_num);
        addressText = (TextView) findViewById(R.id.et_address);
        addressDetailEdit = (EditText) findViewById(R.id.et_address_detail);
        phoneEdit = (EditText) findViewById(R.id.et_application_phone);
        faceLayout = (RelativeLayout) findViewById(R.id.rl_id_face);
        oppositeLayout = (RelativeLayout) findViewById(R.id.rl_id_opposite);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        faceImage = (ImageView) findViewById(R.id.iv_face);
        shopFaceLayout = (RelativeLayout) findViewById(R.id.rl_shop_face);
        handIdLayout = (RelativeLayout) findViewById(R.id.rl_hand_id);
        shopFaceImage = (ImageView) findViewById(R.id.iv_shop_face);
        handIdImage = (ImageView) findViewById(R.id.iv_hand_id);
        okHttpClient = new OkHttpClient();
        oppositeImage = (ImageView) findViewById(R.id.iv_opposite);
        titleText.setText("个人认证");
    }

    private void loadShopPrefs() {
        // The shop id and token are read once here and sent with every upload and submission.
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        faceLayout.setOnClickListener(this);
        oppositeLayout.setOnClickListener(this);
        shopFaceLayout.setOnClickListener(this);
        handIdLayout.setOnClickListener(this);
        addressText.setOnClickListener(this);
    }

    /**
     * Describes this screen as a completed view action; onStart and onStop each build a fresh one.
     */
    public Action buildIndexAction() {
        Thing thing = new Thing.Builder()
                .setName("AuthPersonal Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(thing)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, buildIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The index action is ended before the client disconnects, the reverse of onStart's order.
        AppIndex.AppIndexApi.end(apiClient, buildIndexAction());
        apiClient.disconnect();
    }
}
