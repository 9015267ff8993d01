/*
 * Folder listings arrive asynchronously: requestDirs shows a cancellable loading dialog and asks
 * NetPanFilesMgr for the children of mCurDirId, and the answer comes back as a ResourceEvents on
 * the main thread. Every request, dialog and stack call passes TAG, so the manager keeps this
 * screen's folder stack apart and tags the events meant for it. Entering a folder pushes the
 * current listing and adds a breadcrumb; going back pops it and shows the saved listing without a
 * new request.
 */
package com.iflytek.gansuyun.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.DirAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.dialog.netpan.NewFileDirDialog;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.ResourceEvents;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.mgr.NetPanFilesMgr;
import com.iflytek.gansuyun.models.NetDiskFileInfoListMode;
import com.iflytek.utilities.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of the folder that the selected net disk files move to, started for a result by
 * NetDiskFileFragment (extras Module, OrderType, pid, RootDir). Like UploadPositionView it walks
 * the folders with the NetPanFilesMgr folder stack, and can make a new folder; it answers with
 * result code 1 and the chosen folder id in "DestFid".
 */
public class MoveActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "MoveActivity";

	private String mUid;
	private String mPid;
	private int mOrderType;
	/**
	 * Folder being shown: starts as the RootDir extra, changes on every step in or out, and is
	 * what "move here" returns.
	 */
	private String mCurDirId;
	private List<NetDiskFile> mListFileDir = new ArrayList<NetDiskFile>();
	/**
	 * Listing of the current folder; stepping into a subfolder pushes this object on the TAG
	 * stack, and a popped one becomes current again.
	 */
	private NetDiskFileInfoListMode mCurListFileDirMode = new NetDiskFileInfoListMode();
	private DirAdapter mAdapter;
	private TextView mtxtNoFileDirWarming;
	/**
	 * Breadcrumb row with one TextView per level, the root label first, so its child count stays
	 * one more than the stack depth.
	 */
	private LinearLayout mllayoutNavContainer;
	private Button mbtnMoveHere;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The upload-position layout is reused; its confirm button is relabelled as move-here
		// below.
		setContentView(R.layout.upload_position_layout);
		EventBus.getDefault().register(this);

		mUid = GlobalInfoCache.getInstance().getUserInfo().getCyuid();
		mPid = getIntent().getStringExtra("pid");
		// Sort order passed to every folder request; 1 when the extra is absent.
		mOrderType = getIntent().getIntExtra("OrderType", 1);
		mCurDirId = getIntent().getStringExtra("RootDir");

		ListView lvDirs = (ListView) findViewById(R.id.lv_files_list);
		mtxtNoFileDirWarming = (TextView) findViewById(R.id.txt_no_file_dir_warming);
		mllayoutNavContainer = (LinearLayout) findViewById(R.id.ll_navigation_container);
		mbtnMoveHere = (Button) findViewById(R.id.btn_upload_position);
		mAdapter = new DirAdapter(this, mListFileDir);
		lvDirs.setAdapter(mAdapter);
		lvDirs.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NetDiskFile dir = mListFileDir.get(position);
				// Position and parent are recorded before mCurDirId changes, so the pushed entry
				// remembers the folder being left. Example: at root R, tapping folder A at
				// position 2 pushes {pos 2, parent R, R's listing} and mCurDirId becomes A.
				mCurListFileDirMode.setPos(position);
				mCurListFileDirMode.setParentId(mCurDirId);
				NetPanFilesMgr.getInstance().addFileDirStack(mCurListFileDirMode, TAG);
				mCurDirId = dir.fid;
				addNav(dir.name);
				requestDirs();
			}
		});
		findViewById(R.id.txt_back).setOnClickListener(this);
		findViewById(R.id.btn_new_file).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		mbtnMoveHere.setOnClickListener(this);
		mbtnMoveHere.setText(R.string.netdisk_move_here);

		addNav(getString(R.string.net_pan_move_dir));
		requestDirs();
	}

	private void addNav(String name) {
		TextView txtNav = new TextView(this);
		txtNav.setTextSize(16);
		txtNav.setGravity(Gravity.CENTER_VERTICAL);
		// Only the first crumb has no separator, giving rows like "root > A > B".
		txtNav.setText(mllayoutNavContainer.getChildCount() == 0 ? name : " > " + name);
		mllayoutNavContainer.addView(txtNav, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	private void requestDirs() {
		DialogUtil.showLoadingDialog(this, "正在加载资源,请稍候", new OnCancelRequest() {
			@Override
			public void cancelRequest() {
				NetPanFilesMgr.getInstance().cancelRequest();
				// The shown items no longer belong to mCurDirId, so they are cleared.
				mListFileDir.clear();
				mAdapter.notifyDataSetChanged();
			}
		});
		NetPanFilesMgr.getInstance().httpGetNetDiskDir(mUid, mPid, mCurDirId, mOrderType, TAG);
	}

	private void showDirs(List<NetDiskFile> dirs) {
		mListFileDir.clear();
		mListFileDir.addAll(dirs);
		// The warning shows only when the folder has no subfolders.
		mtxtNoFileDirWarming.setVisibility(dirs.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			onBackPressed();
			break;
		case R.id.btn_new_file:
			// The dialog gets the current folder and the shown list and reports with TAG, answered
			// by the NEW_DIR events below.
			new NewFileDirDialog(this, mUid, mPid, mCurDirId, TAG, mListFileDir).show();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_upload_position:
			Intent data = new Intent();
			// At the root this is the RootDir extra itself; cancel and back finish without setting
			// a result.
			data.putExtra("DestFid", mCurDirId);
			setResult(1, data);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// An empty stack means the root is shown, so back leaves the screen instead of popping.
		if (NetPanFilesMgr.getInstance().isFileDirStackEmpty(TAG)) {
			finish();
			return;
		}
		// The popped entry holds the parent's id and saved listing, so the parent is redrawn from
		// memory and its breadcrumb dropped.
		mCurListFileDirMode = NetPanFilesMgr.getInstance().popFileDirStack(TAG);
		mCurDirId = mCurListFileDirMode.getParentId();
		mllayoutNavContainer.removeViewAt(mllayoutNavContainer.getChildCount() - 1);
		showDirs(mCurListFileDirMode.getListFileInfo());
	}

	public void onEventMainThread(ResourceEvents ev) {
		// Events carrying another catalog type belong to other screens using the same manager and
		// are ignored.
		if (!StringUtil.isSameString(TAG, ev.getCatalogType())) {
			return;
		}
		switch (ev.getType()) {
		case EventsConfig.MY_NET_PAN_GET_DIR_SUCCESS:
			DialogUtil.cancleLoadingDialog(this);
			@SuppressWarnings("unchecked")
			List<NetDiskFile> dirs = (List<NetDiskFile>) ev.getObject();
			// A fresh object is made because the previous one may now sit on the stack; reusing it
			// would overwrite the saved parent listing.
			mCurListFileDirMode = new NetDiskFileInfoListMode();
			mCurListFileDirMode.setListFileInfo(dirs);
			showDirs(dirs);
			break;
		case EventsConfig.MY_NET_PAN_GET_DIR_FAILURE:
			DialogUtil.cancleLoadingDialog(this);
			showDirs(new ArrayList<NetDiskFile>());
			break;
		case EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION2_SUCCESS:
			// The current folder is reloaded so the new folder appears in the list.
			requestDirs();
			Toast.makeText(this, getString(R.string.successed_to_new_dir), Toast.LENGTH_SHORT).show();
			break;
		case EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION2_FAILURE:
			Toast.makeText(this, (String) ev.getObject(), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Clearing the TAG stack makes the next opening start at the root.
		NetPanFilesMgr.getInstance().clearFileDirStack(TAG);
	}
}
