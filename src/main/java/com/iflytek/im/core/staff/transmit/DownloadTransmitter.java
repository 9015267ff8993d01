/*
 * Downloads a file over HTTP into its local path, resuming from the bytes already on disk.
 * transmit() checks the network and storage, creates directories and takes the local file length
 * as the resume offset. It then reports success at once, restarts from zero when the file is
 * larger than expected, or opens the file and calls download(). download() sends a Range request
 * from that offset and resets the offset to zero if the server does not answer 206. transmit()
 * then truncates the file to the offset and appends the streamed body.
 */
package com.iflytek.im.core.staff.transmit;

import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.staff.TransferItem;
import com.iflytek.im.core.util.FileUtils;
import com.iflytek.im.core.util.NonTextUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import unic.cicoco.transfer.throwable.StopRequest;
import unic.cicoco.transfer.transmit.TransmitterOptions;
import unic.cicoco.utils.StreamUtils;

/**
 * 下载图片或音频的实现类
 */
public class DownloadTransmitter extends BaseTransmitter {
    private static final String TAG = DownloadTransmitter.class.getSimpleName();

    /**
     * Read buffer of 256 KiB (1024 * 256 = 262144 bytes) used for each copy loop.
     */
    private static final int DEFAULT_WRITE_SIZE = 1024 * 256;

    private final OkHttpClient mClient = new OkHttpClient();

    public DownloadTransmitter(TransferItem item, TransmitterOptions options) {
        super(item, options);
        mBlock.ServerPath = item.ServerPath;
    }

    @Override
    protected synchronized void transmit() {
        UnicLog.i(TAG, "进入下载：" + mBlock.LocalPath);
        try {
            checkConnectivity();
            checkStorage();
        } catch (StopRequest e) {
            UnicLog.w(TAG, "检查失败...");
            e.printStackTrace();
            callbackFailed(e.mStatus);
            return;
        }

        boolean success = FileUtils.makeDirs(mBlock.LocalPath);
        if (!success) {
            UnicLog.w(TAG, "目录创建失败");
            callbackFailed(104);
            return;
        }
        File localFile = new File(mBlock.LocalPath);
        // 断点续传，从已下载的位置继续
        mBlock.EndPosition = localFile.length();

        UnicLog.i(TAG, "localPath:" + mBlock.LocalPath + "&remote url:" + mBlock.ServerPath + "&from:"
                + mBlock.EndPosition);

        // Example: with TotalSize 5000, a 5000-byte local file needs nothing fetched, a 6000-byte
        // file is deleted and fetched from 0, and a 3000-byte file resumes at 3000.
        if (mBlock.EndPosition == mBlock.TotalSize) {
            UnicLog.i(TAG, "本地文件已存在");
            callbackSuccess();
            return;
        } else if (mBlock.EndPosition > mBlock.TotalSize) {
            UnicLog.i(TAG, "本地文件损坏，重新下载");
            localFile.delete();
            localFile = new File(mBlock.LocalPath);
            mBlock.EndPosition = 0;
        }
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(localFile, "rw");
            out.seek(mBlock.EndPosition);
        } catch (IOException e) {
            e.printStackTrace();
            StreamUtils.close(out);
            UnicLog.e(TAG, "文件找不到或者文件偏移出错！");
            callbackFailed(104);
            return;
        }
        if (out == null) {
            callbackFailed(104);
            return;
        }
        InputStream instream = download();
        if (instream == null) {
            callbackFailed(104);
            StreamUtils.close(out);
            return;
        }

        byte[] buffer = new byte[DEFAULT_WRITE_SIZE];
        try {
            // setLength cuts the file to EndPosition, which download() may have reset to 0, so a
            // full 200 body overwrites from the start instead of following stale bytes; the second
            // seek is needed because the offset may have changed since the first one.
            out.setLength(mBlock.EndPosition);
            out.seek(mBlock.EndPosition);
            int byteread = instream.read(buffer);
            // An empty body on the first read is treated as an already complete file and reported
            // as success.
            if (-1 == byteread) {
                UnicLog.i(TAG, "已经写完了的文件");
                callbackSuccess();
                return;
            }
            do {
                out.write(buffer, 0, byteread);
                byteread = instream.read(buffer);
            } while (byteread != -1);
            callbackSuccess();
        } catch (IOException e) {
            e.printStackTrace();
            UnicLog.e(TAG, "文件读写出错：" + e.getMessage());
            callbackFailed(104);
        } finally {
            // The finally block closes both streams on success, on IOException and on the early
            // return for an empty body.
            StreamUtils.close(instream);
            StreamUtils.close(out);
            UnicLog.i(TAG, "下载任务完成");
        }
    }

    /**
     * 通过http去下载文件
     * 
     * @return 响应的输入流，失败时为null
     */
    private InputStream download() {
        InputStream in = null;
        // The Range header asks for everything from EndPosition to the end, e.g. bytes=3000- for a
        // 3000-byte partial file.
        Request request = new Request.Builder().url(NonTextUtils.requestFileUri(mBlock.ServerPath))
                .header("RANGE", "bytes=" + mBlock.EndPosition + "-").build();
        Response response = null;
        try {
            if (null == (response = mClient.newCall(request).execute())) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(response);
            return null;
        }
        UnicLog.i(TAG, "download statusCode: " + response.code());
        // A non-2xx status or a missing body leaves in null, which transmit() reports as status
        // 104.
        if (response.isSuccessful() && response.body() != null) {
            if (response.code() != 206) {
                // 服务端未按范围返回，从头写入完整内容
                mBlock.EndPosition = 0;
            }
            try {
                in = response.body().byteStream();
            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(response);
                return null;
            }
        }
        return in;
    }

    /**
     * Closes only the response body, and skips a null response.
     */
    private void closeQuietly(Response response) {
        if (response != null) {
            StreamUtils.close(response.body());
        }
    }

}
