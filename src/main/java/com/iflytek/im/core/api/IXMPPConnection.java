/*
 * Connection contract the IM core works against. It covers setup from an Android context and a
 * config, connecting, logging in and out, sending stanzas and IQs, and release. It also exposes
 * the underlying Smack connection, the user and the service name.
 */
package com.iflytek.im.core.api;

import android.content.Context;

import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

public interface IXMPPConnection {

    XMPPConnection connection();

    boolean connect();

    void disconnect();

    void prepare(IConnectionConfig config);

    boolean initialize(Context context);

    void release();

    int login();

    void logout();

    void sendStanza(Stanza stanza) throws SmackException.NotConnectedException;

    /**
     * replyFilter selects which incoming stanzas reach callback, and exCall receives any failure
     * while waiting.
     */
    void sendStanzaWithCallback(Stanza stanza, StanzaFilter replyFilter, StanzaListener callback,
                                ExceptionCallback exCall) throws SmackException.NotConnectedException;

    IQ sendIQAndReply(IQ iq);

    String getUser();

    String getServiceName();
}
