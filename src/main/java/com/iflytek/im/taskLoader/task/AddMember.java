/*
 * Adds the listed users to a group by sending a group-operation IQ of type 1, with a progress
 * dialog shown while it waits. run() shows the dialog through the main-thread handler, reduces
 * each member name to its local part, sends the IQ and blocks for the reply. Only a GroupOperate
 * reply whose result is exactly "1" counts as success: the callback gets SUCCESS and the dialog is
 * then dismissed. Each failure path calls toast(), which shows the message and dismisses the
 * dialog.
 */
package com.iflytek.im.taskLoader.task;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupOperateVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 添加组成员
 *
 */
public class AddMember implements Runnable, KeyGenerator {

    private static final String TAG = AddMember.class.getSimpleName();
    /**
     * Message code sent to the callback after the server confirms the add.
     */
    public static final int SUCCESS = 10090;

    private Handler mHandler = null;
    private List<GroupMemberVO> mAddMembers = null;
    private ProgressDialog mDoingDialog = null;
    /**
     * The activity is needed to show the dialog and the toasts; run() ends without any message
     * once the reference is cleared.
     */
    private WeakReference<FragmentActivity> mContextRef = null;
    private String mTeamId;

    public AddMember(FragmentActivity context, String teamId, List<GroupMemberVO> addMembers, Handler.Callback calback) {
        // The handler runs on the main looper, so showing the dialog, the toasts, the dismissal
        // and SUCCESS all happen on the UI thread, whichever thread runs this task.
        mHandler = new Handler(Looper.getMainLooper(), calback);
        mContextRef = new WeakReference<>(context);
        mAddMembers = addMembers;
        mTeamId = MyXMPPStringUtils.completeGroupId(teamId);
    }

    @Override
    public String genKey() {
        // Every AddMember task gets the same key, regardless of group or members.
        return TAG;
    }

    @Override
    public void run() {

        final FragmentActivity ctx = mContextRef.get();
        if (ctx == null) {
            return;
        }

        // The dialog is created here but shown later on the main thread; the posted dismissal
        // clears the field, so running the same instance again creates a fresh dialog.
        if (mDoingDialog == null) {
            mDoingDialog = ProgressDialog.newInstance(R.string.group_adding);
            mHandler.post(new Runnable() {
                public void run() {
                    mDoingDialog.show(ctx.getSupportFragmentManager(), "addmember");
                }
            });
        }

        List<String> usernames = new ArrayList<>();
        String username;
        for (GroupMemberVO p : mAddMembers) {
            // Only the local part of each member name goes to the server.
            username = MyXMPPStringUtils.parseLocalpart(p.getUserName());
            usernames.add(username);
        }

        GroupOperate iq = new GroupOperate();
        iq.setType(IQ.Type.set);

        GroupOperateVO vo = new GroupOperateVO();
        vo.setType(1);  // 添加成员
        vo.setGroupCode(mTeamId);
        vo.setUserNames(usernames);
        iq.setGroupOperateVO(vo);

        /********** 发送IQ ***********/
        IQ rtn = XMPPConnectionController.getInstance().sendIQAndReply(iq);
        if (rtn == null) {
            toast(R.string.operate_timeout);
            return;
        }
        // A reply of another type, such as an empty result, counts as a failure.
        if (!(rtn instanceof GroupOperate)) {
            toast(R.string.add_member_fail);
            return;
        }
        iq = (GroupOperate) rtn;

        String result = iq.getResult();
        // Any result other than the exact string "1" counts as a failure, including a missing
        // result.
        if (TextUtils.isEmpty(result) || !"1".equals(result)) {
            toast(R.string.add_member_fail);
            return;
        }

        // 成功
        mHandler.sendEmptyMessage(SUCCESS);
        // Posted after SUCCESS on the same main-looper queue, so the callback handles SUCCESS
        // before the dialog is dismissed.
        dismissDialog();
    }

    /**
     * Dismisses on the main thread; the null check keeps a second dismissal from failing, and
     * dismissAllowingStateLoss does not throw if the activity state was already saved.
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

    /**
     * Shows the failure text and dismisses the dialog in one main-thread step; if the activity is
     * gone, neither happens.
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
}
