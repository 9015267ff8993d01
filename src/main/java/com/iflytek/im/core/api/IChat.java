/*
 * Chat session contract: sends a Smack message out and delivers incoming ones, released through
 * IManager.
 */
package com.iflytek.im.core.api;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;

public interface IChat extends IManager {

    void sendMessge(Message aMsg) throws SmackException.NotConnectedException;

    void deliverMessage(Message aMessage);
}
