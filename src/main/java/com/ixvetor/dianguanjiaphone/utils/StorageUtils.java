package com.ixvetor.dianguanjiaphone.utils;

import android.os.Environment;

public class StorageUtils {

    public static boolean isSdCardMounted() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so this returns false in that case.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

}
