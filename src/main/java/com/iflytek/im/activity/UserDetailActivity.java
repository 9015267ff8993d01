/*
 * Shows one contact's profile. It fills the screen first from the local contact database and then,
 * if the launch intent asks, submits a LoadUserDetail task whose result comes back through
 * MyCallback and redraws the same views. The relationship value decides between the friend layout
 * (blacklist switch, editable remark name, send and delete buttons) and the stranger layout (add
 * button). Remark-name edits raise a flag through a TextWatcher and are sent with UpdateMarkName
 * on the IME done action or in onPause, but only when the trimmed text differs from mOldMarkName.
 * Blacklist taps flip the icon at once and wait for SETOK or SETFAIL to commit or roll back
 * isBlack.
 */
package com.iflytek.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.dialog.ConfirmDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.AddFriend;
import com.iflytek.im.taskLoader.task.DelFriend;
import com.iflytek.im.taskLoader.task.LoadUserDetail;
import com.iflytek.im.taskLoader.task.SetBlackList;
import com.iflytek.im.taskLoader.task.UpdateMarkName;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.UserDetailVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * 联系人详情界面 <br/>
 * 先显示本地数据库中的联系人详情，再按需从服务器获取最新详情。
 */
public class UserDetailActivity extends KickOutActivity implements View.OnClickListener {

    private static final String TAG = UserDetailActivity.class.getSimpleName();

    /**
     * Action of the broadcast sent when the avatar is tapped.
     */
    public static String ACTION_OPEN_FRIEND_CIRCLE = "action_open_friend_circle";

    /**
     * Extra key carrying the participant id in that broadcast.
     */
    public static final String USER_ACCOUNT = "key_user_account";

    /**
     * Extra key for the participant id given to launch; initData keeps only its local part.
     */
    private static final String PARTICIPANT_JID = "key_jid";

    /**
     * Extra key telling whether to fetch from the server; initData defaults it to true when
     * absent.
     */
    private static final String NEED_LOAD_SERVER = "load_from_server";

    /**
     * Result extra key carrying the name the chat screen should show, built by getShowChatName.
     */
    private static final String PARTICIPANT_NAME_UPDATE = "key_name_update";

    /**
     * Operation codes passed to SetBlackList, chosen from isBlack in onClick.
     */
    public static final int TYPE_ADD_BLACK_LIST = 1;

    public static final int TYPE_REMOVE_BLACK_LIST = 2;

    /**
     * Local part of the JID, used as the key for the database query and for every task this screen
     * submits.
     */
    private String mParticipantId;

    private UserDetailVO mUserDetail;

    private View mBackView;

    private TextView mTitleView;

    private TextView userName;

    private TextView userAppellation;

    private TextView userProfile;

    private TextView userLoginName;

    private TextView userNickName;

    private TextView userMail;

    private TextView userSex;

    private TextView userSchool;

    private TextView userSubject;

    private TextView userJob;

    private TextView userPhoneNum;

    private ImageView blackSwitch;

    private ImageView userPhoto;

    private View mProgress;

    private View btnSendMsg;

    private View btnAddContact;

    private View btnDeleteContact;

    private View btnDialPhone;

    private LinearLayout layoutFriend;

    private LinearLayout layoutStranger;

    private RelativeLayout layoutBlackList;

    private View layoutMarkName;

    /**
     * Remark name last loaded or last submitted; setMarkName compares the current text against it.
     */
    private String mOldMarkName;

    private EditText userMarkName;

    /**
     * Confirmed blacklist state; the switch icon may run ahead of it until SetBlackList reports
     * back.
     */
    private boolean isBlack = false;

    private boolean isFriend = true;

    /**
     * Raised by the watcher on any edit, cleared by setMarkName.
     */
    private boolean isMarkNameChange = false;

    private boolean isLoadFromServer = true;

    private String mAvatarId;

    private ContactHelper mContactHelper;

    private Handler.Callback mCallback;

    private TextWatcher mMarkNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // After the first setView, setText on the field also ends up here, so the flag only
            // means the text may have changed.
            isMarkNameChange = true;
        }
    };

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Commits on the keyboard's done action; returning false leaves the event unconsumed
            // so the EditText still runs its default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                setMarkName();
            }
            return false;
        }
    };

    /**
     * partId may be a full JID, since initData strips it to the local part.
     */
    public static void launch(Context activity, String partId, boolean loadFromServer) {
        Intent intent = new Intent(activity, UserDetailActivity.class);
        intent.putExtra(PARTICIPANT_JID, partId);
        intent.putExtra(NEED_LOAD_SERVER, loadFromServer);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        // initData must run first, because initView uses mParticipantId, mContactHelper and
        // mCallback.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            mParticipantId = MyXMPPStringUtils.parseLocalpart(intent.getStringExtra(PARTICIPANT_JID));
            // Missing extra means the server fetch happens.
            isLoadFromServer = intent.getBooleanExtra(NEED_LOAD_SERVER, true);
            mContactHelper = new ContactHelper(this);
            // The callback holds the activity only weakly.
            mCallback = new MyCallback(this);
        }
    }

    private void initView() {
        mTitleView = (TextView) findViewById(R.id.head_content);
        mBackView = findViewById(R.id.head_back);
        userPhoto = (ImageView) findViewById(R.id.user_photo);
        userName = (TextView) findViewById(R.id.user_name);
        userLoginName = (TextView) findViewById(R.id.user_login_name);
        userNickName = (TextView) findViewById(R.id.user_nick);
        userMarkName = (EditText) findViewById(R.id.user_markname);
        layoutMarkName = findViewById(R.id.layout_markname);
        userSex = (TextView) findViewById(R.id.user_sex);
        userSchool = (TextView) findViewById(R.id.user_school);
        userSubject = (TextView) findViewById(R.id.user_subject);
        userJob = (TextView) findViewById(R.id.user_job);
        userPhoneNum = (TextView) findViewById(R.id.user_phone_number);
        userAppellation = (TextView) findViewById(R.id.user_appellation);
        userProfile = (TextView) findViewById(R.id.user_personal_profile);
        layoutBlackList = (RelativeLayout) findViewById(R.id.layout_blacklist);
        mProgress = findViewById(R.id.head_progress);
        btnSendMsg = findViewById(R.id.btn_send_msg);
        btnDeleteContact = findViewById(R.id.btn_delete_contact);
        btnAddContact = findViewById(R.id.btn_add_contact);
        btnDialPhone = findViewById(R.id.dial_phone);
        blackSwitch = (ImageView) findViewById(R.id.user_isblack);
        layoutFriend = (LinearLayout) findViewById(R.id.ll_is_friend);
        layoutStranger = (LinearLayout) findViewById(R.id.ll_is_stranger);

        mBackView.setOnClickListener(this);
        blackSwitch.setOnClickListener(this);
        btnSendMsg.setOnClickListener(this);
        btnDeleteContact.setOnClickListener(this);
        btnAddContact.setOnClickListener(this);
        userPhoto.setOnClickListener(this);
        btnDialPhone.setOnClickListener(this);

        mTitleView.setText(getResources().getString(R.string.title_activity_user_detail));
        // Progress stays visible until LOADOVER or LOADNULL arrives, or is hidden at once when no
        // fetch is made.
        mProgress.setVisibility(View.VISIBLE);
        // The query may find nothing; setView then leaves every view untouched.
        mUserDetail = mContactHelper.query(mParticipantId);
        setView(mUserDetail);
        // Baseline taken after the field is filled, so a stored remark name does not count as an
        // edit.
        mOldMarkName = getMarkName();
        if (isLoadFromServer) {
            UnicExecutorPool.getInstance().submit(new LoadUserDetail(this, mParticipantId, mCallback));
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Maps sex codes to labels: 1 gives the male string, 2 the female string, and null or any
     * other code gives an empty string.
     */
    private String showSex(UserDetailVO userDetail) {
        String showSex = "";
        if (userDetail.getSex() != null) {
            if (userDetail.getSex() == 1) {
                showSex = getString(R.string.male);
            }
            if (userDetail.getSex() == 2) {
                showSex = getString(R.string.female);
            }
        }
        return showSex;
    }

    public void setView(UserDetailVO userDetail) {
        if (userDetail != null) {
            // Relationship 1 means friend; 0 means friend and also blacklisted; any other value
            // means stranger, e.g. relationship 2 with isBlackList false shows the stranger layout
            // with the switch off.
            isFriend = userDetail.getRelationship() == 1 || userDetail.getRelationship() == 0;
            isBlack = userDetail.isBlackList() || userDetail.getRelationship() == 0;
            mAvatarId = userDetail.getPhoto();
            ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(mAvatarId), userPhoto);
            userName.setText(userDetail.getName() == null ? "" : userDetail.getName());
            // The login line always comes from mParticipantId, not from the loaded record,
            // unescaped and prefixed with the from_jid label.
            userLoginName.setText(getString(R.string.from_jid)
                    + MyXMPPStringUtils.antiEscapeJid(MyXMPPStringUtils.parseLocalpart(mParticipantId)));
            // The nick label and prefix appear only when a nick exists.
            userNickName.setText(TextUtils.isEmpty(userDetail.getNick()) ? "" : getString(R.string.from_nick)
                    + userDetail.getNick());
            userMarkName.setText(userDetail.getMarkName() == null ? "" : userDetail.getMarkName());
            userPhoneNum.setText(userDetail.getTel() == null ? "" : userDetail.getTel());
            userSex.setText(showSex(userDetail));
            userSchool.setText(userDetail.getSchool() == null ? "" : userDetail.getSchool());
            userSubject.setText(userDetail.getSubject() == null ? "" : userDetail.getSubject());
            userJob.setText(userDetail.getPosition() == null ? "" : userDetail.getPosition());
            userAppellation.setText(userDetail.getAppellation() == null ? "" : userDetail.getAppellation());
            userProfile.setText(userDetail.getPersonalProfile() == null ? "" : userDetail.getPersonalProfile());
            if (isBlack) {
                blackSwitch.setImageResource(R.drawable.mine_button_on);
            } else {
                blackSwitch.setImageResource(R.drawable.mine_button_off);
            }

            // Only friends get the blacklist switch and an editable remark name; strangers get the
            // add-contact layout instead.
            if (isFriend) {
                layoutBlackList.setVisibility(View.VISIBLE);
                layoutFriend.setVisibility(View.VISIBLE);
                layoutStranger.setVisibility(View.GONE);
                layoutMarkName.setVisibility(View.VISIBLE);
                userMarkName.setEnabled(true);
                userMarkName.addTextChangedListener(mMarkNameWatcher);
                userMarkName.setOnEditorActionListener(mOnEditorActionListener);
            } else {
                layoutBlackList.setVisibility(View.GONE);
                layoutFriend.setVisibility(View.GONE);
                layoutStranger.setVisibility(View.VISIBLE);
                layoutMarkName.setVisibility(View.GONE);
                userMarkName.setEnabled(false);
                // Viewing one's own record hides the stranger layout too, so no add button is
                // offered for oneself.
                if (MyXMPPStringUtils.isMyself(userDetail.getJid())) {
                    layoutStranger.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 每次 onPause 都提交备注修改
        setMarkName();
    }

    /**
     * With an old value of "Tom", typing "Tom " trims to "Tom", so the flag is cleared and nothing
     * is sent; typing "Tommy" submits UpdateMarkName and makes "Tommy" the new baseline.
     */
    private void setMarkName() {
        String newMarkName = getMarkName();
        if (isMarkNameChange) {
            if (mOldMarkName.equals(newMarkName)) {
                isMarkNameChange = false;
                return;
            }
            // Uses the application context because this also runs from onPause, when the activity
            // may be finishing.
            UnicExecutorPool.getInstance().submit(
                    new UpdateMarkName(getApplicationContext(), mParticipantId, newMarkName));
            mOldMarkName = newMarkName;
            isMarkNameChange = false;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive the updated name.
        setActivityResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_back) {
            // The keyboard is hidden before leaving, since the remark field may still hold focus.
            ViewUtils.forceHideKeyBoard(this, userMarkName);
            onBackPressed();
        } else if (id == R.id.user_isblack) {
            // The choice reads the confirmed isBlack, and the icon changes at once; isBlack flips
            // only on SETOK, so a second tap before the reply submits the same operation again.
            if (!isBlack) {
                UnicExecutorPool.getInstance().submit(
                        new SetBlackList(this, mParticipantId, TYPE_ADD_BLACK_LIST, mCallback));
                blackSwitch.setImageResource(R.drawable.mine_button_on);
            } else {
                UnicExecutorPool.getInstance().submit(
                        new SetBlackList(this, mParticipantId, TYPE_REMOVE_BLACK_LIST, mCallback));
                blackSwitch.setImageResource(R.drawable.mine_button_off);
            }
        } else if (id == R.id.btn_send_msg) {
            // Opening the chat also returns the display name to the caller before this screen
            // closes.
            ChatActivity.launch(this, mParticipantId, getShowChatName(), 1);
            setActivityResult();
            finish();
        } else if (id == R.id.btn_delete_contact) {
            // Deleting needs confirmation; only the right button submits DelFriend, and the left
            // button does nothing.
            ConfirmDialog confirm = ConfirmDialog.newInstance(R.string.confirm_delete_friend);
            confirm.setOnClickListener(new ConfirmDialog.OnClickListener() {

                @Override
                public void onRightClick(View v) {
                    UnicExecutorPool.getInstance().submit(
                            new DelFriend(getApplicationContext(), mParticipantId));
                    finish();
                }

                @Override
                public void onLeftClick(View v) {
                }
            });
            confirm.show(getSupportFragmentManager(), "delete_friend");
        } else if (id == R.id.btn_add_contact) {
            // Adding closes the screen right after submitting, without waiting for the task.
            UnicExecutorPool.getInstance().submit(new AddFriend(getApplicationContext(), mParticipantId, true));
            finish();
        } else if (id == R.id.user_photo) {
            // The avatar tap only broadcasts the participant id; whatever receives it opens the
            // friend circle.
            String broadcastIntent = ACTION_OPEN_FRIEND_CIRCLE;
            Intent intent = new Intent(broadcastIntent);
            intent.putExtra(USER_ACCOUNT, mParticipantId);
            // The receiver is declared in the manifest, which takes no implicit broadcasts.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if (id == R.id.dial_phone) {
            // Dials the number as displayed by setView; an empty field does nothing.
            String tel = userPhoneNum.getText().toString();
            if (!TextUtils.isEmpty(tel)) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                startActivity(intent);
            }
        }
    }

    private void setActivityResult() {
        Intent intent = new Intent();
        String showChatName = getShowChatName();
        intent.putExtra(PARTICIPANT_NAME_UPDATE, showChatName);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Picks the remark name first, then the loaded record's show name, then the bare participant
     * id, e.g. an empty remark with no stored record yields mParticipantId.
     */
    private String getShowChatName() {
        String showChatName = getMarkName();
        if (TextUtils.isEmpty(showChatName)) {
            if (mUserDetail == null) {
                showChatName = mParticipantId;
            } else {
                showChatName = mUserDetail.getShowName();
            }
        }
        return showChatName;
    }

    /**
     * Trimmed so that whitespace-only edits compare equal to the old value and count as empty.
     */
    private String getMarkName() {
        return userMarkName.getText().toString().trim();
    }

    /**
     * Receives task results; returning false from handleMessage lets the owning Handler's own
     * handleMessage run as well.
     */
    private class MyCallback implements Handler.Callback {

        private WeakReference<UserDetailActivity> mContextRef;

        public MyCallback(UserDetailActivity userDetailActivity) {
            mContextRef = new WeakReference<UserDetailActivity>(userDetailActivity);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Messages arriving after the activity has been collected are dropped.
            UserDetailActivity ctx = mContextRef.get();
            if (ctx == null) {
                return false;
            }
            switch (msg.what) {
                // 联系人详情加载完成
                case LoadUserDetail.LOADOVER:
                    // The server record replaces the local one and redraws every view.
                    mUserDetail = (UserDetailVO) msg.obj;
                    mContextRef.get().setView(mUserDetail);
                    // Re-baselines after the refill, because the watcher is attached by now and
                    // the setText above raised the flag.
                    mOldMarkName = getMarkName();
                    mProgress.setVisibility(View.GONE);
                    break;
                // 黑名单设置成功
                case SetBlackList.SETOK:
                    // The server accepted the toggle, so the confirmed state catches up with the
                    // icon.
                    isBlack = !isBlack;
                    break;
                // 黑名单设置失败，恢复开关状态
                case SetBlackList.SETFAIL:
                    // Restores the icon to the unchanged confirmed state.
                    if (isBlack) {
                        blackSwitch.setImageResource(R.drawable.mine_button_on);
                    } else {
                        blackSwitch.setImageResource(R.drawable.mine_button_off);
                    }
                    break;
                // No server record: the locally loaded data stays on screen and only the progress
                // view is hidden.
                case LoadUserDetail.LOADNULL:
                    mProgress.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return false;
        }

    }

}
