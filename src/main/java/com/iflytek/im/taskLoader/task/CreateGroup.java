/*
 * Turns a chosen member list into either a one-to-one chat or a new server-side group. run()
 * leaves the current user out of the names it sends. When zero or one name remains, it skips the
 * server and sends TALK_WITH to the callback with arg1 1 and the chat partner. Otherwise it sends
 * a group-operation IQ of type 0 and treats the returned string as the new group id. It then
 * stores the group locally with the current user as admin and as a member, and sends TALK_WITH
 * with arg1 2. A progress dialog is shown at the start, and toast() and dismissDialog() take it
 * down.
 */
package com.iflytek.im.taskLoader.task;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupOperateVO;
import com.iflytek.im.vo.GroupVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 创建一个新的多人会话组
 *
 */
public class CreateGroup implements Runnable, KeyGenerator {

    /**
     * arg1 tells the callback what obj holds: 1 means a member to chat with one-to-one, 2 means a
     * GroupMemberVO built from the new group id and a default name.
     */
    public static final int TALK_WITH = 10088;
    private static final String TAG = CreateGroup.class.getSimpleName();
    private Handler mHandler = null;
    private List<GroupMemberVO> mMemberList = null;
    private ProgressDialog mDoingDialog = null;
    private WeakReference<FragmentActivity> mContextRef = null;

    public CreateGroup(FragmentActivity context, List<GroupMemberVO> memberList, Handler.Callback callback) {
        // The list itself is copied, so later changes to the caller's list do not reach this task.
        mMemberList = new ArrayList<GroupMemberVO>(memberList);
        mHandler = new Handler(Looper.getMainLooper(), callback);
        mContextRef = new WeakReference<FragmentActivity>(context);
    }

    @Override
    public String genKey() {
        return TAG;
    }

    @Override
    public void run() {

        final FragmentActivity ctx = mContextRef.get();
        if (ctx == null) {
            return;
        }

        // An empty member list ends the task before any dialog is shown, and the callback gets no
        // message.
        if (mMemberList == null || mMemberList.isEmpty()) {
            return;
        }

        if (mDoingDialog == null) {
            mDoingDialog = ProgressDialog.newInstance(R.string.group_creating);
            mHandler.post(new Runnable() {
                public void run() {
                    mDoingDialog.show(ctx.getSupportFragmentManager(), "gcreating");
                }
            });
        }

        // Compared below with each member's local part, to leave the current user out of the
        // request.
        String myself = CoreConfig.myPureJid();
        List<String> usernames = new ArrayList<String>();
        List<GroupMemberVO> vos = new ArrayList<GroupMemberVO>();

        String username;
        for (GroupMemberVO vo : mMemberList) {
            username = MyXMPPStringUtils.parseLocalpart(vo.getUserName());
            vos.add(new GroupMemberVO(username));

            // 不将自己发送给服务器
            if (!myself.equals(username)) {
                // The current user stays in vos, which is stored locally, but is not sent to the
                // server.
                usernames.add(username);
            }
        }

        /******************* 单聊 ******************/

        int size = usernames.size();

        // 只有自己 ： 0 或 1 都可能是自己
        if (size == 0) {

            // No other member remains, so the first entry is passed on; for example, [me] gives
            // me, and [me, me] gives the first me.
            mHandler.obtainMessage(TALK_WITH, 1, 0, mMemberList.get(0)).sendToTarget();
            dismissDialog();
            return;

        } else if (size == 1) {    // 单聊，用单聊会话

            // Exactly one other member. If the first entry's local part equals self, the peer is taken at
            // index 1; for example [me, bob] gives bob.
            GroupMemberVO first = mMemberList.get(0);
            // A list such as [bob, me] takes the else branch and passes bob at index 0.
            if (myself.equals(MyXMPPStringUtils.parseLocalpart(first.getUserName()))) {
                mHandler.obtainMessage(TALK_WITH, 1, 0, mMemberList.get(1)).sendToTarget();
            } else {
                mHandler.obtainMessage(TALK_WITH, 1, 0, first).sendToTarget();
            }
            dismissDialog();
            return;
        }

        // 多人聊天
        GroupOperate iq = new GroupOperate();
        iq.setType(IQ.Type.set);

        GroupOperateVO vo = new GroupOperateVO();
        vo.setType(0);  // 创建群
        vo.setUserNames(usernames);
        iq.setGroupOperateVO(vo);

        /********** 发送IQ ***********/
        IQ rtn = XMPPConnectionController.getInstance().sendIQAndReply(iq);
        if (rtn == null) {
            toast(R.string.group_create_timeout);
            return;
        }
        // A reply of another type, such as an empty result, counts as a failure.
        if (!(rtn instanceof GroupOperate)) {
            toast(R.string.group_create_fail);
            return;
        }
        iq = (GroupOperate) rtn;

        String result = iq.getResult();
        // The result string is the new group id; an empty result or the literal "null" means
        // creation failed.
        if (TextUtils.isEmpty(result) || "null".equals(result)) {
            toast(R.string.group_create_fail);
            return;
        }

        // 成功，保存群信息到本地
        TeamHelper helper = new TeamHelper(ctx);
        GroupVO groupVO = new GroupVO(result);

        // 成员列表中没有自己时，把自己加入
        if (size == vos.size()) {
            // size equals vos.size() only when no entry was the current user; for example, [alice,
            // bob] gives 2 and 2, so the current user is added as a third member.
            vos.add(new GroupMemberVO(myself));
        }

        groupVO.setGroupMemberVO(vos);
        groupVO.setMemberSize(vos.size());
        // The creator is stored as admin, and the member count includes the creator.
        groupVO.setAdminId(myself);
        helper.insert(groupVO, true);
        helper.recycle();

        // The success path has no dismissDialog call, so this toast is what dismisses the dialog.
        toast(R.string.group_create_succ);
        // The group's display name is derived from the member count, including the current user.
        GroupMemberVO p = new GroupMemberVO(result, StringUtils.defaultGroupName(vos.size()));
        mHandler.obtainMessage(TALK_WITH, 2, 0, p).sendToTarget();
    }

    /**
     * Shows the text and dismisses the dialog together on the main thread; nothing happens once
     * the activity is gone.
     */
    private void toast(final int resId) {

        final FragmentActivity ctx = mContextRef.get();
        if (ctx == null) {
            return;
        }

        mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();

                if (mDoingDialog != null) {
                    mDoingDialog.dismissAllowingStateLoss();
                    mDoingDialog = null;
                }
            }
        });
    }

    /**
     * Dismisses on the main thread and clears the field, so running again creates a fresh dialog.
     */
    private void dismissDialog() {
        mHandler.post(new Runnable() {
            public void run() {
                if (mDoingDialog != null) {
                    mDoingDialog.dismissAllowingStateLoss();
                    mDoingDialog = null;
                }
            }
        });
    }
}
