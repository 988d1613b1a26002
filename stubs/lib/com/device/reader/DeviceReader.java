// Stand-in for an unidentified device SDK (com.device.reader, not served by any registry): the one call the app makes, on a field it never assigns.
package com.device.reader;

public interface DeviceReader {

    void onRead(byte[] data, int length);
}
