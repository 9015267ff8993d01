/*
 * Shows the user's upload records (uploaded, uploading and failed lists from FileUploadManager) in
 * one ListView through UploadFilesAdapter, and supports an edit mode for selecting and deleting
 * records. A long press enters edit mode, taps toggle each item's selected flag, and the actual
 * delete runs when a DELETE_SELECTED_UPLOAD_RECORDS event arrives. EventBus links it to the rest
 * of the screen: it posts edit and selection changes, and reacts to delete, select-all, progress
 * and refresh events. It is registered only between onCreateView and onDestroyView, and initData
 * must run before initView because the adapter is built from the three lists.
 */
package com.iflytek.gansuyun.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.UploadFilesAdapter;
import com.iflytek.gansuyun.db.DBUploadManager;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.file.IFileInfo;
import com.iflytek.gansuyun.mgr.FileUploadManager;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

public class UploadRecordsFragment extends Fragment implements View.OnClickListener {
	private static String TAG = UploadRecordsFragment.class.getSimpleName();
	private Context context;
	private ListView lv_upload;
	private UploadFilesAdapter mAdapter;
	private TextView mtxtNoRes;
	private List<IFileInfo> uploadFailureFiles;
	private List<IFileInfo> uploadingFiles;
	private List<IFileInfo> uploadedFiles;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Registered on every view creation and unregistered in onDestroyView, so events reach
		// this fragment only while its view exists.
		EventBus.getDefault().register(this);
		context = inflater.getContext();
		View view = inflater.inflate(R.layout.fragment_upload_records,
				container, false);
		// The adapter constructor in initView takes the three lists, so they must be loaded first
		// or it would receive nulls.
		initData();
		initView(view);
		setWidgetListener();
		return view;
	}

	private void setWidgetListener() {
		lv_upload.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Only the first long press enters edit mode and posts SET_FILE_EDIT_STATUS.
				// Returning true consumes the press, so the item-click listener does not also
				// fire.
				if (!mAdapter.isEditStatus()) {
					mAdapter.setEditStatus(true);
					mAdapter.notifyDataSetChanged();
					EventBus.getDefault().post(new BaseEvents(EventsConfig.SET_FILE_EDIT_STATUS));
				}
				return true;
			}
		});

		lv_upload.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Outside edit mode taps do nothing. Inside it, a tap flips the item's flag and
				// posts UPLOAD_RECORD_STATUS_CHANGE so listeners can re-read getSelectedCount.
				if (mAdapter.isEditStatus()) {
					if (mAdapter.getItem(position).selected) {
						mAdapter.getItem(position).selected = false;
					} else {
						mAdapter.getItem(position).selected = true;
					}
					EventBus.getDefault().post(
							new BaseEvents(EventsConfig.UPLOAD_RECORD_STATUS_CHANGE));
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initData() {
		uploadedFiles=FileUploadManager.getInstance().getUploadedFiles();

		uploadingFiles=FileUploadManager.getInstance().getUploadingFiles();

		uploadFailureFiles=FileUploadManager.getInstance().getUploadFailureFiles();

		// Items may still carry selected flags from an earlier session, so every new view starts
		// with nothing selected.
		clearSelectedStatus();
	}

	private void initView(View view) {
		lv_upload = (ListView) view.findViewById(R.id.lv_upload);
		mtxtNoRes = (TextView) view.findViewById(R.id.upload_warming);
		mAdapter = new UploadFilesAdapter(context, uploadingFiles, uploadedFiles,
				uploadFailureFiles);
		// The adapter counts three rows beyond the records (getTotalCount subtracts them), so a
		// count of 3 or less means no records. For example, a count of 5 means 2 records and the
		// list is shown.
		if (mAdapter.getCount() <= 3) {
			mtxtNoRes.setVisibility(View.VISIBLE);
			lv_upload.setVisibility(View.GONE);
		} else {
			mtxtNoRes.setVisibility(View.GONE);
			lv_upload.setVisibility(View.VISIBLE);
		}
		lv_upload.setAdapter(mAdapter);
	}

	private void clearSelectedStatus() {
		for (IFileInfo info : uploadedFiles) {
			info.selected = false;
		}
		for (IFileInfo info : uploadingFiles) {
			info.selected = false;
		}
		for (IFileInfo info : uploadFailureFiles) {
			info.selected = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Leaves edit mode on request from outside: it clears the item flags and the adapter's
	 * all-select state, then redraws.
	 */
	public void hideEditorStatus() {
		clearSelectedStatus();
		mAdapter.setAllSelect(false);
		mAdapter.setEditStatus(false);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * EventBus calls this on the main thread, so it can touch views directly. Event types not
	 * listed here are ignored.
	 */
	public void onEventMainThread(BaseEvents event) {
		switch (event.getType()) {
			case EventsConfig.DELETE_SELECTED_UPLOAD_RECORDS:
				deleteRecords();
				break;
			case EventsConfig.SELECT_ALL_UPLOAD_RECORDS:
				mAdapter.allSelectedOrUnSelected();
				mAdapter.notifyDataSetChanged();
				break;
			case EventsConfig.FILE_UPLOAD_PROGRESS:
				mAdapter.notifyDataSetChanged();
				break;
			case EventsConfig.REMOVE_FILE_EDIT_STATUS:
				mAdapter.setEditStatus(false);
				clearSelectedStatus();
				mAdapter.notifyDataSetChanged();
				break;
			case EventsConfig.REFRESH_UPLOAD_FILES:
				mAdapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Removes selected records in all three lists through their iterators, so nothing is modified
	 * during a for-each loop. Uploaded records are also deleted from the database; uploading and
	 * failed ones instead have their upload task stopped by uploadId before removal.
	 */
	private void deleteRecords() {
		Iterator<IFileInfo> iterator = uploadedFiles.iterator();
		while (iterator.hasNext()) {
			IFileInfo iFileInfo = iterator.next();
			if (iFileInfo.selected) {
				iterator.remove();
				DBUploadManager.getInstance().deleteFileInfo(iFileInfo);
			}
		}
		iterator = uploadingFiles.iterator();
		while (iterator.hasNext()) {
			IFileInfo iFileInfo = iterator.next();
			if (iFileInfo.selected) {
				FileUploadManager.getInstance().stopUploadTask(iFileInfo.uploadId);
				iterator.remove();
				mAdapter.notifyDataSetChanged();
			}
		}
		iterator = uploadFailureFiles.iterator();
		while (iterator.hasNext()) {
			IFileInfo iFileInfo = iterator.next();
			if (iFileInfo.selected) {
				FileUploadManager.getInstance().stopUploadTask(iFileInfo.uploadId);
				iterator.remove();
				mAdapter.notifyDataSetChanged();
			}
		}

		// Re-applies the empty-state rule from initView, because deletion may have left only the
		// three non-record rows.
		if (mAdapter.getCount() <= 3) {
			mtxtNoRes.setVisibility(View.VISIBLE);
			lv_upload.setVisibility(View.GONE);
		} else {
			mtxtNoRes.setVisibility(View.GONE);
			lv_upload.setVisibility(View.VISIBLE);
		}

		// This fragment is itself registered, so it also receives this event and its handler turns
		// edit mode off and clears the flags.
		EventBus.getDefault().post(new BaseEvents(EventsConfig.REMOVE_FILE_EDIT_STATUS));
	}

	/**
	 * @return 返回当前选中的记录个数
	 */
	public int getSelectedCount() {
		return mAdapter.getSelectedCount();
	}

	/**
	 * @return 返回适配器中记录的个数
	 */
	public int getTotalCount() {
		// Excludes the three non-record rows; for example, an adapter count of 3 gives 0.
		return mAdapter.getCount() - 3;
	}

	public void notifyUpdate() {
		mAdapter.notifyDataSetChanged();
	}
}
