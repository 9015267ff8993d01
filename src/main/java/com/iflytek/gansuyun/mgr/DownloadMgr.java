/*
 * Keeps a single shared download queue. Callers pass a selection to addDownloadTask, which expands
 * directories into their visible files and fills the static waiting list. startDownload then
 * drains that list and hands each entry to download. Each download puts its IFileInfo in the
 * downloading list and writes into the storage directory below. On success or failure it moves the
 * entry to the downloaded list and posts a ResourceEvents update on the default EventBus. Progress
 * and status are written straight onto the IFileInfo, so subscribers read state from the entries
 * themselves.
 */
package com.iflytek.gansuyun.mgr;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.volley.toolbox.JsonObjectRequest;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.ResourceEvents;
import com.iflytek.gansuyun.file.FileSizeUtil;
import com.iflytek.gansuyun.file.IFileInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownloadMgr {

	private static final String TAG = "DownloadMgr";

	public static DownloadMgr mDownloadMgr = null;

	/**
	 * Static, so each run of the constructor replaces it; entries leave it as soon as
	 * startDownload begins their transfer.
	 */
	public static List<IFileInfo> mlistWaitingDownload = null;// 待下载
	private List<IFileInfo> mlistDownloaded = null;// 下载完成
	private List<IFileInfo> mlistDownloading = null;// 下载中

	private JsonObjectRequest mRequest;

	/**
	 * download appends the entry's name directly to this path, so the trailing slash is needed.
	 */
	private String mDownloadPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/iflytek/";

	private Context mcontext = null;

	private DownloadMgr(Context context) {
		mcontext = context;

		mlistWaitingDownload = new ArrayList<IFileInfo>();
		mlistDownloaded = new ArrayList<IFileInfo>();
		mlistDownloading = new ArrayList<IFileInfo>();
	}

	/**
	 * The context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static DownloadMgr getInstance(Context context) {
		if (mDownloadMgr == null) {
			mDownloadMgr = new DownloadMgr(context);
		}
		return mDownloadMgr;
	}

	// 激活下载
	public void startDownload() {
		// Each entry is removed through the iterator before it is downloaded, so the waiting list
		// ends empty; download itself never touches the waiting list.
		Iterator<IFileInfo> it = mlistWaitingDownload.iterator();
		while (it.hasNext()) {
			IFileInfo fileinfo = it.next();
			it.remove();
			download(fileinfo);
		}
	}

	// 批量添加下载任务
	public void addDownloadTask(List<IFileInfo> listDownload) {
		// Replaces rather than appends, so any entries not yet started are dropped.
		mlistWaitingDownload.clear();
		for (IFileInfo fileInfo : listDownload) {
			// Directories are expanded recursively from their local path; a non-directory entry is
			// queued as given.
			if (fileInfo.isDir) {
				getDirAllFileInfo(fileInfo.path);
			} else {
				mlistWaitingDownload.add(fileInfo);
			}
		}
	}

	// 遍历文件夹所有文件
	private void getDirAllFileInfo(String filePath) {
		File f = new File(filePath);
		File[] files = f.listFiles();// 列出所有文件
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// Hidden files and hidden directories are skipped. A directory whose listFiles
				// returns null adds nothing.
				if (file.isFile() && !file.isHidden()) {

					IFileInfo fileinfo = new IFileInfo();
					fileinfo.name = file.getName();
					fileinfo.path = file.getPath();
					fileinfo.isDir = file.isDirectory();
					fileinfo.modifiedDate = file.lastModified();
					fileinfo.canRead = file.canRead();
					fileinfo.canWrite = file.canWrite();
					fileinfo.isHidden = file.isHidden();
					fileinfo.length = file.length();
					// date and time are two formatted views of the same lastModified value.
					fileinfo.date = getFormatTime("yyyy-MM-dd",
							fileinfo.modifiedDate);
					fileinfo.time = getFormatTime("HH:mm",
							fileinfo.modifiedDate);
					fileinfo.size = FileSizeUtil.formetFileSize(fileinfo.length);
					fileinfo.url = "http://www.apkbus.com/plugin.php?id=YUNkc&modo=download&fname=5p25281908A0U908&toname=vigorous-blst-master.rar";
					mlistWaitingDownload.add(fileinfo);

				} else if (file.isDirectory() && !file.isHidden()) {
					getDirAllFileInfo(file.getPath());
				}
			}
		}
	}

	/**
	 * Builds a new formatter in the default locale and time zone on each call; for example,
	 * pattern HH:mm gives 14:05 for a moment at that local time.
	 */
	public static String getFormatTime(String fotmat, long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat(fotmat, Locale.getDefault());
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(new Date(millis));
	}

	// 获取待下载列表
	public List<IFileInfo> getListWaitingDownload() {
		return mlistWaitingDownload;
	}

	// 获取已下载列表
	public synchronized List<IFileInfo> getListDownloaded() {
		return mlistDownloaded;
	}

	// 获取下载中列表
	public synchronized List<IFileInfo> getListDownloading() {
		return mlistDownloading;
	}

	public void download(IFileInfo fileInfo) {
		// Added before the request starts so the downloading list shows the entry at once; the
		// callbacks remove it again.
		mlistDownloading.add(fileInfo);

		FinalHttp fh = new FinalHttp();

		fh.download(
				fileInfo.url,
				mDownloadPath + fileInfo.name, new AjaxCallBack<File>() {

					@Override
					public void onLoading(long count, long current) {
						// Whole percent of bytes received, e.g. current 250 of count 1000 gives
						// 25. Status stays 0 until the first whole percent and is 1 after that.
						fileInfo.downProgress = (int) (current * 100 / count);

						if (fileInfo.downProgress == 0)
							fileInfo.downloadStatus = 0;
						else
							fileInfo.downloadStatus = 1;

						EventBus.getDefault().post(
								new ResourceEvents(EventsConfig.MY_NET_PAN_UPDATE_DOWNLOAD));
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.e(TAG, "onFailure -------->errorNo:" + errorNo
								+ ",strMsg=" + strMsg);
						// Failed transfers also land in the downloaded list, told apart by status
						// 3 here against 2 on success.
						fileInfo.downloadStatus = 3;

						mlistDownloading.remove(fileInfo);
						mlistDownloaded.add(fileInfo);

						EventBus.getDefault().post(
								new ResourceEvents(EventsConfig.MY_NET_PAN_UPDATE_DOWNLOAD, fileInfo.name));

					}

					@Override
					public void onSuccess(File f) {
						// The event carries the file name so listeners can tell which entry
						// finished.
						fileInfo.downloadStatus = 2;

						mlistDownloading.remove(fileInfo);
						mlistDownloaded.add(fileInfo);

						EventBus.getDefault().post(
								new ResourceEvents(EventsConfig.MY_NET_PAN_UPDATE_DOWNLOAD, fileInfo.name));
					}
				});
	}

}
