/*
 * Uploads local files to a cloud drive one at a time. startUpload stamps each selected IFileInfo,
 * adds it to the uploading list and submits an UploadTask to a single-thread executor. Each task
 * first checks the file's MD5 with the server. If the server already has the file, the task only
 * registers it; otherwise it fetches upload parameters, posts the file as multipart form data with
 * progress events, and registers it through afterUploaded. uploadResult then moves the entry to
 * the uploaded or failure list, or just drops it when stopped, records successes through
 * DBUploadManager and posts a refresh event.
 */
package com.iflytek.gansuyun.mgr;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.iflytek.gansuyun.db.DBUploadManager;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.file.IFileInfo;
import com.iflytek.gansuyun.models.UploadParamsModel;
import com.iflytek.gansuyun.utilities.okhttp.ProgressRequestBody;
import com.iflytek.gansuyun.utilities.okhttp.ProgressRequestListener;
import com.iflytek.utilities.HttpRequest;
import com.loopj.android.http.RequestParams;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadManager {

	private static String TAG = FileUploadManager.class.getSimpleName();

	/**
	 * One worker thread, so submitted tasks run strictly one after another; isPermitAddTask
	 * compares against this same limit.
	 */
	private static final int MAX_THREAD_NUM = 1;
	private static FileUploadManager instance;
	private static final Object syncObj = new Object();

	private static OkHttpClient mOkHttpClient = new OkHttpClient();

	// 已上传、上传中、上传失败的文件
	private List<IFileInfo> uploadedFiles = Collections
			.synchronizedList(new ArrayList<IFileInfo>());
	private List<IFileInfo> uploadingFiles = Collections
			.synchronizedList(new ArrayList<IFileInfo>());
	private List<IFileInfo> uploadFailureFiles = Collections
			.synchronizedList(new ArrayList<IFileInfo>());

	/**
	 * Tasks not yet finished or stopped, searched by uploadId when stopping; caller threads and
	 * the worker both touch it.
	 */
	private ArrayList<UploadTask> taskList = new ArrayList<UploadTask>();

	private ThreadPoolExecutor executorService = (ThreadPoolExecutor) Executors
			.newFixedThreadPool(MAX_THREAD_NUM);

	/**
	 * Sent as uid and pid by afterUploaded, which replaces a null pid with an empty string.
	 */
	private String mUid, mPid;

	public void setUid(String uid) {
		mUid = uid;
	}

	public void setPid(String pid) {
		mPid = pid;
	}

	static {
		mOkHttpClient.setConnectTimeout(10000, TimeUnit.SECONDS);
	}

	/**
	 * 获取上传管理器实例
	 * 
	 * @return
	 */
	public static FileUploadManager getInstance() {
		// stopAllUploadTask and setInstanceNull clear the instance, after which the next call
		// builds a fresh manager and reloads from the database.
		if (null == instance) {
			synchronized (syncObj) {
				instance = new FileUploadManager();
			}
		}

		return instance;
	}

	private FileUploadManager() {
		initData();
	}

	/**
	 * 开始上传并初始化数据
	 * 
	 * @param map
	 */
	public void startUpload(Map<String, IFileInfo> map, String uploadDirId) {
		Iterator iter = map.keySet().iterator();
		IFileInfo value = null;
		while (iter.hasNext()) {
			Log.d("TIMES", "-----" + System.currentTimeMillis());
			String key = iter.next().toString();
			value = map.get(key);
			// Added before the task is submitted so getUploadFile can find the entry when the
			// worker runs.
			uploadingFiles.add(value);
			// uploadId is the key getUploadFile and stopUploadTask search by; the 1 ms sleep below
			// makes the next entry's millisecond stamp differ, so ids stay distinct.
			value.uploadId = System.currentTimeMillis();
			value.date = String.valueOf(System.currentTimeMillis());
			value.uploadDirId = uploadDirId;
			value.selected = false;
			UploadTask uploadTask = new UploadTask(value.uploadId);
			// 记录每个线程的状态
			taskList.add(uploadTask);
			executorService.submit(uploadTask);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public int getTaskCount() {
		return taskList.size();
	}

	/**
	 * 允许添加任务的条件
	 * 
	 * @return
	 */
	public boolean isPermitAddTask() {
		// True only while the single worker thread is idle.
		return executorService.getActiveCount() < MAX_THREAD_NUM;
	}

	public void stopAllUploadTask() {
		while (taskList.size() != 0) {
			UploadTask uploadTask = taskList.remove(0);
			uploadTask.stopTask();
		}
		// Clearing the singleton makes the next getInstance build a new manager; shutdownExecutor
		// is the variant that also stops the pool.
		instance = null;
	}

	public void shutdownExecutor() {
		while (taskList.size() != 0) {
			UploadTask uploadTask = taskList.remove(0);
			uploadTask.stopTask();
		}
		executorService.shutdownNow();
	}

	public void stopUploadTask(long uploadId) {
		Iterator<UploadTask> it = taskList.iterator();// 重新设置迭代器,避免多线程修改
		while (it.hasNext()) {
			UploadTask tmp = it.next();// 如果不重新设置迭代器，执行到这里就出现异常
			if (uploadId == tmp.uploadId) {
				// Removing the task from the executor only affects a task still queued; for a
				// running one, the flag and the cancel in stopTask are what act.
				tmp.isWorking = false;
				executorService.remove(tmp);
				tmp.stopTask();
				it.remove();
			}
		}
	}

	/**
	 * 获得当前上传任务文件
	 * 
	 * @param uploadId
	 * @return
	 */
	private IFileInfo getUploadFile(long uploadId) {
		// Linear search by uploadId; returns null once the entry has left the uploading list.
		for (int i = 0; i < uploadingFiles.size(); i++) {
			if (uploadId == uploadingFiles.get(i).uploadId)
				return uploadingFiles.get(i);
		}
		return null;
	}

	class UploadTask implements Runnable {

		public long uploadId;
		private Request request;

		public UploadTask(long uploadId) {
			this.uploadId = uploadId;
			// Field initializers run before this body, so the initializer below does not undo this
			// flag.
			isWorking = true;
		}

		public boolean isWorking = false;

		/**
		 * Clears the flag first, then cancels the HTTP call if one has been built; before that
		 * point only the flag stops the task.
		 */
		public void stopTask() {
			isWorking = false;
			if (request != null)
				mOkHttpClient.cancel(request);
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		public void run() {
			// 将任务状态更新为正在上传中
			if (isWorking) {
				final IFileInfo iFileInfo = getUploadFile(uploadId);
				iFileInfo.uploadStatus = 1;
				iFileInfo.uploadProgress = 0;
				EventBus.getDefault().post(
						new BaseEvents(EventsConfig.FILE_UPLOAD_PROGRESS));

				// When the MD5 check finds the file on the server, thunderUpload has already
				// called uploadResult, so the upload branch is skipped.
				boolean bExist = thunderUpload(iFileInfo);
				if (!bExist) {
					try {
						UploadParamsModel uploadedModel = new UploadParamsModel(
								HttpRequest.sendGet(
										"http://pan.cloud.example:9101/pan/getBeforeInfo",
										"filePath="
												+ URLEncoder.encode(
														iFileInfo.name, "utf-8")));

						// A parameter response without a host counts as failure and lands in the
						// catch with status 3.
						if (uploadedModel == null
								|| uploadedModel.getHost() == null)
							throw new Exception("获取上传参数失败");

						File file = new File(iFileInfo.path);
						RequestBody fileBody = RequestBody.create(
								MediaType.parse("application/octet-stream"),
								file);
						// 多块提交，上传的url比较复杂，不能用简单的post来上传
						MultipartBuilder multipartBody = new MultipartBuilder()
								.type(MultipartBuilder.FORM)
								.addFormDataPart("appKey",
										uploadedModel.getAppKey())
								.addFormDataPart("contextId",
										uploadedModel.getContextId())
								.addFormDataPart("expires",
										uploadedModel.getExpires())
								.addFormDataPart("token",
										uploadedModel.getToken())
								.addPart(
										Headers.of("Content-Disposition",
												"form-data; name=file"),
										fileBody);

						RequestBody requestBody = multipartBody.build();
						request = new Request.Builder()
								.url(uploadedModel.getHost())
								.post(new ProgressRequestBody(requestBody,
										new ProgressRequestListener() {
											@Override
											public void onRequestProgress(
													long bytesWritten,
													long contentLength,
													boolean done) {

												int percent;
												// Capped at 99 until the server confirms, e.g.
												// 512000 of 1024000 bytes gives 50, while all bytes
												// written gives 100, which is clamped to 99.
												if (((int) (bytesWritten
														/ (float) contentLength * 100F)) <= 99)
													percent = (int) (bytesWritten
															/ (float) contentLength * 100F);
												else
													percent = 99;
												// Only increases are published, so repeated
												// callbacks at the same percent post no event.
												if (percent > iFileInfo.uploadProgress) {
													iFileInfo.uploadProgress = percent;
													EventBus.getDefault()
															.post(new BaseEvents(EventsConfig.FILE_UPLOAD_PROGRESS));
												}
											}
										})).build();
						Response response;
						response = mOkHttpClient.newCall(request).execute();
						if (response.isSuccessful()) {
							// If the task was stopped while the request was in flight but the
							// request still succeeded, the file is not registered and gets status
							// 5, which uploadResult treats as stopped.
							if (isWorking) {
								uploadedModel = new UploadParamsModel("",
										response.body().string());
								// The upload reply is parsed as another UploadParamsModel; a
								// missing contextId counts as failure.
								if (uploadedModel.getContextId() != null) {
									afterUploaded(uploadedModel, iFileInfo);
								} else {
									throw new Exception("上传出错");
								}
							} else {
								iFileInfo.uploadStatus = 5;
							}
						} else {
							throw new IOException("Unexpected code "
									+ response);
						}
					} catch (Exception e) {
						// Any failure in this branch, including a cancelled call or a status
						// outside 2xx, becomes status 3.
						iFileInfo.uploadStatus = 3;// 上传失败;
					} finally {
						// Runs on every outcome of the upload branch, and uploadResult removes the
						// entry from the uploading list in each case.
						uploadResult(iFileInfo);
					}// finally end
				}
			}
		}// run end
	}

	public List<IFileInfo> getUploadedFiles() {
		return uploadedFiles;
	}

	public List<IFileInfo> getUploadingFiles() {
		return uploadingFiles;
	}

	public List<IFileInfo> getUploadFailureFiles() {
		return uploadFailureFiles;
	}

	/**
	 * 初始化。若曾经有上传过任务，初始化上传成功文件
	 */
	private void initData() {
		// Records from the database are added first; then a blank IFileInfo goes at index 0 of
		// each list as a placeholder, ahead of them.
		uploadedFiles.addAll(DBUploadManager.getInstance().query());
		uploadingFiles.add(0, new IFileInfo());
		uploadedFiles.add(0, new IFileInfo());
		uploadFailureFiles.add(0, new IFileInfo());
	}

	/**
	 * Any non-empty reply counts as success; its content is not parsed.
	 */
	private boolean isUploadSuccess(String result) throws JSONException {
		if (result != null && !"".equals(result)) {
			return true;
		} else {
			return false;
		}
	}

	// 上传结果
	private void uploadResult(IFileInfo iFileInfo) {
		// Status 2 means registered on the server and 5 means stopped; anything else is forced to
		// 3 and treated as failure.
		if (iFileInfo.uploadStatus == 2) {
			iFileInfo.selected = false;
			// Inserting at index 1, just after the placeholder, keeps the newest entries first.
			uploadedFiles.add(1, iFileInfo);
			uploadingFiles.remove(iFileInfo);

			iFileInfo.date = String.valueOf(System.currentTimeMillis());
			// The record's row id, as query() gives it, so deleting the record deletes its row.
			iFileInfo.uploadId = DBUploadManager.getInstance().add(iFileInfo);
		} else if (iFileInfo.uploadStatus == 5) {
			iFileInfo.selected = false;
			uploadingFiles.remove(iFileInfo);
		} else {
			iFileInfo.uploadStatus = 3;
			iFileInfo.selected = false;
			iFileInfo.date = String.valueOf(System.currentTimeMillis());
			uploadingFiles.remove(iFileInfo);
			uploadFailureFiles.add(1, iFileInfo);
		}
		taskList.remove(this);
		// Posted for every outcome so the lists shown can be refreshed.
		EventBus.getDefault().post(new BaseEvents(EventsConfig.REFRESH_UPLOAD_FILES));
	}

	public void setInstanceNull() {
		instance = null;
	}

	/**
	 * 若文件已存在，不再上传
	 */
	private boolean thunderUpload(IFileInfo iFileInfo) {
		// Returns true only when the server reports a match and its JSON parses. A missing file,
		// an empty or literal "null" reply, or bad JSON leads to a normal upload instead.
		boolean bExist = false;
		File file = new File(iFileInfo.path);
		if (file.exists()) {
			String md5 = getFileMD5(file);
			String out = HttpRequest.sendGet(
					"http://pan.cloud.example:9101/pan/checkMd5", "md5="
							+ md5);
			if (out != null && !"null".equals(out) && !"".equals(out)) {
				try {
					JSONObject json = new JSONObject(out);
					UploadParamsModel uploadedModel = new UploadParamsModel();
					uploadedModel.setLength(json.optLong("length"));
					uploadedModel.setMd5(json.optString("md5"));
					uploadedModel.setUrl(json.optString("url"));
					// Registration uses the url, md5 and length the server returned rather than
					// values from the local file.
					afterUploaded(uploadedModel, iFileInfo);
					uploadResult(iFileInfo);
					bExist = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return bExist;
	}

	/**
	 * 上传完毕后向服务器提交文件信息
	 * 
	 * @param uploadedModel
	 * @param iFileInfo
	 * @throws JSONException
	 */
	private void afterUploaded(UploadParamsModel uploadedModel,
			IFileInfo iFileInfo) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("uid", mUid);
		// Stored back into the field, so later calls also send an empty pid instead of null.
		mPid = (mPid == null ? "" : mPid);
		params.put("pid", mPid);
		params.put("parentDirId", iFileInfo.uploadDirId);
		try {
			// File name and url are URL-encoded before they go into the params.
			params.put("filename",
					URLEncoder.encode(iFileInfo.name, "utf-8"));
			params.put("url", URLEncoder.encode(uploadedModel.getUrl(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("platform", "jiangxi");
		params.put("md5", uploadedModel.getMd5());
		params.put("length", uploadedModel.getLength());
		// The params are rendered as a query string and sent with a GET; success then depends only
		// on the reply being non-empty.
		String response = HttpRequest.sendGet(
				"http://pan.cloud.example:9101/pan/afterUpload",
				params.toString());

		if (isUploadSuccess(response)) {
			iFileInfo.uploadStatus = 2;
		} else
			iFileInfo.uploadStatus = 3;
	}

	/**
	 * 获取文件的md5进行校验
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileMD5(File file) {
		// A directory or a missing path returns null, and so does any read error below.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads in 1 KB chunks so the whole file is never held in memory at once.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Zero-padded to 32 hex digits, as the server writes the md5 it checks against.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}

}
