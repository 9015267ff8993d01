/*
 * Provides the main network-disk browser, for either the user's own disk or a shared one chosen by
 * an intent flag. onCreate finds the views first, because initDate writes the shared disk's name
 * into the title. Next it loads the IDs, the sort type and the result list, and only then builds
 * the fragment from them. After that it requests the directory ID behind a cancellable loading
 * dialog. Back navigation depends on the folder stack that NetPanFilesMgr keeps under this module
 * name, and onDestroy clears that stack. Sorting, new folder, upload, transfer records, search and
 * moving selected files are dispatched from one click handler.
 */
package com.iflytek.gansuyun.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.androidsdk.common.PreferenceHelper;
import com.iflytek.androidsdk.uiframe.DisplayManager;
import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.dialog.netpan.NewFileDirDialog;
import com.iflytek.gansuyun.dialog.netpan.UploadDialog;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.fragments.NetDiskFileFragment;
import com.iflytek.gansuyun.mgr.NetPanFilesMgr;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class NetPanView extends BaseActivity implements View.OnClickListener {
	private static final String MODULE_NAME = "NetPanView";

	/**
	 * onActivityResult acts only when both the request code and the result code equal this value.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * Destination folder ID read from the result intent of a move.
	 */
	private String moveDirId;

	private ImageView mImgBack;
	private RelativeLayout rlayout_top;
	private TextView mtxtSort;
	private TextView mtxtUpload;
	private TextView mtxtTransfer;
	private Button mbtnNewDir;
	private TextView mtxtSearch;
	private TextView mtxtTitle;


	/**
	 * Stays null until initDate creates it, so initDate must run before addFragment.
	 */
	private List<NetDiskFile> mResList = null;
	private boolean mbIsShareNetPan = false;
	/**
	 * Snapshot of the fragment's selection, taken when a move is confirmed.
	 */
	private List<String> mlistSelectedFileId = null;


	private PopupWindow mPopupWindow;
	private NetDiskFileFragment	fragment;
	private UploadDialog uploadDialog;
	private PreferenceHelper mHelper;

	private String mUid = "";
	private String mPid = null;
	private String mRoorDirId = null;
	private String mCurDirId = null;
	private String mCurDirName = null;
	private String mCrtId = null;
	private String mPanName = null;
	/**
	 * 1 means sort by time and 2 means sort by name. It is loaded from the "Sort" preferences and
	 * written back whenever the user picks a sort order.
	 */
	private int mSortType = 1;


	

	/**
	 * Overrides that only delegate to BaseActivity and add no behavior.
	 */
	@Override
	public void killAllActivity() {
		super.killAllActivity();
	}

	@Override
	public List<Activity> getAllActivity() {
		return super.getAllActivity();
	}

	@Override
	public EduApplication getApp() {
		return super.getApp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Updates the display metrics before any view is sized with getRealWidth or getRealHeight.
		DisplayManager.updateDisplayInfo(this);
		setContentView(R.layout.net_pan_view);

		initView();
		initDate();
		addFragment();
		setWidgetListener();
		// Cancelling the loading dialog cancels the manager's pending request, including the
		// directory-ID request below.
		DialogUtil.showLoadingDialog(NetPanView.this, "正在加载资源,请稍候", new OnCancelRequest() {
			@Override
			public void cancelRequest() {
				NetPanFilesMgr.getInstance().cancelRequest();
			}});
		NetPanFilesMgr.getInstance().httpGetDirId(mUid, mPid, MODULE_NAME);
	}
	
	private void addFragment() {
		FragmentManager fm = getFragmentManager(); 
		FragmentTransaction transaction = fm.beginTransaction();
		// This variant also receives the title view, unlike the search screen's fragment.
		fragment = new NetDiskFileFragment(mResList, mbIsShareNetPan,
				rlayout_top, MODULE_NAME, mtxtTitle); 
		Bundle bundle = new Bundle();
		bundle.putString("Uid", mUid);
		bundle.putString("Pid", mPid);
		bundle.putString("CrtId", mCrtId);
		bundle.putInt("SortType", mSortType);
		bundle.putString("DirName", mCurDirName);
		bundle.putString("DirId", mCurDirId);
		// For the user's own disk, Pid, CrtId and PanName are still null when they are put here.
		bundle.putString("PanName", mPanName);
		
		fragment.setArguments(bundle);
		
		transaction.add(R.id.content_lv, fragment);
		transaction.commit();				
	}
	
	@Override
	protected void onStart() {
		super.onStart();		
	}

	private void initDate() {

		mbIsShareNetPan = getIntent().getBooleanExtra("IsShareNetPan", false);
		// Disk ID, creator and name are taken from the intent only for a shared disk. Otherwise
		// they stay null.
		if (mbIsShareNetPan) {
			mPid = getIntent().getStringExtra("Pid");
			mCrtId = getIntent().getStringExtra("CrtId");
			mPanName=getIntent().getStringExtra("PanName");
			mtxtTitle.setText(mPanName);
		}
		mHelper = new PreferenceHelper(this, "Sort");
		// Falls back to 1, sort by time, when no preference has been saved yet.
		mSortType = mHelper.getInt("SortType", 1);

		UserInfo userInfo = GlobalInfoCache.getInstance().getUserInfo();
		// The user ID always comes from the global cache, never from the intent.
		mUid = userInfo.getCyuid();
		mResList = new ArrayList<NetDiskFile>();
	}
	@Override
	public void onBackPressed() {
		// In edit mode, back only cancels editing. Otherwise it moves up a folder or closes the
		// screen.
		if(fragment.isEditor())
			cancelEditor();
		else
			doBack();
	}
	
	private void doBack() {
		// While the manager's folder stack for this module has entries, the fragment goes up one
		// level. Once the stack is empty, the activity finishes.
		if (!NetPanFilesMgr.getInstance().isFileStackEmpty(MODULE_NAME))
			fragment.doBack();
		else
			finish();
	}
	
	private void initView() {
		rlayout_top = (RelativeLayout)findViewById(R.id.rlayout_top);
		mImgBack = (ImageView) findViewById(R.id.img_back);
		mtxtTitle = (TextView) findViewById(R.id.txt_title);
		mtxtSort = (TextView) findViewById(R.id.txt_sort);
		mtxtUpload = (TextView) findViewById(R.id.txt_upload);
		mtxtTransfer = (TextView) findViewById(R.id.txt_transfer);
		mtxtSearch = (TextView) findViewById(R.id.txt_search);
		mbtnNewDir = (Button) findViewById(R.id.btn_new_dir);

		// Caps the title at 380 units scaled by DisplayManager, so a long disk or folder name
		// cannot push the bar's buttons aside.
		mtxtTitle.setMaxWidth(DisplayManager.getRealWidth(380));
		
	}
	
	private void cancelEditor() {
		// Hides the editing controls first, then refreshes the list so the rows redraw without
		// their selection state.
		fragment.hidewEditorStatus();
		fragment.notifyDataSetChanged();
	}
	
	private void setWidgetListener() {
		mImgBack.setOnClickListener(this);
		mtxtSort.setOnClickListener(this);
		mtxtUpload.setOnClickListener(this);
		mtxtTransfer.setOnClickListener(this);
		mbtnNewDir.setOnClickListener(this);
		mtxtSearch.setOnClickListener(this);		
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			doBack();
			break;
			
		case R.id.btn_new_dir:
			if( !fragment.isEditor() ) {
				// The dialog gets the fragment's current folder and its file list, so the new
				// folder is created where the user is looking.
				new NewFileDirDialog(NetPanView.this, mUid, mPid,
						fragment.getCurDirId(), MODULE_NAME, fragment.getNetDiskFileList()).show();
			}
			break;
		case R.id.txt_sort:
			if( !fragment.isEditor() ) {		
				// The popup is rebuilt on each tap, so its highlight always matches the current
				// sort type.
				initPopuptWindow(v);
				mPopupWindow.showAsDropDown(v, 0, 0);	
			}	
			break;
		case R.id.txt_upload:
			skip2UpLoad();
			break;
		case R.id.txt_transfer:
			skip2Transfer();
			break;
		case R.id.txt_search:
			skip2Search();
			break;
			

		// The two popup items reach this handler because initPopuptWindow registers this activity
		// as their listener. Each choice saves the new type, re-sorts the fragment and closes the
		// popup.
		case R.id.txt_sort_by_time:
			mSortType = 1;
			mHelper.putInt("SortType",mSortType);
			fragment.sortByType(mSortType);
			mPopupWindow.dismiss();			
			break;
		case R.id.txt_sort_by_name:
			mSortType = 2;
			mHelper.putInt("SortType",mSortType);
			fragment.sortByType(mSortType);
			mPopupWindow.dismiss();
			break;
		case R.id.tv_edit_cancel:
			cancelEditor();
			break;
		default:
			break;
		}
	}
	/**
	 * Passes the disk's creator, the current sort type and the fragment's root dir ID. No
	 * current-directory ID is sent.
	 */
	private void skip2Search() {
		Intent intent = new Intent(NetPanView.this, NetDiskFileSearchActivity.class);
		intent.putExtra("IsShareNetPan", mbIsShareNetPan);
		intent.putExtra("Uid", mUid);
		intent.putExtra("Pid", mPid);
		intent.putExtra("CrtId", mCrtId);
		intent.putExtra("SortType", mSortType);
		intent.putExtra("RoorDirId", fragment.getRootDirId());
		startActivity(intent);
	}
	private void initPopuptWindow(View v) {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.sort_popwindow_layout, null, false);
		TextView txtSortByTime = (TextView) popupWindow_view
				.findViewById(R.id.txt_sort_by_time);
		TextView txtSortByName = (TextView) popupWindow_view
				.findViewById(R.id.txt_sort_by_name);
		popupWindow_view.setBackgroundColor(Color.BLACK);
		popupWindow_view.setAlpha(0.8f);
		// Colors the entry of the active sort type. Any value other than 1 or 2 leaves both
		// entries unhighlighted.
		switch (mSortType) {
		case 1:
			txtSortByTime.setTextColor(getResources().getColor(
					R.color.color_blue));
			break;
		case 2:
			txtSortByName.setTextColor(getResources().getColor(
					R.color.color_blue));
			break;
		default:
			break;
		}
		// The popup is as wide as the sort button and 120 scaled units tall. The true flag makes
		// it focusable.
		mPopupWindow = new PopupWindow(popupWindow_view, v.getWidth(),
				DisplayManager.getRealHeight(120), true);
		mPopupWindow.setFocusable(true);
		// A fully transparent background drawable lets the popup close on touches outside it
		// without any visible backdrop.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		txtSortByTime.setOnClickListener(this);
		txtSortByName.setOnClickListener(this);

	}

	private void skip2Transfer() {
		Intent intent = new Intent(NetPanView.this, TransferRecordsActivity.class);
		startActivity(intent);
	}

	/**
	 * The dialog is created once, then shown on every tap. Type 4 opens LocalFileView; any other type opens
	 * LocalFileTypeView with "fileType". This extra key is "RootDirId", unlike the search screen's
	 * "RoorDirId".
	 */
	private void skip2UpLoad() {
		if(uploadDialog==null){
			uploadDialog = new UploadDialog(this);
			uploadDialog.setOnChooseTypeListener(new UploadDialog.OnChooseTypeListener() {
				@Override
				public void setChoseType(int type) {
					Intent intent = new Intent();
					intent.putExtra("RootDirId", fragment.getRootDirId());
					intent.putExtra("Pid", mPid);
					intent.putExtra("Uid", mUid);
					if(type==4){
						intent.setClass(NetPanView.this, LocalFileView.class);
					}else{
						intent.setClass(NetPanView.this, LocalFileTypeView.class);
						intent.putExtra("fileType", type);
					}
					startActivity(intent);
				}
			});
		}
		uploadDialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();		
	}

	@Override
	protected void onDestroy() {
		// Clears this module's folder stack, so the next NetPanView starts with an empty stack and
		// back closes it at the root.
		NetPanFilesMgr.getInstance().clearFileStack(MODULE_NAME);
		super.onDestroy();
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
			moveDirId = intent.getStringExtra("DestFid");
			// A move into the folder compared against here only shows a toast and sends no
			// request.
			if (StringUtil.isSameString(mCurDirId, moveDirId)) {
				Toast.makeText(this, "文件已经在此目录", Toast.LENGTH_SHORT).show();
			} else {
				DialogUtil.showLoadingDialog(NetPanView.this, "正在移动文件，请稍候...",
						new OnCancelRequest() {				
					@Override
					public void cancelRequest() {
						NetPanFilesMgr.getInstance().cancelRequest();
					}
				});
				// The selection is read from the fragment at the moment the result arrives, not
				// when the move screen was opened.
				mlistSelectedFileId = fragment.getSelectedFileIds();
				NetPanFilesMgr.getInstance().httpMoveFiles(mUid, mPid,
						mlistSelectedFileId, moveDirId, MODULE_NAME);
			}

		}
	}
}
