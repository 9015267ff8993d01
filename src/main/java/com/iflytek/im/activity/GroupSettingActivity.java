/*
 * Shows and edits the settings of one group chat: its member grid, its name, pinning, muting,
 * clearing its history, adding or removing members, and quitting it. The group id and name come
 * from the launch intent. LoadMembersAsyncTask then reads the local group record and contacts in
 * the background, fills the grid, and starts LoadGroupDetail, whose server copy reaches MyCallback
 * and replaces the list. TeamManager listeners apply live member, kick-out and name events, and
 * post their UI updates to the main looper. A rename is sent only after an edit that differs from
 * the last known name, on the IME Done action or in onPause.
 */
package com.iflytek.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.adapter.MemberGridAdapter;
import com.iflytek.im.config.UserConfig;
import com.iflytek.im.constants.TeamConstant;
import com.iflytek.im.controller.TeamManager;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.dialog.ConfirmDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.LoadGroupDetail;
import com.iflytek.im.taskLoader.task.ModifyGroupName;
import com.iflytek.im.taskLoader.task.QuitGroup;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupVO;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Registered as the click listener for the back, clear-history, pin, mute and quit views in
 * registerView; onClick tells them apart by view id.
 */
public class GroupSettingActivity extends KickOutActivity implements View.OnClickListener {

    /**
     * Result extra key that carries the trimmed group name back to a caller that used
     * launchForResult.
     */
    public static final String GROUP_NAME_UPDATE = "group_name_update";
    private static final String TAG = GroupSettingActivity.class.getSimpleName();
    private static final String PARTICIPANT_JID = "key_jid";
    private static final String PARTICIPANT_NAME = "key_name";
    private boolean isTopGroup = false;
    /**
     * Set by mGroupNameWatcher on every edit after initView and cleared by setGroupName, so an
     * untouched name is never sent.
     */
    private boolean isGroupNameChange = false;
    private boolean isMessageFree = false;
    private boolean mIsAdmin;

    private TextView mTitleView;
    private View mBackView;
    private GridView mGridView;
    private MemberGridAdapter mMemberGridAdapter;
    private EditText mGroupName;
    private ImageView topGroupSwitch;
    private ImageView messageFreeSwitch;
    private View mCacheView;
    private View mProgress;
    private View btnDeleteExit;
    private String mTeamName;
    private String mTeamId;
    private String mMemberJids[];
    private String mAdminId;
    /**
     * Last name this screen knows the group to have: the launch name, then each name submitted by
     * setGroupName or received in onNameUpdated.
     */
    private String mOldGroupName;
    private boolean isServer;

    /**
     * Member list shown in the grid; it is replaced whole by each load, picker result or server
     * reply, and edited in place by the member listener.
     */
    private ArrayList<GroupMemberVO> mMembers = new ArrayList<>();

    private TeamManager mTeamController = null;
    private TeamHelper mTeamHelper;
    private ContactHelper mContactHelper;
    private SessionHelper mSessionHelper;
    private ChatHelper mChatHelper;
    private GroupVO mGroupVO;
    private Handler.Callback mCallback;
    private LoadMembersAsyncTask mLoadMembersAsyncTask;
    private Handler mHandler;
    /**
     * Request code shared by the add and delete member pickers; both results are handled the same
     * way in onActivityResult.
     */
    static final int REQUEST_MEMBER = 123;

    /**
     * Puts the group id and display name under the keys that initData reads back.
     */
    public static void launch(Activity activity, String participantId,
                              String participantName) {
        Intent intent = new Intent(activity, GroupSettingActivity.class);
        intent.putExtra(PARTICIPANT_JID, participantId);
        intent.putExtra(PARTICIPANT_NAME, participantName);
        activity.startActivity(intent);
    }

    /**
     * Same extras as launch, but the caller receives the trimmed name under GROUP_NAME_UPDATE when
     * the user leaves with a non-empty name.
     */
    public static void launchForResult(Activity activity, String participantId,
                                       String participantName, int requestCode) {
        Intent intent = new Intent(activity, GroupSettingActivity.class);
        intent.putExtra(PARTICIPANT_JID, participantId);
        intent.putExtra(PARTICIPANT_NAME, participantName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);

        // initData runs first because it starts the loading task. That task's onPostExecute uses
        // the adapter built in initView, which is safe here: AsyncTask delivers onPostExecute on
        // the main thread, so it can only run after onCreate returns.
        initData();
        initView();
    }

    private void initData() {

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        mTeamId = intent.getStringExtra(PARTICIPANT_JID);
        mTeamName = intent.getStringExtra(PARTICIPANT_NAME);

        // Starts as the launch name, so an edit back to the original text is not sent.
        mOldGroupName = mTeamName;

        mTeamHelper = new TeamHelper(this);
        mContactHelper = new ContactHelper(this);
        mSessionHelper = SessionHelper.getInstance();
        mChatHelper = ChatHelper.getInstance();

        mTeamController = TeamManager.getInstanceFor(XMPPConnectionController.getInstance());
        // These listeners stay registered until onDestroy removes them.
        mTeamController.addTeamMemberListener(mTeamMemberListener);
        mTeamController.addTeamNameListener(mTeamNameListener);
        // Bound to the main looper so listener callbacks can post grid and name updates to the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
        mCallback = new MyCallback(this);

        mLoadMembersAsyncTask = new LoadMembersAsyncTask();
        mLoadMembersAsyncTask.execute();
    }

    private void registerView() {
        mTitleView = (TextView) findViewById(R.id.head_content);
        mBackView = findViewById(R.id.head_back);
        mGridView = (GridView) findViewById(R.id.gridview);
        mGroupName = (EditText) findViewById(R.id.group_name);
        mProgress = findViewById(R.id.head_progress);
        mCacheView = findViewById(R.id.clear_cache);
        topGroupSwitch = (ImageView) findViewById(R.id.top_group);
        messageFreeSwitch = (ImageView) findViewById(R.id.group_message_free);
        btnDeleteExit = findViewById(R.id.btn_delete_exit);

        mBackView.setOnClickListener(this);
        mCacheView.setOnClickListener(this);
        messageFreeSwitch.setOnClickListener(this);
        topGroupSwitch.setOnClickListener(this);
        btnDeleteExit.setOnClickListener(this);
    }

    private void initView() {
        registerView();
        mTitleView.setText(getResources().getString(R.string.title_activity_group_setting));
        // The progress indicator stays visible until MyCallback gets the LOADNULL or LOADOVER
        // reply from LoadGroupDetail.
        mProgress.setVisibility(View.VISIBLE);
        mGroupName.setText(mTeamName);
        // The watcher is attached after the initial setText, so filling in the launch name does
        // not count as an edit.
        mGroupName.addTextChangedListener(mGroupNameWatcher);
        mGroupName.setOnEditorActionListener(mOnEditorActionListener);
        mMemberGridAdapter = new MemberGridAdapter(this);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setAdapter(mMemberGridAdapter);
        mGridView.setOnItemClickListener(getOnItemClickListener());

        setView();

    }

    /**
     * Only switches on the icons. The off state is the layout default, and onClick handles later
     * toggles.
     */
    private void setView() {
        if (isTopGroup) topGroupSwitch.setImageResource(R.drawable.mine_button_on);
        if (isMessageFree) messageFreeSwitch.setImageResource(R.drawable.mine_button_on);
    }

    /**
     * Sends a rename only when the text was edited since the last call and differs from
     * mOldGroupName. For example, with old name "Team", typing "Team A" and pressing Done submits
     * ModifyGroupName and records "Team A". A later onPause then finds the flag cleared and sends
     * nothing.
     */
    public void setGroupName(String newGroupName) {
        if (isGroupNameChange) {
            if (mOldGroupName.equals(newGroupName)) {
                isGroupNameChange = false;
            } else {
                UnicExecutorPool.getInstance().submit(new ModifyGroupName(this, mTeamId, newGroupName));
                mOldGroupName = newGroupName;
                isGroupNameChange = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause catches a name the user typed without pressing Done. Empty names are
        // never sent.
        String newGroupName = mGroupName.getText().toString().trim();
        if (!TextUtils.isEmpty(newGroupName)) {
            setGroupName(newGroupName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTeamController != null) {
            mTeamController.removeTeamMemberListener(mTeamMemberListener);
            mTeamController.removeTeamNameListener(mTeamNameListener);
        }
        mMembers.clear();
        UnicLog.mine();
    }

    @Override
    public void onBackPressed() {
        String newGroupName = mGroupName.getText().toString().trim();
        // Leaving is blocked while the name is empty. Otherwise the result is set before
        // super.onBackPressed finishes the activity.
        if (TextUtils.isEmpty(newGroupName)) {
            BaseToast.showToastNotRepeat(this, R.string.forbid_empty_groupname, 2000);
        } else {
            setActivityResult();
            super.onBackPressed();
        }
    }

    private void setActivityResult() {
        Intent intent = new Intent();
        String newGroupName = mGroupName.getText().toString().trim();
        intent.putExtra(GROUP_NAME_UPDATE, newGroupName);
        setResult(RESULT_OK, intent);
    }

    private TextWatcher mGroupNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit, including the setText done in onNameUpdated, sets the flag; setGroupName
            // then compares the text against mOldGroupName.
            isGroupNameChange = true;
        }
    };

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String newGroupName = mGroupName.getText().toString().trim();
                if (TextUtils.isEmpty(newGroupName)) {
                    BaseToast.showToastNotRepeat(GroupSettingActivity.this, R.string.forbid_empty_groupname, 2000);
                } else {
                    setGroupName(newGroupName);
                }
            }
            // Returning false does not consume the action, so the default handling of Done still
            // runs after the rename check.
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_MEMBER:
                if (resultCode == RESULT_OK) {
                    ArrayList<GroupMemberVO> tmp = data.getParcelableArrayListExtra("extra_datas");
                    // A null or empty picker result leaves the current list and grid untouched.
                    if (tmp == null || tmp.isEmpty()) {
                        return;
                    }
                    mMembers.clear();
                    mMembers = tmp;
                    mMemberGridAdapter.setMembers(mMembers, mIsAdmin);
                }
                break;
            default:
                break;
        }
    }

    private AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupMemberVO groupMemberVO = (GroupMemberVO) parent.getItemAtPosition(position);
                // The entries named "add_member" and "delete_member" are action tiles in the grid,
                // not real members. Each opens PickMemberActivity with the current list and the
                // group id, and its result comes back under REQUEST_MEMBER.
                if ("add_member".equals(groupMemberVO.getUserName())) {
                    Intent intent = new Intent(GroupSettingActivity.this, PickMemberActivity.class);
                    intent.putParcelableArrayListExtra("extra_datas", mMembers);
                    // A pick_for value of 1 is the add mode, which also gets the group size limit.
                    // The delete branch below uses 2 and passes no limit.
                    intent.putExtra("extra_pick_for", 1);
                    intent.putExtra("extra_addition", mTeamId);
                    intent.putExtra("extra_max_size", TeamConstant.MAX_GROUP_USERS);
                    startActivityForResult(intent, REQUEST_MEMBER);
                } else if ("delete_member".equals(groupMemberVO.getUserName())) {
                    Intent intent = new Intent(GroupSettingActivity.this, PickMemberActivity.class);
                    intent.putParcelableArrayListExtra("extra_datas", mMembers);
                    intent.putExtra("extra_pick_for", 2);
                    intent.putExtra("extra_addition", mTeamId);
                    startActivityForResult(intent, REQUEST_MEMBER);
                } else {
                    // Any other tile is a real member, so its user name is passed to the profile
                    // screen.
                    String jid = mMemberGridAdapter.getItem(position).getUserName();
                    UserDetailActivity.launch(GroupSettingActivity.this, jid, true);
                }
            }
        };
    }

    /**
     * Runs on the AsyncTask's background thread and reads only local storage. The pin state counts
     * as on when the stored session priority is above zero, which is the value the top_group
     * toggle writes.
     */
    private void initMemberData() {
        isTopGroup = mSessionHelper.queryPriority(mTeamId) > 0;
        isMessageFree = UserConfig.getGroupMessageFree(mTeamId);
        isServer = false;

        mGroupVO = mTeamHelper.queryGroupVO(mTeamId);
        if (mGroupVO != null) {
            mAdminId = mGroupVO.getAdminId();
            mIsAdmin = MyXMPPStringUtils.isMyself(mAdminId);
            String members = mGroupVO.getMembers();
            // drop the trailing separator before splitting
            mMemberJids = members.substring(0, members.length() - 1).split(",");
            mMembers = mContactHelper.queryGroupMembers(mMemberJids);
            // Levels are filled in before sorting, because the sort orders by level.
            mMembers = fixMembers(mMembers);
            mMembers = sortMembers(mMembers);
        }
    }

    private ArrayList<GroupMemberVO> sortMembers(ArrayList<GroupMemberVO> memberList) {
        // Sorts in place: lower level first, then by show name using String.compareTo, which is
        // case-sensitive. So the admin (level 1) comes before members (level 3), and two members
        // "Bob" and "Amy" end up as Amy, Bob.
        Collections.sort(memberList, new Comparator<GroupMemberVO>() {
            @Override
            public int compare(GroupMemberVO o1, GroupMemberVO o2) {
                return o1.getLvl() != o2.getLvl() ? o1.getLvl() - o2.getLvl() :
                        o1.getShowName().compareTo(o2.getShowName());
            }
        });

        return memberList;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.head_back) {
            // The keyboard is hidden before the back logic, which may stay on this screen with a
            // toast if the name is empty.
            ViewUtils.forceHideKeyBoard(this, mGroupName);
            onBackPressed();

        } else if (i == R.id.top_group) {
            // The flag flips first and the new state is then written to the session store;
            // initMemberData reads that store back as priority above zero.
            isTopGroup = !isTopGroup;
            if (isTopGroup) {
                mSessionHelper.updatePriority(mTeamId, 2, 1);
                topGroupSwitch.setImageResource(R.drawable.mine_button_on);
            } else {
                mSessionHelper.updatePriority(mTeamId, 2, 0);
                topGroupSwitch.setImageResource(R.drawable.mine_button_off);
            }

        } else if (i == R.id.group_message_free) {
            // Mute is stored per group id in UserConfig, the same setting initMemberData reads at
            // load time.
            isMessageFree = !isMessageFree;
            if (isMessageFree) {
                UserConfig.setGroupMessageFree(mTeamId, true);
                messageFreeSwitch.setImageResource(R.drawable.mine_button_on);
            } else {
                UserConfig.setGroupMessageFree(mTeamId, false);
                messageFreeSwitch.setImageResource(R.drawable.mine_button_off);
            }

        } else if (i == R.id.clear_cache) {
            ConfirmDialog confirmClear = ConfirmDialog.newInstance(R.string.confirm_clear_chat);
            confirmClear.setOnClickListener(new ConfirmDialog.OnClickListener() {
                @Override
                public void onLeftClick(View v) {

                }

                @Override
                public void onRightClick(View v) {
                    // Deletes the group's messages and its session entry, then sends a local
                    // "action_clear_msg" broadcast so receivers in the app can react.
                    mChatHelper.clearGroupMsg(mTeamId);
                    mSessionHelper.deleteSession(mTeamId);
                    LocalBroadcastManager.getInstance(GroupSettingActivity.this).sendBroadcast(new Intent("action_clear_msg"));
                    BaseToast.showToastNotRepeat(GroupSettingActivity.this, R.string.clear_chat_success, 2000);
                }
            });
            confirmClear.show(getSupportFragmentManager(), "clear_chat");

        } else if (i == R.id.btn_delete_exit) {
            ConfirmDialog confirmExit = ConfirmDialog.newInstance(R.string.confirm_exit_group);
            confirmExit.setOnClickListener(new ConfirmDialog.OnClickListener() {
                @Override
                public void onLeftClick(View v) {

                }

                @Override
                public void onRightClick(View v) {
                    // Quitting runs on the executor. On QuitGroup.SUCCESS, MyCallback broadcasts
                    // the release action and closes this screen.
                    UnicExecutorPool.getInstance().submit(new QuitGroup(GroupSettingActivity.this, mTeamId, mCallback));
                }
            });
            confirmExit.show(getSupportFragmentManager(), "exit_group");
        }

    }

    /**
     * Loads local data off the UI thread, then shows it and starts the server refresh. Both loads
     * write the same mMembers field.
     */
    class LoadMembersAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The cancellation check goes through the field holding this task, which is the only
            // instance created.
            if (!mLoadMembersAsyncTask.isCancelled()) {
                initMemberData();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Applies the pin and mute state read in the background, then shows the local members
            // before the server reply arrives.
            setView();
            mMemberGridAdapter.setMembers(mMembers, mIsAdmin);
            // The server detail reply reaches mCallback, which replaces the list and hides the
            // progress indicator.
            UnicExecutorPool.getInstance().submit(new LoadGroupDetail(GroupSettingActivity.this, mTeamId, mCallback));
        }
    }

    /**
     * Returns a new list that holds the same member objects, which are changed in place.
     */
    private ArrayList<GroupMemberVO> fixMembers(ArrayList<GroupMemberVO> members) {
        ArrayList<GroupMemberVO> list = new ArrayList<>();
        for (GroupMemberVO vo :
                members) {
            String userName = vo.getUserName();
            // members without a level get admin (1) or plain member (3)
            if (vo.getLvl() == 0) {
                if (MyXMPPStringUtils.sameJid(userName, mAdminId)) {
                    vo.setLvl(1);
                } else {
                    vo.setLvl(3);
                }
            }
            // Names are normalized with completeStandardJid so later lookups, contains and remove
            // calls compare ids in one form.
            vo.setUserName(MyXMPPStringUtils.completeStandardJid(userName));
            // Only after the server reply: the local contact's mark name is copied onto the member
            // when a contact exists.
            if (isServer) {
                UserDetailVO userDetailVO = mContactHelper.query(vo.getUserName());
                if (userDetailVO != null) {
                    vo.setMarkName(userDetailVO.getMarkName());
                }
            }
            list.add(vo);
        }
        return list;
    }

    private class MyCallback implements Handler.Callback {

        /**
         * Held weakly so a pending task reply does not keep a finished activity alive; messages
         * that arrive after it is collected are ignored.
         */
        private WeakReference<GroupSettingActivity> mContextRef;

        public MyCallback(GroupSettingActivity groupSettingActivity) {
            super();
            this.mContextRef = new WeakReference<>(groupSettingActivity);
        }

        @Override
        public boolean handleMessage(Message msg) {
            GroupSettingActivity ctx = mContextRef.get();
            if (ctx != null) {
                switch (msg.what) {
                    case LoadGroupDetail.LOADNULL:
                        mProgress.setVisibility(View.GONE);
                        break;
                    case LoadGroupDetail.LOADOVER:
                        GroupVO groupVO = (GroupVO) msg.obj;
                        if (groupVO != null) {
                            ArrayList<GroupMemberVO> serverMembers = (ArrayList<GroupMemberVO>) groupVO.getGroupMemberVO();
                            // A null server list keeps the current members, but the server flag is
                            // still set. The grid is redrawn only when the resulting list is
                            // non-empty.
                            if (serverMembers != null) mMembers = serverMembers;
                            isServer = true;
                            if (mMembers != null && mMembers.size() > 0) {
                                mMembers = fixMembers(mMembers);
                                mMembers = sortMembers(mMembers);
                                mMemberGridAdapter.setMembers(mMembers, mIsAdmin);
                            }
                        }
                        mProgress.setVisibility(View.GONE);
                        break;
                    case QuitGroup.SUCCESS:
                        // Sends the release broadcast and a toast, then closes this screen because
                        // the user is no longer in the group.
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.iflytek.im.release"));
                        BaseToast.showToastNotRepeat(ctx, R.string.group_quit_success, 2000);
                        ctx.finish();
                        break;
                    default:
                        break;
                }
            }
            // Returns false, so the message counts as not consumed by this callback.
            return false;
        }
    }

    private TeamManager.TeamMemberListener mTeamMemberListener = new TeamManager.TeamMemberListener() {
        @Override
        public void onMemberAdded(MessageBean message, HashMap<String, GroupMemberVO> addMember) {
            // Member events of other groups are ignored.
            if (!MyXMPPStringUtils.sameJid(message.getParticipantId(), mTeamId)) {
                return;
            }
            if (addMember != null && !addMember.isEmpty()) {
                Arrays.toString(mMembers.toArray());
                Collection<GroupMemberVO> list = addMember.values();
                for (GroupMemberVO vo : list) {
                    vo.setUserName(MyXMPPStringUtils.completeStandardJid(vo.getUserName()));
                    if (!mMembers.contains(vo)) {
                        mMembers.add(vo);
                    }
                }
            }
            // The list changes right away, but the grid refresh is posted to the main looper.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMemberGridAdapter.setMembers(mMembers, mIsAdmin);
                }
            });
        }

        @Override
        public void onMemberRemoved(int operation, MessageBean message, final String... uids) {
            if (!MyXMPPStringUtils.sameJid(message.getParticipantId(), mTeamId)) {
                return;
            }
            switch (operation) {
                case TeamConstant.DELMEMBER:
                    if (uids != null) {
                        for (String u : uids) {
                            GroupMemberVO g = new GroupMemberVO(MyXMPPStringUtils.completeStandardJid(u));
                            mMembers.remove(g);
                        }
                    }
                    break;
                case TeamConstant.QUITMEMBER:
                    if (uids != null) {
                        for (String u :
                                uids) {
                            GroupMemberVO g = new GroupMemberVO(MyXMPPStringUtils.completeStandardJid(u));
                            mMembers.remove(g);
                        }
                    }
                    break;
                default:
                    return;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMemberGridAdapter.setMembers(mMembers, mIsAdmin);
                }
            });
        }

        @Override
        public void onKickOut(String teamId) {
            if (!MyXMPPStringUtils.sameJid(teamId, mTeamId)) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseToast.showToastNotRepeat(getApplicationContext(), R.string.quit_by_other, 2000);
                    GroupSettingActivity.this.finish();
                }
            });
        }
    };

    private TeamManager.TeamNameListener mTeamNameListener = new TeamManager.TeamNameListener() {
        @Override
        public void onNameUpdated(String teamId, final String newName, MessageBean message) {
            if (!MyXMPPStringUtils.sameJid(teamId, mTeamId)) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGroupName.setText(newName);
                    mOldGroupName = mGroupName.getText().toString().trim();
                }
            });
        }
    };
}
