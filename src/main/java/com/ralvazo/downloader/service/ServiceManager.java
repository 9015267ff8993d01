/*
 * Process-wide singleton that binds to DownloadService when created and forwards task operations
 * to it over the IDownloadService binder. The binder arrives asynchronously in onServiceConnected,
 * so each forwarding method does nothing while mService is still null, and a RemoteException is
 * only logged. disConnectService unbinds and stops the service, then clears the singleton so the
 * next getInstance binds again.
 */
package com.ralvazo.downloader.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.iflytek.gansuyun.file.NetDiskFile;
import com.ralvazo.downloader.aidl.IDownloadService;

import java.util.List;

public class ServiceManager {
	private static ServiceManager mManager;
	/**
	 * Null until onServiceConnected runs; calls made before then are dropped.
	 */
	private IDownloadService mService;
	private Context mContext;
	private ServiceConnection mConn;

	private final String TAG = ServiceManager.class.getSimpleName();
	
	private ServiceManager(Context context) {
		this.mContext = context;
		initConn();
	}

	/**
	 * The context from the first call is kept for binding and unbinding; later calls return the
	 * same instance and ignore their context.
	 */
	public static ServiceManager getInstance(Context context) {
		if (mManager == null) {
			mManager = new ServiceManager(context);
		}

		return mManager;
	}

	private void initConn() {
		mConn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IDownloadService.Stub.asInterface(service);
			}
		};

		connectService();
	}

	public void connectService() {
		Intent intent = new Intent(
				"com.ralvazo.downloader.service.DownloadService");
		// A service is bound by an explicit intent only; BIND_AUTO_CREATE also creates it.
		intent.setClass(mContext, DownloadService.class);
		mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
	}

	public void disConnectService() {
		mContext.unbindService(mConn);
		mContext.stopService(new Intent(
				"com.ralvazo.downloader.service.DownloadService").setClass(mContext, DownloadService.class));
		// mService still holds the binder obtained at connection, so this pause request is
		// forwarded rather than skipped.
		pauseAllTask();
		mManager = null;
	}
	
	public void addTask(NetDiskFile file){
		
		
	}

	/**
	 * 向service发送一个任务列表
	 */
	public void addTasks(List<NetDiskFile> listFiles) {
		if (mService != null) {
			try {
				mService.addTasks(listFiles);
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

	}

	/**
	 * 通知service暂停某个任务
	 */
	public void pauseTask(NetDiskFile file) {
		if (mService != null) {
			try {
				mService.pauseTask(file);
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * 通知service暂停所有任务
	 */
	public void pauseAllTask() {
		if (mService != null) {
			try {
				mService.pauseAllTask();
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * 通知service删除一个任务
	 */
	public void deleteTask(NetDiskFile file) {
		if (mService != null) {
			try {
				mService.deleteTask(file);
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * 通知service继续一个任务
	 */
	public void continueTask(NetDiskFile file) {
		if (mService != null) {
			try {
				mService.continueTask(file);
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

}
