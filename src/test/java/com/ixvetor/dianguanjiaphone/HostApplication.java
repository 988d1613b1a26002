package com.ixvetor.dianguanjiaphone;

import com.ixvetor.dianguanjiaphone.application.MyApplication;

/** The app's Application on the Robolectric host: the host's quirks only (Fresco's SoLoader wants a native-library dir). */
public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        super.onCreate();
    }
}
