/*
 * Bound service that owns one Bluetooth printer connection and its driver, and reconnects to a
 * saved device when a client calls autoConnect through the binder. onCreate must run first: it
 * sets up the preference stores and starts a one-second timer that reports the current printer to
 * the registered StatusCallback. autoConnect then fetches the adapter, creates the printer and
 * driver on first use, starts the printer and connects to the stored address on a worker thread.
 * The printer and driver post their events to a Handler field, which shows toasts or passes
 * written bytes back to the driver.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.printer.driver.PrinterDriver;

import java.util.Timer;
import java.util.TimerTask;

public class BlueToothConnService extends Service {

    // ESC/POS printer commands
    private static final byte[] initCommand = new byte[] { 0x1b, 0x40 };
    private static final byte[] feedLinesCommand = new byte[] { 0x1b, 0x64, 2 };
    private static final byte[] pageModeCommand = new byte[] { 0x1b, 0x4c };
    private static final byte[] standardModeCommand = new byte[] { 0x1b, 0x53 };
    private static final byte[] alignLeftCommand = new byte[] { 0x1B, 0x61,
            0x00 };
    private static final byte[] alignCenterCommand = new byte[] { 0x1B, 0x61,
            0x01 };
    private static final byte[] alignRightCommand = new byte[] { 0x1B, 0x61,
            0x02 };
    /**
     * Set only when a message with what 14 arrives, from the "device_name" entry in its data
     * bundle.
     */
    private String connectedDeviceName = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Public and null until autoConnect finds an enabled adapter, so status callbacks can receive
     * null.
     */
    public BluetoothPrinter printer = null;
    private PreferenceHelper userStore;
    private PrinterDriver printerDriver = null;
    private MyBroadCastReceive receiver;
    /**
     * Created with the service and cancelled in onDestroy; a cancelled Timer cannot schedule
     * again, so the refresh stops for good.
     */
    private Timer timer = new Timer();
    TimerTask refreshTask;
    private SharedPreferences prefs;
    private StatusCallback callback;

    public class MyBroadCastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            receiver = new MyBroadCastReceive();
        }

    }


    public class LocalBinder extends Binder {
        public BlueToothConnService getService() {
            return BlueToothConnService.this;
        }

        /**
         * Each call starts a new thread, so the sleep in connectDevice never blocks the caller;
         * with no adapter, or with Bluetooth off, the thread ends without doing anything.
         */
        public void autoConnect() {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        // The printer and driver are built only on the first successful call, so
                        // later calls reuse the same objects and the same handler.
                        if (printer == null) {
                            initPrinter();
                        }
                        // state 0: not yet started
                        if (printer != null && printer.getState() == 0) {
                            printer.start();
                        }
                        // userStore is assigned in onCreate, so this must run after the service is
                        // created; an empty string means no address was saved and the connect step
                        // is skipped.
                        String devices = userStore.getString2("devices",
                                "");
                        if (!devices.equals("")) {
                            // Passes false for secure, which connectDevice forwards unchanged to
                            // printer.connect.
                            connectDevice(devices, false);
                        }

                    }

                }
            }).start();
        }

    }

    @Override
    public void onCreate() {
        userStore = new PreferenceHelper(getApplication(),
                "initUserData");
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        // Runs on the Timer's own thread, not the main thread, first at once and then every 1000
        // ms; the callback gets whatever printer holds at that moment.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.updateStatus(printer);
                }
            }
        };
        if (refreshTask != null) {
            timer.schedule(refreshTask, 0, 1000);
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private LocalBinder binder = new LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    /**
     * Built with no Looper argument, so it binds to the thread that creates the service, which for
     * an Android service is the main thread; that lets the toasts below run.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only arg1 2 with arg2 0 produces a failure toast; any other arg1 under what 100
                // is ignored.
                case 100:
                    switch (msg.arg1) {
                        // magnetic stripe reader result, arg2 == 0 means failure
                        case 2:
                            if (msg.arg2 == 0) {
                                Toast.makeText(getApplicationContext(), "MSR reading failure",
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                    break;
                case 14:
                    connectedDeviceName = msg.getData().getString(
                            "device_name");
                    Toast.makeText(getApplicationContext(),
                            "Connected to " + connectedDeviceName,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    // Hands the written bytes and their length from arg1 to the driver;
                    // printerDriver is created in initPrinter alongside the printer that posts
                    // here.
                    printerDriver.handleWrite((byte[]) msg.obj, msg.arg1);
                    break;
                // The toast text comes from the "toast" entry in the message's data bundle.
                case 12:
                    Toast.makeText(getApplicationContext(),
                            msg.getData().getString("toast"), Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    private void initPrinter() {
        printer = new BluetoothPrinter(this, handler);
        printerDriver = new PrinterDriver(handler);
    }

    /**
     * Expects bluetoothAdapter and printer to be set by autoConnect; getRemoteDevice throws
     * IllegalArgumentException for a malformed address. The 3000 ms sleep holds the worker thread
     * after the connect request, and an interruption only prints the stack trace and returns
     * early.
     */
    private void connectDevice(String address, boolean secure) {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        printer.connect(device, secure);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the timer thread once per second while a callback is set; passing null to
     * setCallback stops the updates.
     */
    public interface StatusCallback {
        void updateStatus(BluetoothPrinter printer);
    }

    public void setCallback(StatusCallback callback) {
        this.callback = callback;
    }
}
