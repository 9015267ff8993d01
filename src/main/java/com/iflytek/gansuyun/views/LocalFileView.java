/*
 * Lets the user browse the device's external storage, pick files and hand them to
 * FileUploadManager for upload into a chosen net-disk folder. Folder listing runs off the main
 * thread. A GET_LOCAL_FILE event carrying a path is handled by onEventAsync, which reads the
 * folder and posts GET_LOCAL_FILE_SUCCESS, and onEventMainThread then swaps the result into the
 * adapter. A breadcrumb bar of TextViews is kept parallel to navigationFiles, with currentPosition
 * indexing the shown folder. Picked files live in uploadIFileInfoMap keyed by path, which is
 * cleared on each folder change, and setSelectedNum keeps the upload count and select-all label in
 * step with it.
 */
package com.iflytek.gansuyun.views;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.LocalFileAdapter;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.file.IFileInfo;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.mgr.FileUploadManager;
import com.iflytek.utilities.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalFileView extends BaseActivity implements View.OnClickListener {

	/**
	 * Modes for setSelectedNum: USUAL only refreshes the labels from the current selection, while
	 * SPECIAL first toggles select-all or deselect-all.
	 */
	private final static int USUAL_OPERATION = 1;// 常规操作
	private final static int SPECIAL_OPERATION = 2;// 非常规操作

	// 导航
	private HorizontalScrollView hsv_navigation;
	private LinearLayout ll_navigation_container;
	/**
	 * Index into navigationFiles of the folder being shown, with 0 being the storage root; after
	 * each dynamicNavigation it equals the crumb count minus one.
	 */
	private int currentPosition = 0;
	/**
	 * Stack of opened folders, where entry i is the folder whose crumb is child i of
	 * ll_navigation_container.
	 */
	private List<IFileInfo> navigationFiles = new ArrayList<>();

	private TextView tv_select_all;// 全选/全不选
	// 上传位置
	private Button btn_upload_position;
	private Button btn_upload;// 上传

	private ListView lv_local_files;
	// 存放本地文件信息
	private List<IFileInfo> fileList = new ArrayList<>();
	private LocalFileAdapter fileAdapter;
	// 选定的待上传的文件map
	private Map<String, IFileInfo> uploadIFileInfoMap = new HashMap<String, IFileInfo>();

	// 当前网盘目录
	private NetDiskFile currentNetDir = new NetDiskFile();

	private EduApplication app;
	private Handler handler;

	// 网盘初始目录id
	private String rootDirId;
	private String mPid;// 上传所用标识
	private String mUid;// 用户Uid--上传所用标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_file_layout);
		app = (EduApplication) getApplicationContext();
		rootDirId = getIntent().getStringExtra("RootDirId");
		mPid = getIntent().getStringExtra("Pid");
		mUid = getIntent().getStringExtra("Uid");
		// Registered before initView because initView posts the first GET_LOCAL_FILE, which this
		// activity itself handles; posting earlier would deliver to nobody.
		EventBus.getDefault().register(this);
		handler = new Handler();
		initView();
		// The singleton upload manager keeps these ids for later startUpload calls.
		FileUploadManager.getInstance().setPid(mPid);
		FileUploadManager.getInstance().setUid(mUid);
	}

	/**
	 * 描述：初始化UI
	 */
	private void initView() {

		tv_select_all = (TextView) findViewById(R.id.tv_select_all);
		tv_select_all.setOnClickListener(this);

		// 上传位置
		btn_upload_position = (Button) findViewById(R.id.btn_upload_position);
		btn_upload_position.setOnClickListener(this);

		btn_upload = (Button) findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(this);

		// 导航
		hsv_navigation = (HorizontalScrollView) findViewById(R.id.hsv_navigation);
		ll_navigation_container = (LinearLayout) findViewById(R.id.ll_navigation_container);

		lv_local_files = (ListView) findViewById(R.id.lv_local_files);
		// The adapter wraps fileList itself, so new listings are copied into this same list rather
		// than replacing it.
		fileAdapter = new LocalFileAdapter(this, fileList);
		lv_local_files.setAdapter(fileAdapter);
		lv_local_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				IFileInfo iFileInfo = fileList.get(position);
				// Opening a folder requests its listing, pushes it on the stack and raises
				// currentPosition, so dynamicNavigation takes its append branch; the old folder's
				// selection is dropped.
				if (iFileInfo.isDir) {
					EventBus.getDefault().post(
							new BaseEvents(EventsConfig.GET_LOCAL_FILE,
									iFileInfo.path));
					navigationFiles.add(iFileInfo);
					currentPosition++;
					dynamicNavigation();
					uploadIFileInfoMap.clear();
				} else {
					// Clicking a file toggles both its flag and its map entry.
					if (iFileInfo.selected) {
						iFileInfo.selected = false;
						if (uploadIFileInfoMap.containsKey(iFileInfo.path)) {
							uploadIFileInfoMap.remove(iFileInfo.path);
						}
					} else {
						iFileInfo.selected = true;
						if (!uploadIFileInfoMap.containsKey(iFileInfo.path)) {
							uploadIFileInfoMap.put(iFileInfo.path, iFileInfo);
						}
					}
					fileAdapter.notifyDataSetChanged();
				}
				// Runs for folders and files alike so the button and select-all labels match the
				// map.
				setSelectedNum(USUAL_OPERATION);
			}
		});

		// The storage root is listed first and becomes stack entry 0 with its own crumb.
		EventBus.getDefault().post(
				new BaseEvents(EventsConfig.GET_LOCAL_FILE, Environment
						.getExternalStorageDirectory().getAbsolutePath()));
		IFileInfo iFileInfo = new IFileInfo();
		iFileInfo.path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		iFileInfo.name = getString(R.string.local_sdcard_phone);
		navigationFiles.add(iFileInfo);
		dynamicNavigation();

		// The default target is the root folder under a fixed display name.
		currentNetDir.fid = rootDirId;
		currentNetDir.name = "我的网盘";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back: // 返回
			// At the root this closes the screen; otherwise it steps up one level through
			// dynamicNavigation's pop branch.
			if (currentPosition == 0) {
				finish();
			} else {
				currentPosition--;
				dynamicNavigation();
			}
			break;
		case R.id.tv_select_all: // 全选/全不选
			setSelectedNum(SPECIAL_OPERATION);
			break;
		case R.id.btn_upload_position:// 上传位置
			Intent intent = new Intent(this, UploadPositionView.class);
			intent.putExtra("RootDirId", rootDirId);
			intent.putExtra("Pid", mPid);
			startActivity(intent);
			break;
		case R.id.btn_upload:
			// An empty selection is refused, and any single file over 1024*1024*500 = 524,288,000
			// bytes stops the whole upload.
			if (uploadIFileInfoMap.size() == 0) {
				ToastUtil.showNoticeToast(this, "请选择上传文件");
				return;
			} else {
				Iterator it = uploadIFileInfoMap.keySet().iterator();
				while (it.hasNext()) {
					IFileInfo ifile = uploadIFileInfoMap.get(it.next()
							.toString());
					if (ifile.length > (1024 * 1024 * 500)) {
						ToastUtil.showNoticeToast(this, "单个上传文件不能超过500M！");
						return;
					}
				}
			}
			// The files are queued and the screen closes.
			upload();
			Toast.makeText(this, "已添加至上传列表，请切换至传输列表查看", Toast.LENGTH_SHORT)
					.show();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like the back button inside subfolders and falls through
		// to the default handling at the root.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentPosition > 0) {
			currentPosition--;
			dynamicNavigation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 描述：耗时操作在主线程之外执行
	 * 
	 * @param baseEvents
	 */
	public void onEventAsync(BaseEvents baseEvents) {
		// Runs on an EventBus background thread, so the disk read happens here and the result goes
		// back as a second event for the UI thread.
		switch (baseEvents.getType()) {
		case EventsConfig.GET_LOCAL_FILE: // 获取本地对应目录下的文件列表
			String path = (String) baseEvents.getData();
			List<IFileInfo> list = refreshFiles(path);
			EventBus.getDefault().post(
					new BaseEvents(EventsConfig.GET_LOCAL_FILE_SUCCESS, list));
			break;
		}
	}

	/**
	 * 描述：耗时操作的结果主线程中处理
	 * 
	 * @param baseEvents
	 */
	public void onEventMainThread(BaseEvents baseEvents) {
		switch (baseEvents.getType()) {
		case EventsConfig.GET_LOCAL_FILE_SUCCESS: // 接收刷新的本地文件信息
			// Fills the shared list in place, then refreshes the labels for the new folder.
			List<IFileInfo> list = (List<IFileInfo>) baseEvents.getData();
			fileList.clear();
			fileList.addAll(list);
			fileAdapter.notifyDataSetChanged();
			setSelectedNum(USUAL_OPERATION);
			break;
		case EventsConfig.SELECTED_UPLOAD_POSITION:
			// If the event carries null, the button text stays but currentNetDir becomes null, and
			// upload falls back to rootDirId.
			currentNetDir = (NetDiskFile) baseEvents.getData();
			if (currentNetDir != null) {
				btn_upload_position.setText(currentNetDir.name);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 描述：通过本地文件信息设置当前文件夹下的文件
	 * 
	 * @param path
	 *            本地文件夹路径
	 */
	private List<IFileInfo> refreshFiles(String path) {
		List<IFileInfo> list = null;
		File targetFile = new File(path);
		// listFiles gives null when the path is not a readable folder, which yields an empty list.
		// Hidden entries are skipped.
		File[] files = targetFile.listFiles();
		list = new ArrayList<>();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (!file.isHidden()) {
					IFileInfo iFileInfo = new IFileInfo();
					iFileInfo.name = file.getName();
					iFileInfo.length = file.length();
					iFileInfo.isDir = file.isDirectory();
					iFileInfo.modifiedDate = file.lastModified();
					iFileInfo.path = file.getAbsolutePath();
					list.add(iFileInfo);
				}
			}
			// Sorts folders first, each group by name ignoring case.
			Collections.sort(list, comparator);
		}
		return list;
	}

	/**
	 * 描述：动态设置导航信息及状态
	 */
	private void dynamicNavigation() {
		// Pop branch: more crumbs than currentPosition+1 means the position was just lowered by
		// one. For example, with crumbs root, A and B at position 1, the count 3 > 2, so B is
		// removed, A is listed again and the stack shrinks to root and A. Only one level is popped
		// per call.
		if (ll_navigation_container.getChildCount() > currentPosition + 1) {// 说明是点击的后退、返回按钮
			ll_navigation_container
					.removeViewAt(ll_navigation_container.getChildCount() - 1);
			EventBus.getDefault().post(
					new BaseEvents(EventsConfig.GET_LOCAL_FILE,
							navigationFiles.get(currentPosition).path));
			navigationFiles.remove(navigationFiles.size() - 1);
			uploadIFileInfoMap.clear();
			initNavigationColor();
		} else {
			// Push branch: builds the crumb for navigationFiles[currentPosition].
			final TextView tv_navigation = new TextView(this);
			tv_navigation.setTextSize(16);
			tv_navigation.setText(navigationFiles.get(currentPosition).name);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			params.rightMargin = 4;
			tv_navigation.setLayoutParams(params);
			tv_navigation.setGravity(Gravity.CENTER_VERTICAL);
			tv_navigation.setMaxEms(10);
			tv_navigation.setSingleLine();
			tv_navigation.setEllipsize(TextUtils.TruncateAt.END);
			ll_navigation_container.addView(tv_navigation);
			initNavigationColor();
			// 滑动到屏幕最右边
			handler.post(new Runnable() {
				@Override
				public void run() {
					hsv_navigation.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			});

			// 点击导航项
			tv_navigation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View mv) {
					// The index is read at click time from the crumb's place in the bar. The click
					// lists that folder and drops every later crumb and stack entry; for example,
					// clicking crumb 0 of three removes 3-0-1 = 2 views and keeps subList(0, 1).
					int index = ll_navigation_container
							.indexOfChild(tv_navigation);
					EventBus.getDefault().post(
							new BaseEvents(EventsConfig.GET_LOCAL_FILE,
									navigationFiles.get(index).path));
					currentPosition = index;
					ll_navigation_container.removeViews(index + 1,
							ll_navigation_container.getChildCount() - index - 1);
					// navigationFiles becomes a view over the first index+1 entries of the
					// previous list.
					navigationFiles = navigationFiles.subList(0, index + 1);
					uploadIFileInfoMap.clear();
					currentPosition = index;
					initNavigationColor();
				}
			});
		}
	}

	/**
	 * 描述：初始化导航条目的箭头
	 */
	private void initNavigationColor() {
		// Gives the second-to-last crumb an arrow and clears the last one. Earlier crumbs keep the
		// arrow they got when they were second-to-last, so every crumb but the last shows one.
		for (int i = 0; i < ll_navigation_container.getChildCount(); i++) {
			TextView tt = (TextView) ll_navigation_container.getChildAt(i);
			if (i == ll_navigation_container.getChildCount() - 2) {
				Drawable arrow = getResources().getDrawable(R.drawable.wallet_base_indicator_arrow);
				tt.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
				tt.setCompoundDrawablePadding(4);
			}
			if (i == ll_navigation_container.getChildCount() - 1) {
				tt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	}

	private void setSelectedNum(int type) {
		int temp = 0;
		// temp counts the files in the current folder, the most that can be selected.
		for (IFileInfo info : fileList) {
			if (!info.isDir)
				temp++;
		}
		if (type == SPECIAL_OPERATION) {// 全选/全不选
			// The map only ever holds files of the current folder, so equal sizes mean all are
			// selected and this deselects all; otherwise every file is selected. With no files,
			// both sizes are 0 and nothing changes.
			if (uploadIFileInfoMap.size() == temp) {
				Iterator<IFileInfo> itera = fileList.iterator();
				while (itera.hasNext()) {
					itera.next().selected = false;
				}
				uploadIFileInfoMap.clear();
			} else {
				for (IFileInfo info : fileList) {
					if (!info.isDir) {
						info.selected = true;
						uploadIFileInfoMap.put(info.path, info);
					}
				}
			}
			fileAdapter.notifyDataSetChanged();
		}
		if (uploadIFileInfoMap.size() == 0) {
			btn_upload.setText("上传");
		} else {
			// For example, 3 picked files show "上传 ( 3 )".
			btn_upload.setText("上传 ( " + uploadIFileInfoMap.size() + " )");
		}
		// Shows deselect-all only when every file is picked and there is at least one file.
		if (uploadIFileInfoMap.size() == temp && temp != 0) {
			tv_select_all.setText("全不选");
		} else {
			tv_select_all.setText("全选");
		}
	}

	/**
	 * A null item sorts before a non-null one, folders sort before files, and items of the same
	 * kind are ordered by name ignoring case.
	 */
	static Comparator comparator = new Comparator<IFileInfo>() {
		public int compare(IFileInfo object1, IFileInfo object2) {
			int result;
			if (object1 == null || object2 == null) {
				if (object1 != null) {
					result = 1;
				} else {
					result = -1;
				}
				return result;
			}
			boolean one = object1.isDir;
			boolean two = object2.isDir;
			if (one && two) {
				result = object1.name
						.compareToIgnoreCase(object2.name);
				return result;
			}
			if (one && !two) {
				result = -1;
				return result;
			}
			if (!one && two) {
				result = 1;
				return result;
			}
			result = object1.name
					.compareToIgnoreCase(object2.name);
			return result;
		}
	};

	/**
	 * 描述：选择文件目录后点击上传执行的操作
	 */
	private void upload() {
		// Uses the chosen folder's fid, or the root id when no folder or fid is set.
		if (currentNetDir != null && currentNetDir.fid != null) {
			FileUploadManager.getInstance().startUpload(
					uploadIFileInfoMap, currentNetDir.fid);
		} else {// 无当前网盘目录时上传至根目录
			FileUploadManager.getInstance().startUpload(
					uploadIFileInfoMap, rootDirId);
		}
		// Resets the map, the file flags and the labels after the files are handed to the manager.
		uploadIFileInfoMap.clear();
		for (IFileInfo info : fileList) {
			if (!info.isDir)
				info.selected = false;
		}
		fileAdapter.notifyDataSetChanged();
		setSelectedNum(USUAL_OPERATION);
	}
}
