/*
 * Shared base for the upload and download transmitters. The constructor copies the item's task id,
 * local path, MIME type, MD5 and size into a TransmitBlock, which subclasses read and extend. It
 * also supplies precondition checks that throw StopRequest with a status code, which subclasses
 * catch and pass to callbackFailed, plus a mapping from StopRequest status to failure or pause
 * callbacks. start() runs the initRequestIfNeed hook before the superclass start, and pause() logs
 * the block's task id after the superclass pause.
 */
package com.iflytek.im.core.staff.transmit;

import android.os.Environment;
import android.text.TextUtils;

import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.application.IFlyApplication;
import com.iflytek.im.core.staff.TransferItem;
import com.iflytek.im.core.staff.TransmitBlock;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.core.util.NetworkUtils;

import java.io.File;

import unic.cicoco.transfer.throwable.StopRequest;
import unic.cicoco.transfer.transmit.SimpleTransmitter;
import unic.cicoco.transfer.transmit.TransmitterOptions;

/**
 * 上传下载的实现类基类
 */
public abstract class BaseTransmitter extends SimpleTransmitter {
    private static final String TAG = BaseTransmitter.class.getSimpleName();

    protected TransmitBlock mBlock = new TransmitBlock();

    public BaseTransmitter(TransferItem item, TransmitterOptions options) {
        super(options);
        mBlock.TaskId = item.TaskId;
        mBlock.LocalPath = item.LocalPath;
        mBlock.MimeType = item.MimeType;
        mBlock.MD5 = item.MD5;
        mBlock.TotalSize = item.FileLength;
        // 请求的TAG
        mBlock.Tag = item.MsgId + item.TaskId;
    }

    @Override
    public void start() {
        initRequestIfNeed();
        super.start();
    }

    /**
     * 初始化
     */
    protected void initRequestIfNeed() {
        // Does nothing here; a subclass can override it to prepare its request, and start() calls
        // it before the superclass start.
        return;
    }

    @Override
    public void pause() {
        super.pause();
        abortRequest();
    }

    /**
     * 记录被废弃的任务
     */
    private void abortRequest() {
        if (mBlock != null) {
            UnicLog.i(TAG, "废弃TaskId:" + mBlock.TaskId);
        }
    }

    /**
     * 检查连接
     * 
     * @throws StopRequest
     */
    void checkConnectivity() throws StopRequest {
        // Both network checks throw the same status 100, so a caller cannot tell a missing
        // connection from a wifi-only refusal by status alone.
        if (!NetworkUtils.isConnectedToLocalNetwork(IFlyApplication.iafContext)) {
            UnicLog.d(TAG, "沒有连接网络!");
            throw new StopRequest(100);
        }
        // 当前连接是移动网络并且当前用户的上传下载只在wifi的情况下下进行
        if (CoreConfig.isTransferWifiOnly() && NetworkUtils.isMobile(IFlyApplication.iafContext)) {
            UnicLog.d(TAG, "用户要求wifi环境下传输!");
            throw new StopRequest(100);
        }
    }

    /**
     * 检查sd卡是否可用
     * 
     * @throws StopRequest
     */
    protected void checkStorage() throws StopRequest {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 如果sd不可用，停止传送
            throw new StopRequest(104);
        }
    }

    /**
     * 检查文件是否存在
     * 
     * @throws StopRequest
     */
    void checkFileExist() throws StopRequest {
        // A null or empty path, a path that does not exist and a path that is not a regular file
        // all end in status 104.
        if (!TextUtils.isEmpty(mBlock.LocalPath)) {
            File file = new File(mBlock.LocalPath);
            if (!file.exists() || !file.isFile()) {
                throw new StopRequest(104);
            }
        } else {
            throw new StopRequest(104);
        }
    }

    void handleStopRequest(StopRequest e) {
        // Statuses 100, 103 and 104 are passed straight to callbackFailed, 102 triggers a pause
        // callback, and any other status is dropped with no callback at all.
        switch (e.getStopStatus()) {
            case 100:
                callbackFailed(100);
                break;
            case 102:
                callbackPause();
                break;
            case 103:
                callbackFailed(103);
                break;
            case 104:
                callbackFailed(104);
                break;
            default:
                break;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
