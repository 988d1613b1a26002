/*
 * Started service that polls an order endpoint every 30 seconds for today's orders of the stored
 * shop and broadcasts the parsed list. Polling runs only while the "reOrder" preference is false;
 * a MessageEvent with value "1" re-reads that flag and then either restarts the timer or cancels
 * it. Each poll runs on the timer thread, the response is parsed on the HTTP callback thread, and
 * results reach the main thread through the Handler. Successful parses store the list in the
 * shared orders field before the handler broadcasts it.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.activity.MessageEvent;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.OrderBeanList;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderPrintService extends Service {


    private TimerTask orderTask;
    private String token;
    private SharedPreferences prefs;
    private String shopId;
    /**
     * Replaced on every successful parse; message 1 puts whatever list is here at that moment into
     * the broadcast.
     */
    private List<OrderBean> orders;
    /**
     * Current epoch milliseconds as a string, used both as the "time" form field and as input to
     * the signature, so both carry the same value.
     */
    private String requestTime;
    private Timer timer = new Timer();
    private PreferenceHelper userData;
    private boolean reOrderEnabled = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Bundle extras = new Bundle();

    @Override
    public void onCreate() {
        EventBus.getDefault().register(this);
        userData = new PreferenceHelper(getApplication(), "initUserData");
        reOrderEnabled = userData.getBoolean("reOrder", false);
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        // The token is read only once at creation, while shopId is read again before every
        // request.
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        new Thread(new Runnable() {
            @Override
            public void run() {
                orderTask = new TimerTask() {
                    @Override
                    public void run() {
                        fetchOrders();
                    }
                };
                if (reOrderEnabled == false) {
                    // First run after 1 ms, then every 30000 ms; if reOrder is already true at
                    // creation, nothing polls until an event turns it back on.
                    timer.schedule(orderTask, 1, 30000);
                }
            }
        }).start();
        super.onCreate();
    }


    /**
     * Moves results from the HTTP callback thread to the main thread: what 0 shows a network
     * error, what 1 broadcasts orders under the "data" extra with the class name as action. The
     * cast needs the list to be serializable.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtils.showNetworkError(getApplication());
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.putExtra("data", (Serializable) orders);
                    intent.setAction("com.ixvetor.dianguanjiaphone.utils.NewOrderPrintService");
                    sendBroadcast(intent);
                    break;
            }

        }
    };

    /**
     * ASYNC mode runs this on an EventBus background thread; events with any value other than "1"
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMoonEvent(MessageEvent event) {
        if (event.getValue().equals("1")) {
            reOrderEnabled = userData.getBoolean("reOrder", false);
            if (reOrderEnabled == false) {
                // The stop branch below sets timer to null after cancelling it, and a cancelled
                // Timer cannot schedule again, so a new one is created here.
                if (timer == null) {
                    timer = new Timer();
                }
                // Cancels the running task first so that only one task polls on this timer.
                if (orderTask != null) {
                    orderTask.cancel();
                }
                orderTask = new TimerTask() {
                    @Override
                    public void run() {
                        fetchOrders();
                    }
                };
                timer.schedule(orderTask, 1, 30000);
            } else {
                // Cancels and clears both fields, so the next enable starts from a fresh Timer and
                // task.
                if (orderTask != null) {
                    orderTask.cancel();
                    orderTask = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }
    }


    /**
     * The form asks for status "1" between today's start and end dates, with blank key and paging
     * fields; sign is computed from the job name and the same requestTime sent as "time".
     */
    private void fetchOrders() {
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        requestTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop-orders.example/index/index", new FormEncodingBuilder()
                        .add("job", "ixvetor.order.sold.increment.get")
                        .add("shop_id", shopId)
                        .add("start_date", DateUtils2.getTodayStart())
                        .add("end_date", DateUtils2.getTodayEnd())
                        .add("status", "1")
                        .add("key", "")
                        .add("page_no", "")
                        .add("page_size", "")
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", requestTime)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.sold.increment.get", requestTime))
                        .build()
                , new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Any transport failure becomes message 0, the network-error toast.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        // A body read error, a Gson failure or a JSONException from parseOrders
                        // all end up here and show the same network-error toast.
                        try {
                            String json = response.body().string();
                            parseOrders(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Success requires code "1". For each order with a third-party part, its activities string is
     * parsed as a JSON array. Source "MT" maps "remark" and "type" into ActivitiesdBean, and
     * "EleMe" maps "name" and "amount" into orderActivitiesBean. A missing key makes getString
     * throw JSONException to the caller.
     */
    private void parseOrders(String json) throws JSONException {
        Gson gson = new Gson();
        OrderBeanList orderBeanList = gson.fromJson(json, OrderBeanList.class);
        if (orderBeanList.code.equals("1")) {
            orders = orderBeanList.data;
            if (orders != null) {
                for (int i = 0; i < orders.size(); i++) {
                    if (orders.get(i).getThird() != null) {
                        String activities = orders.get(i).getThird().getActivities();
                        if (orders.get(i).getThird().getFrom().equals("MT")) {
                            // A null value, the literal text "null" and an empty string are all
                            // skipped. For example, [{"remark":"a","type":"1"}] gives one bean
                            // with remark a and type 1.
                            if (activities != null && !activities.equals("null") && !activities.equals("")) {
                                List<OrderBean.ActivitiesdBean> activitiesdBeen = new ArrayList<>();
                                JSONArray array = new JSONArray(activities);
                                // An empty array "[]" still attaches an empty list to the order.
                                if (array.length() > 0) {
                                    for (int j = 0; j < array.length(); j++) {
                                        OrderBean.ActivitiesdBean activitiesdBean = new OrderBean.ActivitiesdBean();
                                        JSONObject o = (JSONObject) array.opt(j);
                                        String remark = o.getString("remark");
                                        String type = o.getString("type");
                                        activitiesdBean.setRemark(remark);
                                        activitiesdBean.setType(type);
                                        activitiesdBeen.add(activitiesdBean);
                                    }
                                }
                                orders.get(i).getThird().setActivitiesdBeen(activitiesdBeen);
                            }
                        } else if (orders.get(i).getThird().getFrom().equals("EleMe")
                                && activities != null && !activities.equals("null") && !activities.equals("")) {
                            List<OrderBean.orderActivitiesBean> activityBeanList = new ArrayList<>();
                            JSONArray array = new JSONArray(activities);
                            if (array.length() > 0) {
                                for (int j = 0; j < array.length(); j++) {
                                    OrderBean.orderActivitiesBean activitiesdBean = new OrderBean.orderActivitiesBean();
                                    JSONObject o = (JSONObject) array.opt(j);
                                    String remark = o.getString("name");
                                    String type = o.getString("amount");
                                    activitiesdBean.setName(remark);
                                    activitiesdBean.setAmount(type);
                                    activityBeanList.add(activitiesdBean);
                                }
                            }
                            orders.get(i).getThird().setOrderActivitiesdBeen(activityBeanList);
                        }
                    }
                }
            }
            // Sent even when data is null, in which case the broadcast carries a null list.
            handler.sendEmptyMessage(1);
        } else {
            // A non-"1" code goes into obj with what 2 and is delivered after 2000 ms.
            Message message = handler.obtainMessage();
            message.obj = orderBeanList.code;
            message.what = 2;
            handler.sendMessageDelayed(message, 2000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer may already be null if an event stopped polling; EventBus unregistration matches
        // the register call in onCreate.
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }
}
