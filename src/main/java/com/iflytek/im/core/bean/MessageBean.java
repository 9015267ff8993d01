/*
 * Holds one chat message, both for outgoing messages and for local notices. The static builders
 * make outgoing ones with a random UUID id, status 2, the current time and the peer's bare JID;
 * the file and voice builders also store the local path and size. getSmackMessage turns a bean
 * into a smack stanza whose id is msgId and whose body is JSON of mimeType and content. equals and
 * hashCode look only at the conversation, never at the message itself.
 */
package com.iflytek.im.core.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.core.vo.MessageBodyVo;

import org.jivesoftware.smack.packet.Message;
import org.jxmpp.util.XmppStringUtils;

import java.io.File;
import java.util.UUID;

/**
 * 一条消息. mimeType: -1 提示, 0 文本, 1 图片, 2 语音, 3 文件; msgType: 1 单聊, 2 群聊;
 * status: 1 接收, 2 发送中, 3 已送达, 4 超时, 5 被拒
 */
public class MessageBean {

	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	private String msgId;
	private int mimeType;
	private int msgType;
	private String content;
	private String participantId;
	private String senderId;
	private int status;
	private long timestamp;
	/**
	 * For file and voice messages, the local file path set by buildSendNon.
	 */
	private String description;
	/**
	 * File name for file messages, recorded length in seconds for voice messages.
	 */
	private String extra;
	private long fileLength;
	private int offlineCount;
	private int unReadCount;
	private boolean showTime;

	public MessageBean(String msgId) {
		this.msgId = msgId;
	}

	public MessageBean(String msgId, int mimeType, int msgType, String content,
			String participantId, int status, long timestamp) {
		this.msgId = msgId;
		this.mimeType = mimeType;
		this.msgType = msgType;
		this.content = content;
		this.participantId = participantId;
		this.status = status;
		this.timestamp = timestamp;
	}

	/**
	 * Copies every field; the String fields are shared, which is harmless since String is
	 * immutable.
	 */
	public static MessageBean newInstance(MessageBean src) {
		MessageBean b = new MessageBean(src.msgId, src.mimeType, src.msgType, src.content,
				src.participantId, src.status, src.timestamp);
		b.senderId = src.senderId;
		b.description = src.description;
		b.extra = src.extra;
		b.fileLength = src.fileLength;
		b.offlineCount = src.offlineCount;
		b.unReadCount = src.unReadCount;
		b.showTime = src.showTime;
		return b;
	}

	private static MessageBean buildSend(String participantId, int msgType, int mimeType, String content) {
		MessageBean b = new MessageBean(UUID.randomUUID().toString(), mimeType, msgType, content,
				XmppStringUtils.parseBareJid(participantId), 2, System.currentTimeMillis());
		b.senderId = CoreConfig.myPureJid();
		return b;
	}

	public static MessageBean buildSendTxt(String participantId, int msgType, String content) {
		return buildSend(participantId, msgType, 0, content);
	}

	public static MessageBean buildSendInfo(String to, int msgType, String content) {
		return buildSend(to, msgType, -1, content);
	}

	public static MessageBean buildSendNon(String participantId, int msgType, String path, int mimeType) {
		MessageBean b = buildSend(participantId, msgType, mimeType, null);
		b.description = path;
		// File.length gives 0 for a path that does not exist, so a missing file yields a
		// zero-length message instead of an error.
		b.fileLength = new File(path).length();
		return b;
	}

	public static MessageBean buildSendFile(String participantId, int msgType, String path) {
		MessageBean b = buildSendNon(participantId, msgType, path, 3);
		b.extra = new File(path).getName();
		return b;
	}

	public static MessageBean buildSendVoice(String participantId, int msgType, String path, int seconds) {
		MessageBean b = buildSendNon(participantId, msgType, path, 2);
		b.extra = String.valueOf(seconds);
		return b;
	}

	/** 本地提示消息, 不发送 */
	public static MessageBean buildInfoMsg(String participantId, String content, long timestamp, int msgType) {
		// Status 1 is used and the timestamp comes from the caller; no senderId is set.
		return new MessageBean(UUID.randomUUID().toString(), -1, msgType, content, participantId, 1, timestamp);
	}

	/** 失败的消息重新发送: 同一 id, 状态回到发送中 */
	public static void repairSendTxt(MessageBean bean) {
		bean.status = 2;
		bean.timestamp = System.currentTimeMillis();
	}

	/** 按 id 发送的 smack 消息, 回执按此 id 匹配 */
	public Message getSmackMessage() {
		// msgType 2 is sent as groupchat, every other type as chat, addressed to participantId.
		Message msg = new Message(participantId, msgType == 2 ? Message.Type.groupchat : Message.Type.chat);
		msg.setStanzaId(msgId);
		msg.setBody(GSON.toJson(new MessageBodyVo(mimeType, content)));
		return msg;
	}

	public void showTime() {
		showTime = true;
	}

	public boolean needTimeShow() {
		return showTime;
	}

	public String getMsgId() {
		return msgId;
	}

	public int getMimeType() {
		return mimeType;
	}

	public void setMimeType(int mimeType) {
		this.mimeType = mimeType;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getParticipantId() {
		return participantId;
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public int getOfflineCount() {
		return offlineCount;
	}

	public void setOfflineCount(int offlineCount) {
		this.offlineCount = offlineCount;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	/** 同一会话(参与者与类型)的消息相等, 用于通知栏按联系人计数 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MessageBean)) return false;
		MessageBean m = (MessageBean) o;
		// Two beans with different ids but the same peer and type are equal, so a HashSet keeps
		// one per conversation.
		return msgType == m.msgType && TextUtils.equals(participantId, m.participantId);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null participant hashes to msgType alone; participant "a" with
		// type 1 gives 97 * 31 + 1 = 3008.
		return participantId == null ? msgType : participantId.hashCode() * 31 + msgType;
	}
}
