/*
 * Downloads one NetDiskFile over HTTP on an AsyncTask background thread into a .download file
 * under SAVE_PATH, and renames it to the final name on success. When a partial file exists,
 * download repeats the GET with a Range header and copy seeks to the resume offset. Each write
 * goes through ProgressReportingRandomAccessFile, whose publishProgress calls reach
 * onProgressUpdate on the UI thread to update size, speed and percent and to call the listener.
 * Status changes go to DownloadDao, and onPostExecute reports the outcome to the listener. pause
 * and delete stop the copy loop by setting mInterrupt.
 */
package com.ralvazo.downloader.service;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.iflytek.gansuyun.file.NetDiskFile;
import com.ralvazo.downloader.db.DownloadDao;
import com.ralvazo.downloader.error.DownloadException;
import com.ralvazo.downloader.http.AndroidHttpClient;
import com.ralvazo.downloader.utils.NetworkUtils;
import com.ralvazo.downloader.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class DownloadTask extends AsyncTask<Void, Integer, Long> {
	private static final String TAG = DownloadTask.class.getSimpleName();
	
	private static final int BUFFER_SIZE = 8192;
	private static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iflytek/download/com.iflytek.jiangxiyun/";
	private static final String TEMP_SUFFIX = ".download";
	private NetDiskFile mFileInfo;
	private boolean mInterrupt = false;
	private Throwable mError = null;
	private boolean mbIsPaused = false;
	private AndroidHttpClient mHttpClient;
	private DownloadTaskListener mListener;
	private File mFile;
	private File mTempFile;
	/**
	 * Offset at which this session's bytes start in the temp file; zero for a fresh download.
	 */
	private long mPreviousFileSize;
	/**
	 * Bytes written in this session only; getDownloadSize adds mPreviousFileSize.
	 */
	private long mDownloadSize;
	private long mDownloadPercent;
	private Context mContext;
	int i = 0;
	private long mStartTime;
	private long mDownloadSpeed;
	private DownloadDao mDao;

	public DownloadTask(Context context, NetDiskFile file, DownloadTaskListener l, boolean isPaused)
			throws MalformedURLException {
		this.mContext = context;
		this.mFileInfo = file;
		this.mbIsPaused = isPaused;
		this.mListener = l;

		String name = file.name;
		mFile = new File(SAVE_PATH,name);
		File dirFile = new File(SAVE_PATH);
		// Canonical-path check. A name such as ../x resolves outside SAVE_PATH and is rejected,
		// and DownloadControl.addTask turns that into result 5.
		if (!isInsideDir(dirFile, mFile)) {
			throw new MalformedURLException(name);
		}
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		mTempFile = new File(SAVE_PATH,name + TEMP_SUFFIX);
		mDao = new DownloadDao(context);

		// Each construction saves the file record, including the fresh task that DownloadControl
		// builds when pausing.
		mDao.save(file);
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator stops a sibling directory whose name merely starts with the
			// same text from passing the prefix test.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onPreExecute() {
		mStartTime = System.currentTimeMillis();
	}

	@Override
	protected Long doInBackground(Void... params) {
		// Stays -1 when download throws one of the caught exceptions; the exception is kept in
		// mError for the listener.
		long result = -1;
		try {
			result = download();
		} catch (NetworkErrorException e) {
			mError = e;
		} catch (DownloadException e) {
			mError = e;
		} catch (IOException e) {
			mError = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Long result) {
		// Once mInterrupt is set, this takes the error path and the temp file keeps its .download
		// name.
		if (result == -1 || mInterrupt || mError != null) {
			mDao.updateStatusByFid(mFileInfo.fid, 4);
			if (mListener != null) {
				mListener.errorDownload(this, mError);
			}
		} else {
			mTempFile.renameTo(mFile);
			mDao.updateStatusByFid(mFileInfo.fid, 3);
			if (mListener != null) {
				mListener.finishDownload(this);
			}
		}
	}

	public void pause() {
		// Calls onCancelled directly instead of cancel, so only mInterrupt is set. The copy loop
		// stops at its next check, and onPostExecute still runs.
		onCancelled();
		mDao.updateStatusByFid(mFileInfo.fid, 0);
	}

	public void delete() {
		// Only a non-empty temp file is removed; DownloadControl.deleteTask removes the finished
		// file.
		if (mTempFile != null && mTempFile.exists() && mTempFile.length() > 0) {
			mTempFile.delete();
		}
		onCancelled();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mInterrupt = true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Two values come from download() and carry the total size; one value comes from each
		// write and carries this session's byte count.
		if (values.length > 1) {
			mFileInfo.totalSize = values[1];
			mDao.updateStatusByFid(mFileInfo.fid, 0);
			mDao.updateTotalSizeByFid(mFileInfo.fid, mFileInfo.totalSize);
		} else {
			mDownloadSize = values[0];
			long totalTime = System.currentTimeMillis() - mStartTime;
			long tempSize = mDownloadSize + mPreviousFileSize;
			// A fast first write can come within the start's millisecond.
			mDownloadSpeed = (mDownloadSize / Math.max(totalTime, 1));
			// Percent is taken over the whole file. With a total of 1,000,000, a previous 400,000
			// and 15,000 written now, 100*415,000/1,000,000 gives 41. The listener fires only when
			// this whole number changes.
			long temp = 100 * tempSize / mFileInfo.totalSize;
			if (mDownloadPercent != temp) {
				mDownloadPercent = temp;
				if (mListener != null) {
					mListener.updateProgress(this);
				}
			}
		}
	}

	/**
	 * 文件下载实现
	 * @throws DownloadException
	 */
	private long download() throws NetworkErrorException, IOException,
			DownloadException {
		// Fails with NetworkErrorException before any request is made when no network is
		// available.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			throw new NetworkErrorException();
		}
		mHttpClient = AndroidHttpClient.newInstance(TAG);
		HttpGet httpGet = new HttpGet(this.mFileInfo.url);

		HttpResponse response = mHttpClient.execute(httpGet);
		// The first response's content length is used as the full file size for both the space
		// check and the final size check.
		mFileInfo.totalSize = response.getEntity().getContentLength();
		if (mFileInfo.totalSize <= 0) {
			throw new DownloadException("101");
		} else if (mFile.exists()
				&& mFile.length() == mFileInfo.totalSize) {
			// 目标文件已完整存在，不做断点续传
		} else if (mTempFile.exists() && mTempFile.length() > 0) {
			// 获取未下载完的文件的大小，然后设置下载http的头部Range定位到.download文件的
			// 大小，来完成文件的断点续传
			mPreviousFileSize = mTempFile.length() - 1;
			// Resuming starts one byte before the temp file's end: a 5,000-byte temp file gives
			// Range bytes=4999-, and copy seeks to 4999, so that byte is written again.
			httpGet.addHeader("Range", "bytes=" + mPreviousFileSize + "-");
			// The first client is closed and a new one is opened for the ranged request; the body
			// read below comes from the ranged response.
			mHttpClient.close();
			mHttpClient = AndroidHttpClient.newInstance(TAG);
			response = mHttpClient.execute(httpGet);
		}

		long availableSize = StorageUtils.getAvailableStorage();
		// Only the bytes not yet in the temp file must fit. With a total of 10,000 and a
		// 4,000-byte temp file, 5,000 free bytes pass; 7,000 bytes still to fetch with 5,000 free
		// fail with 102.
		if (mFileInfo.totalSize - mTempFile.length() > availableSize) {
			throw new DownloadException("102");
		}

		RandomAccessFile oSavedFile = new ProgressReportingRandomAccessFile(
				mTempFile, "rw");
		// The two-value form stores the total size in the database before copying starts.
		publishProgress(0, (int) mFileInfo.totalSize);
		InputStream input = response.getEntity().getContent();
		int size = copy(input, oSavedFile);
		// Checks that this session completed the file: with a total of 10,000 and an offset of
		// 4,999, the ranged body must supply 5,001 bytes. An interrupted copy skips the check.
		if (mPreviousFileSize + size != mFileInfo.totalSize
				&& mFileInfo.totalSize != 0 && !mInterrupt) {
			throw new DownloadException("103");
		}
		return size;
	}

	private final class ProgressReportingRandomAccessFile extends
			RandomAccessFile {
		/**
		 * Running count of bytes written through this file in this session, published after each
		 * write.
		 */
		private int progress = 0;

		public ProgressReportingRandomAccessFile(File file, String mode)
				throws FileNotFoundException {
			super(file, mode);
		}

		@Override
		public void write(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
			super.write(buffer, byteOffset, byteCount);
			progress += byteCount;
			publishProgress(progress);
		}
	}

	/**
	 * 文件写保存实现
	 */
	private int copy(InputStream input, RandomAccessFile output)
			throws IOException {
		int count = 0;
		int n = 0;
		if (input == null || output == null) {
			return -1;
		}
		byte[] buffer = new byte[BUFFER_SIZE];
		BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
		try {
			// Writing starts at the resume offset and overwrites from there.
			output.seek(mPreviousFileSize);
			// mInterrupt is tested between reads, so a pause or delete takes effect once the
			// current read and write finish.
			while (!mInterrupt) {
				n = input.read(buffer, 0, BUFFER_SIZE);
				if (n == -1) {
					break;
				}
				output.write(buffer, 0, n);
				count += n;
			}
		} finally {
			// Closes the HTTP client and the streams on every exit, including an IOException from
			// a read or write.
			mHttpClient.close();
			mHttpClient = null;
			output.close();
			input.close();
			in.close();
		}
		return count;
	}

	public String getFid() {
		return mFileInfo.fid;
	}

	public String getUrl() {
		return mFileInfo.url;
	}

	public long getDownloadPercent() {
		return mDownloadPercent;
	}

	public long getDownloadSpeed() {
		return mDownloadSpeed;
	}

	/**
	 * Bytes present in the temp file counted from its start, used in the progress broadcast.
	 */
	public long getDownloadSize() {
		return mDownloadSize + mPreviousFileSize;
	}

	public NetDiskFile getFileInfo() {
		return mFileInfo;
	}

	public interface DownloadTaskListener {
		public void updateProgress(DownloadTask task);

		public void finishDownload(DownloadTask task);

		public void errorDownload(DownloadTask task, Throwable error);
	}

}
