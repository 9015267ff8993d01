/*
 * Holds a Smack message waiting to be resent, together with its participant, remaining attempts
 * and next resend time. Spare instances are kept in a static linked free list, capped at 50, that
 * obtain and recycle share under one lock.
 */
package com.iflytek.im.core.staff;

import org.jivesoftware.smack.packet.Message;

/**
*@desp 重发消息封装类
*/
public class ResendMsg {

	//默认重发次数
	private static final int DEFAULT_RESEND_TIMES = 3; 
	//对象池最大数量
	private static final int MAX_POOL_SIZE = 50; 
	
	//对象池实例
	private static ResendMsg sPool; 
	private static final Object sPoolSync = new Object();
	private static int sPoolSize = 0;
	
	Message smackMessage = null;
	String participantId = null;
	int resendTimes = DEFAULT_RESEND_TIMES;  //重发次数计数
	long nextResendTimePoint = 0; 
	
	private ResendMsg next;
	
	private ResendMsg () {}
	
	String stanzaId () {
		return smackMessage != null ? smackMessage.getStanzaId() : "";
	}
	
	/**
	 * True once at least one attempt has been used; for example, resendTimes of 2 out of 3 gives
	 * true.
	 */
	boolean isResend () {
		return resendTimes < DEFAULT_RESEND_TIMES;
	}
	
	public static ResendMsg obtain () {
		synchronized (sPoolSync) {
			if (sPool != null) {
				ResendMsg m = sPool;
				sPool = m.next;
				m.next = null;
				sPoolSize--;
				return m;
			}
		}
		return new ResendMsg();
	}
	
	public void recycle () {
		clearForRecycle();
		
		synchronized (sPoolSync) {
			// Once 50 instances are pooled, further recycled objects are not kept.
			if (sPoolSize < MAX_POOL_SIZE) {
				next = sPool;
				sPool = this;
				sPoolSize++;
			}
		}
	}
	
	private void clearForRecycle () {
		participantId = null;
		resendTimes = DEFAULT_RESEND_TIMES;
		nextResendTimePoint = 0;
	}
}
