/*
 * Shows the files of one net-disk directory in a hosted fragment, starting from the directory id
 * and name passed in the launching Intent. onCreate reads the views and then the Intent extras,
 * the saved sort type and the cached user id, all before building the fragment, because the
 * fragment's constructor and argument Bundle take those values. It then asks NetPanFilesMgr to
 * load that directory under MODULE_NAME, the key it shares with the fragment and with the
 * manager's per-module file stack. A broadcast receiver reloads or refreshes directories when
 * files change, and onDestroy unregisters it and clears this module's stack.
 */
package com.iflytek.gansuyun.views;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.androidsdk.common.PreferenceHelper;
import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.fragments.NetDiskFileFragment;
import com.iflytek.gansuyun.mgr.NetPanFilesMgr;
import com.iflytek.gansuyun.models.NetDiskFileInfoListMode;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表
 */
public class SearchNetDiskFileResultView extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in addFragment; onBackPressed, cancelEditor and doBack dereference it, so they
	 * depend on onCreate having finished.
	 */
	private NetDiskFileFragment fragment;

	/**
	 * Set to an empty list in initDate and handed to the fragment constructor, so initDate must
	 * run before addFragment or the fragment receives null.
	 */
	private List<NetDiskFile> mResList = null;
	private NetDiskFileInfoListMode mCurListFileMode = null;

	private ImageView mImgBack;				// 返回按钮
	private TextView mtxtTitle;
	private View mlayoutTopEditor;			// 编辑按钮

	private RelativeLayout rlayout_top;		// 顶部布局


	/**
	 * When true, Pid and CrtId are read from the Intent; otherwise both stay null and are sent as
	 * null in the fragment arguments and the requests.
	 */
	private boolean mbIsShareNetPan = false;
	private boolean mbIsEditor = false;


	/**
	 * Replaced in initDate by the cached user's id before any request or fragment argument uses
	 * it.
	 */
	private String mUid = "3536000056000000000";
	private String mPid = null;
	private String mRoorDirId = null;

	private String mCurDirId = null;
	private String mCurDirName = null;

	private String mCrtId = null;
	private String mPanName = null;

	private PreferenceHelper mHelper;

	/**
	 * Falls back to 1 when the "Sort" preferences hold no "SortType"; the same value goes to the
	 * fragment and to every file request.
	 */
	private int mSortType = 1;

	/**
	 * Key that ties this screen's requests and file stack in NetPanFilesMgr to the fragment, which
	 * receives the same string.
	 */
	private static final String MODULE_NAME = "SearchNetDiskFileResultView";

	private UpdateReceiver mReceiver; // 刷新文件列表的广播接收者

	/**
	 * 包含获取Fragment作为ListView的数据。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_net_disk_file_result);

		initView();
		initDate();

		addFragment();
		requestNetDiskFile();

		setWidgetListener();

		// 注册更新UI的广播
		registerBroadCast();
	}

	/**
	 * 添加fragment
	 */
	private void addFragment() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The fragment also gets the top layout and title view, so it can change this activity's
		// header itself.
		fragment = new NetDiskFileFragment(mResList, mbIsShareNetPan,rlayout_top,MODULE_NAME,mtxtTitle);
		Bundle bundle = new Bundle();
		bundle.putString("Uid", mUid);
		bundle.putString("Pid", mPid);
		bundle.putString("CrtId", mCrtId);
		bundle.putInt("SortType", mSortType);
		bundle.putString("DirName", mCurDirName);
		bundle.putString("DirId", mCurDirId);
		bundle.putString("RoorDirId", mRoorDirId);
		fragment.setArguments(bundle);
		transaction.add(R.id.content_lv, fragment);
		transaction.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initDate() {
		// 取父界面传来的值
		mbIsShareNetPan = getIntent().getBooleanExtra("IsShareNetPan", false);

		if (mbIsShareNetPan) {
			// 共享网盘，填写CrtId, Pid
			mPid = getIntent().getStringExtra("Pid");
			mCrtId = getIntent().getStringExtra("CrtId");
		}

		mCurDirId = getIntent().getStringExtra("DirId");

		mCurDirName = getIntent().getStringExtra("DirName");
		mRoorDirId = getIntent().getStringExtra("RoorDirId");
		mtxtTitle.setText(mCurDirName);

		// 从本地获取保存的排序规格
		mHelper = new PreferenceHelper(this, "Sort");
		mSortType = mHelper.getInt("SortType", 1);

		UserInfo userInfo = GlobalInfoCache.getInstance().getUserInfo();
		// getUserInfo is dereferenced directly, so the cache must already hold a user when this
		// screen opens.
		mUid = userInfo.getCyuid();

		mResList = new ArrayList<NetDiskFile>();
	}

	private void registerBroadCast() {
		mReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this action reach UpdateReceiver.
		filter.addAction("com.iflytek.jiangxiyun.update");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onBackPressed() {
		// Back is handled in order: first leave edit mode, then step up the directory stack, and
		// only finish when nothing is left.
		if (fragment.isEditor()) {
			// 在编辑状态，返回为取消编辑
			cancelEditor();
		} else {
			doBack();
		}
	}

	// 取消编辑
	private void cancelEditor() {
		fragment.hidewEditorStatus();
		fragment.notifyDataSetChanged();
	}

	private void doBack() {
		// A non-empty stack for this module means a subdirectory is open, so the fragment steps
		// back one level instead of closing the screen.
		if (!NetPanFilesMgr.getInstance().isFileStackEmpty(MODULE_NAME))
			fragment.doBack();
		else
			finish();

	}

	/**
	 * 初始化资源。
	 */
	private void initView() {
		rlayout_top = (RelativeLayout) findViewById(R.id.rlayout_top);
		mImgBack = (ImageView) findViewById(R.id.img_back);
		mtxtTitle = (TextView) findViewById(R.id.txt_title);
		mlayoutTopEditor = findViewById(R.id.rl_record_edit);
	}

	/**
	 * 设置控件的监听。
	 */
	private void setWidgetListener() {
		mImgBack.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			doBack();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		// Empties the stack kept under MODULE_NAME when this screen is destroyed.
		NetPanFilesMgr.getInstance().clearFileStack(MODULE_NAME);
		super.onDestroy();
	}

	// 异步接收事件通知
	public void onEventAsync(BaseEvents event) throws IOException {
		event.getType();
	}


	/**
	 * 获取网盘文件
	 */
	private void requestNetDiskFile() {
		// Cancelling the loading dialog calls cancelRequest on the manager; the request itself
		// always asks for "all" entries with the current sort type.
		DialogUtil.showLoadingDialog(this, "正在加载资源,请稍候",
				new OnCancelRequest() {

					@Override
					public void cancelRequest() {
						// 通知取消所有请求
						NetPanFilesMgr.getInstance().cancelRequest();
					}
				});
		// 默认加载全部文件，不是只加载子文件夹
		NetPanFilesMgr.getInstance().httpGetNetDiskFile(mUid, mPid, mCurDirId,
				"all", true, mSortType, MODULE_NAME);
	}

	public class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Checks for a null intent before reading its action.
			if (intent != null
					&& intent.getAction().equals("com.iflytek.jiangxiyun.update")) {

				String updateDirId = intent
						.getStringExtra("UpdateDirId");
				// If the changed directory is the one on screen, it is fetched again; otherwise,
				// e.g. UpdateDirId "B" while showing "A", only the stacked entry for "B" is
				// updated.
				if (StringUtil.isSameString(updateDirId, mCurDirId))
					NetPanFilesMgr.getInstance().httpGetNetDiskFile(mUid, mPid, mCurDirId,
							"all", true, mSortType, MODULE_NAME);
				else
					NetPanFilesMgr.getInstance().updateStackFile(updateDirId);
			}
		}
	}


}
