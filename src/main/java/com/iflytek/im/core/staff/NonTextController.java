/*
 * Sends and receives file-backed chat messages by turning each one into a TransferItem and queuing
 * an upload or download task on a TransferTaskList shared with a TaskScheduler. The scheduler is
 * woken through a shared lock object. For sends, a shared callback runs after the upload: it
 * reloads the stored message, wraps its MIME type and content as JSON and hands it to the
 * TextController to send, or records status 4 on failure. Downloads report to the caller's
 * listener instead. The scheduler is started before every enqueue, and destroy stops it and wakes
 * any thread waiting on the lock.
 */
package com.iflytek.im.core.staff;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.api.IChat;
import com.iflytek.im.core.api.IChatController;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.TaskConstant;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.staff.task.BaseTransfer;
import com.iflytek.im.core.staff.task.DownloadTask;
import com.iflytek.im.core.staff.task.UploadTask;
import com.iflytek.im.core.util.FileUtils;
import com.iflytek.im.core.vo.MessageBodyVo;

import java.io.File;

import org.jivesoftware.smack.packet.Message;
import org.jxmpp.util.XmppStringUtils;

import unic.cicoco.transfer.TransferTaskList;

/**
*@desp 处理非文本类消息的发送/接收操作
*/
public class NonTextController implements IChatController
{
	private static final String TAG = NonTextController.class.getSimpleName();
	
	/**
	 * Result callback for a transfer; sendMessage passes the controller's own instance, while
	 * download passes the caller's.
	 */
	public static interface OnTransferListener{
		public void onSuccess (TransferItem item);
		public void onFailed (TransferItem item);
	}

	private TextController mTextController;
	private TransferTaskList mTransferList;
	/**
	 * Monitor for mTransferList, also held by the scheduler; every add is followed by notifyAll on
	 * it, so waiting threads see new tasks.
	 */
	private Object mTransferLocker;
	private TaskScheduler mTaskScheduler; 
	
	private OnTransferListener mTransferCallback;
	
	public NonTextController (TextController textCtl) {
		this.mTransferList = new TransferTaskList();
		this.mTransferLocker = new Object();
		this.mTextController = textCtl;
		this.mTaskScheduler = new TaskScheduler(mTransferList, mTransferLocker);
		this.mTransferCallback = new OnTransferListener() {
			
			@Override
			public void onSuccess(TransferItem item) {
				String to = item.ParticipantId;
				int msgType = item.Type;
				String msgId = item.MsgId;
				String participantId = XmppStringUtils.parseBareJid(to);
				
				MessageBean localMsg = null;
				// Type 2 items are reloaded with loadConversation and all others with loadChatMsg,
				// both keyed by msgId, so the body comes from the stored record rather than from
				// the item.
				if (msgType == 2) {
					localMsg = ChatHelper.getInstance().loadConversation(msgId);
				} else {
					localMsg = ChatHelper.getInstance().loadChatMsg(msgId);
				}
				// If the stored message or the chat cannot be found, the upload result is dropped
				// with only a warning and no status change.
				if (localMsg == null) {
					UnicLog.w(TAG, "Load LocalMsg is NULL");
					return ;
				}
				
				IChat chat = mTextController.getChat(participantId, msgType);
				if (chat == null) {
					UnicLog.w(TAG, "Cannot find Proper IChat!");
					return ;
				}
				final Message msg = new Message();
				// The stanza ID is set to the message ID so that sending and later status updates
				// refer to the same record.
				msg.setStanzaId(msgId);
				GsonBuilder builder = new GsonBuilder();
				// Only @Expose-annotated fields of MessageBodyVo are serialized into the body.
				Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();
				String data = gson.toJson(new MessageBodyVo(localMsg.getMimeType(), localMsg.getContent()));
				msg.setBody(data);
				
				mTextController.sendInternal(msgId, participantId, msg);
			}
			
			@Override
			public void onFailed(TransferItem item) {
				String msgId = item.MsgId;
				String participantId = XmppStringUtils.parseBareJid(item.ParticipantId);
				int msgType = item.Type;
				
				// Failure status 4 is both announced to listeners and stored, keyed by bare
				// participant JID and message type.
				mTextController.fireSendStatusChange(msgId, participantId, 4);
				ChatHelper.getInstance().updateStatus(msgId, participantId, 4, msgType);
			}
		};
	}
	
	@Override
	public void destroy() {
		if (mTaskScheduler != null) {
			// After the scheduler is told to stop, notifyAll wakes any thread blocked on the lock.
			mTaskScheduler.stop();
			synchronized (mTransferLocker) {
				mTransferLocker.notifyAll();
			}
		}
		
		UnicLog.mine();
	}

	
	public void download (final MessageBean aMsg, final OnTransferListener aListener) {
		this.mTaskScheduler.start();
		
		// The description holds the local target path and the content holds the server path of the
		// file.
		final String localDesc = aMsg.getDescription();
		final String participantId = aMsg.getParticipantId();
		final String msgId = aMsg.getMsgId();
		
		TransferItem item = new TransferItem();
		item.LocalPath = localDesc;
		item.ServerPath = aMsg.getContent();
		item.MimeType = aMsg.getMimeType();
		item.MsgId = msgId;
		item.ParticipantId = participantId;
		item.Type = aMsg.getMsgType();
		item.Mode = TaskConstant.MODE_DOWNLOAD;
		item.Status = TaskConstant.STATUS_PENDING;
		item.FileLength = aMsg.getFileLength();
		item.FileTime = aMsg.getTimestamp();
		
		// The target path is stored and the view refreshed before the task is queued, so the UI
		// shows it while the transfer is still pending.
		ChatHelper.getInstance().updateDesc(msgId, aMsg.getMsgType(), localDesc);
		this.mTextController.fireMessageRefresh(participantId);
		
		BaseTransfer downTask = new DownloadTask(item, aListener);
		synchronized (this.mTransferLocker) {
			this.mTransferList.add(downTask);
			this.mTransferLocker.notifyAll();
		}
	}

	/**
	 * 第一次发送，需要对文件内容计算MD5，上传成功后再发送消息
	 * 
	 * @param aMsg
	 */
	@Override
	public void sendMessage(final MessageBean aMsg) {
		final String localDesc = aMsg.getDescription();
		// A message without a regular file at its description path is never queued and gets no
		// status change.
		if (TextUtils.isEmpty(localDesc))
			return ;
		
		File uploadFile = new File(localDesc);
		if (!uploadFile.exists() || !uploadFile.isFile())
			return ;
		
		this.mTaskScheduler.start(); 
		
		TransferItem item = new TransferItem();
		item.LocalPath = localDesc;
		item.MimeType = aMsg.getMimeType();
		item.MsgId = aMsg.getMsgId();
		item.Type = aMsg.getMsgType();
		item.ParticipantId = aMsg.getParticipantId();
		item.Mode = TaskConstant.MODE_UPLOAD;
		item.Status = TaskConstant.STATUS_PENDING;
		item.FileLength = aMsg.getFileLength();
		item.FileTime = uploadFile.lastModified();
		item.MD5 = FileUtils.getFileMD5(uploadFile);
		// For MIME type 2 the message extra is carried along as Seconds.
		if (item.MimeType == 2)
			item.Seconds = aMsg.getExtra();
		
		
		// 消息内容暂存文件MD5
		aMsg.setContent(item.MD5);
		ChatHelper.getInstance().saveChatMsg(aMsg);
		
		BaseTransfer upTask = new UploadTask(item, this.mTransferCallback);
		synchronized (this.mTransferLocker) {
			this.mTransferList.add(upTask);
			this.mTransferLocker.notifyAll();
		}
	}
}
