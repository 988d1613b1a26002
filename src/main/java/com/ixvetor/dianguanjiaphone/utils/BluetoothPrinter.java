/*
 * Keeps one outgoing Bluetooth RFCOMM link to a receipt printer, using one thread to connect and
 * another to hold the open link. connect starts a ConnectThread, which on success calls connected
 * to start a ConnectedThread and report the device name; write then sends bytes on that thread's
 * output stream. The state and both thread references are shared with these threads and guarded by
 * this object's monitor. When the current worker fails or loses the link it posts a toast and
 * returns to the listening state through start; all reports reach the caller only as Handler
 * messages.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙小票打印机连接（SPP 串口）。状态：0 空闲，1 待连接，2 连接中，3 已连接。
 * 通过 handler 发出消息：12 提示文字（"toast"），13 已写出的数据，14 设备名（"device_name"）
 */
public class BluetoothPrinter {

    /**
     * UUID passed to both socket factories to find the serial service record on the device.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int STATE_NONE = 0;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    private static final int MESSAGE_TOAST = 12;
    private static final int MESSAGE_WRITE = 13;
    private static final int MESSAGE_DEVICE_NAME = 14;

    private final Handler handler;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private int state;

    public BluetoothPrinter(Context context, Handler handler) {
        this.handler = handler;
        state = STATE_NONE;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * 断开已有连接，进入待连接状态
     */
    public synchronized void start() {
        // Closing both sockets makes a blocked connect or read in the old threads fail; their
        // catch blocks then find they are no longer current and exit quietly.
        cancelThreads();
        state = STATE_LISTEN;
    }

    /**
     * Cancels any earlier attempt or link first, so only one worker is current; secure chooses the
     * authenticated socket factory over the insecure one.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        cancelThreads();
        connectThread = new ConnectThread(device, secure);
        connectThread.start();
        // The new thread's success and failure paths both need this monitor, so neither can run
        // before this line.
        state = STATE_CONNECTING;
    }

    public void write(byte[] out) {
        ConnectedThread thread;
        // Takes the current thread under the lock but writes outside it, so a slow socket write
        // does not hold the monitor; calls made while not connected do nothing.
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            thread = connectedThread;
        }
        thread.write(out);
    }

    /**
     * Not synchronized itself; its callers hold the monitor.
     */
    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    /**
     * Runs on the connect thread after a successful connect; clearing connectThread without
     * cancelling it keeps the now-connected socket open.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        connectThread = null;
        if (connectedThread != null) {
            connectedThread.cancel();
        }
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        state = STATE_CONNECTED;

        Message msg = handler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void sendToast(String text) {
        Message msg = handler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        ConnectThread(BluetoothDevice device, boolean secure) {
            this.device = device;
            BluetoothSocket tmp = null;
            try {
                tmp = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                        : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = tmp;
        }

        public void run() {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            try {
                if (socket == null) {
                    // A socket that could not be created takes the same path as a failed connect.
                    throw new IOException("no socket");
                }
                socket.connect();
            } catch (IOException e) {
                cancel();
                synchronized (BluetoothPrinter.this) {
                    // A thread replaced by a newer connect or start exits without resetting state
                    // or posting a toast.
                    if (connectThread != this) {
                        return;
                    }
                    BluetoothPrinter.this.start();
                }
                sendToast("无法连接蓝牙打印机");
                return;
            }
            connected(socket, device);
        }

        void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private InputStream in;
        private OutputStream out;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            byte[] buffer = new byte[1024];
            // 打印机不回传数据，读到断开为止
            while (true) {
                try {
                    // End of stream (-1) is treated like an IO error, so both lead to the
                    // disconnect path.
                    if (in.read(buffer) < 0) {
                        throw new IOException("closed");
                    }
                } catch (IOException e) {
                    // A cancelled or replaced thread exits quietly; only the current one reports
                    // the drop and resets to listening.
                    synchronized (BluetoothPrinter.this) {
                        if (connectedThread != this) {
                            return;
                        }
                    }
                    sendToast("蓝牙打印机连接已断开");
                    BluetoothPrinter.this.start();
                    return;
                }
            }
        }

        void write(byte[] bytes) {
            try {
                out.write(bytes);
                // Message 13 carries the written bytes as obj and their count as arg1; -1 fills
                // the unused arg2.
                handler.obtainMessage(MESSAGE_WRITE, bytes.length, -1, bytes).sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
