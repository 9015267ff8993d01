/*
 * Subclass of Smack's XMPPTCPConnection in which each constructor passes its arguments to the
 * matching superclass constructor. It adds notifyConnectionErr, a synchronized method with an
 * empty body.
 */
package com.iflytek.im.core;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * 扩展XMPPTCPConnection
 */
public class IFlyXMPPConnection extends XMPPTCPConnection {

    public IFlyXMPPConnection(XMPPTCPConnectionConfiguration config) {
        super(config);
    }

    public IFlyXMPPConnection(CharSequence jid, String password) {
        super(jid, password);
    }

    public IFlyXMPPConnection(CharSequence username, String password, String serviceName) {
        super(username, password, serviceName);
    }

    public synchronized void notifyConnectionErr(Exception e) {
    }
}
