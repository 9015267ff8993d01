/*
 * Shows voice-message rows in the chat list and plays one clip at a time when a row is tapped. A
 * tap goes through playRecord, which asks preparePlay to stop the previous clip and start the
 * row's animation, then either plays the local file through MediaManager or downloads it first.
 * When a download finishes, MyTransferListener plays the file. The message id and the animating
 * view are shared state that stopVoice clears, and every playback path ends there. A
 * proximity-sensor listener switches the audio mode between normal and in-call while the host
 * keeps it registered between onResume and onPause.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.staff.NonTextController;
import com.iflytek.im.core.staff.TransferItem;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.customView.MediaManager;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

public class Voice extends ChatUI
{
    private static final String TAG = Voice.class.getSimpleName();
    /**
     * Pixel width left for a bubble beside the avatar, and the base that getVoiceLength scales.
     */
    private int mScreenWidth;
    private ImageView mCurrentAniView;
    /**
     * Id of the clip now playing or being downloaded for playing; null when nothing is active.
     */
    private String mCurrentPlayMsgId;

    /**
     * One animation instance per direction is shared by all rows, which works because only one row
     * animates at a time.
     */
    private final AnimationDrawable mReceiverAnim;
    private final AnimationDrawable mSendAnim;

    private Handler mMainHandler = null;
    private NonTextController.OnTransferListener mOnTransferListener = null;

    private Sensor mSensorInstance = null;
    private SensorManager mSensorManager = null;
    private boolean mIsSensorRegisted = false;
    private float mSensorDistance;
    private AudioManager mAudioManager = null;

    // Switches to earpiece mode when something is close to the proximity sensor.
    private SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            mSensorDistance = event.values[0];
            // A reading at or above the sensor's maximum range counts as nothing near, so speaker
            // output is restored; any nearer reading selects in-call mode.
            if (mSensorDistance >= mSensorInstance.getMaximumRange()) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Voice(Context context)
    {
        super(context);
        mReceiverAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.voice_receive);
        mSendAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.voice_send);
        // Screen width minus the avatar size and a fixed 20 px margin.
        mScreenWidth = (int) (ViewUtils.getScreenWidth(context) - mContext.getResources().getDimension(R.dimen.item_avatar_size) - 20);
        mOnTransferListener = new MyTransferListener(this);
        mMainHandler = new Handler(Looper.getMainLooper());

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensorInstance = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Registers the proximity listener straight away, so the sensor is active from
        // construction without a separate resume call.
        this.onResume();
    }

    /**
     * Holds the adapter only weakly, so a pending download does not keep it alive; a cleared
     * reference makes both callbacks do nothing.
     */
    private static final class MyTransferListener implements NonTextController.OnTransferListener
    {
        private WeakReference<Voice> mWeakRef = null;

        private MyTransferListener(Voice voice)
        {
            mWeakRef = new WeakReference<Voice>(voice);
        }

        @Override
        public void onFailed(TransferItem item)
        {
            final String tips = "语音下载失败,无法播放";
            UnicLog.w(TAG, tips);
            
            final Voice voice = mWeakRef.get();
            if (null != voice)
            {
                // stopVoice touches views, so it is posted to the main looper instead of running
                // on the callback's thread.
                voice.mMainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        voice.stopVoice();
                    }
                });
            }
        }

        @Override
        public void onSuccess(TransferItem item)
        {
            UnicLog.i(TAG, "Voice Down Success, Prepare to play.");
            final Voice voice = mWeakRef.get();
            // Plays only if nothing else has started since the download began. A null id does not
            // pass, so no clip plays after stopVoice has run.
            if (null != voice && null != voice.mCurrentPlayMsgId && voice.mCurrentPlayMsgId.equals(item.MsgId))
            {
                // On completion, stopVoice is posted to the main thread to reset the row's icon
                // and the shared state.
                MediaManager.playSound(item.LocalPath, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voice.mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                voice.stopVoice();
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected int getLayoutResouceId()
    {
        return R.layout.item_voice;
    }

    @Override
    public void onDestroy()
    {
        this.stopVoice();
        if (null != mSendAnim)
        {
            mSendAnim.stop();
        }
        if (null != mReceiverAnim)
        {
            mReceiverAnim.stop();
        }
    }

    @Override
    public void onPause()
    {
        this.stopVoice();
        // Unregistering here, with the flag reset below, lets the next onResume register again
        // instead of skipping.
        mSensorManager.unregisterListener(mSensorEventListener);
        // Forces normal mode so audio does not stay routed to the earpiece after leaving the
        // screen.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mIsSensorRegisted = false;
    }

    @Override
    public void onResume()
    {
        if (!mIsSensorRegisted) {
            mSensorManager.registerListener(mSensorEventListener, mSensorInstance, SensorManager.SENSOR_DELAY_NORMAL);
            mIsSensorRegisted = true;
        }
    }

    @Override
    public Object holdView(View contentView)
    {
        ViewHolder holder = new ViewHolder();
        holder.otherView = (ImageView) contentView.findViewById(R.id.chat_txt_other_avatar);
        holder.myselfView = (ImageView) contentView.findViewById(R.id.chat_txt_me_avatar);
        holder.threadContainer = (LinearLayout) contentView.findViewById(R.id.chat_txt_container);
        holder.timeView = (TextView) contentView.findViewById(R.id.chat_txt_time);
        holder.sendSecond = (TextView) contentView.findViewById(R.id.chat_send_seconds);
        holder.recvSecond = (TextView) contentView.findViewById(R.id.chat_recv_seconds);
        holder.otherNameView = (TextView) contentView.findViewById(R.id.chat_name_content);
        holder.threadView = (ImageView) contentView.findViewById(R.id.chat_txt_content);
        holder.statusView = (ImageView) contentView.findViewById(R.id.chat_txt_error);
        holder.unReadView = (ImageView) contentView.findViewById(R.id.chat_unread);
        contentView.setTag(holder);
        return holder;
    }

    @Override
    public void renderView(int position, Object obj, final MessageBean bean, Map<String, GroupMemberVO> groupIdMap)
    {
        final ViewHolder holder = (ViewHolder) obj;
        holder.unReadView.setVisibility(View.GONE);
        // The whole bubble is the tap target; the image inside it is the view that animates.
        holder.threadContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                playRecord(bean, holder.threadView);
            }
        });

        int status = bean.getStatus();
        if (MessageConstant.isMessageRecv(status))
        {
            updateBaseRecv(holder, bean, groupIdMap);
        }
        else
        {
            updateBaseSend(holder, bean, groupIdMap);
        }
    }

    void stopVoice()
    {
        MediaManager.stop();
        if (null != mCurrentAniView)
        {
            Drawable drawable = mCurrentAniView.getDrawable();
            if (drawable instanceof AnimationDrawable)
            {
                ((AnimationDrawable) drawable).stop();
            }

            // The tag set in preparePlay records the direction, which decides the static frame
            // restored here; a view never tagged keeps its current image.
            Boolean isSend = (Boolean) mCurrentAniView.getTag();
            if (null != isSend)
            {
                mCurrentAniView.setImageResource(isSend ? R.drawable.record_me_3 : R.drawable.record_other_3);
            }
            mCurrentAniView = null;
        }
        mCurrentPlayMsgId = null;
    }

    private boolean preparePlay(String msgId, ImageView aniView, boolean isSend)
    {
        boolean result = true;
        // A second tap on the playing clip does nothing rather than restarting it or toggling it
        // off.
        if (null != mCurrentPlayMsgId && mCurrentPlayMsgId.equals(msgId))
        {
            // this record is already playing.
            result = false;
        }
        else
        {
            // Stopping first resets the previous row's icon before the shared animation moves to
            // the new view.
            this.stopVoice();
            // start the play record.
            mCurrentPlayMsgId = msgId;
            AnimationDrawable anim = isSend ? mSendAnim : mReceiverAnim;
            aniView.setImageDrawable(anim);
            anim.start();
            mCurrentAniView = aniView;
            mCurrentAniView.setTag(isSend);
        }
        return result;
    }

    private void playRecord(final MessageBean bean, final ImageView aniView)
    {
        // A status of 2 or more is treated as sent by this user; anything lower counts as
        // received.
        boolean isSend = bean.getStatus() >= 2 ? true : false;
        String msgId = bean.getMsgId();
        String path = bean.getDescription();
        if (preparePlay(msgId, aniView, isSend))
        {
            // An empty description means the clip has no local file yet, and a received clip whose
            // file is shorter than its length (a download that failed) is fetched again. The file
            // path is built from the voice directory plus the message content and checked to stay
            // inside that directory before anything is downloaded.
            if (TextUtils.isEmpty(path) || !isSend && new File(path).length() < bean.getFileLength())
            {
                String voiceDir = CoreConfig.getVoiceDir();
                // The message content is treated as a file name relative to the voice directory.
                path = voiceDir + bean.getContent();
                if (!isInsideDir(voiceDir, path))
                {
                    UnicLog.w(TAG, "Voice content resolves outside the voice directory.");
                    BaseToast.showToastNotRepeat(mContext, R.string.file_not_exist, 2000);
                    stopVoice();
                    return;
                }
                // The path is stored before copying, so the copy handed to the downloader carries
                // the destination, and later renders hide the unread dot.
                bean.setDescription(path);
                MessageBean messageBean = MessageBean.newInstance(bean);
                IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance()).downloadNonText(messageBean, mOnTransferListener);
            }
            else
            {
                File playFile = new File(path);
                if (!playFile.exists())
                {
                    BaseToast.showToastNotRepeat(mContext, R.string.file_not_exist, 2000);
                    stopVoice();
                }
                else
                {
                    MediaManager.playSound(path, new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            stopVoice();
                        }
                    });
                }

            }

        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * check; any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path)
    {
        try
        {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/data/voicex/a" from matching base
            // "/data/voice"; a path equal to the base itself also fails.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Parses the clip length in seconds, shows it as for example "7''", and falls back to 0 when
     * the text is not a number.
     */
    private long updateAndGetSecond(TextView textView, String content)
    {
        long seconds = 0;
        try
        {
            seconds = Long.parseLong(content);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        textView.setText(seconds + "''");
        return seconds;
    }

    @Override
    void updateBaseRecv(AbsHolder abs, final MessageBean bean, Map<String, GroupMemberVO> groupIdMap)
    {
        super.updateBaseRecv(abs, bean, groupIdMap);
        if (abs instanceof ViewHolder)
        {
            ViewHolder holder = (ViewHolder) abs;
            holder.sendSecond.setVisibility(View.GONE);
            holder.recvSecond.setVisibility(View.VISIBLE);
            long seconds = updateAndGetSecond(holder.recvSecond, bean.getExtra());
            holder.threadContainer.getLayoutParams().width = getVoiceLength(seconds);
            holder.threadContainer.setBackgroundResource(R.drawable.chat_other);
            holder.threadContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            // The row for the clip now playing keeps its running animation; every other row shows
            // the static receive frame.
            if (!bean.getMsgId().equals(mCurrentPlayMsgId))
            {
                holder.threadView.setImageResource(R.drawable.record_other_3);
            }
            holder.statusView.setVisibility(View.GONE);
            // An empty description means no local file path yet, which is shown as unread.
            holder.unReadView.setVisibility(TextUtils.isEmpty(bean.getDescription()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    void updateBaseSend(AbsHolder abss, final MessageBean bean, Map<String, GroupMemberVO> groupIdMap)
    {
        super.updateBaseSend(abss, bean, groupIdMap);
        if (abss instanceof ViewHolder)
        {
            ViewHolder holder = (ViewHolder) abss;

            holder.sendSecond.setVisibility(View.VISIBLE);
            holder.recvSecond.setVisibility(View.GONE);
            long seconds = updateAndGetSecond(holder.sendSecond, bean.getExtra());
            holder.threadContainer.getLayoutParams().width = getVoiceLength(seconds);
            holder.threadContainer.setBackgroundResource(R.drawable.chat_me);

            if (!bean.getMsgId().equals(mCurrentPlayMsgId))
            {
                holder.threadView.setImageResource(R.drawable.record_me_3);
            }
            holder.threadContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        }
    }

    /**
     * Short clips grow quickly and longer ones slowly. With mScreenWidth 1000, 0 s gives 150, 10 s
     * gives 150+380=530, 11 s gives 500+55=555, and 60 s gives 800 px.
     */
    private int getVoiceLength(long seconds)
    {
        return seconds <= 10L ? (int) ((0.15d * mScreenWidth) + mScreenWidth * seconds * 0.038)
                : (int) ((0.5d * mScreenWidth) + mScreenWidth * seconds * 0.005);
    }

    /**
     * Adds the voice-specific views to the shared avatar, name, time and status views that
     * holdView fills in.
     */
    private static class ViewHolder extends ChatUI.AbsHolder
    {
        TextView sendSecond;
        TextView recvSecond;
        ImageView threadView;
        ImageView unReadView;
        LinearLayout threadContainer;
    }

}
