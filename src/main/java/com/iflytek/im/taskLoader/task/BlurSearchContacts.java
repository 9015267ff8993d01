/*
 * Runs a fuzzy user search on the server and labels each result with a relationship taken from the
 * local tables before passing the list to the callback. run() sends an IQUserList for the keyword;
 * a cleared context, a null list or an empty list ends with LOADNULL. Each result is marked as
 * coming from a search. It gets relationship 3 when it is not a stored contact; otherwise it takes
 * the new-friend table's relation, or else the contact's own relation, with 2 mapped to 3. The
 * labelled list arrives as the obj of LOADOVER.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.NewFriendHelper;
import com.iflytek.im.smack.user.IQUserList;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 模糊查找联系人
 */
public class BlurSearchContacts implements Runnable, KeyGenerator {

    /**
     * LOADOVER carries the List<UserDetailVO> in msg.obj; LOADNULL carries no payload.
     */
    public static final int LOADOVER = 78965;
    public static final int LOADNULL = 78966;
    private static final String TAG = BlurSearchContacts.class.getSimpleName();

    private Handler mHandler = null;
    private String mSearchKey = null;
    private WeakReference<Context> mContextRef = null;

    public BlurSearchContacts(Context context, String keyWord, Handler.Callback callback) {
        mContextRef = new WeakReference<Context>(context);
        mSearchKey = keyWord;
        // Main-looper handler, so both result messages reach the callback on the UI thread.
        mHandler = new Handler(Looper.getMainLooper(), callback);
    }

    @Override
    public String genKey() {
        // All searches share one key, whatever the keyword.
        return TAG;
    }

    @Override
    public void run() {

        Context context = mContextRef.get();
        if (context == null) {
            mHandler.sendEmptyMessage(LOADNULL);
            return;
        }

        List<UserDetailVO> oUserDetail = loadUsers();
        if (oUserDetail == null
                || oUserDetail.isEmpty()) {
            mHandler.sendEmptyMessage(LOADNULL);
            return;
        }

        /***************** 处理关系类型 **************************/

        List<UserDetailVO> fixUsers = new ArrayList<>();

        ContactHelper contactHelper = new ContactHelper(context);
        NewFriendHelper newFriendHelper = new NewFriendHelper(context);
        UserDetailVO contactVO;
        UserDetailVO newFriendVO;
        for (UserDetailVO vo : oUserDetail) {

            // The JID is set to the local part only when a user name is present; the two table
            // lookups below use that value.
            if (vo.getUserName() != null) {
                vo.setJid(vo.getLocalPart());
            }

            contactVO = contactHelper.query(vo.getJid());
            vo.setFrom(1);  // 从搜索来

            // 不是好友，赋值为陌生人
            if (contactVO == null) {
                vo.setRelationship(3);
            } else {

                // 是好友，先到newfriend里面找关系
                newFriendVO = newFriendHelper.query(vo.getJid());
                if (newFriendVO != null) {
                    vo.setRelationship(newFriendVO.getRelationship());
                } else {

                    // 是好友，关系为 2 时按陌生人处理
                    int orignal = contactVO.getRelationship();
                    // For example, a contact stored with 2 and no new-friend row is shown as 3,
                    // while a stored 1 stays 1.
                    if (orignal == 2) {
                        orignal = 3;
                    }
                    vo.setRelationship(orignal);
                }
            }
            fixUsers.add(vo);
        }
        contactHelper.recycle();
        newFriendHelper.recycle();

        mHandler.obtainMessage(LOADOVER, fixUsers).sendToTarget();
    }

    private List<UserDetailVO> loadUsers() {

        IQ iq = null;
        IQUserList iqbolckList = new IQUserList(mSearchKey);
        iq = XMPPConnectionController.getInstance().sendIQAndReply(iqbolckList);

        List<UserDetailVO> detailVOList = null;
        // A null reply gives a null list, which run() treats the same as an empty one.
        iqbolckList = iq != null ? (IQUserList) iq : null;
        if (iqbolckList != null) {
            detailVOList = iqbolckList.getUserList();
        }
        return detailVOList;
    }
}
