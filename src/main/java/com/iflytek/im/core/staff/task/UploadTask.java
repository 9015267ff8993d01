/*
 * Upload task that supplies an UploadTransmitter for the item, passing the inherited status
 * callback in its options so upload success or failure reaches the listener given to the
 * constructor.
 */
package com.iflytek.im.core.staff.task;

import com.iflytek.im.core.staff.NonTextController;
import com.iflytek.im.core.staff.TransferItem;
import com.iflytek.im.core.staff.transmit.UploadTransmitter;

import unic.cicoco.transfer.transmit.ITransmitter;
import unic.cicoco.transfer.transmit.TransmitterOptions;

/**
 * 上传图片或音频的任务
 */
public class UploadTask extends BaseTransfer {

	private static final String TAG = UploadTask.class.getSimpleName();

	/**
	 * 
	 * @param chatItem
	 *            音频描述
	 * @param l
	 *            上传结束的回调
	 */
	public UploadTask(TransferItem chatItem, NonTextController.OnTransferListener l) {
		super(chatItem, l);

	}

	/**
	 * 返回上传下载的实现类
	 */
	@Override
	protected ITransmitter getTransmitter() {
		// Each call builds new options and a new transmitter, but all of them share the task's
		// single callback.
		TransmitterOptions options = new TransmitterOptions.Builder()
				.setStatusCallback(mCallback)
				.build();
		TransferItem temp = (TransferItem) mItem;
		return new UploadTransmitter(temp, options);
	}
}
