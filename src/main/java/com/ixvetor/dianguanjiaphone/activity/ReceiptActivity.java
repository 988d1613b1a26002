package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.CountAdapter;
import com.ixvetor.dianguanjiaphone.adapter.PayTypeAdapter;
import com.ixvetor.dianguanjiaphone.adapter.PaywayAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.PayTypeBean;
import com.ixvetor.dianguanjiaphone.bean.PaywayBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own delete, add and pay buttons through onClick; the keypad, title area, back arrow
 * and history text get their own listeners.
 */
public class ReceiptActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private TextView rightText;
    private LinearLayout titleBtnLayout;
    private TextView countText;   //计数
    private RecyclerView keypadView; //键盘

    private CountAdapter keypadAdapter;
    private PaywayAdapter paywayAdapter;
    private LoadingDialog loadingDialog;

    /**
     * Eleven key labels from buildKeys; a keypad position is an index into this list, and
     * appendInput switches on that same index.
     */
    private List<String> keys;
    private List<PaywayBean> payways;
    private LinearLayout deleteButton;
    private TextView addButton;
    private TextView payButton;
    private TextView sumText;
    /**
     * May be empty or just "." at any time, so every handler checks for those before parsing it;
     * after a delete it can hold an amount moved back out of expressionBuffer.
     */
    private StringBuffer inputBuffer;   // 输入的金额

    /**
     * Holds committed amounts as text with a plus after each, e.g. "12.5+3.5+"; delete cuts from
     * its end by the length of an amount's text, so that text must match what the add button
     * wrote.
     */
    private StringBuffer expressionBuffer;  //多次输入的表达式
    /**
     * Committed amounts in the order added; entries up to expressionIndex are committed, and the
     * one just above it is the amount restored to the input while deleting is 1.
     */
    private List<Double> amounts;
    /**
     * -1 while no amount has been committed; the keypad listener then shows the input alone as the
     * total.
     */
    private int expressionIndex = -1;

    /**
     * Sum of the committed amounts without the one being typed, except while deleting is 1, when
     * it still counts the restored amount.
     */
    private Double sumValue=0.0;       //输入第一个金额后的总金额
    /**
     * sumValue plus the typed amount as last computed by the keypad listener; the add button
     * copies it into sumValue.
     */
    private Double totalValue=0.0;     //多次输入后的 总金额
    private Double lastValue=0.0;        //输入最后一个值,是为减去最后一个值而设置

    /**
     * 1 after delete has moved the last committed amount back into inputBuffer while sumValue
     * still includes it; the next key or delete subtracts it once and sets this back to 0.
     */
    private int deleting =0;


    private SharedPreferences prefs;

    /**
     * Saved login values read in initKeypad before the pay-type request, which sends both.
     */
    private String token;
    private String shopId;
    /**
     * Raw list from the last successful reply; written on the OkHttp thread before handler message
     * 1 is sent.
     */
    private List<PayTypeBean.DataBean> payTypes;
    /**
     * Only types whose status is "1"; these back the pay dialog grid, and a grid position indexes
     * this list.
     */
    private List<PayTypeBean.DataBean> enabledPayTypes;
    /**
     * Info text of a -3001 reply, shown as a toast after handler sends the user to login.
     */
    private String message;

    private GoogleApiClient googleClient;

    /**
     * Inflated and wrapped in a dialog on the first showPayDialog call and reused after that.
     */
    View payTypeView;
    Dialog payTypeDialog;

    private void showPayDialog(final float amount){
        // The view and dialog are built once and kept, so later calls only refresh the grid and
        // its listener.
        if (payTypeView == null) {
            payTypeView = getLayoutInflater().inflate(R.layout.pop_choose_pay, null, true);
            payTypeDialog = new Dialog(this, R.style.defined_dialog);
            payTypeDialog.setContentView(payTypeView);
        }

        GridView gridView = (GridView) payTypeView.findViewById(R.id.gv);
        // A new adapter on every call makes the grid reflect enabledPayTypes as it is now.
        final PayTypeAdapter payTypeAdapter = new PayTypeAdapter(this,enabledPayTypes);
        gridView.setAdapter(payTypeAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                payTypeDialog.dismiss();
                Intent i = new Intent(ReceiptActivity.this,PayActivity.class);
                // PayActivity gets the chosen type's code and the amount as text, e.g. 16.01f
                // becomes "16.01".
                i.putExtra("PAYWAY",enabledPayTypes.get(position).getCode());
                i.putExtra("PAYCOUNT",""+amount);
                startActivity(i);
            }
        });

        //window设置
        Window window = payTypeDialog.getWindow();
        // Stretches the dialog across the screen width while its height follows the grid.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        //显示在底部
        window.setGravity(Gravity.BOTTOM);

        payTypeDialog.show();
    }


    // 在金额后面追加数字,最多能接收两位小数,最多输入四位整数,不能以0开头,除了0.
    private void appendInput(int key) {

        // Stops once two decimals are typed: e.g. "12.34" has its dot at index 2, which is length
        // 5 minus 3; a dot with two digits and nothing before it is handled further down.
        if (inputBuffer.toString().length() >= 4 && inputBuffer.indexOf(".") == inputBuffer.toString().length() - 3) {
            return;
        }

        // Any other text worth zero, such as "0.00", is dropped so the key starts a new amount;
        // the listed strings are left alone because they are still being typed.
        if (inputBuffer.toString() != null && !inputBuffer.toString().equals("") && !inputBuffer.toString().equals("0.") && !inputBuffer.toString().equals(".") && !inputBuffer.toString().equals(".0") && !inputBuffer.toString().equals("0") && !inputBuffer.toString().equals("0.0")) {
            Double dd = Double.valueOf(inputBuffer.toString());
            if (dd == 0.d) {
                inputBuffer = new StringBuffer();
            }
        }


        // An amount above 1000 takes no more keys; e.g. "1001" ignores the next key, while "999"
        // still accepts a fourth digit.
        if (inputBuffer != null && !inputBuffer.toString().equals("") && !inputBuffer.toString().equals(".") && Double.valueOf(inputBuffer.toString()) > 1000) {
            return;
        }

        String temp = inputBuffer.toString();

        // Text like ".25" is rewritten through Double as "0.25", and the pressed key is not added.
        if (inputBuffer.length() == 3 && temp.startsWith(".")) {
            Double d = Double.valueOf(temp);
            inputBuffer = new StringBuffer();
            inputBuffer.append(d);
        } else {
            // Positions follow buildKeys: 0 to 8 are digits 1 to 9, 9 is the dot and 10 is zero.
            switch (key) {
                case 0:
                    inputBuffer.append("1");
                    break;
                case 1:
                    inputBuffer.append("2");
                    break;
                case 2:
                    inputBuffer.append("3");
                    break;
                case 3:
                    inputBuffer.append("4");
                    break;
                case 4:
                    inputBuffer.append("5");
                    break;
                case 5:
                    inputBuffer.append("6");
                    break;
                case 6:
                    inputBuffer.append("7");
                    break;
                case 7:
                    inputBuffer.append("8");
                    break;
                case 8:
                    inputBuffer.append("9");
                    break;
                case 9:
                    if (inputBuffer.indexOf(".") == -1) {
                        // 只输入一个小数点
                        inputBuffer.append(".");
                    }
                    break;
                case 10:
                    // A lone zero or "0.0" takes no further zero.
                    if (!inputBuffer.toString().equals("0") && !inputBuffer.toString().equals("0.0")) {
                        inputBuffer.append("0");
                    } else {
                        return;
                    }

                    break;
            }

            String temp2 = inputBuffer.toString();

            // A leading zero followed by a digit is removed by reparsing as an integer, e.g. "0"
            // then 5 gives "05", which becomes "5".
            if (temp.startsWith("0") && Double.valueOf(temp2) > 1) {
                inputBuffer = new StringBuffer();
                inputBuffer.append(Integer.valueOf(temp2));
            }

        }
    }

    /**
     * Created on the main thread, so messages sent from the OkHttp callback are handled there,
     * where dialogs, views and activity switches are allowed; each case hides the loading dialog
     * first.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                //请求失败
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(ReceiptActivity.this);
                    break;

                //请求成功,code==1
                case 1:
                    hideLoading();

                    // Appends to the list initViews created empty; the request is sent once, from
                    // initKeypad.
                    for (int i=0;i<payTypes.size();i++){
                        if (payTypes.get(i).getStatus().equals("1")){
                            enabledPayTypes.add(payTypes.get(i));
                        }
                    }
                    break;

                //code==-3001
                case 2:
                    hideLoading();
                    // Blanks the saved token, credentials and shop and turns auto-login off before
                    // going to LoginActivity.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(ReceiptActivity.this,LoginActivity.class,true);
                    Toast.makeText(ReceiptActivity.this,message,Toast.LENGTH_LONG).show();
                    break;

                //其他 code
                case 3:
                    hideLoading();
                    break;
            }

        }
    };

    /**
     * 解析支付类型返回来的数据
     *
     * @param json 要解析的数据
     */
    private void handlePayTypes(String json) {

        // Runs on the OkHttp callback thread and only stores results in fields before posting a
        // message code; a reply without a code, or JSON Gson cannot parse, throws here and
        // onResponse turns that into message 0.
        Gson gson = new Gson();

        PayTypeBean payTypeBean = gson.fromJson(json, PayTypeBean.class);

        // Code "1" is success and "-3001" an expired session; any other code just closes the
        // loading dialog.
        if (payTypeBean.getCode().equals("1")) {

            payTypes = payTypeBean.getData();

            handler.sendEmptyMessage(1);
        } else if (payTypeBean.getCode().equals("-3001")) {
            message = payTypeBean.getInfo();
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * 判读触摸的位置在 是不是在EditText中
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {

        // Only a focused EditText can count as touched outside; null or any other view gives
        // false, so no keyboard hiding is tried.
        if (view != null&&view instanceof EditText) {
            int[] leftTop = {0,0};
            // Window coordinates, compared with the event's x and y as the activity receives them.
            view.getLocationInWindow(leftTop);

            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            // Strict comparisons make a touch exactly on an edge count as outside.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            }else {
                return true;
            }

        }else {
            return false;
        }
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        // The shared lists and buffer are created here, before initKeypad's listener or the
        // handler can use them.
        amounts = new ArrayList<>(100);
        expressionBuffer=new StringBuffer();

        enabledPayTypes = new ArrayList<>();

        backButton = (ImageView) this.findViewById(R.id.im_back);
        titleText = (TextView) this.findViewById(R.id.tv_title);
        rightText = (TextView) this.findViewById(R.id.tv_right);

        countText = (TextView) this.findViewById(R.id.et_count);
        keypadView = (RecyclerView) this.findViewById(R.id.rl_number);
        deleteButton = (LinearLayout) this.findViewById(R.id.btn_delete);
        addButton = (TextView) this.findViewById(R.id.btn_add);
        payButton = (TextView) this.findViewById(R.id.btn_pay);
        sumText = (TextView) this.findViewById(R.id.et_count_sum);
        titleText.setText("收款");

        // The back arrow leaves for FirstActivity, as the system back key does.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jump.toActivity(ReceiptActivity.this, FirstActivity.class, true);
            }
        });

        rightText.setVisibility(View.VISIBLE);
        rightText.setText("历史记录");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReceiptActivity.this,PayRecordActivity.class));
            }
        });

    }

    /**
     * 初始化键盘
     */
    private void initKeypad() {
        buildKeys();
        keys = buildKeys();
        payways = buildPayways();

        // Starts empty; onResume replaces it again before the user can type.
        inputBuffer = new StringBuffer();

        keypadAdapter = new CountAdapter(this, keys);
        paywayAdapter = new PaywayAdapter(this, payways);

        // Three columns lay the eleven keys out as three rows of digits and a row with the dot and
        // zero.
        keypadView.setLayoutManager(new GridLayoutManager(this, 3));
        keypadView.setAdapter(keypadAdapter);

        keypadAdapter.setListener(new CountAdapter.OnCountItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions 0 to 10 are the keys from buildKeys; any higher position clears the
                // whole entry.
                if (position < 11) {
                    appendInput(position);

                    // With nothing committed, the typed amount is itself the total.
                    if (expressionIndex == -1) {
                        countText.setText(inputBuffer);
                        sumText.setText(inputBuffer);
                    } else {
                        countText.setText(expressionBuffer.toString() + inputBuffer.toString());

                        // A lone dot cannot be parsed, so the total is left as it was.
                        if (expressionBuffer.toString().equals(".")) {
                            return;
                        }

                        if (inputBuffer.toString().equals(".")) {
                            return;
                        }

                        // Typing after a delete has restored an amount takes that amount out of
                        // sumValue, as the input now stands for it, and ends that state.
                        if (deleting==1){
                            sumValue = FormatUtils.formatTwoDecimals(sumValue - amounts.get(expressionIndex + 1));
                            deleting=0;
                        }

                        // e.g. with sumValue 12.5 and "3.51" typed, totalValue becomes 16.01.
                        Double dd=Double.valueOf(inputBuffer.toString());
                        totalValue = FormatUtils.formatTwoDecimals(sumValue + dd);

                        lastValue=dd;

                        sumText.setText("" + String.valueOf(totalValue));

                    }

                } else {
                    // Returns every piece of entry state to its starting value, as onResume also
                    // does.
                    inputBuffer = new StringBuffer("");
                    expressionBuffer = new StringBuffer("");
                    countText.setText("");
                    sumText.setText("");
                    expressionIndex = -1;
                    amounts.clear();
                    sumValue=0.0;

                    totalValue=0.0;
                    deleting=0;

                }
            }
        });

        // 点击标题栏按钮区域关闭页面
        titleBtnLayout = (LinearLayout) this.findViewById(R.id.title_btn_layout);
        // Tapping the title button area finishes the activity without going through onBackPressed.
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceiptActivity.this.finish();
            }
        });


        // Token and shop id must be read before requestPayTypes, which sends them.
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");

        // The loading dialog is shown after the request is sent; the reply's handler message is
        // processed on the main thread only after this setup returns, so it still finds the dialog
        // to dismiss.
        requestPayTypes();
        showLoading();
    }

    /**
     * 绑定按钮的点击事件
     */
    private void bindButtons() {
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    /**
     * 请求支付类型
     */
    private void requestPayTypes() {
        // The same time string is sent as the time field and passed to Md5Utils.sign with the job
        // name, so the two agree.
        String time = "" + System.currentTimeMillis();

        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", time)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.shop.paytype.list.get", time))
                        .add("job", "ixvetor.shop.paytype.list.get")
                        .add("body[shop_id]", shopId)
                        .build()
                , new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A network failure becomes message 0 on the main thread.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        // Runs off the main thread; any failure reading or parsing the body is
                        // reported like a network failure.
                        try {
                            String body = response.body().string();
                            handlePayTypes(body);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * 创建支付方式数据
     */
    private List<PaywayBean> buildPayways() {
        // Four fixed entries, each a label and a mipmap icon.
        List<PaywayBean> newPayways = new ArrayList<>();
        PaywayBean cash = new PaywayBean("现金", R.mipmap.cash_re);
        PaywayBean balance = new PaywayBean("余额", R.mipmap.balance_re);
        PaywayBean onlineCard = new PaywayBean("支付宝", R.mipmap.zhifubao_re);
        PaywayBean weixin = new PaywayBean("微信", R.mipmap.weixin_re);
        newPayways.add(cash);
        newPayways.add(balance);
        newPayways.add(onlineCard);
        newPayways.add(weixin);
        return newPayways;
    }

    /**
     * 创建键盘数据
     */
    private List<String> buildKeys() {
        // Digits 1 to 9 first, then the dot and zero, so positions 9 and 10 hold them as
        // appendInput expects.
        List<String> newKeys = new ArrayList<>();
        for (int i = 1; i < 10; i++) {
            String temp = "" + i;
            newKeys.add(temp);
        }
        newKeys.add(".");
        newKeys.add("0");

        return newKeys;
    }

    /**
     * 显示加载 Dialog
     */
    private void showLoading() {
        // Created lazily and dropped on hide, so a later showLoading builds a new dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * 隐藏加载 Dialog
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Describes this page as a completed view action for App Indexing; onStart and onStop each
     * build one to start and end it.
     */
    public Action getAppIndexAction() {
        Thing object = new Thing.Builder()
                .setName("Receipt Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();

        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press start triggers keyboard hiding; the press itself is then dispatched as
        // usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            /**
             * 点击空白处键盘消失
             * getCurrentFocus 判断点击的是否是当前的EditText
             * isTouchOutsideEditText 判断触摸的位置是否在EditText中
             */
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, ev)) {

                // 得到输入管理对象
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if(imm != null) {
                    // 这里给它设置了弹出框的IBinder token
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            }
            /**
             * 通过[super/window/Activity]的dispatchTouchEvent方法者三个中任意一个可以得到
             * 哪个组件部分被按下,也就是给哪个组件部分设置焦点
             */
            return super.dispatchTouchEvent(ev);
        } else {

            // Other actions go to the window's views first and fall back to onTouchEvent when none
            // consumes them.
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }

            return onTouchEvent(ev);
        }
    }

    @Override
    public void onBackPressed() {
        // Hands control to FirstActivity through Jump before the default back handling runs.
        Jump.toActivity(this, FirstActivity.class, true);
        super.onBackPressed();
    }

    /**
     * 按钮监听事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:   //删除

                // Delete works on the expression text or the input first, then the two steps after
                // the branches decide which amount becomes the editable input.
                String result = expressionBuffer.toString();

                if (result.length()>0){

                    if (result.contains("+")){
                        // A typed amount is discarded; only one restored by an earlier delete
                        // (deleting 1) is still inside sumValue, so only then is its value
                        // subtracted.
                        if (inputBuffer.toString()!=null && !inputBuffer.toString().equals("")){
                            Double dd=0.0;
                            if (deleting==1){
                                dd = Double.valueOf(inputBuffer.toString());
                            }
                            inputBuffer = new StringBuffer("");
                            // A plus left at the end goes with it, e.g. restored input "3.5" over
                            // "12.5+" leaves "12.5" and a sum of 16 - 3.5 = 12.5.
                            String substring = expressionBuffer.substring(expressionBuffer.toString().length()-1,expressionBuffer.toString().length());
                            if (substring.equals("+")) {
                                expressionBuffer.delete(expressionBuffer.toString().length() - 1, expressionBuffer.toString().length());
                            }
                            countText.setText("" + expressionBuffer);

                            sumValue = sumValue - dd;
                            sumValue = FormatUtils.formatTwoDecimals(sumValue);
                            totalValue=sumValue;

                            sumText.setText("" + sumValue);
                        }else if (result.substring(result.length()-1,result.length()).equals("+")) {
                            expressionBuffer.delete(expressionBuffer.toString().length() - 1, expressionBuffer.toString().length());
                            countText.setText(expressionBuffer);
                        }
                        else{
                            Double aDouble = 0.0;
                            if (inputBuffer.toString().equals("")) {

                                // With no input and a digit at the end, the last committed amount
                                // is taken out of the sum, its text cut back to the previous plus,
                                // and its entry removed.
                                aDouble = amounts.get(expressionIndex);
                                sumValue = FormatUtils.formatTwoDecimals(sumValue - aDouble);

                                for (int i=result.length()-1;i>0;i--){
                                    String sub = result.substring(i, i + 1);
                                    if (sub.equals("+")) {
                                        expressionBuffer.delete(i, expressionBuffer.toString().length());
                                        countText.setText("" + expressionBuffer);
                                        break;
                                    }
                                }
                                amounts.remove(expressionIndex);
                                expressionIndex--;

                            } else {
                                inputBuffer = new StringBuffer();
                                String sub = result.substring(result.length() - 1, result.length());
                                if (sub.equals("+")){
                                    expressionBuffer.deleteCharAt(result.length()-1);
                                }
                                countText.setText(expressionBuffer);

                            }
                            sumText.setText("" + sumValue);

                        }
                    }else{

                        // Without a plus there is a single amount: its last character is removed
                        // and what remains becomes the new sum, e.g. "12.5" becomes "12." and
                        // shows as 12.0.
                        sumValue=0.0;
                        expressionIndex=-1;
                        amounts.clear();

                        if (expressionBuffer.toString().length()>0){
                            expressionBuffer.deleteCharAt(expressionBuffer.length()-1);

                            if (expressionBuffer.toString()!=null&&!expressionBuffer.toString().equals("")){
                                sumValue = Double.valueOf(expressionBuffer.toString());
                                countText.setText("" + sumValue);
                                sumText.setText("" + sumValue);
                            }else {
                                countText.setText("");
                                sumText.setText("");
                            }

                        }
                    }
                }else {
                    // Nothing committed: the typed amount is simply cleared.
                    expressionIndex=-1;
                    amounts.clear();
                    sumValue=0.0;

                    if (inputBuffer.length()>0){
                        inputBuffer = new StringBuffer();
                        countText.setText(inputBuffer);
                        sumText.setText(inputBuffer);
                    }

                }

                // Once no plus remains, the remaining text becomes the editable input, so typing
                // continues that single amount.
                if (!expressionBuffer.toString().contains("+")){
                    inputBuffer = new StringBuffer("");
                    inputBuffer.append(expressionBuffer);
                    expressionIndex=-1;
                    deleting=0;
                }

                // Otherwise the last committed amount moves from the end of the expression back
                // into the input, cut by the length of its trimTrailingZeros text, which is the
                // text the add button appended for that value; e.g. "12.5+3.5" becomes "12.5+"
                // with "3.5" in the input, expressionIndex goes from 1 to 0 and deleting becomes
                // 1, while sumValue keeps 16.
                if (!expressionBuffer.toString().equals("")) {
                    if (expressionBuffer.toString().contains("+")) {
                        inputBuffer = new StringBuffer("");
                        String dd = FormatUtils.trimTrailingZeros("" + amounts.get(expressionIndex));
                        inputBuffer.append(dd);
                        expressionBuffer.delete(expressionBuffer.toString().length() - dd.length(), expressionBuffer.toString().length());

                        deleting = 1;
                        expressionIndex--;
                    }
                }



                break;
            case R.id.btn_add://+
                // Adding always ends the restored-amount state from a delete.
                deleting=0;
                // Commits only an input that can be parsed; a blank input or lone dot falls to the
                // else branch, which can only add a plus after an existing amount.
                if (!inputBuffer.toString().equals("") && !inputBuffer.toString().equals(".") && inputBuffer.toString() != null) {
                    if (expressionIndex>=0){
                        // The value is reparsed and passed through trimTrailingZeros, the same
                        // form delete later strips by length.
                        expressionBuffer.append(FormatUtils.trimTrailingZeros(Double.valueOf(inputBuffer.toString()).toString()));

                        // totalValue was computed by the keypad listener as sumValue plus this
                        // input, so it becomes the new committed sum.
                        sumValue=totalValue;
                        String sub=expressionBuffer.toString().substring(expressionBuffer.toString().length()-1,expressionBuffer.toString().length());
                        if (!sub.equals("+")){
                            expressionIndex++;
                            amounts.add(expressionIndex,Double.valueOf(inputBuffer.toString()));
                            expressionBuffer.append("+");
                            countText.setText(expressionBuffer);
                            inputBuffer=new StringBuffer();
                        }

                    }else {
                        // First amount: the expression starts over from it, e.g. "12.5" gives
                        // "12.5+", sumValue 12.5 and amounts [12.5] at index 0.
                        expressionBuffer=new StringBuffer("");
                        Double first = Double.valueOf(inputBuffer.toString());
                        sumValue=first;
                        String pp = FormatUtils.trimTrailingZeros(first.toString());
                        expressionBuffer.append(pp);
                        expressionBuffer.append("+");
                        countText.setText(expressionBuffer);
                        expressionIndex++;
                        amounts.add(expressionIndex, first);
                        inputBuffer = new StringBuffer();
                    }
                } else {
                    // 加号只添加数字和数字之间的用加号链接
                    if (!expressionBuffer.toString().equals("") && !expressionBuffer.toString().equals("")) {
                        if(inputBuffer.toString().equals("")) {
                            // Avoids a doubled plus.
                            if (!expressionBuffer.substring(expressionBuffer.toString().length() - 1, expressionBuffer.length()).equals("+")) {
                                expressionBuffer.append("+");
                                countText.setText(expressionBuffer);
                            }
                        }
                    }
                }
                break;
            case R.id.btn_pay:
                // The total is read back from sumText, which shows the input alone before any
                // commit and totalValue or sumValue after.
                String text = sumText.getText().toString().trim();

                float total;

                if (!text.equals("")&&!text.equals(".")) {
                    total = Float.valueOf(text);
                } else {
                    total = 0;
                }

                if (text.length() <= 0 || total <= 0) {
                    Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
                } else if (total * 100 < 1) {
                    Toast.makeText(this, "金额小于0.01，请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    showPayDialog(total);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);

        // The order below matters: initKeypad uses the views and lists initViews creates, and
        // bindButtons needs the buttons it found.
        MyApplication.getInstance().addActivity(this);

        // 初始化控件
        initViews();

        // 初始化键盘
        initKeypad();

        // 绑定监听器
        bindButtons();

        // App Indexing 客户端
        googleClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The whole entry is reset, so an amount collected before does not come back with the next key.
        inputBuffer = new StringBuffer();
        expressionBuffer = new StringBuffer();
        amounts.clear();
        expressionIndex = -1;
        deleting = 0;
        sumValue = 0.0;
        totalValue = 0.0;
        countText.setText("");
        sumText.setText("");
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client from onCreate is connected before App Indexing starts, and onStop disconnects
        // it only after ending the indexing action.
        googleClient.connect();
        AppIndex.AppIndexApi.start(googleClient, getAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(googleClient, getAppIndexAction());
        googleClient.disconnect();
    }


}
