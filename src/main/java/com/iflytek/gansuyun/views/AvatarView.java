/*
 * Lets the user crop a photo, given by path in the "url" extra, into a new avatar and upload it.
 * onCreate decodes the file with downsampling, rotates it by the angle Util.getBitmapDegree
 * reports, and shows it in src_pic under clipview. Pressing save clips the image, shows it in
 * avatar and calls uploadAvatar, which writes a temp JPEG and posts it from a background thread.
 * That thread stores the new middle avatar on success and signals mHandler, which on success posts
 * REFRESH_AVATAR and closes the screen, or on failure re-enables save. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.iflytek.gansuyun.views;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.ClipImageView;
import com.iflytek.utilities.ClipView;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class AvatarView extends BaseActivity {

    private final String TAG = AvatarView.class.getSimpleName();

    private TextView save;
    private ImageView avatar;
    private ClipView clipview;
    private UserInfo userInfo;
    private EduApplication app;
    private AsyncHttpClient client;

    /**
     * Read from the "from" extra, with a default of 0.
     */
    private int from = 0;
    private Thread postThread;
    private String filepath = "";//照片所在路径
    /**
     * Holds the clipped image. The local bitmap in onCreate shadows this field, so the field stays
     * null until save is pressed.
     */
    private Bitmap bitmap = null;
    private ClipImageView src_pic;
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_view);
        app = (EduApplication) getApplicationContext();
        EventBus.getDefault().register(this);
        client = app.getClient();
        userInfo = GlobalInfoCache.getInstance().getUserInfo();
        filepath = getIntent().getStringExtra("url");
        // 设置内容布局初始化
        save = (TextView) findViewById(R.id.save);
        avatar = (ImageView) findViewById(R.id.avatar);
        clipview = (ClipView) findViewById(R.id.clipview);
        src_pic = (ClipImageView) findViewById(R.id.src_pic);
        try {
            from = getIntent().getIntExtra("from", 0);
        } catch (Exception e) {
        }
        // Any failure here, including a null path, is only logged, and the screen then shows no
        // image to crop.
        try {
            Options bmpFactoryOptions = new Options();
            Bitmap bitmap = getBitMapFromPath(filepath.toString(), bmpFactoryOptions);
            int rotateAngle = Util.getBitmapDegree(filepath.toString());
            // Only a positive angle rotates the image. The rotated copy replaces the decoded
            // bitmap, and the original is recycled only once that copy exists. The outWidth and
            // outHeight values come from the second, sampled decode, so they match the bitmap
            // being rotated.
            if (rotateAngle > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotateAngle);
                Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, matrix, true);
                if (resultBitmap != null) {
                    bitmap.recycle();
                    bitmap = resultBitmap;
                }
            }
            clipview.setStart(1);
            src_pic.setImageBitmap(bitmap);

        } catch (Exception e) {
            Log.e(TAG, "获取bitmap失败");
        }
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds set, reads only the size, and the
     * second decodes pixels at the chosen inSampleSize.
     */
    private Bitmap getBitMapFromPath(String imageFilePath, Options bmpFactoryOptions) {
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
        // The sample size is the ceiling of total pixels over 2,000,000. For example, 4000x3000 is
        // 12,000,000 pixels, which gives a ratio of 6.0 and inSampleSize 6. Because the sample
        // size divides each side, the pixel count falls by its square.
        if (bmpFactoryOptions.outHeight * bmpFactoryOptions.outWidth > 2000000) {
            float ratio = (float) (bmpFactoryOptions.outHeight * bmpFactoryOptions.outWidth) / 2000000;
            bmpFactoryOptions.inSampleSize = (int) Math.ceil(ratio);
        } else {
            bmpFactoryOptions.inSampleSize = 1;
        }
        bmpFactoryOptions.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
        return bmp;
    }

    /**
     * Save is disabled at once so that a second tap cannot start another upload, and only the
     * failure branch of mHandler enables it again.
     */
    public void buttonClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                save.setEnabled(false);
                bitmap = src_pic.clip();
                avatar.setVisibility(View.VISIBLE);
                src_pic.setVisibility(View.GONE);
                clipview.setVisibility(View.GONE);
                avatar.setImageBitmap(bitmap);
                uploadAvatar();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Built with the default constructor on the UI thread, so handleMessage runs there even though
     * the upload thread sends the messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    DialogUtil.cancleLoadingDialog(AvatarView.this);
                    ToastUtil.showHookToast(AvatarView.this, "修改头像成功");
                    // If posting the refresh event throws, both image loader caches are cleared
                    // and the event is posted again.
                    try {
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.REFRESH_AVATAR));
                    } catch (Exception e) {
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.REFRESH_AVATAR));
                        e.printStackTrace();
                    }
                    finish();
                    break;
                case MSG_FAILURE:
                    save.setEnabled(true);
                    DialogUtil.cancleLoadingDialog(AvatarView.this);
                    ToastUtil.showErrorToast(AvatarView.this, "头像修改失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only key code 4 is consumed and closes the screen; for every other key this returns
        // false.
        if (keyCode == 4) {
            flag = true;
            finish();
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        // bitmap is null when save was never pressed, and the exception that causes is swallowed
        // here.
        try {
            bitmap.recycle();
        } catch (Exception e) {
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gives this class an onEvent method, which EventBus needs in order to accept register(this).
     * The event's type is read but not acted on.
     */
    public void onEventMainThread(BaseEvents events) {
        events.getType();
    }

    private void uploadAvatar() {
        // Creates the shared temp folder on external storage when it is absent; the result of
        // mkdirs is not checked.
        File temp = new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud/temp/");
        if (!temp.exists() && !temp.isDirectory()) {
            temp.mkdirs();
        }
        final File myCaptureFile = new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud/temp/temp.jpg");
        // A directory with the target name is removed so that the file can be created. An existing
        // file is kept, and the FileOutputStream below overwrites it.
        if (myCaptureFile.exists() && myCaptureFile.isDirectory()) {
            myCaptureFile.delete();
        }
        try {
            myCaptureFile.createNewFile();
        } catch (Exception e1) {
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(myCaptureFile));
            // Writes the clipped bitmap as a JPEG at quality 80. A write error is only printed,
            // and the upload still goes ahead with whatever the file contains.
            bitmap.compress(CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancelling the loading dialog cancels all requests on the shared client.
        DialogUtil.showLoadingDialog(AvatarView.this, "正在修改", new OnCancelRequest() {
            @Override
            public void cancelRequest() {
                client.cancelAllRequests(true);
            }
        });
        new Thread(new Runnable() {
            public void run() {
                String actionUrl = "http://edu-server.example:9101/EduSNS/doSaveAvatar";
                // A blocking upload, which is why it runs on its own thread rather than the UI
                // thread.
                String result = Util.uploadAvatar(GlobalInfoCache.getInstance().getUserInfo().getUid(), actionUrl, new File(myCaptureFile.getPath()));
                try {
                    JSONObject json = new JSONObject(result);
                    // Success means "status" equals 1, after which data.middle becomes the cached
                    // user's middle avatar. An empty or malformed result fails to parse and goes
                    // to the catch, which reports failure.
                    if (!result.equals("") && json.getInt("status") == 1) {
                        userInfo.setAvatar_middle(json.getJSONObject("data").getString("middle"));
                        mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
                }
            }
        }).start();
    }

}
