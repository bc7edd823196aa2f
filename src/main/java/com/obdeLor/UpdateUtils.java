/*
 * Downloads an APK with the system DownloadManager into a fixed folder on external storage and,
 * when the download completes, opens the package installer for it. One shared instance holds a
 * static context, which every getInstance call replaces. downloadAPK records the download id and
 * local path and registers the receiver. When a completion broadcast arrives, the receiver looks
 * the id up, then either starts the install or shows a failure toast, and in both cases
 * unregisters itself.
 */
package com.obdeLor;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class UpdateUtils {
    /**
     * The receiver launches the install and shows toasts through whichever context was passed to
     * the most recent getInstance call.
     */
    private static Context mContext;
    private BroadcastReceiver receiver;//监听下载的广播
    private DownloadManager downloadManager;
    /**
     * Only the latest download is tracked; a second downloadAPK call overwrites this id.
     */
    private long downloadId;
    private String path;
    private String name;//文件名
    private static UpdateUtils instance = new UpdateUtils();
    private UpdateUtils(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // If the id is unknown, the cursor is empty, nothing happens, and the receiver
                // stays registered.
                if(c.moveToFirst()){
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Any status other than success or failure leaves the receiver registered for
                    // the next broadcast.
                    switch (status){
                        case DownloadManager.STATUS_SUCCESSFUL:
                            //下载完成安装APK
                            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                            if(uri != null){
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                    install.setDataAndType(uri,"application/vnd.android.package-archive");
                                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }else{
                                    install.setDataAndType(Uri.parse("file://"+path),"application/vnd.android.package-archive");
                                }
                                mContext.startActivity(install);
                            }
                            //注销下载广播
                            mContext.unregisterReceiver(receiver);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            Toast.makeText(mContext,"下载更新失败",Toast.LENGTH_SHORT).show();
                            mContext.unregisterReceiver(receiver);
                            break;
                    }
                }
                c.close();
            }
        };
    }
    public static UpdateUtils getInstance(Context context){
        mContext = context;
        return instance;
    }
    public void downloadAPK(String path,String name,String description){

        // The path parameter is the download URL, while this.path is the local target. It is built
        // from the same folder name and file name that setDestinationInExternalPublicDir uses
        // below.
        this.path = Environment.getExternalStorageDirectory().getPath() + "/com.android.obdelor.myapplication" + "/" + name;
        File file;
        try{
            file = new File(this.path);
            // An existing file with the same name is removed first; any exception from the check
            // or delete is ignored.
            if(file.exists())
                file.delete();
        }catch(Exception e){}
        this.name = name;
        //设置下载地址
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
        //禁止漫游时下载
        request.setAllowedOverRoaming(false);
        //下载时在通知栏显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        //设置通知标题
        request.setTitle(description);
        //设置为在下载列表中显示下载信息，如果设置为false，则在下载列表中不显示该下载请求的信息
        request.setVisibleInDownloadsUi(true);
        //指定下载目录和文件名
        request.setDestinationInExternalPublicDir("com.android.obdelor.myapplication",name);
        //获取下载管理器服务的实例
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        //将请求添加到队列中
        downloadId = downloadManager.enqueue(request);
        // The receiver is registered only after enqueue, so that downloadId already holds this
        // request's id when a completion broadcast arrives.
        mContext.registerReceiver(receiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
