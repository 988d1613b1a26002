/*
 * Lets a shop user create a new table or edit an existing one. The area, reservation support and
 * status are picked from wheel pickers, and the other fields are typed in. On creation the screen
 * fetches the shop's area list, and if the launching intent carries a table it fills in the form
 * and switches to edit mode. Pressing the right title text copies the form into fields and posts
 * either an add or an update request. Network callbacks parse the JSON off the main thread, store
 * any server message in a field, then post a numbered message that the handler turns into UI
 * changes.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.lib.WheelView;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.AddTableBean;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.TableAreaBean;
import com.ixvetor.dianguanjiaphone.bean.TableContentBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.suke.widget.SwitchButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddTableActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleText;
    private TextView tvRight;
    private EditText etTableNum;
    private EditText etPeopleNum;
    private EditText etLowPrice;
    private EditText etAdvanceOrder;
    private TextView tvTableRoom;
    private TextView tvOrder;
    private EditText etOrderPay;
    private EditText etOrderTime;
    private TextView tvStatus;
    /**
     * tableName, tableId and areaName stay empty in add mode. In edit mode initData fills them
     * from the intent extras, and only updateTable sends tableId.
     */
    private String tableName = "";
    private String tableId = "";
    private String areaName = "";
    private int mode = 1;//1为添加桌位，2为修改桌位
    /**
     * These request fields hold the form values as strings. initData seeds them from the table
     * being edited, and onClick refreshes them from the edit texts just before each add or update
     * request.
     */
    private String minimumCharge = "";
    private String peopleNumber = "";
    private String reserveCharge = "";
    private String retainMinute = "";//锁台时间
    private String reserveDay = "";//提前下单时间
    private String tableStatus = "0";//状态0不可用1可用2使用中
    private String isReserve = "0";//是否支持预定0不支持1支持
    private String moreOrder = "0";//重复开单0不支持1支持
    private SwitchButton switchMoreOrder;
    LoadingDialog loadingDialog;
    private String token;
    private String shopId;
    private String timestamp;
    /**
     * Set on the network thread from the server's info text right before posting the handler
     * message that shows it, so the toast in cases 1, 4 and 7 reads the reply of the request that
     * triggered it.
     */
    private String message;
    private SharedPreferences prefs;
    private List<String> supportOptions;
    private List<String> statusOptions;
    private com.bigkoo.pickerview.OptionsPickerView pickerView;
    /**
     * Null until the area request succeeds. onClick uses that to refuse saving while areas load,
     * and it maps the chosen area name back to its id.
     */
    List<TableAreaBean.DataBean> areaList;
    /**
     * Display names in the same order as areaList, filled once by handler case 2 and used as the
     * area picker's items.
     */
    List<String> areaNames;
    /**
     * Runs on the main thread and turns the codes posted by the network callbacks into UI work: 0
     * network failure, 1 expired session (server code -3001), 2 area list loaded, 3 area list
     * refused, 4 and 5 add failed or succeeded, 6 and 7 update succeeded or failed. Every case
     * dismisses the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtils.showNetworkError(AddTableActivity.this);
                    dismissLoading();
                    break;
                case 1:
                    dismissLoading();
                    // The session is no longer valid, so the stored token, auto-login flag,
                    // credentials and shop data are cleared before opening the login screen; left
                    // in place, the launch screen would reuse them on the next start.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);

                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");

                    Jump.toActivity(AddTableActivity.this, LoginActivity.class, true);
                    Toast.makeText(AddTableActivity.this, message, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    dismissLoading();
                    for (int i = 0; i < areaList.size(); i++) {
                        areaNames.add(areaList.get(i).getArea_name());
                    }
                    // With no area name from the intent (add mode) the first area becomes the
                    // default, and in edit mode the table's own area name is shown. If the list is
                    // empty the view just gets areaName, which can be empty.
                    if(areaName.equals("") && !areaList.isEmpty()){
                        tvTableRoom.setText(areaList.get(0).getArea_name());
                    }else{
                        tvTableRoom.setText(areaName);
                    }
                    break;
                case 3:
                    dismissLoading();
                    break;
                case 4:
                    dismissLoading();
                    Toast.makeText(AddTableActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    dismissLoading();
                    Toast.makeText(AddTableActivity.this, "添加桌位成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 6:
                    dismissLoading();
                    finish();
                    Toast.makeText(AddTableActivity.this, "修改桌位成功", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    dismissLoading();
                    Toast.makeText(AddTableActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Binds the views, turns the right title text into the save button and builds the picker
     * option lists. The order of supportOptions and statusOptions matters because the pickers
     * return a position that is looked up in these lists.
     */
    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("完成");
        etTableNum = (EditText) findViewById(R.id.tv_table_num);
        etPeopleNum = (EditText) findViewById(R.id.et_people_num);
        etLowPrice = (EditText) findViewById(R.id.et_low_price);
        etAdvanceOrder = (EditText) findViewById(R.id.et_advance_order);
        etOrderPay = (EditText) findViewById(R.id.et_order_pay);
        etOrderTime = (EditText) findViewById(R.id.et_order_time);
        tvTableRoom = (TextView) findViewById(R.id.tv_table_room);
        tvOrder = (TextView) findViewById(R.id.tv_order);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        switchMoreOrder =(SwitchButton)findViewById( R.id.sb_more_order);
        titleText.setText("桌位修改");
        supportOptions = new ArrayList<>();
        statusOptions = new ArrayList<>();
        areaNames = new ArrayList<>();
        supportOptions.add(0, "支持");
        supportOptions.add(1, "不支持");
        statusOptions.add(0, "空闲中");
        statusOptions.add(1, "使用中");
        statusOptions.add(2, "禁用");
        // The switch writes moreOrder directly as "1" or "0", so unlike the other fields it is not
        // read back from the views in onClick.
        switchMoreOrder.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
             if (isChecked){
                 moreOrder = "1";
             }else{
                 moreOrder = "0";
             }
            }
        });
    }

    /**
     * 1为支持与否，2为空闲中，使用中，禁用
     *
     * @param type
     */
    private void showOptionPicker(final int type) {
        // Builds a fresh picker on every call. The selection callback writes the picked text into
        // tvOrder for type 1 or tvStatus otherwise, and onClick later converts that text back into
        // isReserve or tableStatus.
        pickerView = new com.bigkoo.pickerview.OptionsPickerView.Builder(this, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx;
                if (type == 1) {
                    tx = supportOptions.get(options1);
                    tvOrder.setText(tx);
                } else {
                    tx = statusOptions.get(options1);
                    tvStatus.setText(tx);
                }

            }
        }).setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("支持预定")
                .setSubCalSize(16)
                .setTitleSize(18)
                .setTitleColor(Color.parseColor("#444444"))
                .setSubmitColor(Color.parseColor("#EC3F53"))
                .setCancelColor(Color.parseColor("#EC3F53"))
                .setTitleBgColor(0xffeeeeee)
                .build();

        if (type == 1) {
            pickerView.setPicker(supportOptions);
        } else {
            pickerView.setPicker(statusOptions);
        }

        pickerView.show();
    }

    /**
     * Reads the shop id and token before requestAreaList, since that request sends them. The area
     * reply is handled on the main looper, which cannot run before onCreate returns, so areaName
     * from the extras is already set when handler case 2 picks the area to show.
     */
    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        requestAreaList();
        Bundle bundle = this.getIntent().getExtras();
        // Edit mode needs the name, id and area extras to be present, and the table itself comes
        // from the serializable tableBean extra. Without them mode stays 1 and the form stays
        // blank.
        if (bundle != null && bundle.getString("name") != null && bundle.getString("id") != null && bundle.getString("area") != null) {
            this.tableName = bundle.getString("name");
            this.tableId = bundle.getString("id");
            this.areaName = bundle.getString("area");
            TableContentBean.DataBean.TableBean tableBean = (TableContentBean.DataBean.TableBean) bundle.getSerializable("tableBean");
            mode = 2;
            peopleNumber = tableBean.getPeople_number();
            minimumCharge = tableBean.getMinimum_charge();
            reserveCharge = tableBean.getReserve_charge();
            retainMinute = tableBean.getRetain_minute();
            moreOrder = tableBean.getMore_order();
            switchMoreOrder.setChecked(tableBean.getMore_order().equals("1"));
            reserveDay = tableBean.getReserve_day();
            etPeopleNum.setText(peopleNumber);
            etTableNum.setText(tableName);
            etLowPrice.setText(minimumCharge);
            etOrderPay.setText(reserveCharge);
            etOrderTime.setText(retainMinute);
            etAdvanceOrder.setText(reserveDay);
            if (tableBean.getIs_reserve().equals("0")) {
                tvOrder.setText("不支持");
                isReserve = "0";
            } else {
                tvOrder.setText("支持");
                isReserve = "1";
            }
            // Server status "0" shows as 禁用, "1" as 空闲 and any other value as 使用中. onClick maps
            // these texts back by substring, so a label change here must still match the checks
            // there.
            if (tableBean.getStatus().equals("0")) {
                tvStatus.setText("禁用");
                tableStatus = "0";
            } else if (tableBean.getStatus().equals("1")) {
                tableStatus = "1";
                tvStatus.setText("空闲");
            } else {
                tableStatus = "2";
                tvStatus.setText("使用中");
            }
        }
    }
    /**
     * Sends the whole form plus table_id for the table being edited. The sign is computed from the
     * job name and the same timestamp sent as time, so both must come from the one timestamp
     * value. Any exception while reading or parsing the reply is reported as a network error.
     */
    private void updateTable(final String areaId, String name){
        timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.table.update",timestamp))
                .add("job", "ixvetor.shop.table.update")
                .add("shop_id", shopId)
                .add("table_name", name)
                .add("area_id",areaId)
                .add("table_id",this.tableId)
                .add("minimum_charge",minimumCharge)
                .add("people_number",peopleNumber)
                .add("status",tableStatus)
                .add("is_reserve",isReserve)
                .add("reserve_charge",reserveCharge)
                .add("retain_minute",retainMinute)
                .add("reserve_day",reserveDay)
                .add("more_order",moreOrder)
                .build(), new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);

            }

            @Override
            public void onResponse(Response response) {
                try {
                    String arg0 = response.body().string();
                    handleModifyResult(arg0);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Code "1" means saved, "-3001" an expired session, and anything else a failure whose info
     * text is toasted. A reply that is not valid JSON or has no code throws here, and the caller
     * catches it as a network error.
     */
    private void handleModifyResult(String result){
        Gson gson = new Gson();
        BaseBean info = gson.fromJson(result, BaseBean.class);
        if (info.getCode().equals("1")){
            handler.sendEmptyMessage(6);
        }else if (info.getCode().equals("-3001")){
            message = info.getInfo();
            handler.sendEmptyMessage(1);
        }else{
            message = info.getInfo();
            handler.sendEmptyMessage(7);
        }
    }
    /**
     * Called once from initData. A successful result fills areaList and areaNames through handler
     * case 2.
     */
    private void requestAreaList(){
        timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.table.area.list.get",timestamp))
                .add("job", "ixvetor.shop.table.area.list.get")
                .add("shop_id", shopId)
                .build(), new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);

            }

            @Override
            public void onResponse(Response response) {
                try {
                    String arg0 = response.body().string();
                    handleAreaList(arg0);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }


    /**
     * Only a code "1" reply stores the data list. On any other code areaList stays null, which
     * keeps onClick from saving.
     */
    private void handleAreaList(String result){
        Gson gson = new Gson();
        TableAreaBean info = gson.fromJson(result, TableAreaBean.class);
        if (info.getCode().equals("1")){
            areaList = info.getData();
            handler.sendEmptyMessage(2);
        }else{
            handler.sendEmptyMessage(3);
        }
    }
    /**
     * Same form as updateTable but without table_id and under the add job. Replies go to
     * handleAddResult.
     */
    private void addTable(String areaId,String name){

        timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.table.add",timestamp))
                .add("job", "ixvetor.shop.table.add")
                .add("shop_id", shopId)
                .add("table_name", name)
                .add("area_id",areaId)
                .add("minimum_charge",minimumCharge)
                .add("people_number",peopleNumber)
                .add("status",tableStatus)
                .add("is_reserve",isReserve)
                .add("reserve_charge",reserveCharge)
                .add("retain_minute",retainMinute)
                .add("reserve_day",reserveDay)
                .add("more_order",moreOrder)
                .build(), new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);

            }

            @Override
            public void onResponse(Response response) {
                try {
                    String arg0 = response.body().string();
                    handleAddResult(arg0);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }
    private void setListeners(){
        titleBtnLayout.setOnClickListener(this);
        tvTableRoom.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        tvStatus.setOnClickListener(this);
    }

    /**
     * Like handleModifyResult, but success and failure post 5 and 4 so the add path shows its own
     * texts.
     */
    private void handleAddResult(String result){
        Gson gson = new Gson();
        AddTableBean info = gson.fromJson(result, AddTableBean.class);
        if (info.getCode().equals("1")){
            handler.sendEmptyMessage(5);
        }else if (info.getCode().equals("-3001")){
            message = info.getInfo();
            handler.sendEmptyMessage(1);
        }else{
            message = info.getInfo();
            handler.sendEmptyMessage(4);
        }
    }

    private GoogleApiClient googleApiClient;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_change_withdraw_layout);
        initViews();
        initData();
        setListeners();
        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }



    @Override
    protected void onResume() {
        super.onResume();


    }
    /**
     * Uses a custom layout: its confirm text calls returnData, which fires the selection callback,
     * and its cancel text only dismisses. The empty check prevents an index lookup into areaNames
     * when no areas have loaded.
     */
    private void showAreaPicker(){
        pickerView = new com.bigkoo.pickerview.OptionsPickerView.Builder(this, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if (areaNames.isEmpty()) return;
                tvTableRoom.setText(areaNames.get(options1));

            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new com.bigkoo.pickerview.listener.CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancle);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.returnData();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.dismiss();
                            }
                        });

                    }
                })
                .setDividerColor(Color.parseColor("#EC3F53"))
                .setDividerType(WheelView.DividerType.FILL)
                .build();
        pickerView.setPicker(areaNames);
        pickerView.show();
    }
    /**
     * Creates the dialog lazily. dismissLoading drops the reference, so each showLoading after a
     * dismissal builds a new dialog.
     */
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // The displayed picker texts are what gets saved for area, reservation and status,
                // and they are converted back to ids and codes here. For example, 空闲中 contains 空闲
                // and gives status "1", 使用中 gives "2", and 禁用 falls through to "0".
                String tableRoom = tvTableRoom.getText().toString().trim();
                String support = tvOrder.getText().toString().trim();
                String status = tvStatus.getText().toString().trim();
                if (status.contains("空闲")) {
                    tableStatus = "1";
                } else if (status.contains("使用")) {
                    tableStatus = "2";
                } else {
                    tableStatus = "0";
                }
                if (support.equals("支持")) {
                    isReserve = "1";
                } else {
                    isReserve = "0";
                }
                // areaList is null until the area request succeeds, so saving is refused with a
                // loading toast.
                if (areaList == null) {
                    Toast.makeText(this, "加载中……", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The area id stays empty if no area name matches the shown text. If several areas
                // share a name, the last match wins.
                String areaId = "";
                for (int i = 0; i < areaList.size(); i++) {
                    if (areaList.get(i).getArea_name().equals(tableRoom)) {
                        areaId = "" + areaList.get(i).getId();
                    }
                }
                peopleNumber = etPeopleNum.getText().toString().trim();
                minimumCharge = etLowPrice.getText().toString().trim();
                reserveCharge = etOrderPay.getText().toString().trim();
                retainMinute = etOrderTime.getText().toString().trim();
                reserveDay = etAdvanceOrder.getText().toString().trim();
                String name = etTableNum.getText().toString().trim();
                // The table name is the only field checked. Empty numeric fields are sent as empty
                // strings.
                if (!name.equals("")) {
                    // The order of the request and showLoading makes no difference to the dialog.
                    // The callback can only reach the handler after onClick returns, so
                    // showLoading always runs before the dismiss.
                    if (mode == 1) {
                        addTable(areaId, name);
                        showLoading();

                    } else {
                        showLoading();
                        updateTable(areaId, name);
                    }
                } else {
                    Toast.makeText(this, "桌号名称必须填写", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_status:
                showOptionPicker(2);
                break;
            case R.id.tv_table_room:
                showAreaPicker();
                break;
            case R.id.tv_order:
                showOptionPicker(1);
                break;
            case R.id.title_btn_layout:
                finish();
                break;

        }
    }
}
