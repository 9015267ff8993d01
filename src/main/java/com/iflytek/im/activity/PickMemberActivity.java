/*
 * Hosts a fragment for picking group members in one of three modes chosen by EXTRA_PICK_FOR:
 * creating a group, adding members to an existing group, or removing members. The EXTRA_DATA list
 * from the intent seeds mMemberList, a synchronized list that is passed to the chosen fragment.
 * The add flow treats entries after the seeded ones as the new picks. The header's operate button
 * submits a CreateGroup, AddMember or DelMember task to the shared executor with mCallback.
 * MyCallback handles the results by opening the new group chat or returning the updated member
 * list as the activity result.
 */
package com.iflytek.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.fragment.PickBuddyFragment;
import com.iflytek.im.fragment.PickFragment;
import com.iflytek.im.fragment.PickMemberFragment;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.AddMember;
import com.iflytek.im.taskLoader.task.CreateGroup;
import com.iflytek.im.taskLoader.task.DelMember;
import com.iflytek.im.vo.GroupMemberVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 1 创建新群；2为已有群成员添加新成员；3为已有群成员删除成员。批量选人界面
 * 
 * 
 */
public class PickMemberActivity extends KickOutActivity implements View.OnClickListener {

    /** intent传递的参数，当前已选择的成员 */
    public static final String EXTRA_DATA = "extra_datas";
    /** intent传递的参数，选人上限 */
    public static final String EXTRA_MAX_SIZE = "extra_max_size";
    /** intent传递的参数，选人用途 */
    public static final String EXTRA_PICK_FOR = "extra_pick_for";
    /** intent传递的参数，为addition或removal */
    public static final String EXTRA_ADDITION = "extra_addition";
    //创建群
    public static final int PICK_FOR_NON = 0;
    //添健成员
    public static final int PICK_FOR_ADD = 1;
  //删除成员
    public static final int PICK_FOR_DEL = 2;
    
    /** 当前已选择的成员 */
    private List<GroupMemberVO> mMemberList = Collections.synchronizedList(new ArrayList<GroupMemberVO>());
    /**
     * Holds a PickBuddyFragment or a PickMemberFragment depending on mPickFor. The delete paths
     * check for PickMemberFragment before reading its checked members.
     */
    private Fragment mFragment;
    private View mBackView;
    private View mOperateView;
    private TextView mTitleView;
    /**
     * Mode read from EXTRA_PICK_FOR, defaulting to PICK_FOR_NON. It decides the title, the
     * fragment, and which task the operate button submits.
     */
    private int mPickFor = PICK_FOR_NON;
    /** 当前回调 */
    private Handler.Callback mCallback;
    /** intent传递的参数，为addition或removal */
    private String mAddition;
    /**
     * Size of mMemberList right after it was seeded in add mode, and only set in that mode.
     * Entries from this index onward count as newly picked. For example, a group of 5 plus 2 picks
     * gives size 7 and submits subList(5, 7).
     */
    private int mAddBfSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_pick_member);
        initView();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle back. The activity closes only when there
        // is no fragment or the fragment returns false.
        if (mFragment == null || !((PickFragment) mFragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mBackView = findViewById(R.id.head_back);
        mBackView.setOnClickListener(this);
        mOperateView = findViewById(R.id.head_operate);
        mOperateView.setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.head_content);

        // 提取参数
        ArrayList<GroupMemberVO> datas = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        // A missing extra leaves the member list empty.
        if (null != datas) {
            mMemberList.addAll(datas);
            Arrays.toString(mMemberList.toArray());
        }

        // Without EXTRA_MAX_SIZE, the pick limit is Integer.MAX_VALUE, so in practice there is no
        // limit.
        int maxSize = getIntent().getIntExtra(EXTRA_MAX_SIZE, Integer.MAX_VALUE);
        mPickFor = getIntent().getIntExtra(EXTRA_PICK_FOR, PICK_FOR_NON);

        // 选好人后要返回到哪个界面，此处不做跳转
        switch (mPickFor) {
            case PICK_FOR_NON:// 创建群聊，已选人id列表
                mTitleView.setText(R.string.pick_friend);    
                mFragment = new PickBuddyFragment(mMemberList, maxSize);
                break;
            case PICK_FOR_ADD: //添加群成员，已选人id列表,不可选自己
                mTitleView.setText(R.string.add_member);
                // EXTRA_ADDITION is read only in the add and delete modes, where it is passed to
                // AddMember or DelMember.
                mAddition = getIntent().getStringExtra(EXTRA_ADDITION);
                mAddBfSize = mMemberList.size();
                mFragment = new PickBuddyFragment(mMemberList, maxSize, true);
                break;
            case PICK_FOR_DEL://删除群成员， 可选自己，不停止群聊

                mTitleView.setText(R.string.remove_member);
                mAddition = getIntent().getStringExtra(EXTRA_ADDITION);
                mFragment = new PickMemberFragment(mMemberList );    
                break;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is added under the tag "PickBuddyFragment" in every mode.
        transaction.add(R.id.pick_content_frame, mFragment, "PickBuddyFragment");
        transaction.commit();
        // The callback is set up here, before any operate click can reach the task submissions
        // that use it.
        mCallback = new MyCallback(this);
    }

    public void unselectMember(int position) {
    	
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_back) {
            onBackPressed();
        } else if (id == R.id.head_operate) {
                switch (mPickFor) {
                    case PICK_FOR_NON:
                        // 给未创建的群命名
                        if (mMemberList != null && !mMemberList.isEmpty()) {
                            UnicExecutorPool.getInstance().submit(
                                    new CreateGroup(this, mMemberList, mCallback));
                        }
                        else {
                        	Toast.makeText(this, R.string.cannot_pick_null, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case PICK_FOR_ADD:
                        int size = mMemberList.size();
                        // If the list has not grown past its seeded size, nothing new was picked,
                        // so a toast is shown instead of a task.
                        if (size <= mAddBfSize) {
                            Toast.makeText(this, R.string.cannot_pick_null, Toast.LENGTH_SHORT).show();
                        }
                        else {
                        	// The subList view is taken from an ArrayList copy, not from the
                        	// shared synchronized list.
                        	List<GroupMemberVO> addList = new ArrayList<GroupMemberVO>(mMemberList);
                        	addList = addList.subList(mAddBfSize, size);
                            UnicExecutorPool.getInstance().submit(
                                   new AddMember(this, mAddition, addList, mCallback));
                        }
                        break;
                    case PICK_FOR_DEL:
                    	// Delete mode sends the fragment's checked members, not mMemberList.
                    	if(mFragment instanceof PickMemberFragment) {
                    		List<GroupMemberVO> delList = ((PickMemberFragment)mFragment).getCheckedMembers();
                            if (delList.size() <= 0) {
                                Toast.makeText(this, R.string.cannot_pick_null, Toast.LENGTH_SHORT).show();
                            }
                            else {
                            	UnicExecutorPool.getInstance().submit(
                                        new DelMember(this, mAddition, delList, mCallback));
                            }
                    	}
                        break;
                   
    
                }
        }
    }

    /**
     * Maps CreateGroup, AddMember and DelMember result codes to navigation and the activity
     * result. It holds the activity only weakly and drops the message if the activity is gone.
     */
    private static class MyCallback implements Handler.Callback {
        private WeakReference<PickMemberActivity> mContextRef;

        public MyCallback(PickMemberActivity pickActivity) {
            mContextRef = new WeakReference<PickMemberActivity>(pickActivity);
        }

        /**
         * (non-Javadoc)
         * 
         * @see android.os.Handler.Callback#handleMessage(android.os.Message)
         */
        @Override
        public boolean handleMessage(Message msg) {
            PickMemberActivity ctx = mContextRef.get();
            if (ctx != null) {
                switch (msg.what) {
                    case CreateGroup.TALK_WITH:
                        // TALK_WITH carries the new group as a GroupMemberVO in obj and a chat
                        // type in arg1. The picker finishes after the chat opens.
                        GroupMemberVO g = (GroupMemberVO) msg.obj;     
                        ChatActivity.launch(ctx, g.getUserName(), g.getName(),
                                msg.arg1);
                        ctx.finish();
                        break;
                    case AddMember.SUCCESS:// 添加群的成员成功
                        BaseToast.showToastNotRepeat(ctx, R.string.add_member_success, 2000);
                        // On add success, the whole member list, original plus new entries, goes
                        // back as EXTRA_DATA with RESULT_OK.
                        ArrayList<GroupMemberVO> addList = new ArrayList<GroupMemberVO>(ctx.mMemberList);
                        Intent data = new Intent();
                        data.putParcelableArrayListExtra(EXTRA_DATA, addList);
                        ctx.setResult(Activity.RESULT_OK, data);
                        ctx.finish();
                        break;

                    case DelMember.SUCCESS:// 批量删除群里已有的成员
                    	if(ctx.mFragment instanceof PickMemberFragment) {
                    		  BaseToast.showToastNotRepeat(ctx, R.string.remove_member_success, 2000);
                    		  // The result is the original members minus the fragment's checked
                    		  // ones. For example, 6 members with 2 checked returns 4. removeAll
                    		  // matches entries using GroupMemberVO equality.
                    		  ArrayList<GroupMemberVO> remList = new ArrayList<GroupMemberVO>(ctx.mMemberList);
                    		  List<GroupMemberVO> delList = ((PickMemberFragment)(ctx.mFragment)).getCheckedMembers();
                              remList.removeAll(delList);
                              Intent intent = new Intent();
                              intent.putParcelableArrayListExtra(EXTRA_DATA, remList);
                              ctx.setResult(Activity.RESULT_OK, intent);
                              ctx.finish();
                    	}
                    	else {
                    		// Without a PickMemberFragment, the delete is reported as failed and
                    		// the activity stays open.
                    		BaseToast.showToastNotRepeat(ctx, R.string.remove_member_fail, 2000);
                    	}
                      
                        break;
                    
                }
            }
            // Returning false lets the Handler's own handleMessage also see the message.
            return false;
        }
    }
}
