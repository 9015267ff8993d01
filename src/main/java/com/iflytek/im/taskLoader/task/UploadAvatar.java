/*
 * Uploads a local image as the user's avatar and, once the upload succeeds, submits a task that
 * stores the file's MD5 as the profile photo. upload checks the path, describes the file in a
 * TransferItem and starts an UploadTransmitter carrying a StatusCallback. The callback reacts to
 * the outcome: on success it queues SetMyDetail on UnicExecutorPool with the context, jid and
 * Handler.Callback given to the constructor, and on failure it shows a toast on the main thread.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.core.constants.TaskConstant;
import com.iflytek.im.core.staff.TransferItem;
import com.iflytek.im.core.staff.transmit.UploadTransmitter;
import com.iflytek.im.core.util.FileUtils;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.vo.UserDetailVO;

import java.io.File;

import unic.cicoco.transfer.transmit.IStatusCallback;
import unic.cicoco.transfer.transmit.TransmitterOptions;

public class UploadAvatar {

    private Context mContext;
    private Handler.Callback mCallback;
    private String mJid;

    /**
     * The context is used for toasts and string lookups, while jid and callback are only passed
     * on, unchanged, to the SetMyDetail task.
     */
    public UploadAvatar(Context context, String jid, Handler.Callback callback) {
        mContext = context;
        mJid = jid;
        mCallback = callback;
    }

    /**
     * A null or empty path, a missing file and a path to a directory all show save_picture_fail
     * for 2000 and start no transfer; these toasts run on the caller's thread.
     */
    public void upload(String destFilePath) {
        if (TextUtils.isEmpty(destFilePath)) {
            BaseToast.showToastNotRepeat(mContext, R.string.save_picture_fail, 2000);
        } else {
            File file = new File(destFilePath);
            if (file.exists() && file.isFile()) {
                TransferItem transferItem = new TransferItem();
                transferItem.LocalPath = destFilePath;
                transferItem.MimeType = 1;
                transferItem.Type = 1;
                transferItem.Mode = TaskConstant.MODE_UPLOAD;
                transferItem.FileLength = file.length();
                // The digest is computed once and is also passed to StatusCallback, so the photo
                // id set after success always equals the uploaded file's MD5.
                transferItem.MD5 = FileUtils.getFileMD5(file);
                TransmitterOptions options = new TransmitterOptions.Builder().setStatusCallback(
                        new StatusCallback(transferItem.MD5)).build();
                UploadTransmitter transmitter = new UploadTransmitter(transferItem, options);

                // The outcome of the transfer is reported through the StatusCallback methods, not
                // by this call.
                transmitter.start();
            } else {
                BaseToast.showToastNotRepeat(mContext, R.string.save_picture_fail, 2000);
            }
        }
    }

    /**
     * Posting to the main looper lets the status callbacks show a toast whatever thread they are
     * called on.
     */
    private void toast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Of the six status methods only onSuccess, onFailed and onProgress act; pending, start and
     * pause are ignored.
     */
    private class StatusCallback implements IStatusCallback {

        private String mAvataId;

        public StatusCallback(String avataId) {
            mAvataId = avataId;
        }

        @Override
        public void onPending() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onSuccess() {
            UserDetailVO detailVO = new UserDetailVO();
            detailVO.setPhoto(mAvataId);
            // 上传头像成功之后，将头像id赋值到详情VO
            // 然后，进行详情更新
            SetMyDetail mySetDetail = new SetMyDetail(mContext, mJid, detailVO, mCallback);
            // 添加名片更新任务
            UnicExecutorPool.getInstance().submit(mySetDetail);
        }

        @Override
        public void onFailed(int status) {
            // The status code is ignored, so every failure shows the same upload_picture_fail
            // message.
            toast(mContext.getString(R.string.upload_picture_fail));
        }

        @Override
        public void onProgress(float progress, int time) {
            Log.d("juno", "percent:" + progress + ",offset:" + time);
        }
    }
}
