/*
 * Builds a get IQ that asks the server for chat history, and also carries the decoded reply. The
 * four-argument constructor stores peer, count, time and type, and getIQChildElementBuilder writes
 * them as attributes b, l and t on an empty query element in the chatlogs namespace. On replies,
 * HistoryMsgProvider creates an instance with the no-argument constructor and fills
 * historyContent.
 */
package com.iflytek.im.smack.history;

import com.iflytek.im.vo.HistoryMsgVo;

import org.jivesoftware.smack.packet.IQ;

/**
 * <iq type='get'>
 * 	 <query xmlns='iflytek:iq:chatlogs' b='0' l='10'/>
 * </iq>
 */

public class HistoryMsg extends IQ {

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "iflytek:iq:chatlogs";
	private HistoryMsgVo historyContent;
	private int historySize;
	private long timestamp;
	private int msgType;

	/**
	 * Used by HistoryMsgProvider for replies, so type, target and the numeric fields keep their
	 * defaults.
	 */
	public HistoryMsg() {
		super(ELEMENT, NAMESPACE);
	}
	
	public HistoryMsg(String to, int size, long time, int type) {
		super(ELEMENT, NAMESPACE);
		this.setType(Type.get);
		this.setTo(to);
		this.msgType = type;
		this.historySize = size;
		this.timestamp = time;
	}

	
	public HistoryMsgVo getHistoryContent() {
		return historyContent;
	}

	public void setHistoryContent(HistoryMsgVo historyContent) {
		this.historyContent = historyContent;
	}

	
	
	public int getHistorySize() {
		return historySize;
	}

	public void setHistorySize(int historySize) {
		this.historySize = historySize;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	protected
	IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {

		// The opt variants write an attribute only for non-negative values, so a negative size,
		// time or type is left off the request.
		xml.optLongAttribute("b", timestamp);
		xml.optIntAttribute("l", historySize);
		xml.optIntAttribute("t", msgType);
		// Closes the element as "<query .../>", so nothing can follow as body text.
		xml.setEmptyElement();
		return xml;

	}
}
