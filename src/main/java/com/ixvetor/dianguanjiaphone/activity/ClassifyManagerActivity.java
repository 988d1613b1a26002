/*
 * Lets a shop user list, add, rename and delete product categories, or pick one category and
 * return it to the calling screen, depending on the "type" extra ("modify" or "select"). onCreate
 * sets up the views, then initData reads the token and shop id from shared preferences and sends
 * the first list request. Each server call is an asynchronous form POST signed by Md5Utils over
 * the job name and a millisecond timestamp. Its callback parses the JSON and only posts a message
 * number to the handler, which does the UI work. A successful add, edit or delete reloads the
 * list, and reply code "-3001" on any request clears the stored login and opens the login screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.ClassifyAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.ProductFirstTypeBean;
import com.ixvetor.dianguanjiaphone.bean.ProductTypeListBean;
import com.ixvetor.dianguanjiaphone.ui.ListViewForScrollView;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class ClassifyManagerActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView addClassifyText;
    private TextView rightText;
    private TextView titleText;
    private ImageView backImage;
    private ListViewForScrollView classifyListView;
    /**
     * True means the header button reads "编辑" and the adapter is at selected position 0; onClick
     * always flips the text, the adapter position and this flag together.
     */
    private boolean editMode=true;
    private ClassifyAdapter classifyAdapter;
    private String accessToken;
    private String shopId;
    private SharedPreferences prefs;
    private String timestamp;

    /**
     * Replaced as a whole by parseClassifyList on each successful load. Adapter row indexes,
     * dialog positions and select-mode taps all index into this list, so they assume it still
     * matches what the adapter shows.
     */
    private List<ProductFirstTypeBean> classifyList;

    LoadingDialog loadingDialog;
    private TextView editTitleText;
    private EditText editInput;
    View editDialogView;
    Dialog editDialog;
    private TextView confirmText;
    private TextView cancelText;
    private String pageType;

    //响应code存放信息
    private String errorInfo;
    //删除确认Dialog
    Dialog deleteDialog;
    View deleteDialogView;
    /**
     * Filled with the chosen category's name and type_id and attached to the result intent in
     * select mode.
     */
    Bundle resultBundle = new Bundle();
    /**
     * Created without a Looper argument on the activity's thread, so handleMessage runs on the
     * main thread. Message numbers: 0 network or parse failure, 1 list ready, 2 unexpected list
     * code (code string in obj), 3 and 4 delete success or failure, 5 and 6 add or edit success or
     * failure, 7 expired login.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //请求出错
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(ClassifyManagerActivity.this);
                    break;
                //初始化分类列表
                case 1:
                    hideLoading();
                    // classifyList was swapped in by parseClassifyList before this message was
                    // sent, so the adapter gets the fresh list here.
                    classifyAdapter.setClassifies(classifyList);
                    classifyAdapter.notifyDataSetChanged();
                    break;
                //返回码不对，提示文字对应
                case 2:
                    hideLoading();
                    String errorCode = (String) msg.obj;
                    ToastUtils.showErrorCode(ClassifyManagerActivity.this, errorCode);
                    break;
                //删除分类成功
                case 3:

                    // The loading dialog is left up on purpose: the reload started here ends in
                    // message 1, which hides it on success.
                    Toast.makeText(ClassifyManagerActivity.this, "删除分类成功", Toast.LENGTH_LONG).show();
                    loadClassifyList();
                    break;
                //删除分类失败
                case 4:
                    hideLoading();
                    Toast.makeText(ClassifyManagerActivity.this, "删除分类失败", Toast.LENGTH_LONG).show();
                    break;
                //成功
                case 5:
                    Toast.makeText(ClassifyManagerActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                    // Same as case 3: the list is reloaded to show the added or renamed category,
                    // and that reload hides the loading dialog.
                    loadClassifyList();
                    break;
                //失败
                case 6:
                    hideLoading();
                    Toast.makeText(ClassifyManagerActivity.this, "操作失败", Toast.LENGTH_LONG).show();
                    break;
                //登录失效，清除登录信息并返回登录页
                case 7:
                    // Every stored login value is blanked and auto-login turned off before the
                    // jump, so no part of the expired session is left in preferences.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(ClassifyManagerActivity.this, LoginActivity.class, true);
                    Toast.makeText(ClassifyManagerActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finds the header and list views, attaches the adapter, and uses the "type" extra to choose
     * the layout: "modify" shows the add button and the edit toggle, "select" hides both, and any
     * other value leaves the layout defaults. pageType is kept for initData.
     */
    private void initViews() {
        rightText= (TextView) findViewById(R.id.tv_right);
        titleText= (TextView) findViewById(R.id.tv_title);
        backImage= (ImageView) findViewById(R.id.im_back);
        classifyListView= (ListViewForScrollView) findViewById(R.id.lv_manager);
        addClassifyText= (TextView) findViewById(R.id.tv_add_classify);
        classifyAdapter=new ClassifyAdapter(this);
        classifyListView.setAdapter(classifyAdapter);
        Bundle bundle=getIntent().getExtras();
        pageType=bundle.getString("type");
        if (bundle!=null){
            if (bundle.getString("type").equals("modify")){
                addClassifyText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
            }else if (bundle.getString("type").equals("select")){
                addClassifyText.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
            }
        }
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        backLayout.setOnClickListener(this);
        rightText.setText("编辑");
        titleText.setText("分类管理");
        addClassifyText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

//删除分类
    private void deleteClassify(int position) {
        // Sends the delete job for the category at position. The same timestamp string goes into
        // both "time" and the signature, so the two must be built from one value. type_id is read
        // from classifyList when the form is built, so the list must not have been reloaded since
        // the dialog opened.
        String time1 = System.currentTimeMillis() + "";
        Log.i("******************",classifyList.get(position).type_id);
        if (position > 0) {
            Log.i("******************",classifyList.get(position-1).type_id);
        }
        HttpUtils.postAsync("https://api.store-backend.example/index/index",
                new FormEncodingBuilder()
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", accessToken)
                        .add("time", time1)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.product.type.delete", time1))
                        .add("job", "ixvetor.product.type.delete")
                        .add("shop_id", shopId)
                        .add("type_id", classifyList.get(position).type_id)
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {

                        Log.i("*******", "sucess");
                        // Any exception here, whether from reading the body or from Gson inside
                        // handleDeleteResult, ends as message 0, the generic network-error toast.
                        try {
                            String result = response.body().string();
                            handleDeleteResult(result);

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }


                    }
                }
        );
    }
//添加编辑分类
private void showEditDialog(final int type, final int position) {
    // The dialog is inflated once and reused. Its views are looked up again and its listeners
    // replaced on every call, so confirm always acts on the current type and position. Type 1
    // means add, and position is then ignored; any other type edits classifyList[position].
    if (editDialogView == null) {
        editDialogView = getLayoutInflater().inflate(R.layout.dialog_edit_classify, null, true);
        editDialog = new Dialog(this, R.style.defined_dialog);
        editDialog.setContentView(editDialogView);
    }
    // cancelText and confirmText are shared with showDeleteDialog, which points them at its own
    // views. Looking them up again here keeps them bound to this dialog.
    editTitleText = (TextView) editDialogView.findViewById(R.id.tv_edit_title);
    editInput = (EditText) editDialogView.findViewById(R.id.et_edit_manager);
    cancelText = (TextView) editDialogView.findViewById(R.id.tv_cancle);
    confirmText = (TextView) editDialogView.findViewById(R.id.tv_confirm);
    //1为添加，其他为编辑
    if (type == 1) {
        editInput.setText("");
    } else {
        // Pre-fills the current name so an edit starts from the existing text.
        editInput.setText(classifyList.get(position).name);
    }
    //点击取消按钮
    cancelText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            editDialog.dismiss();
        }
    });
    //点击确定按钮
    confirmText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Loading is shown before the request starts. It is hidden by message 0 or 6, or by
            // the reload that follows message 5.
            if (type == 1) {
                showLoading();
                addClassify(editInput.getText().toString());
            } else {
                showLoading();
                editClassify(editInput.getText().toString(), position);
            }
            editDialog.dismiss();
        }
    });
    // Top gravity and full width are applied each time the dialog opens, over whatever the dialog
    // style sets.
    Window dialogWindow = editDialog.getWindow();
    dialogWindow.setGravity(Gravity.TOP);
    dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    editDialog.show();
}


    //编辑分类
    private void editClassify(String string,int position) {
        // Sends the edit job with the category's type_id, the new name, status "1" and sort "0".
        // The reply goes to handleOperationResult, which addClassify also uses, so edit and add
        // show the same success and failure toasts.
        String time1 = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.store-backend.example/index/index",
                new FormEncodingBuilder()
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", accessToken)
                        .add("time", time1)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.product.type.edit", time1))
                        .add("job", "ixvetor.product.type.edit")
                        .add("shop_id", shopId)
                        .add("type_id", classifyList.get(position).type_id)
                        .add("name", string)
                        .add("status", "1")
                        .add("sort", "0")
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String result = response.body().string();
                            Log.i("*******", result);
                            handleOperationResult(result);

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }


                    }
                }
        );


    }


    /**
     * Must run after initViews, because it uses classifyAdapter and pageType. The token and shop
     * id must be read before loadClassifyList, which puts both into the request form.
     */
    private void initData() {

        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        // A row's delete action only opens the confirmation dialog; nothing is sent until the user
        // confirms.
        classifyAdapter.setDeleteListener(new ClassifyAdapter.OnClassifyDeleteListener() {
            @Override
            public void onDelete(final int position) {
               //删除分类
                showDeleteDialog(position);
            }
        });

        // Only in select mode does tapping a row return a choice: name under "classify" and
        // type_id under "type_id", with result code RESULT_FIRST_USER, then the screen closes.
        if (pageType.equals("select")){
            classifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    resultBundle.putString("classify",classifyList.get(i).name);
                    resultBundle.putString("type_id",classifyList.get(i).type_id);
                    Intent result=new Intent();
                    result.putExtras(resultBundle);
                    setResult(RESULT_FIRST_USER,result);
                    finish();
                }
            });
        }
        showLoading();
        loadClassifyList();

        classifyAdapter.setEditListener(new ClassifyAdapter.OnClassifyEditListener() {
            @Override
            public void onEdit(int position) {

                // Type 2 takes the non-add branch of showEditDialog, so the dialog edits the
                // tapped row.
                showEditDialog(2, position);
            }
        });

    }

    private void showDeleteDialog(final int position) {

        // Same reuse pattern as the edit dialog: inflated once, and listeners rebound on each call
        // so confirm deletes the row that was tapped this time.
        if (deleteDialogView == null) {
            deleteDialogView = getLayoutInflater().inflate(R.layout.dialog_delete, null, true);
            deleteDialog = new Dialog(this, R.style.defined_dialog);
            deleteDialog.setContentView(deleteDialogView);
        }
        cancelText = (TextView) deleteDialogView.findViewById(R.id.tv_cancle);
        confirmText = (TextView) deleteDialogView.findViewById(R.id.tv_confirm);

        //点击取消按钮
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        //点击确定按钮
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deleteClassify reads type_id at once, so dismissing right after it does not
                // affect which row is deleted.
                showLoading();
                deleteClassify(position);
                deleteDialog.dismiss();
            }
        });

        Window dialogWindow = deleteDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();
    }


    /**
     * Maps the delete reply code: "1" sends message 3 (toast and reload), "-3001" saves the info
     * text and sends message 7, and any other code sends message 4. For example, a reply with code
     * "0" shows "删除分类失败" and hides loading.
     */
    private void handleDeleteResult(String result) {

        Log.i("**********", result);
        BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            handler.sendEmptyMessage(3);
        } else if (baseBean.getCode().equals("-3001")) {
            errorInfo = baseBean.getInfo();
            handler.sendEmptyMessage(7);
        } else {
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * Builds the list request with a fresh timestamp that is used for both "time" and the
     * signature. The reply is parsed by parseClassifyList. Every add, edit or delete success calls
     * this again to refresh the rows.
     */
    private void loadClassifyList() {
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.store-backend.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.product.type.list")//请求标识
                        .add("shop_id", shopId)
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", accessToken)//access_token
                        .add("time", timestamp+"")//时间戳
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.product.type.list", timestamp + ""))
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String result = response.body().string();
                            Log.e("********dev", result);
                            parseClassifyList(result);

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
        );
    }

    //添加、修改分类成功，失败
    private void handleOperationResult(String result) {
        // Same mapping as handleDeleteResult but for add and edit: "1" sends message 5, "-3001"
        // sends message 7 with the info text saved, and anything else sends message 6.
        Log.i("************", result);
        BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            handler.sendEmptyMessage(5);
        } else if (baseBean.getCode().equals("-3001")) {
            errorInfo = baseBean.getInfo();
            handler.sendEmptyMessage(7);
        } else {
            handler.sendEmptyMessage(6);
        }

    }


    /**
     * Builds the dialog lazily. hideLoading clears the reference, so the first show after a hide
     * builds a new dialog, while repeated shows with no hide in between reuse the same one.
     */
    private void showLoading() {
        if (loadingDialog == null) {

            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }


    private void parseClassifyList(String result) {
        // On code "1", data replaces classifyList and message 1 pushes it into the adapter.
        // "-3001" goes to the login reset.
        ProductTypeListBean productTypeListBean = new Gson().fromJson(result, ProductTypeListBean.class);
        if (productTypeListBean.code.equals("1")) {
            classifyList = productTypeListBean.data;
            handler.sendEmptyMessage(1);
        } else if (productTypeListBean.code.equals("-3001")) {
            errorInfo = productTypeListBean.info;
            handler.sendEmptyMessage(7);
        } else {
            // Any other code is sent as message 2 with the code string as obj, delayed by 2000 ms,
            // so the loading dialog stays up about two seconds before the error toast appears.
            handler.sendMessageDelayed(handler.obtainMessage(2, productTypeListBean.code), 2000);
        }

    }

    private void hideLoading() {
        // Clearing the field after dismiss makes a second call do nothing and makes the next
        // showLoading build a fresh dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }

    public void addClassify(String string) {
        // Sends the add job with the entered name, an empty parentid, status "1" and sort "0". The
        // reply is handled exactly like an edit reply.
        String time = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.store-backend.example/index/index",
                new FormEncodingBuilder()
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", accessToken)
                        .add("time", time)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.product.type.add", time))
                        .add("job", "ixvetor.product.type.add")
                        .add("shop_id", shopId)
                        .add("name", string)
                        .add("parentid", "")
                        .add("status", "1")
                        .add("sort", "0")
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        Log.i("*******", "sucess");
                        try {
                            String result = response.body().string();
                            handleOperationResult(result);

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }


                    }
                }
        );


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //切换编辑状态
            case R.id.tv_right:
                // Toggles row editing. For example, the first tap finds editMode true, sets the
                // text to "取消", sets the adapter to position 1 and clears the flag; the next tap
                // restores "编辑", position 0 and true.
                if (editMode){
                    rightText.setText("取消");
                    classifyAdapter.setSelectedPosition(1);
                    editMode=false;
                }else {
                    rightText.setText("编辑");
                    classifyAdapter.setSelectedPosition(0);
                    editMode=true;
                }
                break;
            //添加类别
            case R.id.tv_add_classify:
                // Type 1 opens the dialog in add mode; the position 0 passed here is never read in
                // that branch.
                showEditDialog(1, 0);
                break;

            // Both back controls finish without calling setResult, so in select mode the caller
            // gets the default RESULT_CANCELED with no data.
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.im_back:
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers the activity with MyApplication, then calls initViews before initData, because
        // initData needs the adapter and pageType that initViews sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_manager);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
    }
}
