/*
 * Runs the merchant home screen: it shows the shop's name, photo, daily dine-in and takeout
 * counts, a system notice and a subscription-expiry banner, and routes taps to feature screens
 * after checking for a stored token. Signed form posts to a single endpoint fetch shop info,
 * counts, notices, paid orders and refund orders. Their OkHttp callbacks parse JSON with Gson on a
 * worker thread and pass results to the main-thread handler through shared fields and numeric
 * message codes. New paid orders come either from that fetch or from a broadcast by
 * NewOrderPrintService, and stored print settings decide whether they are announced with a sound
 * and badge or confirmed and printed.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.JsonBean;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.OrderBeanList;
import com.ixvetor.dianguanjiaphone.bean.OrderCountBean;
import com.ixvetor.dianguanjiaphone.bean.OrderCountBeandetail;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.ShopDetailBean;
import com.ixvetor.dianguanjiaphone.bean.SystemNoticeBean;
import com.ixvetor.dianguanjiaphone.bean.TCardStatusBean;
import com.ixvetor.dianguanjiaphone.bean.VericationDetailbean;
import com.ixvetor.dianguanjiaphone.printer.ReceiptPrinter;
import com.ixvetor.dianguanjiaphone.utils.BlueToothConnService;
import com.ixvetor.dianguanjiaphone.utils.BluetoothPrinter;
import com.ixvetor.dianguanjiaphone.utils.CheckService;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.NetworkUtils;
import com.ixvetor.dianguanjiaphone.utils.NewOrderPrintService;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.PreferenceListStore;
import com.ixvetor.dianguanjiaphone.utils.PrintCommands;
import com.ixvetor.dianguanjiaphone.utils.PrinterManager;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every tile and icon goes through onClick. Many fields
 * are written on OkHttp worker threads and read by handler cases, so a handler message must only
 * be posted after the field it reads has been assigned.
 */
public class FirstActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout dineInLayout,receiptLayout,orderLayout,statisticsLayout,vipLayout,settingLayout,
            verificationLayout,tablePlatformLayout,productLayout,noNetworkLayout;
    /**
     * orderPollTimer is only ever cancelled here, either when the re-print option is switched on
     * or in onDestroy. cardStatusTimer is cancelled in onDestroy.
     */
    private Timer orderPollTimer=new Timer();
    /**
     * Drives the 30-second refund poll. A cancelled java.util.Timer rejects new tasks, so every
     * path that cancels it also sets it to null, and the enable path creates a new one before
     * scheduling.
     */
    private Timer backOrderTimer=new Timer();
    private Timer cardStatusTimer=new Timer();
    private TimerTask orderPollTask,backOrderTask;
    private NetworkChangeReceiver networkReceiver;
    private TextView orderBadgeView, dineInCountView, takeoutCountView, nameView, detailView,
            balanceView, timeView, operatorView,noticeText,overdueTitleView,overdueContentView;
    private SimpleDraweeView photoView;
    /**
     * Default app preferences holding the session and shop fields (TOKEN, SHOPID, SHOPNAME, URL
     * and so on). They are assigned in initData, so nothing may read them before that call.
     */
    private SharedPreferences prefs;
    /**
     * Preferences named "initUserData" holding print settings, device manufacturer and model, and
     * login identities. They are created in initViews, which must run before initData, onResume or
     * any event handler reads them.
     */
    private PreferenceHelper userDataStore;
    private String shopId, token,manufacturer,deviceModel;
    /**
     * Each request overwrites requestTime just before using it for both its "time" field and its
     * signature, so a request's sign always matches its own time value. scanCode keeps the last
     * scanned content for the verification jump, and loginMessage carries the server text shown
     * when a session expires.
     */
    private String scanCode,requestTime,loginMessage,errorInfo;
    /**
     * The same Bundle is reused for every verification jump, so each scan overwrites the "code"
     * and "DATA" entries rather than adding new ones.
     */
    private Bundle extras = new Bundle();
    private VericationDetailbean.DataBean verificationData;
    /**
     * Only the title of the first entry is ever displayed, by handler case 6.
     */
    private List<SystemNoticeBean.ResultBean> notices;
    /**
     * Time of the last back press in milliseconds. Because it starts at 0, the first press always
     * shows the exit hint.
     */
    private long lastBackTime = 0;
    private PreferenceListStore shopCache;
    private RelativeLayout noticeLayout,overdueNoticeLayout;
    private ImageView shopSwitchView,noticeCloseView,authView;
    /**
     * Refund orders from the last successful refund poll. They are written on a worker thread in
     * handleRefundOrders and read by handler case 12.
     */
    List<OrderBean> backOrders ;
    /**
     * Payment status entries consumed by handler case 14, which raises one system notification per
     * entry.
     */
    private List<TCardStatusBean.DataBean> myStatusdata;
    private MediaPlayer outNoticePlayer;
    private MediaPlayer successPlayer;
    /**
     * autoPrintMode mirrors the "ReMode" preference and decides whether new orders are printed or
     * only announced. reOrderEnabled ("reOrder") skips the paid-order fetch in onResume.
     * backOrderEnabled ("isBackOrder") turns the refund poll on.
     */
    private boolean autoPrintMode = false;
    private boolean reOrderEnabled = false;
    private boolean backOrderEnabled = false;
    private MyReceiver rec=null;
    private ShopDetailBean.DataBean shopDetail;
    /**
     * Written by handlePaidOrders on a worker thread and read by handler case 10. That message is
     * queued only after the list has been assigned and its activity lists parsed.
     */
    private List<OrderBean> newOrders;//全局新的订单
    private List<ProductBean> products = new ArrayList<>();
    /**
     * The latest printer object reported by the Bluetooth service callback. printOrder checks it
     * for null and for state before any bytes are written.
     */
    BluetoothPrinter printer;
    private BlueToothConnService.LocalBinder bluetoothBinder;
    /**
     * Connection used by bindService in initData and unbindService in onDestroy.
     */
    ServiceConnection bluetoothConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only holds when BlueToothConnService returns its LocalBinder. The status
            // callback then keeps the printer field current. onServiceDisconnected does nothing,
            // so the last reported printer stays in the field after a disconnect.
            FirstActivity.this.bluetoothBinder = (BlueToothConnService.LocalBinder) (service);
            bluetoothBinder.getService().setCallback(new BlueToothConnService.StatusCallback() {

                @Override
                public void updateStatus(BluetoothPrinter printer) {
                    FirstActivity.this.printer = printer;
                }
            });
        }
    };


    /**
     * Writes raw command or text bytes to the Bluetooth printer and silently skips empty arrays.
     * It dereferences printer directly, so callers reach it only after printOrder has checked that
     * the printer exists.
     */
    private void printBytes(byte[] a) {
        if (a.length > 0) {
            printer.write(a);
        }
    }

    /**
     * Creates the two notification players once, from raw resources, and prepares them so that
     * later start calls play at once. If setting up either player throws IOException, that player
     * stays null and its play method then does nothing.
     */
    private void prepareSounds() {
        if (outNoticePlayer == null) { // outNoticePlayer 初始化
            // Makes the hardware volume keys on this screen control the music stream, which is the
            // stream both players are set to.
            this.setVolumeControlStream(
                    AudioManager.STREAM_MUSIC);
            outNoticePlayer = new MediaPlayer();
            outNoticePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            outNoticePlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.out_notice);
            try {
                outNoticePlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor is closed once setDataSource has returned; the player does not
                // need it open after that call.
                file.close();
                outNoticePlayer.setVolume(3.0f, 3.0f);
                outNoticePlayer.prepare();
            } catch (IOException ex) {
                outNoticePlayer = null;
            }
        }

        if (successPlayer == null) {// successPlayer 初始化
            this.setVolumeControlStream(
                    AudioManager.STREAM_MUSIC);
            successPlayer = new MediaPlayer();
            successPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            successPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file2 = getResources().openRawResourceFd(
                    R.raw.sucess_notice);
            try {
                successPlayer.setDataSource(file2.getFileDescriptor(),
                        file2.getStartOffset(), file2.getLength());
                file2.close();
                successPlayer.setVolume(3.0f, 3.0f);
                successPlayer.prepare();
            } catch (IOException ex) {
                successPlayer = null;
            }
        }
    }

    /**
     * Shared by both players. When playback ends, it rewinds to the start so the next start call
     * replays the whole sound without another prepare.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
            mediaPlayer.setLooping(false);
        }
    };
    /**
     * 判断是否到了凌晨
     */
    private boolean isMidnight(String time){
        // Returns true only when the server time, formatted in the device's zone, is exactly
        // 00:00:00, so a reset keyed to it fires only on a poll that lands on that exact second.
        // Strings longer than 10 characters are taken as milliseconds, and others as seconds. A
        // 10-digit value is multiplied by 1000, while a 13-digit value is used as is. A
        // non-numeric string throws NumberFormatException.
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
        long millis = time.length() > 10 ? Long.parseLong(time) : Long.parseLong(time) * 1000L;
        String timStr = sf.format(new Date(millis));
        return timStr.equals("00:00:00");
    }

    /**
     * 播放新订单提示
     */
    private void playOutNotice() {
        // If the sound is still playing, the player is stopped, released and re-created with
        // MediaPlayer.create, which returns an already prepared player, so the sound restarts from
        // the beginning; a stopped player could not start again without being prepared. The
        // re-created instance has no completion listener attached. Any exception is only logged.
        try {
            if (outNoticePlayer != null) {
                if (outNoticePlayer.isPlaying()) {
                    outNoticePlayer.stop();
                    outNoticePlayer.release();
                    outNoticePlayer = MediaPlayer.create(FirstActivity.this, R.raw.out_notice);
                }
                outNoticePlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks up a scanned card or coupon code. Like every request here, it posts a form to the same
     * endpoint, names the operation in "job" and signs that name together with the current time. A
     * transport failure, or any exception while reading or parsing the reply, posts message 1,
     * which shows the network-error toast.
     */
    private void requestCardCode(String code) {
        requestTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.wechat.card.code.info.get", requestTime))
                .add("job", "ixvetor.wechat.card.code.info.get")
                .add("code", code).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read and parsed on OkHttp's worker thread. Only the handler, on
                    // the main thread, touches views.
                    String info = response.body().string();
                    handleCardResponse(info);
                    // 在这里对返回结果进行处理
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
    /*
    播放成功订单提示
     */
    private void playSuccessNotice() {
        // Restarts from the beginning in the same way as playOutNotice, but for the sound played
        // when orders are printed automatically.
        try {
            if (successPlayer != null) {
                if (successPlayer.isPlaying()) {
                    successPlayer.stop();
                    successPlayer.release();
                    successPlayer = MediaPlayer.create(FirstActivity.this, R.raw.sucess_notice);
                }
                successPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes on the server code. "1" stores the card data and posts 4, which opens the
     * verification detail screen. "-3001" stores the message and posts 9, which logs the user out.
     * Any other code posts 5 with the server info as toast text. A reply without a code throws
     * here, and the caller turns that into the network-error toast.
     */
    private void handleCardResponse(String info) {
        VericationDetailbean result = new Gson().fromJson(info, VericationDetailbean.class);
        if (result.getCode().equals("1")) {//正确拿到数据
            verificationData = result.getData();
            handler.sendEmptyMessage(4);
        } else if (result.getCode().equals("-3001")) {
            loginMessage = result.getInfo();
            handler.sendEmptyMessage(9);
        } else {
            Message msg = handler.obtainMessage();
            msg.what = 5;
            msg.obj = result.getInfo();
            handler.sendMessage(msg);
        }

    }

    /**
     * Created during construction on the main thread, so it runs on the main looper and is the
     * only path from the background callbacks to the views. Codes: 1 network error, 2 counts, 4
     * verification jump, 5 server text toast, 6 and 7 notice shown or cleared, 8 expiry banner, 9
     * session expired, 10 new paid orders, 12 refund printing, 14 payment notifications. Codes
     * without a case reach default and are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.showNetworkError(FirstActivity.this);
                    break;
                case 2://拿到订单总数
                    OrderCountBeandetail orderCount = (OrderCountBeandetail) msg.obj;
                    String forhereCont = orderCount.forhere_num;
                    String takeout_num = orderCount.takeout_num;///총 주문 포장갯수
                    String thirdparty_num = orderCount.thirdparty_num;///第三方堂食总数量
                    String server_time = orderCount.server_time;
                    // When the count poll's server time falls exactly on midnight, the stored
                    // "OLDWAIMAICNT" counter is reset to 0.
                    if (isMidnight(server_time)){
                       SharedPrefsUtils.putInt(prefs,"OLDWAIMAICNT",0);
                    }
                    // Only the dine-in and takeout totals are shown on screen.
                    dineInCountView.setText(forhereCont);
                    takeoutCountView.setText(takeout_num);
                    break;
                case 4://扫码跳转
                    // scanCode was set in onActivityResult before the lookup, and verificationData
                    // was set just before this message was posted, so both values belong to the
                    // same scan.
                    extras.putString("code", scanCode);
                    extras.putSerializable("DATA", verificationData);
                    Jump.toActivity(FirstActivity.this, VerificationDetailActivity.class, extras);
                    break;
                case 5:
                    String info = (String) msg.obj;
                    Toast.makeText(FirstActivity.this, info, Toast.LENGTH_LONG).show();
                    break;
                case 6://拿到通知
                    if (notices != null) {
                        noticeText.setText(notices.get(0).getTitle());
                    }
                    break;
                case 7://没有通知
                    noticeText.setText("");
                    break;
                case 8://得到店铺信息
                    // Computes whole days until the shop's authorisation ends. It parses both the
                    // current time and the end time with one pattern and divides the millisecond
                    // gap by 86,400,000, using integer division that truncates toward zero. For
                    // example, 8.5 days left gives 8 and hides the banner, and 7.9 days gives 7
                    // and shows it. An end date already passed gives zero or less and shows it.
                    // Parse errors are caught and leave the banner unchanged.
                    SimpleDateFormat format2 =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
                    String d2 = format2.format(new Date());
                    String authEnd=DateUtils2.formatDateTime(shopDetail.getAuth_end());
                    GregorianCalendar caleNowDate = new GregorianCalendar();
                    GregorianCalendar caleAuthDate= new GregorianCalendar();
                    try {
                        //然后通过一个简单的方法实现除去计算时间差。
                        java.util.Date dateNow = format2.parse(d2);
                        java.util.Date dateAuth = format2.parse(authEnd);
                        caleNowDate.setTime(dateNow);
                        caleAuthDate.setTime(dateAuth);
                        long theDaysDifference =(caleAuthDate.getTimeInMillis()-caleNowDate.getTimeInMillis())/(1000*60*60*24);
                        if (theDaysDifference>7){
                            overdueNoticeLayout.setVisibility(View.GONE);
                        }else{
                            overdueNoticeLayout.setVisibility(View.VISIBLE);
                            // The banner text converts auth_end with Integer.valueOf, so it
                            // expects an integer string. A failure here is caught together with
                            // the date parsing above.
                            overdueContentView.setText("您的店铺"+ FormatUtils.formatDateOnly(Integer.valueOf(shopDetail.getAuth_end()))+"日到期，请及时续费。");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 9://登录过期
                    // Clears every stored login field and turns off auto-login before opening the
                    // login screen, so the next start cannot reuse the expired token.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(FirstActivity.this, LoginActivity.class, true);
                    Toast.makeText(FirstActivity.this, loginMessage, Toast.LENGTH_LONG).show();
                    break;
                // In auto-print mode, each new order is first handed to PrinterManager, then
                // confirmed and printed a second way chosen by device: through ReceiptPrinter on
                // the manufacturer and model matched below, otherwise through printOrder over
                // Bluetooth. Without auto-print, the new-order sound plays and the badge shows the
                // number of orders. A null or empty list stops both sounds and hides the badge.
                // MyReceiver repeats this same logic for broadcast orders.
                case 10://拿到订单
                    //是否自动打印
                    if (autoPrintMode) {
                        if (newOrders != null && newOrders.size() > 0) {
                            playSuccessNotice();
                            for (int i = 0; i < newOrders.size(); i++) {
                                //打印订单
                                PrinterManager printerManager = new PrinterManager();
                                // A fresh PrinterManager is built for each order with argument 5
                                // in that position; the refund path in case 12 passes 4 instead.
                                printerManager.init(getApplicationContext(), "",
                                        9100, false,
                                        null, 5, null, null,
                                        null, "", newOrders.get(i),null);
                            }
                            //修改为已确认状态
                            if (manufacturer.equals("SUNMI") && deviceModel.contains("V1")){
                            // Both values were read in initData from the "initUserData"
                            // preferences. The manufacturer must equal the exact string compared
                            // above, while the model only needs to contain "V1".
                            for (int i = 0; i < newOrders.size(); i++) {
                                // The confirmation request is sent before printing. An order is
                                // therefore confirmed even when the print that follows throws and
                                // only the no-device toast appears.
                                confirmOrder(newOrders.get(i).getOrder_no());
                                Toast.makeText(FirstActivity.this, "开始打印", Toast.LENGTH_SHORT).show();
                                try {
                                    if (newOrders.get(i) == null){
                                        Toast.makeText(FirstActivity.this, "数据为请求到，请稍后再试", Toast.LENGTH_SHORT).show();
                                    }else {
                                        ReceiptPrinter printer = new ReceiptPrinter(FirstActivity.this);
                                        printer.printOrder(SharedPrefsUtils.getString(prefs, "SHOPNAME"), newOrders.get(i));
                                    }

                                } catch (Exception e) {
                                    e.toString();
                                    e.printStackTrace();

                                    Toast.makeText(FirstActivity.this, "没有连接的设备", Toast.LENGTH_SHORT).show();
                                }
                            }
                            }else {
                                for (int i = 0; i < newOrders.size(); i++) {
                                    //打印订单
                                    confirmOrder(newOrders.get(i).getOrder_no());
                                    // printOrder returns early with a toast when no connected
                                    // Bluetooth printer was reported, but confirmOrder has already
                                    // been sent for that order.
                                    printOrder(newOrders.get(i));
                                }
                            }
                            orderBadgeView.setVisibility(View.GONE);
                        } else {
                            //关掉订单提示铃声
                            try {
                                if (successPlayer != null) {
                                    if (successPlayer.isPlaying()) {
                                        successPlayer.stop();
                                    }
                                }
                                if (outNoticePlayer != null) {
                                    if (outNoticePlayer.isPlaying()) {
                                        outNoticePlayer.stop();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            orderBadgeView.setVisibility(View.GONE);
                        }
                    } else {
                        if (newOrders != null && newOrders.size() > 0) {
                            playOutNotice();
                            orderBadgeView.setVisibility(View.VISIBLE);
                            orderBadgeView.setText(newOrders.size() + "");
                        } else {
                            //关掉订单提示铃声
                            try {
                                if (successPlayer != null) {
                                    if (successPlayer.isPlaying()) {
                                        successPlayer.stop();
                                    }
                                }
                                if (outNoticePlayer != null) {
                                    if (outNoticePlayer.isPlaying()) {
                                        outNoticePlayer.stop();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            orderBadgeView.setVisibility(View.GONE);
                        }

                    }
                    break;
                case 12://拿到退款单
                    if (backOrders != null) {
                        for (int i = 0; i < backOrders.size(); i++) {
                            // Only refund orders whose print status reports refund_status "0" are
                            // passed to PrinterManager. Others are skipped on every poll.
                            if (backOrders.get(i).getPrint_status().getRefund_status().equals("0")){
                                PrinterManager printerManager = new PrinterManager();
                                printerManager.init(getApplicationContext(), "",
                                        9100, false,
                                        null, 4, null, null,
                                        null, "", backOrders.get(i),null);
                            }
                        }
                    }
                    break;
                case 14:
                    // Stores the id of the last entry under "lastId", then posts one notification
                    // per payment showing its amount. The payment id, parsed as an int, becomes
                    // the notification id, so a repeated id replaces its earlier notification
                    // instead of adding another. A non-numeric id throws NumberFormatException.
                    if (myStatusdata!=null&&myStatusdata.size()>0){
                        userDataStore.putString("lastId",myStatusdata.get(myStatusdata.size()-1).getId());
                        for (int i=0;i<myStatusdata.size();i++){
                            //配置好的通知
                            Notification notification=new Notification.Builder
                                    (FirstActivity.this)
                                    .setAutoCancel(true)
                                    .setWhen(System.currentTimeMillis()) //设置时间发生时间
                                    .setSmallIcon(R.mipmap.cash_2)  //设置小图标
                                    .setTicker("状态栏提示消息")
                                    .setContentTitle("收款成功")
                                    .setContentText("￥"+myStatusdata.get(i).getPay_money())
                                    .setDefaults(Notification.DEFAULT_SOUND)
                                    .build();
                            NotificationManager  manager = (NotificationManager) getSystemService
                                    (NOTIFICATION_SERVICE);
                            manager.notify(Integer.valueOf(myStatusdata.get(i).getId()),notification);
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Must run first in onCreate. It creates userDataStore, which initData, onResume and
     * onMoonEvent read, and the GoogleApiClient that onStart connects. The shop-switch icon gets a
     * click listener but is hidden here.
     */
    private void initViews() {
       userDataStore=new PreferenceHelper(this,"initUserData");
        photoView = (SimpleDraweeView) findViewById(R.id.im_photo);
        nameView = (TextView) findViewById(R.id.tv_name);
        dineInCountView = (TextView) findViewById(R.id.tv_tangshi_count);
        takeoutCountView = (TextView) findViewById(R.id.tv_waimai_count);
        detailView = (TextView) findViewById(R.id.tv_detail);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        timeView = (TextView) findViewById(R.id.tv_time);
        operatorView = (TextView) findViewById(R.id.tv_number);
        shopSwitchView = (ImageView) findViewById(R.id.iv_change);
        noticeLayout = (RelativeLayout) findViewById(R.id.ll_notice);
        shopSwitchView.setVisibility(View.GONE);
        shopSwitchView.setOnClickListener(this);
        dineInLayout = (RelativeLayout) findViewById(R.id.id_diancan);
        orderBadgeView = (TextView) findViewById(R.id.order_red_circle);
        receiptLayout = (RelativeLayout) findViewById(R.id.id_receivepay);
        orderLayout = (RelativeLayout) findViewById(R.id.id_order);
        statisticsLayout = (RelativeLayout) findViewById(R.id.id_statistics);
        vipLayout = (RelativeLayout) findViewById(R.id.id_vipmanager);
        settingLayout = (RelativeLayout) findViewById(R.id.id_setting);
        noNetworkLayout = (RelativeLayout) findViewById(R.id.no_network_show);
        tablePlatformLayout = (RelativeLayout) findViewById(R.id.rl_guqing);
        productLayout = (RelativeLayout) findViewById(R.id.id_product_manager);
        verificationLayout = (RelativeLayout) findViewById(R.id.rl_verification);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        overdueNoticeLayout=(RelativeLayout)findViewById(R.id.rl_overdue_notice);
        overdueTitleView = (TextView) findViewById(R.id.tv_overdue_title);
        overdueContentView= (TextView) findViewById(R.id.tv_overdue_content);
        noticeCloseView = (ImageView) findViewById(R.id.iv_notice_close);
        authView=(ImageView)findViewById(R.id.iv_to_auth);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }
    /**
     * Code "1" keeps the shop details and posts 8 to refresh the expiry banner. "-3001" posts 9 to
     * log out. Any other code is dropped without a message.
     */
    private void handleShopInfo(String info) {
        ShopDetailBean result = new Gson().fromJson(info, ShopDetailBean.class);
        if (result.getCode().equals("1")){
            shopDetail=result.getData();
            handler.sendEmptyMessage(8);
        }else if (result.getCode().equals("-3001")){
            loginMessage=result.getInfo();
            handler.sendEmptyMessage(9);
        }

    }

    /**
     * Reads the stored session and device info and fills the header texts. It then starts
     * NewOrderPrintService, registers MyReceiver for that service's broadcast action and schedules
     * the refund poll if it is enabled. Finally, it requests notices, binds the Bluetooth service
     * and starts CheckService. prefs is assigned at the top of this method, so the shop-info and
     * count requests in onResume rely on onCreate having run first.
     */
    private void initData() {
        PushAgent.getInstance(this);
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        manufacturer=userDataStore.getString2("manufacturer","");
        deviceModel=userDataStore.getString2("model","");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        nameView.setText(SharedPrefsUtils.getString(prefs, "SHOPNAME"));
        photoView.setImageURI(Uri.parse(SharedPrefsUtils.getString(prefs, "URL")));
        timeView.setText("营业时间:" + SharedPrefsUtils.getString(prefs, "TIME"));
        operatorView.setText("操作员:" + SharedPrefsUtils.getString(prefs, "USERNAME"));
        backOrderTask=new TimerTask() {
            @Override
            public void run() {
                requestRefundOrders();
            }
        };
        //开始轮询打印
        Intent ints=new Intent(this, NewOrderPrintService.class);
        startService(ints);
        rec=new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // MyReceiver fires only for broadcasts carrying exactly this action string.
        intentFilter.addAction("com.ixvetor.dianguanjiaphone.utils.NewOrderPrintService");
        registerReceiver(rec, intentFilter);
        reOrderEnabled = userDataStore.getBoolean("reOrder", false);
        backOrderEnabled= userDataStore.getBoolean("isBackOrder", false);
        if (backOrderEnabled) {
            // The first run comes after 1 ms and then repeats every 30,000 ms, each time calling
            // requestRefundOrders on the timer's own thread.
            backOrderTimer.schedule(backOrderTask,1,30000);
        }
        requestNotices();
        Intent service = new Intent(this, BlueToothConnService.class);
        // BIND_AUTO_CREATE creates the service if needed. The printer field stays null until that
        // service's callback reports a printer.
        bindService(service, bluetoothConnection, BIND_AUTO_CREATE);
        startService(new Intent(this, CheckService.class));
    }
    /**
     * Code "1" sends the count details to the handler as message 2. Any other code is sent as
     * message 3 with a 2-second delay. Parse errors are only logged.
     */
    private void handleOrderCount(String info) {
        try {
            OrderCountBean countBean = new Gson().fromJson(info, OrderCountBean.class);
            if (countBean.code.equals("1")) {//拿到总数
                OrderCountBeandetail bean = countBean.data;
                Message msg = handler.obtainMessage();
                msg.obj = bean;
                msg.what = 2;
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage();
                msg.obj = countBean.code;
                msg.what = 3;
                handler.sendMessageDelayed(msg, 2000);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Routes every tile and icon to onClick. It must run after initViews, which looks the views
     * up.
     */
    private void bindClickListeners() {
        noticeLayout.setOnClickListener(this);
        dineInLayout.setOnClickListener(this);
        receiptLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        statisticsLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        verificationLayout.setOnClickListener(this);
        tablePlatformLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        noticeCloseView.setOnClickListener(this);
        authView.setOnClickListener(this);
    }

    /**
     * A positive count stores the list and posts 6, which shows the first title. A count of zero
     * posts 7, which clears the notice text.
     */
    private void handleNotices (String code){
        SystemNoticeBean result = new Gson().fromJson(code, SystemNoticeBean.class);
        if (result.getCount() > 0) {
            notices = result.getResult();
            handler.sendEmptyMessage(6);
        } else {
            handler.sendEmptyMessage(7);
        }
    }
    /**
     * Fetches shop details with the current token and shop id. It runs on every onResume, so the
     * expiry banner follows the latest end date.
     */
    private void requestShopInfo() {
        requestTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.shop.info")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.info", requestTime)).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // 在这里对返回结果进行处理
                    String info = response.body().string();
                    handleShopInfo(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }

        });
    }

    /**
     * On code "1", keeps the orders and, for each order with third-party data, converts its
     * activities JSON string into bean lists. The "MT" source reads remark and type; the other
     * source compared below reads name and amount. Null, "null" and empty strings are skipped. A
     * malformed array or missing key throws JSONException to the caller, so message 10 is never
     * sent and the network-error toast appears instead. Other codes post message 11 after 2
     * seconds.
     */
    private void handlePaidOrders (String info) throws JSONException {
        OrderBeanList result = new Gson().fromJson(info, OrderBeanList.class);
        if (result.code.equals("1")) {//拿到订单
            newOrders = result.data;
            if (newOrders != null) {
                for (int j = 0; j < newOrders.size(); j++) {
                 if ( newOrders.get(j).getThird()!=null){
                     String activitiesTemp = newOrders.get(j).getThird().getActivities();
                     if (newOrders.get(j).getThird().getFrom().equals("MT")) {
                         if (activitiesTemp != null && !activitiesTemp.equals("null") && !activitiesTemp.equals("")) {
                             List<OrderBean.ActivitiesdBean> activitiesList = new ArrayList<>();
                             // For example, '[{"remark":"r","type":"1"}]' yields one
                             // ActivitiesdBean with remark "r" and type "1".
                             JSONArray myJson = new JSONArray(activitiesTemp);
                             if (myJson.length() > 0) {
                                 for (int k = 0; k < myJson.length(); k++) {
                                     OrderBean.ActivitiesdBean bean = new OrderBean.ActivitiesdBean();
                                     JSONObject ob = (JSONObject) myJson.opt(k);
                                     bean.setRemark(ob.getString("remark"));
                                     bean.setType(ob.getString("type"));
                                     activitiesList.add(bean);
                                 }
                             }
                             newOrders.get(j).getThird().setActivitiesdBeen(activitiesList);
                         }
                     } else if (newOrders.get(j).getThird().getFrom().equals("EleMe")) {
                         if (activitiesTemp != null && !activitiesTemp.equals("null") && !activitiesTemp.equals("")) {
                             List<OrderBean.orderActivitiesBean> activitiesList = new ArrayList<>();
                             JSONArray myJson = new JSONArray(activitiesTemp);
                             if (myJson.length() > 0) {
                                 for (int zz = 0; zz < myJson.length(); zz++) {
                                     OrderBean.orderActivitiesBean bean = new OrderBean.orderActivitiesBean();
                                     JSONObject ob = (JSONObject) myJson.opt(zz);
                                     bean.setName(ob.getString("name"));
                                     bean.setAmount(ob.getString("amount"));
                                     activitiesList.add(bean);
                                 }
                             }
                             newOrders.get(j).getThird().setOrderActivitiesdBeen(activitiesList);
                         }
                     }
                 }
                }
            }
            // Posted only after every order's activity lists are filled, because case 10 may print
            // the orders straight away.
            handler.sendEmptyMessage(10);

        } else {
            Message msg = handler.obtainMessage();
            msg.obj = result.code;
            msg.what = 11;
            handler.sendMessageDelayed(msg, 2000);
        }
    }
    /**
     * 拿下单数
     */
    private void requestOrderCount() {
        // Requests today's order counts by type, sending an empty "day" field. handleOrderCount
        // processes the reply.
        requestTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.count.by.type")
                .add("shop_id", shopId)
                .add("day", "")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.count.by.type", requestTime)).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // 在这里对返回结果进行处理
                    String info = response.body().string();
                    handleOrderCount(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }

        });
    }
    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the app. A press at 10,000 ms followed by one at 11,500
        // ms leaves a gap of 1,500, which is not over 2,000, so CheckService is stopped and the
        // app exits. A gap of 2,500 only repeats the hint and starts a new window.
        if ((System.currentTimeMillis() - lastBackTime) > 2 * 1000) {
            Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            stopService(new Intent(this, CheckService.class));
            MyApplication.getInstance().exitApp(this);

        }
    }

    @Override
    public void onClick(View v)
    {
        // An empty stored token sends any tap to the login screen and nothing else is handled.
        // This screen stays open underneath it.
        if (token.equals("")) {
            Intent intent=new Intent(FirstActivity.this,LoginActivity.class);
            startActivity(intent);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_change:
                // Switching shop first clears the "HasProduct" flag and, if a cached order list
                // exists, the whole "dgj" list store, then opens the shop list.
                userDataStore.putBoolean("HasProduct",false);
                shopCache = new PreferenceListStore(this, "dgj");
                List<OrderBean> productList = (List<OrderBean>) shopCache.getList("orderList");
                if (productList != null) {
                    shopCache.clear();
                }
                Jump.toActivity(FirstActivity.this, ShopListActivity.class, true);

                break;
            case R.id.ll_notice:
                Jump.toActivity(FirstActivity.this, NoticeActivity.class);
                break;
            case R.id.id_diancan:
                Jump.toActivity(FirstActivity.this, DianZongGuanActivity.class);
                break;
            case R.id.id_receivepay:
                Jump.toActivity(FirstActivity.this, ReceiptActivity.class);
                break;
            case R.id.id_order:
                Jump.toActivity(FirstActivity.this, OrderManagerActivity.class);
                break;
            case R.id.id_product_manager:
                // MyApplication.backgroundCount is reset before the product screen opens.
                MyApplication.backgroundCount = 0;
                Jump.toActivity(FirstActivity.this, ProductManagerActivity.class);
                break;
            case R.id.id_vipmanager:
                Jump.toActivity(FirstActivity.this, VIPManagerActivity.class);
                break;
            case R.id.id_statistics:
                Jump.toActivity(FirstActivity.this, StatisticsActivity.class);
                break;
            case R.id.rl_verification:
                IntentIntegrator integrator = new IntentIntegrator(FirstActivity.this);
                // Starts a ZXing scan using the custom capture screen. The result comes back
                // through onActivityResult.
                integrator.setPrompt("将二维码/条码放入框内，即可自动扫描").setOrientationLocked(false).setCaptureActivity(CustomScanAct.class).initiateScan(); // 打开摄像头开始扫描
                break;
            case R.id.rl_guqing:
                Jump.toActivity(FirstActivity.this, TablePlatformActivity.class);
                break;
            case R.id.id_setting:
                Jump.toActivity(FirstActivity.this, SettingActivity.class);
                break;
            case R.id.iv_notice_close:
                overdueNoticeLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_to_auth:
                Jump.toActivity(FirstActivity.this, BuyVersionActivity.class);
                break;
            default:
                break;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters. Views and userDataStore must exist before the sounds,
        // receivers, listeners and initData use them. EventBus registration comes first so that
        // setting changes posted later reach onMoonEvent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        MyApplication.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        initViews();
        networkReceiver=new NetworkChangeReceiver();
        IntentFilter filter=new IntentFilter();
        prepareSounds();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver,filter);
        bindClickListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unbinds before stopping the Bluetooth service, then stops the print service, unregisters
        // both receivers registered at creation, cancels the timers, releases the new-order player
        // and leaves EventBus.
        if (bluetoothConnection != null) {
            unbindService(bluetoothConnection);
        }
        stopService(new Intent(this, BlueToothConnService.class));
        stopService(new Intent(this, NewOrderPrintService.class));
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        unregisterReceiver(rec);
        // These null checks are needed because onMoonEvent sets the timers to null when their
        // options are switched off.
        if (orderPollTimer != null) {
            orderPollTimer.cancel();
        }
        if (backOrderTimer != null) {
            backOrderTimer.cancel();
        }
        cardStatusTimer.cancel();
        outNoticePlayer.release();
        EventBus.getDefault().unregister(this);
    }
    /*********** EventBus相关回调 ***************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(ValueHolder valueHolder) {
        // Runs on the main thread. "2" re-reads the auto-print and re-print flags. "3" applies the
        // refund option: it either schedules a fresh task every 30 s, or cancels the task and
        // timer and drops both. Any other value re-reads the same flags as "2" and, when re-print
        // is on, also cancels the order-poll timer and hides the badge.
        if (valueHolder.getValue().equals("2")) {//复打功能开关
            autoPrintMode = userDataStore.getBoolean("ReMode", false);
            reOrderEnabled = userDataStore.getBoolean("reOrder", false);
        }else if (valueHolder.getValue().equals("3")) {//退款单开关
            backOrderEnabled = userDataStore.getBoolean("isBackOrder", false);
            if (backOrderEnabled) {
                // The timer is re-created here because the off branch cancels it, and a cancelled
                // Timer throws IllegalStateException on schedule.
                if (backOrderTimer == null) {
                    backOrderTimer = new Timer();
                }
                // A TimerTask can be scheduled only once, so each enable builds a new one.
                backOrderTask=new TimerTask() {
                    @Override
                    public void run() {
                        requestRefundOrders();
                    }
                };
                backOrderTimer.schedule(backOrderTask,1,30000);
            } else {
                if (backOrderTask!=null){
                    backOrderTask.cancel();
                    backOrderTask = null;
                }
                if (backOrderTimer != null) {
                    backOrderTimer.cancel();
                    backOrderTimer = null;
                }
            }
        } else {
            autoPrintMode = userDataStore.getBoolean("ReMode", false);
            reOrderEnabled = userDataStore.getBoolean("reOrder", false);
            if (reOrderEnabled) {
                if (orderPollTask!=null){
                    orderPollTask.cancel();
                    orderPollTask = null;
                }
                if (orderPollTimer != null) {
                    orderPollTimer.cancel();
                    orderPollTimer = null;
                }
                orderBadgeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so that later getIntent calls return it instead of the intent that
        // first started the screen.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every time the screen returns, it re-reads the auto-print flag, shop name, photo, token
        // and shop id, since another screen may have switched shop or logged in again. It then
        // registers push aliases, fetches paid orders unless re-print is on, and refreshes shop
        // info and counts.
        autoPrintMode = userDataStore.getBoolean("ReMode", false);
        nameView.setText(SharedPrefsUtils.getString(prefs, "SHOPNAME"));
        photoView.setImageURI(Uri.parse(SharedPrefsUtils.getString(prefs, "URL")));
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        // Each addAlias call registers one value under one alias type, and the callbacks ignore
        // the result. The Waiter, System and AppVersion types are sent fixed values.
        String merchant = userDataStore.getString2("Merchant", "");
        String employee = userDataStore.getString2("Employee", "");
        String loginType = userDataStore.getString2("LoginType", "");
        //注册推送别名
        MyApplication.pushAgent.addAlias(loginType, "LoginType", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
            }
        });
        MyApplication.pushAgent.addAlias(merchant, "Merchant", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
            }
        });
        MyApplication.pushAgent.addAlias(employee, "Employee", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
            }
        });
        MyApplication.pushAgent.addAlias(shopId, "Shop", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
            }
        });
        MyApplication.pushAgent.addAlias("", "Waiter", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
            }
        });
        MyApplication.pushAgent.addAlias("Android", "System", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
            }
        });
        MyApplication.pushAgent.addAlias("1.0", "AppVersion", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
            }
        });
        // With re-print on, the paid-order fetch is skipped and the badge is hidden.
        if (!reOrderEnabled) {
            try {
                requestPaidOrders();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            orderBadgeView.setVisibility(View.GONE);
        }
        requestShopInfo();
        requestOrderCount();
    }

    private void requestNotices() {
        requestTime = System.currentTimeMillis() + "";
        // Unlike the other requests, this one sends no access_token. handleNotices processes the
        // reply.
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.service.system.notice.list.get")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.service.system.notice.list.get", requestTime)).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // 在这里对返回结果进行处理
                    String info = response.body().string();
                    handleNotices(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }

        });
    }


    /**
     * Marks one order as confirmed on the server. handleConfirmResponse parses the reply.
     * Transport or parsing failures post the network-error toast.
     */
    private void confirmOrder(String orderNo) {
        requestTime=System.currentTimeMillis()+"";
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.confirm")
                .add("shop_id", shopId)
                .add("order_no", orderNo)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.confirm", requestTime)).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // 在这里对返回结果进行处理
                    String info = response.body().string();
                    handleConfirmResponse(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }

        });

    }
    /**
     * 查询某时间段已付款订单
     */
    private void requestPaidOrders () {
        // Requests today's orders with status "1", between the day start and end given by
        // DateUtils2, with empty key and paging fields.
        requestTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.sold.increment.get")
                .add("shop_id", shopId)
                .add("start_date", DateUtils2.getTodayStart())
                .add("end_date", DateUtils2.getTodayEnd())
                .add("status", "1")///为0 是发起未付款，为1是发起已付款，-4退款
                .add("key", "")
                .add("page_no", "")
                .add("page_size", "")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.sold.increment.get", requestTime)).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // 在这里对返回结果进行处理
                    String info = response.body().string();
                    // The raw reply is logged at error level before handlePaidOrders parses it.
                    android.util.Log.e("FirstActivity.class",info);
                    handlePaidOrders(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }

        });
    }

    private void handleConfirmResponse(String info) {
        // Reads the server code from a confirmation reply. A reply with no code throws here, and
        // the caller turns that into the network-error toast.
        JsonBean result = new Gson().fromJson(info, JsonBean.class);
        if (!result.code.equals("1")) {
            Message msg = handler.obtainMessage();
            msg.obj = result.code;
            msg.what = 11;
        }
    }

    private void requestRefundOrders() {
        // Uses the same query as requestPaidOrders but with status "-4". It runs on the refund
        // timer's thread, and handleRefundOrders processes the reply.
        requestTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.sold.increment.get")
                .add("shop_id", shopId)
                .add("start_date", DateUtils2.getTodayStart())
                .add("end_date", DateUtils2.getTodayEnd())
                .add("status", "-4")
                .add("key", "")
                .add("page_no", "")
                .add("page_size", "")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.sold.increment.get", requestTime)).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // 在这里对返回结果进行处理
                    String info = response.body().string();
                    android.util.Log.e("FirstActivity.class",info);
                    handleRefundOrders(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }

        });

    }
    private void handleRefundOrders(String info) {
        // On code "1", parses combos_json into combo beans for each detail line whose product type
        // is "3" and whose combos_json is non-null, then posts 12 for printing. A bad combo string
        // is caught for that line alone, so its combo list stays unset while the other lines go
        // on. Any other code posts 13 and keeps the server info in errorInfo.
        OrderBeanList result = new Gson().fromJson(info, OrderBeanList.class);
        if (result.code.equals("1")) {//拿到单子
            backOrders = result.data;
            if (backOrders!=null){
                for (int i=0;i<backOrders.size();i++){
                    for (int j=0;j<backOrders.get(i).getDetail().size();j++){
                        if ((backOrders.get(i).getDetail().get(j).getProduct_type().equals("3"))&&
                                (backOrders.get(i).getDetail().get(j).getCombos_json()!=null)){
                            List<OrderBean.DetailBean.CombosBeans> combosBeen = new ArrayList<>();
                            String combos_json = backOrders.get(i).getDetail().get(j).getCombos_json();
                            try {
                                JSONArray array = new JSONArray(combos_json);
                                // For example, an array holding one object with all six keys
                                // yields one CombosBeans. A missing key throws JSONException,
                                // which the catch below handles.
                                for (int o=0;o<array.length();o++){
                                    OrderBean.DetailBean.CombosBeans beans=new OrderBean.DetailBean.CombosBeans();
                                    JSONObject obj = (JSONObject) array.opt(o);
                                    beans.setDetail_id(obj.getString("detail_id"));
                                    beans.setProduct_id(obj.getString("product_id"));
                                    beans.setChild_product_id(obj.getString("child_product_id"));
                                    beans.setChild_product_name(obj.getString("child_product_name"));
                                    beans.setProduct_num(obj.getString("product_num"));
                                    beans.setChild_product_type_id(obj.getString("child_product_type_id"));
                                    combosBeen.add(beans);
                                }
                                backOrders.get(i).getDetail().get(j).setCombosBeen(combosBeen);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            handler.sendEmptyMessage(12);
        } else {
            handler.sendEmptyMessage(13);
            errorInfo=result.getInfo();
        }
    }

    /********** Google SDK索引相关回调 **********/
    private GoogleApiClient client;
    /**
     * Describes a completed view action on a page named "Verification Page" for the App Indexing
     * API. onStart and onStop each build a fresh action.
     */
    public Action buildAppIndexAction() {
        Thing object =
                new Thing.Builder()
                        .setName("Verification Page")
                        .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                        .build();

        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client connects before the indexing start call. onStop ends the action before
        // disconnecting, so the two calls stay paired.
        client.connect();
        AppIndex.AppIndexApi.start(client, buildAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, buildAppIndexAction());
        client.disconnect();
    }
    // 自动或复打 模式 打印订单
    public void printOrder (OrderBean order) {
        // Writes a receipt as a sequence of PrintCommands byte arrays and GBK text. Order type "3"
        // uses a merchant-ticket layout with day number, source name, delivery time, memo, items,
        // fees, promotions and customer block. Every other type uses a layout for takeout ("1") or
        // table ("2") orders. It returns with a toast when no printer has been reported, or when
        // the printer's state is anything other than 3.
        if (printer == null) {
            Toast.makeText(getApplicationContext(), "没有连接到蓝牙设备", Toast.LENGTH_SHORT).show();
            return;
        }
        if (printer.getState() != 3) {
            Toast.makeText(getApplicationContext(), "没有连接到蓝牙设备", Toast.LENGTH_SHORT).show();
            return;
        }
        // The "size" preference selects the rule width: 0 gives the wider lines and any other
        // value the narrower ones. The same value is passed to the column padding helpers.
        int paperSize = userDataStore.getInt("size");
        String dashLine;
        String starLine;
        String otherLabel;
        if (paperSize == 0) {
            dashLine = "------------------------------------------------";
            starLine = "************************************************";
            otherLabel = "----------------------其他----------------------";
        } else {
            dashLine = "--------------------------------";
            starLine = "********************************";
            otherLabel = "-------------其他---------------";
        }
        if (order.getOrder_type().equals("3")) {//海鲜街模式
            printBytes(PrintCommands.initPrinter);
            printBytes(PrintCommands.CHARSET);
            printBytes(PrintCommands.defaultLineSpacing);
            printBytes(PrintCommands.doubleSize);
            printText("商家小票" + "\n");
            printBytes(PrintCommands.normalSize);
            printText(dashLine + "\n");
            //订单编号
            printBytes(PrintCommands.alignCenter);
            printBytes(PrintCommands.doubleSize);
            printText("**#" + order.getThird_day_number() + OrderLabelUtils.getTakeoutName(order.getOrder_from()) + "**\n");
            printBytes(PrintCommands.normalSize);
            printText(SharedPrefsUtils.getString(prefs, "SHOPNAME") + "\n\n");
            // An appointment time of "0" or empty means deliver now. Otherwise the formatted time
            // is printed between fixed words, with only the time in double size.
            if (order.appointment_time.equals("0") || order.appointment_time.equals("")) {
                printBytes(PrintCommands.doubleSize);
                printText("立即送达" + "\n");
            } else {
                printText("期望");
                printBytes(PrintCommands.doubleSize);
                printText("今日" + DateUtils2.formatTime(order.getAppointment_time()));
                printBytes(PrintCommands.normalSize);
                printText("送达" + "\n");
            }
            printBytes(PrintCommands.normalSize);
            printBytes(PrintCommands.alignLeft);
            printText(dashLine + "\n");
            printText("下单时间：" + DateUtils2.formatDateTime(order.create_time) + "\n");
            printText("外卖单号：" + order.getOut_order_no() + "\n");
            printText(dashLine + "\n");
            // The memo is printed in double size, followed by a star rule, only when it is
            // present.
            if (order.getMemo() != null && !order.getMemo().equals("")) {
                printBytes(PrintCommands.doubleSize);
                printText("备注："+order.memo+ "\n");
                printBytes(PrintCommands.normalSize);
                printText(starLine + "\n\n");
            }
            printBytes(PrintCommands.normalSize);
            printText(FormatUtils.padThreeColumns("商品名称", "数量", "价格", paperSize) + "\n");
            printText(dashLine + "\n");

            List<OrderBean.DetailBean> details = order.getDetail();
            for (int i = 0; i < details.size(); i++) {
                // The line total is quantity times unit price, formatted by formatTwoDecimals. For
                // example, num "2" and price "3.5" give 7.0. Both strings must parse as doubles,
                // or Double.valueOf throws NumberFormatException.
                Double tempNum = Double.valueOf(details.get(i).getNum());
                Double tempPrice = Double.valueOf(details.get(i).getPrice());
                Double tempUNIT = tempNum * tempPrice;
                String tempCount = String.valueOf(FormatUtils.formatTwoDecimals(tempUNIT));
                String rawNum = details.get(i).getNum();
                String numText = FormatUtils.trimTrailingZeros(rawNum);
                String productName;
                // Product type "2" appends its specification, plus the natures name when present,
                // in parentheses. Specification "L" with natures "" gives "Name(L)", and with
                // natures "hot" gives "Name(L,hot)".
                if (order.getDetail().get(i).getProduct_type().equals("2")) {//套餐数据
                    String flavor;
                    if (order.getDetail().get(i).getNatures_name().equals("")) {
                        flavor = "(" + order.getDetail().get(i).getSpecification() + ")";
                    } else {
                        flavor = "(" + order.getDetail().get(i).getSpecification() + "," + order.getDetail().get(i).getNatures_name() + ")";
                    }
                    productName = details.get(i).getProduct_name() + flavor;
                } else {//普通商品
                    productName = details.get(i).getProduct_name();


                }
                printText(FormatUtils.padThreeColumns(productName, "*" + numText, tempCount, paperSize) + "\n");
            }
            printText(otherLabel + "\n");
            if (order.getPack_amt() != null &&
                    !order.getPack_amt().equals("")) {
                // The packing and delivery fee lines pass 1 as the width argument, while the
                // payment line below passes paperSize.
                printText(FormatUtils.padLine("餐盒费：", order.getPack_amt(), 1) + "\n");
            }
            printText(FormatUtils.padLine("配送费：", order.getSendout_amt(), 1) + "\n");
            printText(starLine + "\n");
            printBytes(PrintCommands.alignRight);
            // The "MT" source prints each promotion's type name and remark. Any other source
            // prints each entry's name and amount. Both lists are filled by handlePaidOrders.
            if (order.getOrder_from().equals("MT")) {/////外卖美团商品项
                if (order.getThird() != null && order.getThird().getActivitiesdBeen().size() > 0) {
                    for (int u = 0; u < order.getThird().getActivitiesdBeen().size(); u++) {
                        printText(OrderLabelUtils.getPromotionName(order.getThird().getActivitiesdBeen().get(u).getType()) + "\n");
                        printText(order.getThird().getActivitiesdBeen().get(u).getRemark() + "\n\n");
                    }
                }
            } else {//外卖饿了么商品项
                if (order.getThird() != null && order.getThird().getOrderActivitiesdBeen().size() > 0) {
                    for (int t = 0; t < order.getThird().getOrderActivitiesdBeen().size(); t++) {
                        printText(order.getThird().getOrderActivitiesdBeen().get(t).getName() + "\n");
                        printText(order.getThird().getOrderActivitiesdBeen().get(t).getAmount() + "\n\n");
                    }
                }
            }
            printBytes(PrintCommands.alignLeft);
            printText(FormatUtils.padLine(OrderLabelUtils.getPaymentName(order.getPay_type()), order.pay_amt, paperSize) + "\n");
            printText(dashLine + "\n");
            printBytes(PrintCommands.doubleSize);
            printText(order.address);
            printText(order.mobile);
            printText(order.name + "\n");
            printBytes(PrintCommands.normalSize);
            printText(dashLine + "\n");
            printBytes(PrintCommands.alignCenter);
            printText("谢谢惠顾，欢迎下次光临！");
            printText("\n\n\n");
            printBytes(PrintCommands.feedLines);
        } else {//其他模式
            printBytes(PrintCommands.initPrinter);
            printBytes(PrintCommands.CHARSET);
            printBytes(PrintCommands.defaultLineSpacing);
            printBytes(PrintCommands.doubleSize);
            // Sending doubleSize immediately followed by normalSize leaves the welcome line at
            // normal size.
            printBytes(PrintCommands.normalSize);
            printText("欢迎光临" + "\n");
            printBytes(PrintCommands.normalSize);
            printText(dashLine + "\n");
            printBytes(PrintCommands.alignCenter);
            printBytes(PrintCommands.doubleSize);
            // Type "1" prints "#" plus the day number as a takeout ticket. Every other type prints
            // "A" plus the day number as dine-in.
            if (order.order_type.equals("1")) {//外卖模式
                printText("**#" + order.getDay_number() + "外卖订单" + "**\n\n");
            } else {
                printText("**A" + order.getDay_number() + "堂食订单" + "**\n\n");
            }
            printBytes(PrintCommands.defaultLineSpacing);
            printBytes(PrintCommands.normalSize);

            // Takeout orders print delivery time and memo, type "2" prints table name and memo,
            // and other types print neither. A null memo prints as an empty string.
            if (order.order_type.equals("1")) {
                if (order.appointment_time.equals("0") || order.appointment_time.equals("")) {
                    printBytes(PrintCommands.normalSize);
                    printText("配送时间：立即送达" + "\n");
                } else {
                    printText("配送时间：期望");
                    printBytes(PrintCommands.normalSize);
                    printText("今日" + DateUtils2.formatTime(order.getAppointment_time()));
                    printBytes(PrintCommands.normalSize);
                    printText("送达" + "\n");
                }
                printText("订单备注：" + (order.memo == null ? "" : order.memo) + "\n");
            } else if (order.order_type.equals("2")) {
                printText("订单桌号：" + order.table_name + "\n");
                printText("订单备注：" + (order.memo == null ? "" : order.memo) + "\n");
            }
            printText(dashLine + "\n");
            printText("订单编号：" + order.order_no + "\n");
            printText("交易时间：" + DateUtils2.formatDateTime(order.create_time) + "\n");
            printText("收 银 员：" + SharedPrefsUtils.getString(prefs, "USERNAME") + "\n\n\n");
            printText(FormatUtils.padThreeColumns("商品名称", "数量", "价格", paperSize) + "\n");
            printText(dashLine + "\n");
            List<OrderBean.DetailBean> details = order.getDetail();
            for (int i = 0; i < details.size(); i++) {
                Double tempNum = Double.valueOf(details.get(i).getNum());
                Double tempPrice = Double.valueOf(details.get(i).getPrice());
                Double tempUNIT = tempNum * tempPrice;
                String tempCount = String.valueOf(FormatUtils.formatTwoDecimals(tempUNIT));
                String rawNum = details.get(i).getNum();
                String numText = FormatUtils.trimTrailingZeros(rawNum);
                // In this layout the quantity is prefixed with "x" and the total with a currency
                // sign, unlike the "*" used in the type "3" layout.
                printText(FormatUtils.padThreeColumns(details.get(i).getProduct_name(),
                        "x" + numText, "￥" + tempCount, paperSize) + "\n");
            }
            printText(dashLine + "\n");
            printBytes(PrintCommands.alignLeft);
            printText("合计金额：");
            printBytes(PrintCommands.alignRight);
            printBytes(PrintCommands.doubleSize);
            printText("￥" + order.pay_amt + "\n");
            printBytes(PrintCommands.normalSize);
            if (order.order_type.equals("1")) {
                printBytes(PrintCommands.alignLeft);
                printText("配 送 费：");
                printBytes(PrintCommands.alignRight);
                printText(order.getSendout_amt() + "\n");
            }
            // The payment method is printed only for table orders already paid, meaning pay_status
            // "1".
            if (order.order_type.equals("2") && order.getPay_status().equals("1")) {//已经支付,显示支付方式
                printBytes(PrintCommands.alignLeft);
                printText("支付方式：");
                printBytes(PrintCommands.alignRight);
                printText(OrderLabelUtils.getPaymentName(order.getPay_type()) + "\n");
            }
            printBytes(PrintCommands.alignLeft);
            printText(dashLine + "\n");
            if (order.order_type.equals("1")) {
                printText("姓名：" + order.name + "\n");
                printText("地址：" + order.address + "\n");
                printText("联系电话：" + order.mobile + "\n");
                printText(dashLine + "\n");
            }
            printBytes(PrintCommands.alignCenter);
            printText("谢谢惠顾，欢迎下次光临！");
            printText("\n\n\n");
            printBytes(PrintCommands.feedLines);
        }
    }
    //以GBK编码发送文本到打印机
    public void printText(String txt) {
        // If GBK encoding is unavailable, the array stays empty and nothing is written. Empty
        // strings are skipped in the same way.
        byte[] send = new byte[0];
        try {
            send = txt.toString().getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (send.length != 0) {
            printBytes(send);
        }
    }
    /********** 扫码 onActivityResult **************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not scans, and those go to super.
        // A cancelled scan has null contents and is ignored. A read code is stored in scanCode and
        // then looked up.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent); // 获取解析结果
        if (result != null) {
            if (result.getContents() != null) {
                scanCode = result.getContents();
                requestCardCode(scanCode);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    /**
     * Receives the order list that NewOrderPrintService broadcasts under the "data" extra. Because
     * it is registered from the activity, it runs on the main thread and can update views and play
     * sounds directly. Its branches repeat handler case 10: print and confirm in auto-print mode,
     * otherwise sound and badge, and silence with a hidden badge for an empty list.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<OrderBean> orderTemp= (List<OrderBean>) intent.getSerializableExtra("data");
            if (autoPrintMode) {
                if (orderTemp != null && orderTemp.size() > 0) {
                    playSuccessNotice();
                    for (int i = 0; i < orderTemp.size(); i++) {
                        PrinterManager printerManager = new PrinterManager();
                        printerManager.init(getApplicationContext(), "",
                                9100, false,
                                null, 5, null, null,
                                null, "", orderTemp.get(i),null);
                    }
                    //修改为已确认状态
                    if (manufacturer.equals("SUNMI") && deviceModel.contains("V1")){
                        for (int i = 0; i < orderTemp.size(); i++) {
                            confirmOrder(orderTemp.get(i).getOrder_no());
                            Toast.makeText(FirstActivity.this, "开始打印", Toast.LENGTH_SHORT).show();
                            try {
                                if (orderTemp.get(i) == null){
                                    Toast.makeText(FirstActivity.this, "数据为请求到，请稍后再试", Toast.LENGTH_SHORT).show();
                                }else {
                                    ReceiptPrinter printer = new ReceiptPrinter(FirstActivity.this);
                                    printer.printOrder(SharedPrefsUtils.getString(prefs, "SHOPNAME"), orderTemp.get(i));
                                }

                            } catch (Exception e) {
                                e.toString();
                                e.printStackTrace();

                                Toast.makeText(FirstActivity.this, "没有连接的设备", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        for (int i = 0; i < orderTemp.size(); i++) {
                            //打印订单
                            confirmOrder(orderTemp.get(i).getOrder_no());
                            printOrder(orderTemp.get(i));
                        }
                    }
                    orderBadgeView.setVisibility(View.GONE);
                } else {
                    //关掉订单提示铃声
                    try {
                        if (successPlayer != null) {
                            if (successPlayer.isPlaying()) {
                                successPlayer.stop();
                            }
                        }
                        if (outNoticePlayer != null) {
                            if (outNoticePlayer.isPlaying()) {
                                outNoticePlayer.stop();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    orderBadgeView.setVisibility(View.GONE);
                }
            } else {
                if (orderTemp != null && orderTemp.size() > 0) {
                    playOutNotice();
                    orderBadgeView.setVisibility(View.VISIBLE);
                    orderBadgeView.setText(orderTemp.size() + "");
                } else {
                    //关掉订单提示铃声
                    try {
                        if (successPlayer != null) {
                            if (successPlayer.isPlaying()) {
                                successPlayer.stop();
                            }
                        }
                        if (outNoticePlayer != null) {
                            if (outNoticePlayer.isPlaying()) {
                                outNoticePlayer.stop();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    orderBadgeView.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Handles the connectivity-change broadcast registered in onCreate. It shows the no-network
     * banner whenever NetworkUtils reports no connection and hides it again once a connection is
     * available.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("FirstActivity.class","当前网络发生变化");
            boolean isAvailable=NetworkUtils.isNetworkAvailable(context);
            if (isAvailable){
                noNetworkLayout.setVisibility(View.GONE);
            }else{
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
