/*
 * Read-only Gson model for one message in a history response. Every field carries @Expose, so each
 * one takes part when the Gson instance skips unannotated fields. With no setters or constructor,
 * the values come only from deserialization.
 */
package com.iflytek.im.core.vo;

import com.google.gson.annotations.Expose;

/**
 * 接口返回的每一条消息
 */
public class HistoryItemVo {

	@Expose
	private int seconds;

	@Expose
	private String originalUrl;

	@Expose
	private String fileName;

	@Expose
	private long fileSize;

	@Expose
	private String content;

	@Expose
	private int mimeType;

	@Expose
	private String msgId;

	@Expose
	private String receiver;

	@Expose
	private long sendTime;

	@Expose
	private String sender;

	public int getSeconds() {
		return seconds;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getContent() {
		return content;
	}

	public int getMimeType() {
		return mimeType;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getReceiver() {
		return receiver;
	}

	public long getSendTime() {
		return sendTime;
	}

	public String getSender() {
		return sender;
	}
}
