// Stand-in for the SUNMI V1 built-in printer SDK (com.printsdk, not served by any registry): builds the job as ESC/POS bytes and on print() sends them over Bluetooth SPP to the paired built-in printer ("InnerPrinter").
package com.printsdk.driver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Typeface;

import com.printsdk.callback.PrinterCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class PrinterDriver {

    // the built-in printer shows up as this bonded Bluetooth device
    private static final String INNER_PRINTER_ADDRESS = "00:11:22:33:44:55";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // text sizes from here up print double width and height
    private static final int DOUBLE_SIZE_FROM = 40;

    private final ByteArrayOutputStream job = new ByteArrayOutputStream();
    private PrinterCallback callback;

    public PrinterDriver(Context context) {
    }

    public void setCallback(PrinterCallback callback) {
        this.callback = callback;
    }

    // ESC @
    public void reset() {
        command(0x1B, 0x40);
    }

    // ESC a n: 0 left, 1 centre, 2 right
    public void setAlignment(int alignment) {
        command(0x1B, 0x61, alignment);
    }

    // GS ! n
    public void setTextSize(int size) {
        command(0x1D, 0x21, size >= DOUBLE_SIZE_FROM ? 0x11 : 0x00);
    }

    // ESC E n
    public void setTypeface(Typeface typeface) {
        command(0x1B, 0x45, typeface.isBold() ? 1 : 0);
    }

    public void printText(String text) {
        byte[] bytes = text.getBytes(Charset.forName("GBK"));
        job.write(bytes, 0, bytes.length);
    }

    // ESC d n
    public void feedLines(int lines) {
        command(0x1B, 0x64, lines);
    }

    // sends the job built so far and starts a new one
    public void print() {
        byte[] bytes = job.toByteArray();
        job.reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = null;
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (INNER_PRINTER_ADDRESS.equals(device.getAddress())) {
                    printer = device;
                }
            }
        }
        if (printer == null) {
            callback.onRaiseException(1, "没有找到内置打印机");
            callback.onRunResult(false);
            return;
        }
        BluetoothSocket socket = null;
        try {
            socket = printer.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
            callback.onRunResult(true);
        } catch (IOException e) {
            callback.onRaiseException(2, e.getMessage());
            callback.onRunResult(false);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void command(int... codes) {
        for (int code : codes) {
            job.write(code);
        }
    }
}
