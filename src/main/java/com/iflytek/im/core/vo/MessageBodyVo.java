/*
 * Gson model of a message body. Only mimeType and content are written out when serializing. The
 * other fields are marked @Expose(serialize = false), so they are filled only when incoming JSON
 * is parsed.
 */
package com.iflytek.im.core.vo;

import com.google.gson.annotations.Expose;

/**
 * 消息体内容
 */
public class MessageBodyVo {

	/**
	 * An outgoing body is built from its type and content alone, and every other field keeps its
	 * default, so time stays 0 unless a parsed message supplies a value.
	 */
	public MessageBodyVo(int mimeType, String content) {
		super();
		this.mimeType = mimeType;
		this.content = content;
	}

	@Expose
	private int mimeType;
	@Expose
	private String content;

	@Expose(serialize = false)
	private long time = 0;

	@Expose(serialize = false)
	private String originalUrl;

	@Expose(serialize = false)
	private String fileName;

	@Expose(serialize = false)
	private long fileSize;

	@Expose(serialize = false)
	private int unreadSize;

	@Expose(serialize = false)
	private int offlineSize;
	
	@Expose(serialize = false)
	private int seconds;

	public int getMimeType() {
		return mimeType;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public int getSeconds() {
		return seconds;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getUnreadSize() {
		return unreadSize;
	}

	public int getOfflineSize() {
		return offlineSize;
	}

	@Override
	public String toString() {
		// Prints every field, including the ones that are only read from JSON.
		return "MessageBodyVo{" +
				"mimeType=" + mimeType +
				", content='" + content + '\'' +
				", time=" + time +
				", originalUrl='" + originalUrl + '\'' +
				", fileName='" + fileName + '\'' +
				", fileSize=" + fileSize +
				", unreadSize=" + unreadSize +
				", offlineSize=" + offlineSize +
				", seconds=" + seconds +
				'}';
	}
}
