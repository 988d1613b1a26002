// Stand-in for an unidentified Bluetooth device SDK (com.bluetooth.device, not served by any registry): the one call the app makes, on a field it never assigns.
package com.bluetooth.device;

public interface DataWriter {

    void write(byte[] data, int length);
}
