/*
 * Downloads an APK through the system DownloadManager and opens the package installer on the saved
 * file once the download succeeds. download stores the application context and the
 * DownloadManager, queues the request, and then registers a receiver for completion broadcasts.
 * The receiver looks up the finished entry by its id and passes the local file to installApk. The
 * DownloadManager field is static and is assigned only in download, so handleDownloadComplete
 * depends on download having run first. getInstance returns one shared object, created lazily.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkDownloader {
    private static ApkDownloader instance;
    private Context context;
    static DownloadManager downloadManager;

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the broadcast carries no id extra, the id defaults to 0 and the query below
            // filters on that value.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0);
            handleDownloadComplete(downloadId);
        }
    };

    private void handleDownloadComplete(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // An empty cursor (no row for this id) goes straight to close, and only STATUS_SUCCESSFUL
        // is acted on; any other status falls through the switch with no effect.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // COLUMN_LOCAL_URI holds a file URI string; getPath drops the scheme and gives
                    // the filesystem path that installApk wraps in a File.
                    installApk(new File(Uri.parse(localUri).getPath()), context.getApplicationContext());
                    break;
            }
        }
        cursor.close();
    }
    private void installApk(File file, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent();
            // NEW_TASK is required because the installer is started from the application context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile = FileProvider.getUriForFile(context, "com.ixvetor.dianguanjiaphone.fileprovider", file);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri fromFile = Uri.fromFile(file);
            intent.setDataAndType(fromFile, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    public void download(Context context,String url) {
        // The application context is stored because the receiver is registered on it and
        // installApk later starts the installer from it.
        this.context = context.getApplicationContext();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 设置下载路径和文件名（Android 10 起只收标准目录）
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "dgjmobile_3.0.0.apk");
        request.setTitle("店总管掌柜");
        downloadManager.enqueue(request);
        this.context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public static ApkDownloader getInstance(){
        if (instance == null) {
            instance = new ApkDownloader();
        }
        return instance;
    }

}
