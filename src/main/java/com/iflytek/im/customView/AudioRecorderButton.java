/*
 * Push-to-talk button that records a voice clip while held. A press switches the look to
 * recording, and a long press marks the gesture ready and asks AudioManager to prepare. Once that
 * reports back through wellPrepared, the Handler shows the recording dialog, sets isRecording and
 * starts a polling thread that counts time and refreshes the volume level. Lifting the finger
 * finishes the clip, cancels it or rejects it as too short, and a clip passing 60 seconds is
 * finished by the Handler. The fields mCurState, isRecording, mTime and mReady are shared by the
 * touch handler, the Handler and the polling thread, and reset puts them back after each gesture.
 */
package com.iflytek.im.customView;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.iflytek.im.R;
import com.iflytek.im.core.util.CoreConfig;

import java.lang.ref.WeakReference;

public class AudioRecorderButton extends Button implements
        AudioManager.AudioStateListener {
    /**
     * 按钮的状态常量
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;
    /**
     * Never passed to changeState; it is only sent as a Handler message code, and its value 4 does
     * not clash with the 0x110 to 0x112 codes below.
     */
    private static final int STATE_MAX_TIME = 4; // 超过最大时间，自动完成。

    /**
     * Handler Message常量
     */
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGED = 0x111;
    private static final int MSG_DIALOG_DISMISS = 0x112;

    /**
     * Pixels a finger may move above the top edge or below the bottom edge before the gesture
     * counts as a cancel; horizontally there is no such margin.
     */
    private static final int DISTANCE_Y_CANCEL = 50;

    /**
     * Holds the button through a weak reference, so queued messages such as the delayed dialog
     * dismiss do not keep it alive; a message arriving after the button is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AudioRecorderButton> mButton;

        public MyHandler(AudioRecorderButton button) {
            mButton = new WeakReference<AudioRecorderButton>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioRecorderButton button = mButton.get();
            if (button != null) {
                switch (msg.what) {
                    case MSG_AUDIO_PREPARED:
                        if (button.mCurState == STATE_RECORDING) { // 如果是录音的状态，就开启计时
                            // Checked again here because the finger may have been lifted between
                            // wellPrepared and this message, in which case reset has already set
                            // the state back to normal.
                            button.mDialogManager.showRecordingDialog();
                            button.isRecording = true;
                            // The polling thread keeps running until isRecording turns false
                            // again.
                            new Thread(button.mGetVoiceLevelRunnable).start();
                        }
                        break;
                    case MSG_VOICE_CHANGED:
                        button.mDialogManager.updateVoiceLevel(button.mAudioManager
                                .getVoiceLevel(9));
                        break;
                    case STATE_MAX_TIME:
                        // The polling thread sends this code on every tick until it sees
                        // isRecording false, so every repeat after the first is ignored here.
                        if (!button.isRecording) {
                            break;
                        }
                        // 到达最大录音时间，自动完成录音并回调结果
                        button.isRecording = false;
                        button.mDialogManager.dismissDialog();
                        button.mAudioManager.release();
                        if (button.mListener != null) {
                            button.mListener.onFinish(button.mTime,
                                    button.mAudioManager.getCurrentFilePath());
                        }
                        // reset clears mReady, so the later finger lift takes the not-ready path
                        // and the clip is not finished a second time.
                        button.reset();
                        break;
                    case MSG_DIALOG_DISMISS:
                        button.mDialogManager.dismissDialog();
                        break;
                }
            }
        }
    }

    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Runs off the UI thread: every 100 ms it adds 0.1 to mTime and posts a volume update, so
     * mTime approximates the seconds recorded; after about 600 ticks it passes 60 and the max-time
     * code is posted.
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mTime += 0.1f;
                    mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);

                    if (isRecording && mTime > 60) {
                        mHandler.sendEmptyMessage(STATE_MAX_TIME);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private int mCurState = STATE_NORMAL;// 当前的状态
    private boolean isRecording = false;// 已经开始录音
    private DialogManager mDialogManager;// 对话框管理类
    private AudioManager mAudioManager;// 声音管理类
    /**
     * Seconds recorded so far, built up in 0.1 steps by the polling thread and set back to 0 by
     * reset.
     */
    private float mTime;
    private boolean mReady;// 是否触发OnLongClick事件

    private AudioRecorderListener mListener;

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDialogManager = new DialogManager(getContext());// 实例化对话框管理者
        String dir = CoreConfig.getVoiceDir();
        // Registering this button as the listener makes wellPrepared the continuation of
        // prepareAudio.
        mAudioManager = AudioManager.getInstance(dir);// 录音准备参数（存储目录），使用单例模式。
        mAudioManager.setOnAudioStateListener(this);// 准备成功的监听。
        // 长按时开始准备录音，录音结果在抬起事件中处理
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onStartRecord();
                }
                // Marks the gesture as a recording gesture; a lift without this flag is treated as
                // an ordinary press.
                mReady = true;
                mAudioManager.prepareAudio();
                // Returning false leaves the long press unconsumed for the framework.
                return false;
            }
        });

    }

    public void setAudioRecorderListener(AudioRecorderListener listener) {
        mListener = listener;
    }

    /**
     * 准备完毕
     */
    @Override
    public void wellPrepared() {
        // Goes through the Handler so the dialog and the polling thread are started from the
        // Handler's thread, and only while the finger is still down in the recording state.
        if (mCurState == STATE_RECORDING) {
            mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
        }
    }

    /**
     * 改变按钮的状态，范围判断的不同给于不同的图片显示
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: // 手指按下
                // A press only switches to the recording look; recording itself waits for the long
                // press.
                if (mCurState == STATE_NORMAL) {
                    changeState(STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Before preparation finishes, isRecording is false, so moves do not change the
                // state.
                if (isRecording) {
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP: // 手指抬起
                // A short tap never triggered the long press, so nothing was prepared and only the
                // flags are cleared.
                if (!mReady) {
                    reset();
                    return super.onTouchEvent(event);
                }
                // The clip is rejected when preparation never finished, when under 0.5 s was
                // counted (fewer than five polling ticks), or when AudioManager reports an empty
                // file; the too-short dialog then stays up for 1300 ms.
                if (!isRecording || mTime < 0.5f || mAudioManager.isEmptyFile()) {
                    isRecording = false;
                    mDialogManager.tooShort();
                    mAudioManager.cancel();
                    mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300);
                } else if (mCurState == STATE_RECORDING) { // 处于录音状态
                    isRecording = false;
                    mDialogManager.dismissDialog();
                    mAudioManager.release();
                    if (mListener != null) {
                        mListener.onFinish(mTime, mAudioManager.getCurrentFilePath());
                    }
                } else if (mCurState == STATE_WANT_TO_CANCEL) {
                    mDialogManager.dismissDialog();// 取消并销毁dialog
                    mAudioManager.cancel();// 取消Recorder并清除刚才录制的音频文件
                }
                // Every ready lift ends in the normal state with the flags cleared, which also
                // stops the polling thread.
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is handled like a too-short one, even when no long press
                // happened.
                isRecording = false;
                mDialogManager.tooShort();
                mAudioManager.cancel();
                mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300);
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reads the file's length through MediaPlayer, whose getDuration is in milliseconds; for
     * example, 2500 becomes 2.5 seconds.
     */
    private float getDuration(String filePath) {
        MediaPlayer player = MediaPlayer.create(getContext(), Uri.parse(filePath));
        float duration = (float) player.getDuration() / 1000;
        player.release();
        return duration;
    }

    /**
     * 恢复状态及标志位
     */
    private void reset() {
        // Clearing isRecording ends the polling thread's loop at its next check.
        isRecording = false;
        mTime = 0;
        mReady = false;
        changeState(STATE_NORMAL);
    }

    /**
     * Coordinates are relative to the button. For a button 100 pixels high, y = -40 still records,
     * while y = -60 or y = 151 means cancel; any x left of 0 or past the width also cancels.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > getWidth()) {
            return true;
        }
        return y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL;
    }

    /**
     * 改变状态，并且显示不同的dialog
     *
     * @param state
     */
    private void changeState(int state) {
        // Does nothing when the state is unchanged, so repeated move events do not reset the
        // background or redo the dialog.
        if (mCurState != state) {
            mCurState = state;
            switch (state) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.btn_recorder_normal);
                    setText(R.string.str_recorder_normal);
                    break;
                case STATE_RECORDING:
                    setBackgroundResource(R.drawable.btn_recorder_recording);
                    setText(R.string.str_recorder_recording);
                    // The dialog is only updated once recording is underway; on the first press it
                    // has not been shown yet.
                    if (isRecording) {
                        mDialogManager.recording();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    setBackgroundResource(R.drawable.btn_recorder_recording);
                    setText(R.string.str_recorder_want_cancel);
                    mDialogManager.wantToCancel();
                    break;
            }
        }
    }

    /**
     * 录音开始及完成后的回调
     */
    public interface AudioRecorderListener {
        /**
         * Called at the long press, before the recorder has been prepared.
         */
        public void onStartRecord();

        /**
         * Receives the seconds counted by the polling thread, not a length read from the file,
         * together with the file path.
         */
        public void onFinish(float seconds, String filePath);
    }
}
