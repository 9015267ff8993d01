/*
 * Shows and sends the messages of one conversation, which is identified by a participant id and
 * type read from the launching intent. onCreate binds the views, then initData reads the extras,
 * builds the member map and registers the chat listener, plus the team listeners for type 2.
 * initView then loads the 20 most recent stored messages into mBaseMessages, the list the
 * MessageAdapter renders, and submits a LoadOffline task whose result comes back through
 * MyCallback. Listener callbacks reach the list through addMessage, or through mHandler posts on
 * the main looper. The input bar is driven by the TEXT, APPEND and VOICE states, while the emoji
 * and extra panels open and close around it.
 */
package com.iflytek.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.adapter.MessageAdapter;
import com.iflytek.im.config.UserConfig;
import com.iflytek.im.constants.TeamConstant;
import com.iflytek.im.controller.TeamManager;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.api.IChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.staff.TextController;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.core.util.FileUtils;
import com.iflytek.im.core.util.NetworkUtils;
import com.iflytek.im.customView.AudioRecorderButton;
import com.iflytek.im.customView.EmoEditText;
import com.iflytek.im.customView.EmoView;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.LoadHistory;
import com.iflytek.im.taskLoader.task.LoadOffline;
import com.iflytek.im.taskLoader.task.SendReadRecepit;
import com.iflytek.im.utils.ImageUtil;
import com.iflytek.im.utils.MessageUtils;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupVO;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives pull-to-refresh callbacks from the message list, and all click callbacks registered in
 * registerView.
 */
public class ChatActivity extends RelationActivity implements RefreshListView.OnRefreshListener, View.OnClickListener {

    /**
     * Tag for the log lines written by the text message listener.
     */
    private static final String TAG = ChatActivity.class.getSimpleName();

    /**
     * Intent extra keys written by launch and read back by processExtraData.
     */
    public static final String PARTICIPANT_JID = "key_jid";
    public static final String PARTICIPANT_NAME = "key_name";
    public static final String PARTICIPANT_TYPE = "key_type";
    /**
     * Request codes for the settings screens; their results carry an updated display name that
     * onActivityResult copies into the title.
     */
    private static final int ACTIVITY_GROUP_REQUSET = 100;
    private static final int ACTIVITY_CHAT_REQUSET = 101;
    /**
     * Local broadcast action; CleanMsgReceiver empties the on-screen list when it arrives.
     */
    public static final String ACTION_CLEAR_MSG = "action_clear_msg";

    /**
     * Request codes for the file picker, photo picker and camera, each handled in its own case of
     * onActivityResult.
     */
    private static final int REQUEST_FILE = 10001;
    private static final int REQUEST_PHOTO = 10002;
    private static final int REQUEST_CAMERA = 10003;

    private View mRightContainer;
    private TextView mSendView;
    private AudioRecorderButton mVoiceView;

    private EmoEditText mEditInputer;
    private View mEmoBtn;
    private EmoView mEmoView;

    private View mBackView;
    private TextView mTitleView;

    private View mOperateView;
    private ImageView mOperateImageView;

    private RefreshListView mMessageView;
    private MessageAdapter mMessageAdapter = null;

    private View mBottomView;
    private View mExtraView;
    private View mExtraLayout;

    private View mAddPhoto;
    private View mAddShot;
    private View mAddFile;

    private IChatManager mChatController = null;
    private TeamManager mTeamController = null;
    /**
     * Starts in VOICE, so the first refreshSend call in initView shows the record button and hides
     * the editor.
     */
    private int mSendState = State.VOICE;

    /**
     * Holds the local part of the jid extra; completeJid rebuilds the full address each time a
     * message is sent.
     */
    private String mParticipantId;
    private String mShowName;
    /**
     * Type 2 selects the group behaviour (team listeners, group settings, group id form); a
     * missing extra reads as 0, which buildMemberMap treats as its default case and leaves the
     * member map empty.
     */
    private int mParticipantType;

    /**
     * 一个线程(ui线程)
     */
    private Handler mHandler = null;
    /**
     * Toggled by the emoji button and reset by closeEmoji; refreshEmoji renders whatever this
     * holds.
     */
    private boolean mShowEmoji = false;

    /**
     * 添加
     */
    private boolean mShowExtra = false;
    /**
     * Fully transparent colour, used to clear the background of whichever of mSendView and
     * mRightContainer is not drawing the button.
     */
    private int mTransparentColor = Color.parseColor("#00000000");
    /**
     * The same list object is handed to MessageAdapter, so every change must be followed by
     * notifyDataSetChanged. It is synchronized because listener threads scan it in target() while
     * the main thread adds to it.
     */
    private List<MessageBean> mBaseMessages = Collections.synchronizedList(new ArrayList<MessageBean>());

    /** 成员列表 */
    private Map<String, GroupMemberVO> mMembersMap = new ConcurrentHashMap<String, GroupMemberVO>();

    /** 清空消息广播接收器 */
    private CleanMsgReceiver mClearMsgReceiver = new CleanMsgReceiver();

    /**
     * Created in initData and passed to the LoadOffline and LoadHistory tasks, which deliver their
     * results to it.
     */
    private Handler.Callback mCallback;

    /**
     * Set by getPhoto before the camera starts; the REQUEST_CAMERA result sends the file at this
     * path.
     */
    private String newImagePath;

    /**
     * Packs the jid, name and type under the keys processExtraData reads, then starts the screen.
     */
    public static void launch(Context context, String jid, String name, int type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(PARTICIPANT_JID, jid);
        intent.putExtra(PARTICIPANT_NAME, name);
        intent.putExtra(PARTICIPANT_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        registerView();
        initData();
        initView();
        UnicLog.mine();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMessageAdapter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMessageAdapter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        /** 设置读执行它,加入线程池 */
        UnicExecutorPool.getInstance().submit(new SendReadRecepit(mParticipantId, mParticipantType));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in initData.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mClearMsgReceiver);

        /** 移除相应的监听 */
        if (mChatController != null) {
            mChatController.removeTextMessageListener(mTextMessageListener);
            mChatController = null;
        }

        // mTeamController is set only for type 2, so for other types this check skips the team
        // listener removal.
        if (mTeamController != null) {
            mTeamController.removeTeamMemberListener(mTeamMemberListener);
            mTeamController.removeTeamNameListener(mTeamNameListener);
        }

        /** 解绑，以免不经意引用，释放相应的资源 */
        mMessageView.setAdapter(null);

        mMembersMap.clear();
        mBaseMessages.clear();
        mMessageAdapter.onDestroy();

        UnicLog.mine();
    }

    /**
     * 处理传过来的信息
     */
    private void processExtraData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            String jid = intent.getStringExtra(PARTICIPANT_JID);
            if (TextUtils.isEmpty(jid)) {
                finish();
            } else {
                mParticipantId = MyXMPPStringUtils.parseLocalpart(jid);
                mShowName = intent.getStringExtra(PARTICIPANT_NAME);
                mParticipantType = intent.getIntExtra(PARTICIPANT_TYPE, 0);
                /** 创建用户成员列表，初始化群组 */
                buildMemberMap();
                // With no name supplied, the participant id is used as the title.
                if (TextUtils.isEmpty(mShowName)) {
                    mShowName = mParticipantId;
                }
                mTitleView.setText(mShowName);
            }
        }
    }

    /**
     * 初始化数据，处理传过来的内容，跟新相应布局
     */
    private void initData() {
        processExtraData();
        // Main-looper handler that listener threads use to post UI changes and delayed scrolls.
        mHandler = new Handler(Looper.getMainLooper());
        /** 设置广播清空信息 */
        LocalBroadcastManager.getInstance(this).registerReceiver(mClearMsgReceiver, new IntentFilter(ACTION_CLEAR_MSG));

        /** 构造聊天管理、添加文本信息消息监听 */
        mChatController = IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance());
        // The manager is started before the text listener is added to it.
        mChatController.start();
        mChatController.addTextMessageListener(mTextMessageListener);
        if (mParticipantType == 2) {
            mTeamController = TeamManager.getInstanceFor(XMPPConnectionController.getInstance());
            mTeamController.addTeamMemberListener(mTeamMemberListener);
            mTeamController.addTeamNameListener(mTeamNameListener);
        }
        // Created here so it exists when initView submits LoadOffline with it.
        mCallback = new MyCallback(this);
        mVoiceView.setAudioRecorderListener(mAudioRecorderListener);
    }

    /**
     * Fills mMembersMap, keyed by the local part of each member's user name; MessageAdapter reads
     * the same map.
     */
    private void buildMemberMap() {
        mMembersMap.clear();
        switch (mParticipantType) {
        case 1:
            ContactHelper helper = new ContactHelper(this);
            // For type 1, the query passes the participant id and the user's own jid. Fewer than
            // two rows back means the conversation no longer has both parties, so a toast shows
            // and the screen finishes.
            String[] paramValue = new String[]{mParticipantId, CoreConfig.myPureJid()};
            List<GroupMemberVO> folderMembers = helper.queryGroupMembers(paramValue);
            if (folderMembers != null && folderMembers.size() >= 2) {
                String localpart;
                for (GroupMemberVO vo : folderMembers) {
                    localpart = MyXMPPStringUtils.parseLocalpart(vo.getUserName());
                    mMembersMap.put(localpart, vo);
                }
                helper.recycle();
            } else {
                BaseToast.showToastNotRepeat(this, R.string.del_by_other, 2000);
                finish();
            }
            break;
        case 2:
            helper = new ContactHelper(this);
            TeamHelper teamHelper = new TeamHelper(this);
            GroupVO vo = teamHelper.queryGroupVO(mParticipantId);
            if (vo == null) {
                BaseToast.showToastNotRepeat(this, R.string.quit_by_other, 2000);
                finish();
            } else {
                // The stored member string ends in a separator that is cut off before splitting;
                // for example "a,b," becomes "a,b" and then ["a","b"].
                String memberStr = vo.getMembers();
                memberStr = memberStr.substring(0, memberStr.length() - 1);
                String[] members = memberStr.split(",");
                List<GroupMemberVO> contacts = helper.queryGroupMembers(members);
                String localpart;
                for (GroupMemberVO temp : contacts) {
                    localpart = MyXMPPStringUtils.parseLocalpart(temp.getUserName());
                    mMembersMap.put(localpart, temp);
                }
                teamHelper.recycle();
                helper.recycle();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
        initView();
    }

    /**
     * 绑定控件,注册监听
     */
    private void registerView() {
        mEditInputer = (EmoEditText) findViewById(R.id.chat_editor);
        mRightContainer = findViewById(R.id.right_container);
        mSendView = (TextView) findViewById(R.id.voice_txt_send);
        mVoiceView = (AudioRecorderButton) findViewById(R.id.chat_voice_record);
        mOperateView = findViewById(R.id.head_operate);
        mOperateImageView = (ImageView) findViewById(R.id.head_operate_img);

        mAddPhoto = findViewById(R.id.add_photo);
        mAddShot = findViewById(R.id.add_shot);
        mAddFile = findViewById(R.id.add_file);

        mEmoView = (EmoView) findViewById(R.id.emoji);
        mEmoBtn = findViewById(R.id.chat_emoji);
        mTitleView = (TextView) findViewById(R.id.head_content);
        mBackView = findViewById(R.id.head_back);
        mMessageView = (RefreshListView) findViewById(R.id.chat_list);

        mBottomView = findViewById(R.id.chat_sender_container);
        mExtraView = findViewById(R.id.chat_extra);
        mExtraLayout = findViewById(R.id.add_extra);

        mEmoBtn.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mExtraView.setOnClickListener(this);
        mRightContainer.setOnClickListener(this);
        mVoiceView.setOnClickListener(this);
        mOperateView.setOnClickListener(this);

        mAddPhoto.setOnClickListener(this);
        mAddShot.setOnClickListener(this);
        mAddFile.setOnClickListener(this);
    }

    /**
     * 初始化界面及消息列表
     */
    private void initView() {
        mMessageView.setSelector(new ColorDrawable(0));
        // A touch on the list hides the keyboard and both panels. It returns false so the list
        // still scrolls and handles the event.
        mMessageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.hideKeyBoard(ChatActivity.this);
                closeEmoji();
                closeExtra();
                return false;
            }
        });
        /** 设置标题部分，更换相应的图片 */
        mOperateView.setVisibility(View.VISIBLE);
        mOperateImageView
                .setImageResource(mParticipantType == 2 ? R.drawable.msg_groupdetail : R.drawable.msg_userdetail);
        // On ACTION_DOWN in the editor the panels close so the keyboard has room. It returns false
        // so the editor still takes focus.
        mEditInputer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeEmoji();
                    closeExtra();
                }
                return false;
            }
        });
        mEditInputer.addTextChangedListener(mInputTextWatcher);

        mEmoView.bindDefault();
        mEmoView.setEmojiListener(mEmojiListener);
        mShowEmoji = false;

        mMessageView.setOnRefreshListener(this);

        /** 初始化发送按钮、消息数据并设置 */
        refreshSend();
        mBaseMessages.clear();
        // Loads at most 20 recent messages, puts them in reading order and copies them into the
        // shared list before the adapter is created.
        List<MessageBean> baseMessages = ChatHelper.getInstance().loadRecentMessage(mParticipantId, 20,
                mParticipantType);
        MessageUtils.sortAsReading(baseMessages);
        mBaseMessages.addAll(baseMessages);
        mMessageAdapter = new MessageAdapter(ChatActivity.this, mBaseMessages, mMembersMap);
        mMessageView.setAdapter(mMessageAdapter);

        // A delay of 0 makes scrollToBottom select the last row at once, without posting.
        scrollToBottom(0);
        // LoadOffline receives the loaded list; its RELOAD reply replaces the whole on-screen list
        // in MyCallback.
        UnicExecutorPool.getInstance().submit(new LoadOffline(mParticipantId, mParticipantType, baseMessages, mCallback));
    }

    /**
     * Rebuilds the address to send to: the group id form for type 2, the standard jid form for
     * every other type.
     */
    public String completeJid(String jid, int type) {
        String bareJid;
        if (type == 2) {
            bareJid = MyXMPPStringUtils.completeGroupId(jid);
        } else {
            bareJid = MyXMPPStringUtils.completeStandardJid(jid);
        }
        return bareJid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String participant = completeJid(mParticipantId, mParticipantType);
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            MessageBean sendMessage;
            switch (requestCode) {
            // The group settings screen returns the new name under "group_name_update"; an empty
            // value falls back to the participant id.
            case ACTIVITY_GROUP_REQUSET:
                String tempName = data.getStringExtra("group_name_update");
                mShowName = tempName;
                if (TextUtils.isEmpty(mShowName))
                    mShowName = mParticipantId;
                mTitleView.setText(mShowName);
                break;
            // The chat settings screen returns its name under "key_name_update", with the same
            // fallback.
            case ACTIVITY_CHAT_REQUSET:
                tempName = data.getStringExtra("key_name_update");
                mShowName = tempName;
                if (TextUtils.isEmpty(mShowName))
                    mShowName = mParticipantId;
                mTitleView.setText(mShowName);
                break;
            case REQUEST_FILE:
                // On a mobile connection, with the user setting that forbids file sending, a toast
                // shows and nothing is sent.
                if(NetworkUtils.isMobile(this)&&UserConfig.isFileForbidInGPRS()){
                    BaseToast.showToastNotRepeat(this, R.string.file_not_send_for_gprs, 2000);
                    return;
                }

                Uri uri = data.getData();
                String fileName = FileUtils.getPath(this, uri);
                if(fileName==null){
                    BaseToast.showToastNotRepeat(this, R.string.file_not_send_for_mimetype, 2000);
                    return;
                }
                File mFile = new File(fileName);
                String tempfileName = fileName.toLowerCase();
                // The size limit is 2*1024*1024 = 2,097,152 bytes, so a file of 3,000,000 bytes is
                // refused with a toast.
                if(mFile.length()>1024*1024*2){
                    BaseToast.showToastNotRepeat(this, R.string.file_not_send_for_big_size, 2000);
                    return;
                }
                // Checks the extension on the lower-cased path, so "Report.PDF" is accepted. Any
                // other extension gets the mimetype toast.
                if(tempfileName.endsWith(".pdf")||tempfileName.endsWith(".doc")||tempfileName.endsWith(".xls")
                        ||tempfileName.endsWith(".docx")||tempfileName.endsWith(".xlsx")||tempfileName.endsWith(".txt")){
                    sendMessage = MessageBean.buildSendFile(participant, mParticipantType,fileName);
                    mChatController.sendMessage(sendMessage);
                    addMessage(sendMessage);
                    closeExtra();
                }else{
                    BaseToast.showToastNotRepeat(this, R.string.file_not_send_for_mimetype, 2000);
                }
                break;
            case REQUEST_PHOTO:
                uri = data.getData();
                fileName = FileUtils.getPath(this, uri);
                if(fileName==null){
                    BaseToast.showToastNotRepeat(this, R.string.file_not_exist, 2000);
                    return;
                }
                // A picked image is sent with buildSendNon and the value 1. It is then shown
                // locally and the extra panel closes.
                sendMessage = MessageBean.buildSendNon(participant, mParticipantType, fileName, 1);
                mChatController.sendMessage(sendMessage);
                addMessage(sendMessage);
                closeExtra();
                break;
            case REQUEST_CAMERA:
                // The camera wrote its picture to newImagePath through EXTRA_OUTPUT, so that path
                // is what gets sent.
                sendMessage = MessageBean.buildSendNon(participant, mParticipantType, newImagePath, 1);
                mChatController.sendMessage(sendMessage);
                addMessage(sendMessage);
                closeExtra();
                break;
            default:
                break;
            }
        }
    }

    /**
     * 显示键盘
     */
    private void showKeyborad() {
        mSendView.setText("");
        mSendView.setBackgroundResource(R.drawable.keyboard_selector);
        mRightContainer.setBackgroundColor(mTransparentColor);
    }

    /**
     * 显示语音按钮
     */
    private void showTone() {
        mSendView.setText("");
        mSendView.setBackgroundResource(R.drawable.tone_selector);
        mRightContainer.setBackgroundColor(mTransparentColor);
    }

    /**
     * 显示发送按钮
     */
    private void showSend() {
        mSendView.setText(R.string.send);
        mSendView.setBackgroundColor(mTransparentColor);
        mRightContainer.setBackgroundResource(R.drawable.msgsend_selector);
    }

    /**
     * 显示表情界面
     */
    private void refreshEmoji() {
        if (mShowEmoji) {
            mVoiceView.setVisibility(View.GONE);
            mEditInputer.setVisibility(View.VISIBLE);
            String str = mEditInputer.getText().toString().trim();
            if (TextUtils.isEmpty(str)) {
                showTone();
            } else {
                showSend();
            }
            mEmoBtn.setBackgroundResource(R.drawable.msg_face_show);
            ViewUtils.hideKeyBoard(this);
            mEmoView.setVisibility(View.VISIBLE);
        } else {
            mEmoBtn.setBackgroundResource(R.drawable.face_selector);
            mEmoView.setVisibility(View.GONE);
        }
    }

    /**
     * Works like refreshEmoji, but for the attachment panel (photo, camera shot, file).
     */
    private void refreshExtra() {
        if (mShowExtra) {
            mVoiceView.setVisibility(View.GONE);
            mEditInputer.setVisibility(View.VISIBLE);
            String str = mEditInputer.getText().toString().trim();
            if (TextUtils.isEmpty(str)) {
                showTone();
            } else {
                showSend();
            }
            mExtraView.setBackgroundResource(R.drawable.msg_add_press);
            ViewUtils.hideKeyBoard(this);
            mExtraLayout.setVisibility(View.VISIBLE);
        } else {
            mExtraView.setBackgroundResource(R.drawable.msg_add);
            mExtraLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Do camera
     */
    private void getPhoto() {
        String sdStatus = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) { // 检测sd是否可用
            BaseToast.showToastNotRepeat(this, R.string.sdcard_unavailable, 2000);
            return;
        }
        File picFile = ImageUtil.createPictureFile();
        newImagePath = picFile.getAbsolutePath();
        try {
            Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
            cameraintent.putExtra("return-data", true);
            startActivityForResult(cameraintent, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pick photo from album
     */
    private void getPicture() {
        try {
            Intent cameraintent = new Intent(Intent.ACTION_PICK);
            cameraintent.setType("image/*");
            startActivityForResult(cameraintent, REQUEST_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Accepts any type here; size, network and extension checks run later in onActivityResult.
     */
    private void getFile() {
        try {
            Intent cameraintent = new Intent(Intent.ACTION_GET_CONTENT);
            cameraintent.setType("*/*");//设置类型
            startActivityForResult(cameraintent, REQUEST_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the panel was open and has been closed; onBackPressed relies on this
     * to swallow the back press.
     */
    private boolean closeEmoji() {
        if (mShowEmoji) {
            mShowEmoji = false;
            refreshEmoji();
            return true;
        }
        return false;
    }

    private boolean closeExtra() {
        if (mShowExtra) {
            mShowExtra = false;
            refreshExtra();
            return true;
        }
        return false;
    }

    /**
     * TEXT shows the editor with the voice toggle, APPEND shows the editor with the send button,
     * and VOICE shows the record button. VOICE also hides the keyboard and both panels.
     */
    private void refreshSend() {
        switch (mSendState) {
        case State.TEXT:
            mVoiceView.setVisibility(View.GONE);
            mEditInputer.setVisibility(View.VISIBLE);
            showTone();
            break;
        case State.APPEND:
            mVoiceView.setVisibility(View.GONE);
            mEditInputer.setVisibility(View.VISIBLE);
            showSend();
            break;
        case State.VOICE:
            ViewUtils.hideKeyBoard(this);
            mVoiceView.setVisibility(View.VISIBLE);
            mEditInputer.setVisibility(View.GONE);
            showKeyborad();
            closeEmoji();
            closeExtra();
            break;
        default:
            break;
        }
    }

    /**
     * Non-normal messages never get a time label. A normal message is compared with the last
     * normal message in the list, and needShow on the two timestamps decides whether the time is
     * shown. On an empty list the time is always shown. The message is saved through SessionHelper
     * before it is appended.
     */
    private void addMessage(final MessageBean msg, boolean scroll) {
        int mimeType = msg.getMimeType();
        if (MessageConstant.isNormalMessage(mimeType)) {
            int size;
            if (!mBaseMessages.isEmpty()) {
                size = mBaseMessages.size();
                MessageBean last = null;
                MessageBean temp;
                // Walks backwards because the list is in reading order, so the first normal
                // message found is the newest one.
                for (int i = size - 1; i >= 0; i--) {
                    temp = mBaseMessages.get(i);
                    if (MessageConstant.isNormalMessage(temp.getMimeType())) {
                        last = temp;
                        break;
                    }
                }
                if (last == null || ChatHelper.getInstance().needShow(last.getTimestamp(), msg.getTimestamp())) {
                    msg.showTime();
                }
            } else {
                msg.showTime();
            }
        }
        SessionHelper.getInstance().saveMessage(msg);
        // addMessage is also reached from the chat and team listeners, so from their threads the
        // list change and the adapter refresh are posted to the main looper. On the main thread
        // they run at once, so an acknowledgement of a message just sent finds it in the list.
        Runnable add = new Runnable() {
            @Override
            public void run() {
                mBaseMessages.add(msg);
                mMessageAdapter.notifyDataSetChanged();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            add.run();
        } else {
            mHandler.post(add);
        }
        // Scrolling is delayed by 200 ms, which gives the posted list change time to reach the
        // adapter.
        if (scroll) {
            scrollToBottom();
        }
    }

    private void addMessage(MessageBean msg) {
        addMessage(msg, true);
    }

    /**
     * A delay of 0 or less scrolls at once. A positive delay posts the scroll to the main handler.
     * Selecting index size, one past the last row, together with toBottom lands on the newest
     * message.
     */
    private void scrollToBottom(long time) {
        if (time <= 0) {
            mMessageView.setSelection(mBaseMessages.size());
            mMessageView.toBottom();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMessageView.setSelection(mBaseMessages.size());
                    mMessageView.toBottom();
                }
            }, time);
        }
    }

    private void scrollToBottom() {
        scrollToBottom(200);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.right_container) {
            switch (mSendState) {
            case State.VOICE:
                mSendState = State.TEXT;
                refreshSend();
                break;
            case State.APPEND:
                String participant = completeJid(mParticipantId, mParticipantType);
                MessageBean sendMessage = MessageBean.buildSendTxt(participant, mParticipantType, mEditInputer.getText().toString());
                mChatController.sendMessage(sendMessage);
                addMessage(sendMessage);
                // Clearing the editor fires the text watcher, which also moves the state to TEXT.
                mEditInputer.setText("");
                mSendState = State.TEXT;
                refreshSend();
                break;
            case State.TEXT:
                mSendState = State.VOICE;
                refreshSend();
                break;
            default:
                break;
            }
        } else if (id == R.id.head_back) {
            // Sends the "com.iflytek.im.chatback" broadcast before leaving, the same as the system
            // back path.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.iflytek.im.chatback"));
            super.onBackPressed();
        } else if (id == R.id.chat_extra) {
            // The panels are exclusive: opening one closes the other.
            mShowExtra = !mShowExtra;
            refreshExtra();
            closeEmoji();
        } else if (id == R.id.chat_emoji) {
            mShowEmoji = !mShowEmoji;
            refreshEmoji();
            closeExtra();
        } else if (id == R.id.head_operate) {
            // Type 2 opens group settings with the current name, and other types open chat
            // settings. Each result returns a name under its own request code.
            if (mParticipantType == 2) {
                GroupSettingActivity.launchForResult(this, mParticipantId, mShowName, ACTIVITY_GROUP_REQUSET);
            } else {
                ChatSettingActivity.launchForResult(this, mParticipantId, ACTIVITY_CHAT_REQUSET);
            }
        } else if (id == R.id.add_photo) {
            getPicture();
        } else if (id == R.id.add_shot) {
            getPhoto();
        } else if (id == R.id.add_file) {
            getFile();
        }
    }

    @Override
    public void onBackPressed() {
        if (closeEmoji() || closeExtra()) {
            return;
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.iflytek.im.chatback"));
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        UnicExecutorPool.getInstance().submit(new LoadHistory(mParticipantId, mParticipantType, mBaseMessages.size(), mCallback));
    }

    /** 发送按钮状态 */
    private static final class State {
        static final int TEXT = 1;
        static final int APPEND = 2;
        static final int VOICE = 3;
    }

    /** 录音监听 */
    private AudioRecorderButton.AudioRecorderListener mAudioRecorderListener = new AudioRecorderButton.AudioRecorderListener() {

        @Override
        public void onStartRecord() {
            mMessageAdapter.stopVoice();
        }

        @Override
        public void onFinish(float seconds, String filePath) {
            String participant = completeJid(mParticipantId, mParticipantType);
            MessageBean sendMessage = MessageBean.buildSendVoice(participant, mParticipantType, filePath, Math.round(seconds));
            mChatController.sendMessage(sendMessage);
            addMessage(sendMessage);
        }

    };

    /** 群组名监听 (群组名改变用) */
    private TeamManager.TeamNameListener mTeamNameListener = new TeamManager.TeamNameListener() {

        @Override
        public void onNameUpdated(String participant, String name, MessageBean msg) {
            if (MyXMPPStringUtils.sameJid(participant, mParticipantId)) {
                mShowName = name;
                addMessage(msg);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTitleView.setText(mShowName);
                    }
                });
            }
        }
    };
    /** 群组成员监听 */
    private TeamManager.TeamMemberListener mTeamMemberListener = new TeamManager.TeamMemberListener() {

        @Override
        public void onMemberAdded(MessageBean msg, HashMap<String, GroupMemberVO> addMembers) {
            if (MyXMPPStringUtils.sameJid(msg.getParticipantId(), mParticipantId)) {
                if (addMembers != null && !addMembers.isEmpty()) {
                    mMembersMap.putAll(addMembers);
                }
                addMessage(msg);
            }
        }

        @Override
        public void onMemberRemoved(int operation, MessageBean msg, String... removeMembers) {
            if (MyXMPPStringUtils.sameJid(msg.getParticipantId(), mParticipantId)) {
                switch (operation) {
                case TeamConstant.DELMEMBER:
                case TeamConstant.QUITMEMBER:
                    if (removeMembers != null) {
                        for (String temp : removeMembers) {
                            mMembersMap.remove(temp);
                        }
                    }
                    addMessage(msg);
                    break;
                default:
                    break;
                }
            }
        }

        @Override
        public void onKickOut(String participant) {
            if (MyXMPPStringUtils.sameJid(participant, mParticipantId)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseToast.showToastNotRepeat(getApplicationContext(), R.string.quit_by_other, 2000);
                        finish();
                    }
                });
            }
        }
    };
    /** 文本消息监听 */
    private TextController.TextMessageListener mTextMessageListener = new TextController.TextMessageListener() {

        @Override
        public void onProcessMessage(MessageBean msg) {
            UnicLog.i(TAG, "onProcessMessage" + msg.getParticipantId());
            if (MyXMPPStringUtils.sameJid(msg.getParticipantId(), mParticipantId)) {
                addMessage(msg, mMessageView.isAtBottom());
            }
        }

        @Override
        public void onMessageACK(String msgId, String participant, long stamp) {
            UnicLog.i(TAG, "onMessageACK" + participant);
            if (MyXMPPStringUtils.sameJid(participant, mParticipantId)) {
                MessageBean bean = target(msgId);
                if (bean != null) {
                    bean.setStatus(3);
                    bean.setTimestamp(stamp);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mMessageAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public void onMessageReject(String msgId, MessageBean msg) {
            UnicLog.i(TAG, "onMessageReject" + msg.getParticipantId());
            if (MyXMPPStringUtils.sameJid(msg.getParticipantId(), mParticipantId)) {
                MessageBean bean = target(msgId);
                if (bean != null) {
                    bean.setStatus(5);
                    bean.setTimestamp(msg.getTimestamp());
                    addMessage(msg);
                }
            }
        }

        /**
         * 查找msgId对应的已发送消息
         *
         * @param msgId
         * @return MessageBean
         */
        private MessageBean target(String msgId) {
            if (!TextUtils.isEmpty(msgId)) {
                MessageBean bean = null;
                boolean find = false;
                for (int i = mBaseMessages.size() - 1; i >= 0; i--) {
                    bean = mBaseMessages.get(i);
                    if (bean == null) {
                        continue;
                    }
                    if (MessageConstant.isMessageRecv(bean.getStatus())) {
                        continue;
                    }
                    if (msgId.equals(bean.getMsgId())) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    bean = null;
                }
                return bean;
            } else {
                return null;
            }
        }

        @Override
        public void onMessageRefresh(String participant) {
            UnicLog.i(TAG, "onMessageRefresh" + participant);
            if (MyXMPPStringUtils.sameJid(participant, mParticipantId)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMessageAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onMessageStatusChange(String msgId, String participant, int toStatus) {
            UnicLog.d(TAG, "msgId:" + msgId + " &toStatus:" + MessageConstant.parseSendStatus(toStatus));
            if (MyXMPPStringUtils.sameJid(participant, mParticipantId)) {
                MessageBean bean = target(msgId);
                if (bean != null) {
                    bean.setStatus(toStatus);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mMessageAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    };
    /** 显示表情监听 */
    private EmoView.EmoViewListener mEmojiListener = new EmoView.EmoViewListener() {

        @Override
        public void onEmojiClick(String emojiText) {
            mEditInputer.append(emojiText);
        }

        @Override
        public void onDelClick() {
            ViewUtils.performEditorDEL(mEditInputer);
        }
    };
    /** 输入框监听 */
    private TextWatcher mInputTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int before = mSendState;
            String str = s.toString().trim();
            if (TextUtils.isEmpty(str)) {
                mSendState = State.TEXT;// 消息为空
            } else {
                mSendState = State.APPEND;// 消息不为空
            }
            if (before != mSendState) {
                refreshSend();
            }
        }
    };

    /**
     * 清空消息广播接收器
     */
    private class CleanMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CLEAR_MSG.equals(action)) {
                mBaseMessages.clear();
                mMessageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the activity weakly, so a task still running does not keep a finished screen alive; a
     * cleared reference makes every reply a no-op.
     */
    private static class MyCallback implements Handler.Callback {
        private WeakReference<ChatActivity> mContextRef;

        public MyCallback(ChatActivity target) {
            mContextRef = new WeakReference<ChatActivity>(target);
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            ChatActivity ctx = mContextRef.get();
            if (ctx != null) {
                switch (msg.what) {
                // Older messages go in front, and the selection moves to the count added. With 20
                // prepended, row 20 is the previous first message, so the view stays in place.
                case LoadHistory.APPEND:
                    List<MessageBean> baseMessages = (List<MessageBean>) msg.obj;
                    if (baseMessages != null) {
                        ctx.mBaseMessages.addAll(0, baseMessages);
                        ctx.mMessageAdapter.notifyDataSetChanged();
                        ctx.mMessageView.setSelection(baseMessages.size());
                    }
                    // The refresh indicator is stopped whether or not any rows arrived.
                    ctx.mMessageView.onRefreshComplete();
                    break;
                case LoadHistory.IGNORE:
                    ctx.mMessageView.onRefreshComplete();
                    break;
                // Replaces the whole list with the offline-merged messages and scrolls after the
                // usual delay; a null list leaves the screen as it was.
                case LoadOffline.RELOAD:
                    baseMessages = (List<MessageBean>) msg.obj;
                    if (baseMessages != null) {
                        ctx.mBaseMessages.clear();
                        ctx.mBaseMessages.addAll(baseMessages);
                        ctx.mMessageAdapter.notifyDataSetChanged();
                        ctx.scrollToBottom();
                    }
                    break;
                default:
                    break;
                }
            }
            // Returns false, so the Handler's own handleMessage still runs after this callback.
            return false;
        }
    }

}
