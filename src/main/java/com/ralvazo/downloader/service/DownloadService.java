/*
 * Android service that owns one DownloadControl, re-adds the files the database lists as not
 * downloaded when it is created, and exposes pause, continue, add and delete to bound clients
 * through the IDownloadService binder stub. Adding goes through addTasks, which stops at the first
 * storage or capacity failure and shows a toast for it.
 */
package com.ralvazo.downloader.service;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.gansuyun.file.NetDiskFile;
import com.ralvazo.downloader.aidl.IDownloadService;
import com.ralvazo.downloader.db.DownloadDao;

import java.util.List;

/**
 * 下载服务
 */
public class DownloadService extends Service {

    private DownloadControl mControl;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new stub, but every stub forwards to the same controller created in
        // onCreate.
        return new ServiceStub();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mControl = new DownloadControl(this);

        final DownloadDao dao = new DownloadDao(this);
        try {
            // Files left unfinished by an earlier run are queued again so their downloads resume;
            // a database error skips this step.
            List<NetDiskFile> fileInfos = dao.queryUnDownloaded();
            addTasks(fileInfos);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Files with an empty URL are skipped. Results 1, 2, 3 and 6 show a toast and stop the loop,
     * so the remaining files are not added; results 0, 4 and 5 move on silently.
     */
    private void addTasks(List<NetDiskFile> fileInfos) {
        int result = 0;
        for (NetDiskFile file : fileInfos) {
            if (TextUtils.isEmpty(file.url))
                continue;

            result = mControl.addTask(file);
            if (result == 1) {
                Toast.makeText(this, "未发现SD卡", Toast.LENGTH_LONG).show();
                break;
            } else if (result == 2) {
                Toast.makeText(this, "SD卡不能读写", Toast.LENGTH_LONG).show();
                break;
            } else if (result == 3) {
                Toast.makeText(this, "任务列表已满,请稍候再试", Toast.LENGTH_LONG).show();
                break;
            } else if (result == 6) {
                Toast.makeText(this, "SD卡内存已满，请清除一些无用文件", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private class ServiceStub extends IDownloadService.Stub {

        /**
         * Calls for files with an empty URL are ignored, matching the filter in addTasks.
         */
        @Override
        public void pauseTask(NetDiskFile file) throws RemoteException {
            if (!TextUtils.isEmpty(file.url)) {
                mControl.pauseTask(file);
            }
        }

        @Override
        public void continueTask(NetDiskFile file) throws RemoteException {
            if (!TextUtils.isEmpty(file.url)) {
                mControl.continueTask(file);
            }
        }

        @Override
        public void pauseAllTask() throws RemoteException {
            mControl.pauseAllTask();
        }

        @Override
        public void addTasks(List<NetDiskFile> fileInfos) throws RemoteException {
            DownloadService.this.addTasks(fileInfos);
        }

        @Override
        public void deleteTask(NetDiskFile file) throws RemoteException {
            if (!TextUtils.isEmpty(file.url)) {
                mControl.deleteTask(file);
            }
        }

    }
}
