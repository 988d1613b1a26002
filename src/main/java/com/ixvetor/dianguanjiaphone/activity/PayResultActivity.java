/*
 * Shows a completed payment and lets the user print it as a receipt. onCreate binds
 * BlueToothConnService and fills the views from the serialized PayResult extra. The service
 * callback keeps the latest BluetoothPrinter in a field, which the Bluetooth print path reads.
 * Printing reads its values back from the on-screen TextViews, so it depends on initViews having
 * filled them. A SUNMI device whose model contains "V1" prints through ReceiptPrinter; any other
 * device sends GBK text and printer command bytes to the Bluetooth printer.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.PayResult;
import com.ixvetor.dianguanjiaphone.printer.ReceiptPrinter;
import com.ixvetor.dianguanjiaphone.utils.BlueToothConnService;
import com.ixvetor.dianguanjiaphone.utils.BluetoothPrinter;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.PrintCommands;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import java.io.UnsupportedEncodingException;

/**
 *    ===============Description===============
 *    description : 显示支付结果界面
 *    ==========================================
 */

public class PayResultActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView titleText, payCountText, payNameText, payDoneTimeText, payWayText, finishButton, printButton;
    private LinearLayout titleBtnLayout;

    private SharedPreferences preferences;
    /**
     * Backed by the "initUserData" preference file, which supplies the device manufacturer, the
     * device model and the receipt width setting "size".
     */
    private PreferenceHelper userData;
    private String manufacturer,model;
    /**
     * Set only in onServiceConnected and never cleared.
     */
    BlueToothConnService.LocalBinder service;
    private String deviceAddress = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Stays null until the service first calls updateStatus, and is replaced on each later call.
     */
    private BluetoothPrinter printer = null;
    private com.b.a.a_2 pendingTask = null;
    private boolean ready = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.isTestMode = true;
        setContentView(R.layout.activity_pay_result);

        MyApplication.getInstance().addActivity(this);

        Intent serviceIntent = new Intent(this, BlueToothConnService.class);
        // BIND_AUTO_CREATE starts the service if it is not running, so the printer callback can be
        // registered without a separate startService call.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        initViews();
    }

    private void initViews() {
        preferences = SharedPrefsUtils.getPrefs(getApplicationContext());

        backImage = (ImageView) findViewById(R.id.im_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("支付信息");

        userData = new PreferenceHelper(this, "initUserData");
        manufacturer = userData.getString2("manufacturer", "");
        model = userData.getString2("model", "");
        payCountText = (TextView) findViewById(R.id.tv_paycount);
        payNameText = (TextView) findViewById(R.id.tv_payname);
        payDoneTimeText = (TextView) findViewById(R.id.tv_paydonetime);
        payWayText = (TextView) findViewById(R.id.tv_payway_detail);
        finishButton = (TextView) findViewById(R.id.tv_finish);
        printButton = (TextView) findViewById(R.id.tv_print);

        // Without extras the payment views stay empty, and a print then sends empty amount, time
        // and method values.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            PayResult payResult = (PayResult) extras.getSerializable("PAYRESULT");
            // The ￥ prefix stays in the view text, so both print paths also print it. For example,
            // paycount 12.50 shows "￥12.50", and the Bluetooth receipt prints "金额：￥12.50".
            payCountText.setText("￥" + payResult.paycount);
            payNameText.setText(SharedPrefsUtils.getString(preferences, "SHOPNAME"));
            payWayText.setText(getPayWayName(payResult.pay_way));
            // The spoken message uses the raw paycount, so it has no ￥ prefix.
            payDoneTimeText.setText(DateUtils2.formatTime(payResult.finsih_time));
            MyApplication.getInstance().speak("支付成功，支付金额为" + payResult.paycount);
        }

        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both title-bar taps and the finish button leave through Jump with true, the same
                // call onBackPressed uses to reach the home screen.
                Jump.toActivity(PayResultActivity.this, FirstActivity.class, true);
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jump.toActivity(PayResultActivity.this, ReceiptActivity.class, true);
            }
        });

        printButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the print button is registered with this listener, so the default branch does
        // nothing.
        switch (view.getId()) {
            case R.id.tv_print:
                printReceipt();
                break;
            default:
                break;
        }
    }

    /**
     * Any exception from either path ends in the "no connected device" toast. This includes
     * calling the Bluetooth path while printer is still null.
     */
    private void printReceipt() {
        Toast.makeText(this, "开始打印", Toast.LENGTH_SHORT).show();
        try {
            // manufacturer and model come from preferences with an empty default, so any other
            // device falls through to the Bluetooth path.
            if (manufacturer.equals("SUNMI") && model.contains("V1")) {//判断当前设备型号，打印机是否为内置
                //实例化打印小票cls
                ReceiptPrinter receiptPrinter = new ReceiptPrinter(this);
                //调用小票打印法方法，将相关信息传递即可
                receiptPrinter.printPaymentReceipt(payCountText.getText().toString().trim(), payDoneTimeText.getText().toString().trim(), payWayText.getText().toString().trim());
            } else {
                printBluetoothReceipt();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "没有连接的设备", Toast.LENGTH_SHORT).show();
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = (BlueToothConnService.LocalBinder) iBinder;
            // The callback is registered only after the bind completes, so a print tapped before
            // then finds printer null.
            service.getService().setCallback(new BlueToothConnService.StatusCallback() {
                @Override
                public void updateStatus(BluetoothPrinter printer) {
                    PayResultActivity.this.printer = printer;
                }
            });

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    public void printBluetoothReceipt() {
        // Any other state shows a toast and sends no bytes.
        int count = printer.getState();
        // 3 表示已连接
        if (count != 3) {
            Toast.makeText(this, "没有连接到蓝牙设备", Toast.LENGTH_SHORT).show();
        } else {
            writeBytes(INIT_PRINTER_CMD);
            writeBytes(ALIGN_CENTER_CMD);
            // The width setting picks the divider length and is also passed to padLine. A size of
            // 0 selects the longer divider, and any other value selects the shorter one.
            int size = userData.getInt("size");
            String divideLine = "";
            if (size == 0) {
                divideLine = "------------------------------------------------";
            } else {
                divideLine = "--------------------------------";
            }
            writeBytes(PrintCommands.alignCenter);
            writeBytes(PrintCommands.doubleSize);
            printText("金额：" + payCountText.getText().toString().trim() + "\n");
            writeBytes(ALIGN_LEFT_CMD);
            writeBytes(PrintCommands.normalSize);
            printText(divideLine + "\n");
            // Each labelled row is followed by an extra blank line, which puts a gap between rows
            // on paper.
            printText(FormatUtils.padLine("店铺：", SharedPrefsUtils.getString(preferences, "SHOPNAME"), size) + "\n" + "\n");
            printText(FormatUtils.padLine("操作员：", SharedPrefsUtils.getString(preferences, "USERNAME"), size) + "\n" + "\n");
            printText(FormatUtils.padLine("支付时间：", payDoneTimeText.getText().toString().trim(), size) + "\n" + "\n");
            printText(FormatUtils.padLine("支付方式：", payWayText.getText().toString().trim(), size) + "\n" + "\n");
            printText(divideLine + "\n");
            // Four blank lines followed by the feed command leave paper after the closing divider.
            printText("\n" + "\n" + "\n" + "\n");
            writeBytes(FEED_LINES_CMD);
        }
    }

    /**
     * Maps the PayResult pay_way key to its Chinese label. For example, "Alipay" gives "支付宝支付". An
     * unrecognised key returns an empty string, and a null key throws.
     */
    private String getPayWayName(String key) {
        String payWayName = "";
        if (key.equals("Cash"))
            payWayName = "现金支付";
        if (key.equals("Balance"))
            payWayName = "余额支付";
        if (key.equals("Alipay"))
            payWayName = "支付宝支付";
        if (key.equals("Wechat"))
            payWayName = "微信支付";
        return payWayName;
    }

    /**
     * Encodes the text as GBK so the Chinese labels reach the printer as double-byte characters.
     * If GBK is unavailable, the buffer stays empty and nothing is written. An empty string is
     * also skipped.
     */
    public void printText(String toPrint) {
        byte[] buffer = new byte[0];
        try {
            buffer = toPrint.toString().getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (buffer.length != 0)
            writeBytes(buffer);
    }

    /**
     * Every Bluetooth write goes through this method, so the printer field must be non-null before
     * any print starts.
     */
    private void writeBytes(byte[] bytes) // 写入spp
    {
        if (bytes.length > 0) {
            printer.write(bytes);
        }
    }

    @Override
    protected void onDestroy() {
        if (serviceConnection != null) {
            // Unbinding here pairs with the bind in onCreate, so the connection is not leaked when
            // the activity ends.
            unbindService(serviceConnection);   // 解绑service
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The super call runs first and finishes the activity. The jump then opens the home screen
        // instead of the screen that came before.
        Jump.toActivity(PayResultActivity.this, FirstActivity.class, true);   // 跳转到首页
    }

    // Config
    private static final byte[] INIT_PRINTER_CMD = {0x1b, 0x40};    // 初始化打印机
    private static final byte[] FEED_LINES_CMD = {0x1b, 0x64, 0x02}; // 打印两空行
    private static final byte[] PAGE_MODE_CMD = {0x1b, 0x4c};       // 切换到页模式
    private static final byte[] STANDARD_MODE_CMD = {0x1b, 0x53};   // 切换到标准模式

    // Justification
    private static final byte[] ALIGN_LEFT_CMD = {0x1b, 'a', 0x00}; // 左对齐
    private static final byte[] ALIGN_CENTER_CMD = {0x1b, 'a', 0x01};   // 居中对齐
    private static final byte[] ALIGN_RIGHT_CMD = {0x1b, 'a', 0x02};    // 右对齐
}
