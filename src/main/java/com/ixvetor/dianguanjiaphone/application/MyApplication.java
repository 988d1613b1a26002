/*
 * Application subclass that, on creation, stores itself in a static field, initializes Fresco,
 * records the device manufacturer and model in preferences, registers for push messages and starts
 * tracking activities. Activities join the tracked list through addActivity and leave it when the
 * lifecycle callback sees them destroyed; exitApp finishes whatever is still listed. getIconDir
 * and getTempDir work through the stored instance, so they need onCreate to have run first.
 */
package com.ixvetor.dianguanjiaphone.application;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.SpeechApp;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends SpeechApp {

    /**
     * Assigned in onCreate; until then getInstance returns null and getDir would throw a
     * NullPointerException.
     */
    private static MyApplication instance;
    public static PushAgent pushAgent;
    //打印机测试模式标记,详情页等界面置为true
    public static boolean isTestMode = false;
    //语音播报开关
    public static boolean isSpeechEnabled = true;
    //商品列表返回时是否刷新(1刷新)
    public static int backgroundCount = 0;
    //会员列表返回时是否刷新(1刷新)
    public static int foregroundCount = 0;

    /**
     * Holds each tracked activity at most once; entries are added by addActivity and dropped by
     * the lifecycle callback or by exitApp.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of setup so code run from here on can reach the application through
        // getInstance.
        instance = this;
        Fresco.initialize(this);
        // 设备厂商和型号,打印时据此选择内置打印机
        PreferenceHelper userData = new PreferenceHelper(this, "initUserData");
        userData.putString("manufacturer", Build.MANUFACTURER);
        userData.putString("model", Build.MODEL);
        initPush();
        // 界面销毁后移出列表
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    private void initPush() {
        pushAgent = PushAgent.getInstance(this);
        // Registration completes asynchronously; both outcomes are only logged, and the device
        // token is not kept here.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i("MyApplication", "push register success: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("MyApplication", "push register failure: " + s + " " + s1);
            }
        });
    }

    public void addActivity(Activity activity) {
        // The contains check keeps a re-added activity from appearing twice, which would make
        // exitApp visit it twice.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 关闭所有界面,退出程序
     */
    public void exitApp(Context context) {
        for (Activity activity : activityList) {
            // Activities already finishing are left alone; clearing afterwards means later destroy
            // callbacks find nothing left to remove.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    //保存屏幕宽高
    public static void setWidth(Context context, int width) {
        SharedPrefsUtils.putInt(SharedPrefsUtils.getPrefs(context), "WIDTH", width);
    }

    public static void setHeight(Context context, int height) {
        SharedPrefsUtils.putInt(SharedPrefsUtils.getPrefs(context), "HEIGHT", height);
    }

    /**
     * 头像/店铺logo/认证照片的保存目录
     */
    public static File getIconDir() {
        return getDir("icon");
    }

    /**
     * 临时图片目录
     */
    public static File getTempDir() {
        return getDir("temp");
    }

    private static File getDir(String name) {
        // This returns null when external app storage is unavailable, and then the same-named
        // folder under internal files is used, e.g. getDir("icon") falls back to files/icon.
        File dir = instance.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(instance.getFilesDir(), name);
        }
        if (!dir.exists()) {
            // Missing folders, including parents, are created on first request so callers can
            // write into the returned directory straight away.
            dir.mkdirs();
        }
        return dir;
    }
}
