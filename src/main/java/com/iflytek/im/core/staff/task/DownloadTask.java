/*
 * Download task whose getTransmitter() builds a DownloadTransmitter for the item, wiring the
 * inherited status callback into its options so the download outcome flows back through
 * BaseTransfer's callback.
 */
package com.iflytek.im.core.staff.task;

import com.iflytek.im.core.staff.NonTextController;
import com.iflytek.im.core.staff.TransferItem;
import com.iflytek.im.core.staff.transmit.DownloadTransmitter;

import unic.cicoco.transfer.transmit.ITransmitter;
import unic.cicoco.transfer.transmit.TransmitterOptions;

/**
 * 下载图片或者音频的任务
 */
public class DownloadTask extends BaseTransfer {

	public DownloadTask(TransferItem chatItem, NonTextController.OnTransferListener l) {
		super(chatItem, l);
	}

	@Override
	protected ITransmitter getTransmitter() {
		TransmitterOptions options = new TransmitterOptions.Builder()
				.setStatusCallback(mCallback).build();
		// mItem is cast because the transmitter constructor takes a TransferItem.
		TransferItem temp = (TransferItem) mItem;
		return new DownloadTransmitter(temp, options);
	}
}
