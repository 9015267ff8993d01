/*
 * Shows the download records in a list and keeps them in step with a download service. Records are
 * read from DownloadDao on an io thread and delivered on the main thread, where they replace the
 * contents of mlistFileInfo, the list the adapter renders. Broadcasts from the downloader update
 * matching records in that list and write sizes back through the dao. EventBus events from the
 * host activity cancel editing, select all, or delete the selected records. EventBus and the
 * receiver are registered in onCreateView and released in onDestroyView, so those calls must stay
 * paired.
 */
package com.iflytek.gansuyun.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.DownloadFileAdapter;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.utilities.OpenFileUtil;
import com.ralvazo.downloader.db.DownloadDao;
import com.ralvazo.downloader.service.ServiceManager;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 下载记录
 */
public class DownloadRecordsFragment extends Fragment implements View.OnClickListener{
	private static String TAG="UploadRecordsFragment";
	private ListView mlistDownload;
	private DownloadFileAdapter mAdapter;
	/**
	 * Shared by the adapter, the load subscriber, the receiver and delete; onNext clears and
	 * refills this same instance rather than replacing the reference.
	 */
	private List<NetDiskFile> mlistFileInfo = new ArrayList<NetDiskFile>();
	/**
	 * Holds the fid of each selected row; a click toggles membership and select all skips fids
	 * already present, so those paths add each fid at most once.
	 */
	private List<String> mlistSelectedFileID = new ArrayList<String>();
	private TextView mtxtNoRes;
	private Observable<List<NetDiskFile>> mObservable;
	private MyReceiver mReceiver;
	@Override
	public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.fragment_download_records,container,false);
		// bindWidget must run before setWidgetListener and initData, which dereference
		// mlistDownload and mtxtNoRes.
		bindWidget(view);
		setWidgetListener();
		initData();
		registerBroadCast();
		return view;
	}


	private void registerBroadCast() {
		mReceiver = new MyReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.ralvazo.downloader.receiver");
		// Registered on the activity, so onDestroyView must unregister the same object, which is
		// why it is kept in mReceiver.
		getActivity().registerReceiver(mReceiver, mFilter);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		getActivity().unregisterReceiver(mReceiver);
		mObservable.unsubscribeOn(AndroidSchedulers.mainThread());
		super.onDestroyView();
	}

	private void initData() {
		// The adapter gets the same list instance that onNext and the receiver later mutate.
		mAdapter=new DownloadFileAdapter(getActivity(), mlistFileInfo);
		mlistDownload.setAdapter(mAdapter);

		//在io线程中读取下载记录
		mObservable = Observable.create(new Observable.OnSubscribe<List<NetDiskFile>>() {
			@Override
			public void call(Subscriber<? super List<NetDiskFile>> sub) {
				// Runs on the io scheduler, so getActivity() is read there at subscribe time.
				dao=new DownloadDao(getActivity());
				// Emits a single onNext and never signals onCompleted.
				sub.onNext(dao.query());
			}
		});
		// subscribeOn moves the query off the main thread; observeOn delivers the list on the main
		// thread so onNext can touch views.
		mObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
	}

	private DownloadDao dao;
	Subscriber<List<NetDiskFile>> subscriber= new Subscriber<List<NetDiskFile>>() {
		@Override
		public void onCompleted() {

		}

		@Override
		public void onError(Throwable arg0) {

		}

		@Override
		public void onNext(List<NetDiskFile> listFileInfo) {
			mlistFileInfo.clear();
			mlistFileInfo.addAll(listFileInfo);

			// An empty result shows the no-records text instead of an empty list.
			if(mlistFileInfo.size()==0){
				mtxtNoRes.setVisibility(View.VISIBLE);
			}else{
				mtxtNoRes.setVisibility(View.GONE);
			}
			mAdapter.setListNetDiskFile(mlistFileInfo);
			mAdapter.notifyDataSetChanged();
		}
	};

	private void setWidgetListener() {
		mlistDownload.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
										   View view, int position, long id) {
				//进入编辑状态,通知activity显示编辑状态导航栏
				if(!mAdapter.isEditing()){
					// Only the first long press switches mode and posts SET_FILE_EDIT_STATUS;
					// later long presses while editing only consume the event.
					mAdapter.setEditing(true);
					mAdapter.notifyDataSetChanged();
					EventBus.getDefault().post(new BaseEvents(EventsConfig.SET_FILE_EDIT_STATUS));
				}
				// Returning true consumes the long press so the item click listener does not also
				// fire.
				return true;
			}
		});

		mlistDownload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				NetDiskFile fileInfo = mAdapter.getItem(position);
				// Header rows are not files and ignore clicks in both modes.
				if(fileInfo.isFileHead){
					return;
				}

				if(mAdapter.isEditing()){		//如果处以编辑状态，点击就变更选择状态
					// Toggles by fid, so clicking the same row twice adds it and then removes it,
					// leaving the count unchanged.
					if(mlistSelectedFileID.contains(fileInfo.fid)){
						mlistSelectedFileID.remove(fileInfo.fid);
					}else{
						mlistSelectedFileID.add(fileInfo.fid);
					}
					//更改父窗体选中个数
					BaseEvents mEvent = new BaseEvents(EventsConfig.DOWNLOAD_RECORD_STATUS_CHANGE);
					// The event carries only its type; the current count is available through
					// getSelectedCount.
					EventBus.getDefault().post(mEvent);
					mAdapter.setListSelectedFileID(mlistSelectedFileID);
					mAdapter.notifyDataSetChanged();
				}else{
					//打开已下载完成的文件
					if(fileInfo.downloadStatus==3){
						// Files are opened from a fixed folder under external storage, joined with
						// the record's name.
						String mfilePath = Environment.getExternalStorageDirectory()+"/iflytek/download/com.iflytek.jiangxiyun/";
						String fileName = fileInfo.name;
						// Builds the name on disk. For example, "report" with extension "pdf"
						// becomes "report.pdf", and "report.txt" becomes "report.txt.pdf", while
						// "report.pdf" stays as it is. ".bashrc" has its dot at index 0, so it
						// also gets the extension appended.
						int spoint = fileInfo.name.lastIndexOf(".");
						if(spoint>0){
							String extName = fileInfo.name.substring(spoint+1);
							if(!StringUtil.isSameString(extName, fileInfo.extension)){
								fileName+="."+fileInfo.extension;//文件扩展名不一致，则补上记录中的扩展名
							}
						}else{
							fileName+="."+fileInfo.extension;
						}
						try {
							// Only FileNotFoundException and ActivityNotFoundException are turned
							// into toasts; other exceptions propagate.
							OpenFileUtil.openFile(mfilePath+fileName, getActivity());
						} catch (FileNotFoundException e) {
							Toast.makeText(getActivity(), "文件已不存在", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} catch(ActivityNotFoundException ex){
							Toast.makeText(getActivity(), "找不到相应的程序", Toast.LENGTH_SHORT).show();
							ex.printStackTrace();
						}
					}
				}
			}
		});
	}
	/**
	 * 结束编辑状态
	 */
	public void hideEditorStatus() {
		// Clears the selection before leaving edit mode, so the next edit session starts with
		// nothing selected.
		mlistSelectedFileID.clear();
		mAdapter.setEditing(false);
		mAdapter.notifyDataSetChanged();
	}

	private void bindWidget(View view){
		mlistDownload=(ListView)view.findViewById(R.id.lv_download);
		mtxtNoRes = (TextView)view.findViewById(R.id.download_warming);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

		}
	}

	/**
	 * 删除选中的文件或文件夹
	 */
	private void deleteSelectedFile() {
		// For each selected fid, this removes the first matching record and asks ServiceManager to
		// delete its task. Because of the break, later records with the same fid stay in the list,
		// and fids that match no record are skipped.
		for(String fid:mlistSelectedFileID){
			Iterator<NetDiskFile> iterator = mlistFileInfo.iterator();
			while(iterator.hasNext()){
				NetDiskFile fileInfo = iterator.next();

				if(StringUtil.isSameString(fileInfo.fid, fid)){
					ServiceManager.getInstance(getActivity()).deleteTask(fileInfo);
					iterator.remove();
					break;
				}
			}
		}
		//删除后，通知Activity更新
		EventBus.getDefault().post(new BaseEvents(EventsConfig.DELETE_SELECTED_DOWNLOAD_RECORDS_SUCCESS));
		// No refresh is done here, because hideEditorStatus at the end calls notifyDataSetChanged.
		mAdapter.setListNetDiskFile(mlistFileInfo);

		if(mlistFileInfo.size()==0){
			mtxtNoRes.setVisibility(View.VISIBLE);

		}else{
			mtxtNoRes.setVisibility(View.GONE);

		}
		// This also clears mlistSelectedFileID, which still holds the fids just deleted.
		hideEditorStatus();
	}


	/**
	 * 文件下载记录页面中的事件总线监听方法
	 * 从事件总线接收事件
	 **/
	public void onEventMainThread(BaseEvents event) {
		// EventBus calls this on the main thread because of the onEventMainThread method name.
		switch (event.getType()) {
			case EventsConfig.REMOVE_FILE_EDIT_STATUS: {
				//取消编辑
				hideEditorStatus();
				break;
			}
			case EventsConfig.DELETE_SELECTED_DOWNLOAD_RECORDS: {
				//删除选中的文件和文件夹
				deleteSelectedFile();
				break;
			}
			// Compares counts. If 3 of 3 records are selected, the selection is cleared; if 1 of 3
			// is selected, the missing fids are added, giving 3 of 3.
			case EventsConfig.SELECT_ALL_DOWNLOAD_RECORDS: {
				//全选或取消全选
				if(mlistSelectedFileID.size()==mlistFileInfo.size()){
					//取消全选
					mlistSelectedFileID.clear();
					mAdapter.setListSelectedFileID(mlistSelectedFileID);
					mAdapter.notifyDataSetChanged();
				}else{
					for(NetDiskFile fileInfo:mlistFileInfo){
						if(!mlistSelectedFileID.contains(fileInfo.fid)){
							mlistSelectedFileID.add(fileInfo.fid);
						}
					}
					mAdapter.setListSelectedFileID(mlistSelectedFileID);
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * 返回文件总数
     */
	public int getTotoalCount() {
		// Counts every record in mlistFileInfo, for comparison with getSelectedCount.
		return mlistFileInfo.size();
	}

	/**
	 * 返回选择的文件个数
     */
	public int getSelectedCount() {
		return mlistSelectedFileID.size();
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new dao is made per broadcast; sizes written through it are what the next query
			// returns.
			DownloadDao dao = new DownloadDao(context);
			// The null check on intent runs before getAction is called on it.
			if (intent!=null&&intent.getAction().equals("com.ralvazo.downloader.receiver")) {
				//获取的下载状态
				int type = intent.getIntExtra("type", -1);
				//文件的fid
				String fid = intent.getStringExtra("fid");
				//根据状态更新列表
				switch (type) {
					// Type 0 copies progress, size and speed into the matching record and persists
					// the current size; extras that are missing default to 0.
					case 0: {
						int process=intent.getIntExtra("process_progress", 0);
						long current = intent.getLongExtra("current_size", 0);
						long speed = intent.getLongExtra("process_speed", 0);
						for (NetDiskFile info:mlistFileInfo) {
							// If no record matches fid, the list is unchanged but the adapter is
							// still refreshed.
							if(info.fid.equals(fid)){
								info.downloadStatus=0;
								info.currentSize=current;
								info.downloadProgress=process;
								info.downloadSpeed=speed;
								//保存到sqlite数据库
								dao.updateCurrentSizeByFid(fid, current);
								break;
							}
						}
						mAdapter.setListNetDiskFile(mlistFileInfo);
						mAdapter.notifyDataSetChanged();
						break;
					}
					// Type 1 sets status 3, the only status for which an item click opens the
					// file, and stores totalSize as the current size.
					case 1: {
						for (NetDiskFile info:mlistFileInfo) {
							if(info.fid.equals(fid)){
								info.downloadStatus=3;
								//保存到sqlite数据库
								dao.updateCurrentSizeByFid(fid, info.totalSize);
								break;
							}
						}
						mAdapter.setListNetDiskFile(mlistFileInfo);
						mAdapter.notifyDataSetChanged();
						break;
					}
					// Type 5 sets status 1 and resets the stored size to 0.
					case 5: {
						for (NetDiskFile info:mlistFileInfo) {
							if(info.fid.equals(fid)){
								info.downloadStatus=1;
								//保存到sqlite数据库
								dao.updateCurrentSizeByFid(fid, 0L);
								break;
							}
						}
						mAdapter.setListNetDiskFile(mlistFileInfo);
						mAdapter.notifyDataSetChanged();
						break;
					}
					// Type 6 with is_paused true sets status 2 and keeps the current size; with
					// false it sets status 4 and stores 0.
					case 6: {
						boolean isPaused=intent.getBooleanExtra("is_paused", false);
						for (NetDiskFile info:mlistFileInfo) {
							if(info.fid.equals(fid)){
								if(isPaused){
									info.downloadStatus=2;
								}else{
									info.downloadStatus=4;
								}
								//保存到sqlite数据库
								dao.updateCurrentSizeByFid(fid, isPaused ? info.currentSize : 0L);
								break;
							}
						}
						mAdapter.setListNetDiskFile(mlistFileInfo);
						mAdapter.notifyDataSetChanged();
						break;
					}
					// Other types are ignored, including the -1 used when the type extra is
					// missing.
					default:break;
				}
			}
		}
	}
}
