/*
 * Defines the download service's binder interface in the layout the AIDL tool produces. The Proxy
 * writes each call into a Parcel, and Stub.onTransact reads it back and dispatches it to the
 * service's methods. Both sides must agree on the descriptor, the transaction codes and the parcel
 * layout: the interface token, then either a typed list or a presence flag followed by one
 * NetDiskFile.
 */
package com.ralvazo.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.iflytek.gansuyun.file.NetDiskFile;

import java.util.List;

/**
 * The download service's binder interface (the shape the AIDL tool gives). In-process callers get
 * the service's own Stub; other processes go through the Proxy.
 */
public interface IDownloadService extends IInterface {

	void addTasks(List<NetDiskFile> fileInfos) throws RemoteException;

	void pauseTask(NetDiskFile file) throws RemoteException;

	void pauseAllTask() throws RemoteException;

	void deleteTask(NetDiskFile file) throws RemoteException;

	void continueTask(NetDiskFile file) throws RemoteException;

	abstract class Stub extends Binder implements IDownloadService {
		/**
		 * Must be the same in caller and service; enforceInterface rejects a transaction whose
		 * token differs.
		 */
		private static final String DESCRIPTOR = "com.ralvazo.downloader.aidl.IDownloadService";
		/**
		 * Codes run in sequence from FIRST_CALL_TRANSACTION, and onTransact's range check relies
		 * on that. A new method needs the next code and a wider check.
		 */
		static final int TRANSACTION_addTasks = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_pauseTask = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_pauseAllTask = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_deleteTask = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_continueTask = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			// Registers this object under the descriptor, so queryLocalInterface in the same
			// process returns it directly.
			attachInterface(this, DESCRIPTOR);
		}

		public static IDownloadService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IDownloadService) {
				return (IDownloadService) local;
			}
			// A binder from another process has no local interface, so its calls go through the
			// Proxy and are marshalled.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				// Answers the system's query for which interface this binder implements.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_addTasks || code > TRANSACTION_continueTask) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			if (code == TRANSACTION_addTasks) {
				addTasks(data.createTypedArrayList(NetDiskFile.CREATOR));
			} else if (code == TRANSACTION_pauseAllTask) {
				pauseAllTask();
			} else {
				// A leading int of 0 stands for a null file, matching Proxy.call, so the service
				// methods may receive null.
				NetDiskFile file = data.readInt() != 0 ? NetDiskFile.CREATOR.createFromParcel(data) : null;
				if (code == TRANSACTION_pauseTask) {
					pauseTask(file);
				} else if (code == TRANSACTION_deleteTask) {
					deleteTask(file);
				} else {
					continueTask(file);
				}
			}
			// Tells the caller's readException that the call completed normally.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IDownloadService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void addTasks(List<NetDiskFile> fileInfos) throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				// writeTypedList writes -1 for a null list, which createTypedArrayList turns back
				// into null on the service side.
				data.writeTypedList(fileInfos);
				call(TRANSACTION_addTasks, data);
			}

			@Override
			public void pauseTask(NetDiskFile file) throws RemoteException {
				call(TRANSACTION_pauseTask, file);
			}

			@Override
			public void pauseAllTask() throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				call(TRANSACTION_pauseAllTask, data);
			}

			@Override
			public void deleteTask(NetDiskFile file) throws RemoteException {
				call(TRANSACTION_deleteTask, file);
			}

			@Override
			public void continueTask(NetDiskFile file) throws RemoteException {
				call(TRANSACTION_continueTask, file);
			}

			private void call(int code, NetDiskFile file) throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				if (file != null) {
					data.writeInt(1);
					file.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				call(code, data);
			}

			/**
			 * Transacts synchronously (flags 0) and rethrows any exception the service wrote into
			 * the reply. Both parcels are always recycled, so data must not be touched after this
			 * call.
			 */
			private void call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
