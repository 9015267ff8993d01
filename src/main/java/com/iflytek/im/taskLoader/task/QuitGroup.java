/*
 * Removes the current user from a group. run shows a progress dialog on the main thread, then
 * sends a set IQ of operate type 2 that lists only the user's own pure jid. It waits for the reply
 * and, on result "1", deletes the team row, its session and its group messages. The dialog field
 * is shared between the worker thread and main-thread posts. Every outcome posts a dismissal:
 * success through dismissDialog, and timeout or failure through toast.
 */
package com.iflytek.im.taskLoader.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.GroupOperateVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class QuitGroup implements KeyGenerator, Runnable {
    /**
     * Posted to the callback only after all local cleanup is done.
     */
    public static final int SUCCESS = 10094;
    
	private static final String TAG = QuitGroup.class.getSimpleName();

    /**
     * Created on the worker thread, and shown and dismissed only inside Runnables posted to the
     * main looper. Set back to null on dismissal.
     */
    private ProgressDialog mDoingDialog = null;
	private WeakReference<FragmentActivity> mContextRef = null;
	private Handler mHandler;
	private String mTeamId;

	public QuitGroup(FragmentActivity context, String teamId, Handler.Callback callback) {
		mContextRef = new WeakReference<FragmentActivity>(context);
        mHandler = new Handler(Looper.getMainLooper(), callback);
		mTeamId = MyXMPPStringUtils.completeGroupId(teamId);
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
		// Showing the fragment is posted to the main thread, because a FragmentManager transaction
		// must run on the UI thread.
		if (mDoingDialog == null) {
			mDoingDialog = ProgressDialog.newInstance(R.string.group_quiting);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDoingDialog.show(ctx.getSupportFragmentManager(), "gquiting");
				}
			});
		}
		List<String> usernames = new ArrayList<String>();
		// The member list holds only the own account, so member deletion here means leaving the
		// group.
		usernames.add(CoreConfig.myPureJid());

		GroupOperate resOne = null;

		GroupOperate qp = new GroupOperate();
		qp.setType(IQ.Type.set);
		GroupOperateVO ip = new GroupOperateVO();
		ip.setType(2);// 成员维护，删除
		ip.setUserNames(usernames);
		ip.setGroupCode(mTeamId);
		qp.setGroupOperateVO(ip);
		resOne = (GroupOperate) XMPPConnectionController.getInstance().sendIQAndReply(qp);
		// A null reply is reported as a timeout. The toast Runnable also dismisses the dialog.
		if (resOne == null) {
			/**
			 * 1、超时
			 */
			toast(R.string.operate_timeout);
		} else {
			String opResult = resOne.getResult();
			/**
			 * 成功返回1
			 */
			if (!TextUtils.isEmpty(opResult) && "1".equals(opResult)) {
				// Cleanup order: team row, session, stored group messages, then SUCCESS, then the
				// dismissal. SUCCESS and the dismissal share one main-thread Handler, so the
				// callback runs before the dialog closes.
				TeamHelper helper = new TeamHelper(ctx);
				helper.deleteTeam(mTeamId);
				helper.recycle();
				SessionHelper.getInstance().deleteSession(mTeamId);
				ChatHelper.getInstance().clearGroupMsg(mTeamId);
				mHandler.sendEmptyMessage(SUCCESS);
				dismissDialog();
			} else {
				/**
				 * 1、失败
				 */
				toast(R.string.group_quit_fail);
			}
		}
	}

    /**
     * Posted rather than called directly, so the dialog is touched only on the main thread. The
     * null check makes a second dismissal a no-op.
     */
    private void dismissDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDoingDialog != null) {
                    mDoingDialog.dismissAllowingStateLoss();
                    mDoingDialog = null;
                }
            }
        });
    }

    /**
     * Re-reads the activity. If it has been collected, nothing is posted, including the dialog
     * dismissal.
     */
    private void toast(final int resId) {
        final Activity ctx = mContextRef.get();
        if (ctx != null) {
            mHandler.post(new Runnable() {
                @Override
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
}
