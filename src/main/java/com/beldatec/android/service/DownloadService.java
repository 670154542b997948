/*
 * Downloads files through the system DownloadManager and opens the package installer for them.
 * onStartCommand reads a serializable DownDataInfo from the intent. If it names an existing .apk
 * file, the installer opens at once; otherwise a request is queued and its id is recorded in the
 * static downloadTasks map. When a download completes, the receiver looks up its local URI, starts
 * the installer on success, drops the id and stops the service once the map is empty. onDestroy
 * removes every download still in the map from the manager and then clears it.
 */
package com.beldatec.android.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.beldatec.android.bean.DownDataInfo;

import java.io.File;
import java.net.URI;
import java.util.Map;
import java.util.Set;

public class DownloadService extends Service {

    /**
     * Static, so pending downloads outlive one service instance. Keyed by DownloadManager id, it
     * is used both to skip repeated requests and to decide when the service may stop.
     */
    static public ArrayMap<Long, DownDataInfo> downloadTasks = new ArrayMap<Long, DownDataInfo>();

    DownloadManager downloadManager = null;
    DownloadManager.Request downloadRequest = null;
    private BroadcastReceiver downloadCompleteReceiver= new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the id extra yields 0.
            Long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            String uriStr = queryLocalUri(id);
            if(!TextUtils.isEmpty(uriStr)){
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The manager reports a file: URI string, which URI.create turns into a path
                    // the File can use.
                    File file = new File(URI.create(uriStr));
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    install.setDataAndType(Uri.parse(uriStr), "application/vnd.android.package-archive");
                }
                startActivity(install);
                File fileTmp = new File(uriStr);
                fileTmp.deleteOnExit();
            }
            // The id is removed even when the download failed and no installer started, so failed
            // downloads still let the service stop.
            downloadTasks.remove(id);
            if(downloadTasks.isEmpty()){
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        // Fetched in onCreate rather than at field initialisation, because the service has no
        // Context to call getSystemService on until it is created.
        downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the DownDataInfo extra, falls through to the default start
        // handling.
        if(null != intent && null != intent.getSerializableExtra("DownDataInfo")) {
            DownDataInfo downInfo = (DownDataInfo) intent.getSerializableExtra("DownDataInfo");
            // Repeat detection compares values with DownDataInfo.equals.
            if (downloadTasks.values().contains(downInfo)) {
                return super.onStartCommand(intent, flags, startId);
            } else {
                // getFileName is treated as a full local path here and below.
                File file = new File(downInfo.getFileName());
                if (file.exists() && downInfo.getFileName().endsWith(".apk")) {
                    //如果文件已经存在，则不再下载，直接打开
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                        install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        install.setDataAndType(Uri.parse("file://" + downInfo.getFileName()), "application/vnd.android.package-archive");
                    }
                    startActivity(install);
                    return 0;
                }
                downloadRequest = new DownloadManager.Request(Uri.parse(downInfo.getUrl()));
                downloadRequest.setAllowedOverRoaming(false);
                downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                downloadRequest.setTitle("正在下载");
                downloadRequest.setVisibleInDownloadsUi(true);
                // The stored file name is the part from the last slash onward, slash included. For
                // "/sdcard/x/app.apk" it is "/app.apk" inside the public Downloads folder. A name
                // with no slash makes lastIndexOf return -1 and substring throw.
                downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downInfo.getFileName().substring(downInfo.getFileName().lastIndexOf("/"), downInfo.getFileName().length()));
                long downId = downloadManager.enqueue(downloadRequest);
                downloadTasks.put(downId, downInfo);
                // The completion receiver is registered only after a download is queued, so only
                // queued downloads lead to completion handling.
                registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                return super.onStartCommand(intent, flags, startId);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the local URI only for a row whose status is successful. It returns null when the
     * download failed or no row matches the id.
     */
    private String queryLocalUri(long downId) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downId));
        String localUri = null;
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int localUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            if(status == DownloadManager.STATUS_SUCCESSFUL) {
                localUri = cursor.getString(localUriIndex);
            } else {
                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            }
        }
        // The cursor is closed on every path before returning.
        cursor.close();
        return localUri;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        if(null != downloadTasks && null != downloadManager) {
            Set<Map.Entry<Long, DownDataInfo>> sets = downloadTasks.entrySet();
            // Keys are DownloadManager ids, so each unfinished download is cancelled in the
            // manager.
            for (Map.Entry<Long, DownDataInfo> entry : sets) {
                downloadManager.remove(entry.getKey());
            }
        }
        downloadTasks.clear();
        super.onDestroy();
    }
}
