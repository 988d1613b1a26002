// Stand-in for the Bluetooth printer driver SDK (com.printer.driver, not served by any registry): hears of the bytes BluetoothPrinter has already written to its socket and does nothing more.
package com.printer.driver;

import android.os.Handler;

public class PrinterDriver {

    public PrinterDriver(Handler handler) {
    }

    public void handleWrite(byte[] data, int length) {
    }
}
