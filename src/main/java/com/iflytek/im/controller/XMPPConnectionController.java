/*
 * Drives one XMPP client session through the Smack library as a process-wide singleton: creating
 * it sets Smack's global defaults and registers parsers for standard and custom stanza payloads.
 * Callers use prepare to supply the configuration, then connect, then login, then initialize. Each
 * connect builds a fresh connection object, and login authenticates it. initialize binds the chat,
 * team and contact managers and loads the roster. A shared connection listener reloads group and
 * roster data after automatic reconnection, and broadcasts a kick-out intent when the server
 * closes the stream with a conflict error.
 */
package com.iflytek.im.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.IFlyXMPPConnection;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.api.IConnectionConfig;
import com.iflytek.im.core.api.IXMPPConnection;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.smack.contact.RosterExt;
import com.iflytek.im.smack.contact.XRosterExt;
import com.iflytek.im.smack.history.provider.HistoryMsgProvider;
import com.iflytek.im.smack.room.DelMemberExt;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.smack.room.ListGroup;
import com.iflytek.im.smack.room.ModifyNameExt;
import com.iflytek.im.smack.room.NewMemberExt;
import com.iflytek.im.smack.room.XGroupExt;
import com.iflytek.im.smack.user.IQBlackList;
import com.iflytek.im.smack.user.IQTelephoneMatch;
import com.iflytek.im.smack.user.IQUserDetail;
import com.iflytek.im.smack.user.IQUserList;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.LoadGroupAndMe;

import java.io.IOException;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.disco.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.disco.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.pubsub.provider.EventProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemsProvider;
import org.jivesoftware.smackx.pubsub.provider.PubSubProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.stringprep.XmppStringprepException;

public class XMPPConnectionController implements IXMPPConnection
{
    
    /**
     * Created lazily by getInstance; hasLogined reads it statically and treats null as not logged
     * in.
     */
    private static XMPPConnectionController s_instance = null;
    
    private static final String TAG = XMPPConnectionController.class.getSimpleName();
    
    /**
     * The current connection; connectInternal replaces it with a new object on every connect
     * attempt, including attempts that then fail.
     */
    private IFlyXMPPConnection mAdaptee;
    
    /**
     * Set only by prepare, and read when the connection is built and at login, so prepare must run
     * before connect.
     */
    private MyConnectionConfiguration mConfiguration;
    
    private IFlyChatManager mFlyChatManger = null;
    
    private ContactManager mContactManager = null;
    
    private TeamManager mTeamManager = null;
    
    /**
     * Service name captured right after a successful login, returned by getServiceName when no
     * connection object exists.
     */
    private String mServiceName;
    
    /**
     * Application context stored by initialize, and later used by the listener to send the
     * kick-out broadcast.
     */
    private Context mContext;
    
    /**
     * Matched as a substring of the login exception message to tell rejected credentials apart
     * from other failures.
     */
    private final static String NOT_AUTHORIZED = "not-authorized";
    
    private XMPPConnectionController()
    {
        init();
    }
    
    /**
     * The first call constructs the instance, which runs init once and applies Smack's static
     * defaults and provider registrations.
     */
    public static XMPPConnectionController getInstance()
    {
        if (null == s_instance)
        {
            s_instance = new XMPPConnectionController();
        }
        return s_instance;
    }
    
    /**
     * 初始化Smack参数
     */
    private void init()
    {
        // Set the desired defaults for Entity Capabilities management.
        ServiceDiscoveryManager.setDefaultIdentity(new DiscoverInfo.Identity("Smack", "client", "android-phone"));
        // Use manual mode as default.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
        // Enable auto reconnection mode by default.
        ReconnectionManager.setEnabledPerDefault(true);
        
        // Providers are registered in ProviderManager's global tables, so they apply to every
        // connection built later, including the ones newInstanceXMPPConnection creates.
        configProviders();
    }
    
    public static boolean hasLogined()
    {
        // All five checks must pass: an instance exists, it holds a connection, that connection
        // reports a non-empty user, and it is both connected and authenticated.
        return s_instance != null && s_instance.mAdaptee != null && !TextUtils.isEmpty(s_instance.getUser())
                && s_instance.mAdaptee.isConnected() && s_instance.mAdaptee.isAuthenticated();
    }
    
    private void newInstanceXMPPConnection()
    {
        // Requires prepare to have run; mConfiguration is dereferenced here without a null check.
        UnicLog.cat("登录信息：" + mConfiguration.toString());
        
        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        // With ifpossible, TLS is used when the server offers it, and the connection falls back to
        // unencrypted otherwise.
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible);
        // No initial presence is sent automatically on login, so the session stays invisible until
        // some other code sends presence.
        builder.setSendPresence(false);
        // Socket connect timeout in milliseconds: 15 * 1000 = 15000, i.e. 15 seconds.
        builder.setConnectTimeout(15 * 1000);
        builder.setHost(mConfiguration.getXMPPHost()).setPort(mConfiguration.getXMPPPort());
        builder.setResource(mConfiguration.getResource());
        builder.setDebuggerEnabled(UnicLog.DEBUG);
        builder.setCompressionEnabled(false);
        builder.setServiceName(mConfiguration.getServiceName());
        
        // Overwrites any previous connection object without disconnecting it.
        mAdaptee = new IFlyXMPPConnection(builder.build());
    }
    
    /**
     * Returns true only when the new connection finished connecting; any XMPP, Smack or IO failure
     * is printed and reported as false.
     */
    private boolean connectInternal()
    {
        try
        {
            newInstanceXMPPConnection();
            mAdaptee.connect();
            return true;
        }
        catch (XMPPException e)
        {
            e.printStackTrace();
        }
        catch (SmackException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Runs only after a successful connect, so these settings apply to the freshly built
     * connection.
     */
    private void configFeasures()
    {
        
        // The roster is not fetched during login; initialize and the reconnection callback load it
        // explicitly through reloadRoster.
        Roster.getInstanceFor(mAdaptee).setRosterLoadedAtLogin(false);
        
        // Incoming receipt requests are not answered automatically.
        DeliveryReceiptManager.getInstanceFor(mAdaptee).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
        
        // Reply timeout of 15000 ms; this bounds how long sendIQAndReply blocks in
        // nextResultOrThrow.
        mAdaptee.setPacketReplyTimeout(15 * 1000L);
        
        UnicLog.mine();
    }
    
    /**
     * Each registration maps an element name and namespace pair to a parser, so matching IQs and
     * stanza extensions arrive as the typed objects from the listed classes.
     */
    private void configProviders()
    {
        // //////////////////////////////////////////////////////////////
        // Config Providers
        // //////////////////////////////////////////////////////////////
        
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
        // Service discovery info and items parsers back the entity identity set in init.
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
        
        // PubSub
        ProviderManager.addIQProvider("pubsub", "http://jabber.org/protocol/pubsub", new PubSubProvider());
        
        // Delivery Receipt
        ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
        // Receipt parsers are registered even though automatic receipt replies are disabled in
        // configFeasures.
        ProviderManager.addExtensionProvider("request", "urn:xmpp:receipts", new DeliveryReceiptRequest.Provider());
        
        // PubSub
        ProviderManager.addExtensionProvider("items", "http://jabber.org/protocol/pubsub", new ItemsProvider());
        ProviderManager.addExtensionProvider("item", "http://jabber.org/protocol/pubsub", new ItemProvider());
        // The same item and items parsers are registered again under the pubsub#event namespace,
        // because event notifications use that namespace.
        ProviderManager.addExtensionProvider("items", "http://jabber.org/protocol/pubsub#event", new ItemsProvider());
        ProviderManager.addExtensionProvider("item", "http://jabber.org/protocol/pubsub#event", new ItemProvider());
        ProviderManager.addExtensionProvider("event", "http://jabber.org/protocol/pubsub#event", new EventProvider());
        
        ProviderManager.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
        
        // The remaining registrations cover this application's own namespaces: group membership
        // and name changes, roster extensions, chat history, user details, blacklist, group
        // operations and lists, phone matching and user search.
        ProviderManager.addExtensionProvider("newmember", "iflytek:x:newmember", new NewMemberExt.Provider());
        
        ProviderManager.addExtensionProvider("delmember", "iflytek:x:delmember", new DelMemberExt.Provider());
        
        ProviderManager.addExtensionProvider("xgroup", "iflytek:x:xgroup", new XGroupExt.Provider());
        
        ProviderManager.addExtensionProvider("updatename", "iflytek:x:updatename", new ModifyNameExt.Provider());
        
        ProviderManager.addExtensionProvider("roster", "iflytek:x:roster", new XRosterExt.Provider());
        
        ProviderManager.addIQProvider("query", "iflytek:iq:chatlogs", new HistoryMsgProvider());
        
        ProviderManager.addIQProvider("query", "iflytek:iq:userdetail", new IQUserDetail.UserDetailProvider());
        
        ProviderManager.addIQProvider("query", "iflytek:iq:blacklist", new IQBlackList.BlackListProvider());
        
        ProviderManager.addIQProvider("group", "iflytek:iq:group", new GroupOperate.Provider());
        
        ProviderManager.addIQProvider("query", "iflytek:iq:grouplist", new ListGroup.Provider());
        
        ProviderManager.addIQProvider("query", "iflytek:iq:rosterext", new RosterExt.Provider());
        
        ProviderManager.addIQProvider("query", "iflytek:iq:telephonematch", new IQTelephoneMatch.TelephoneMatchProvider());
        
        ProviderManager.addIQProvider("query", "iflytek:iq:searchuser", new IQUserList.UserListProvider());
    }
    
    /**
     * Does nothing and returns false when no connection object exists, so connect must have run
     * first. The roster reload also needs an authenticated session, otherwise it fails silently,
     * so login should come before this.
     */
    @Override
    public boolean initialize(Context context)
    {
        boolean result = false;
        
        if (mAdaptee != null)
        {
            mContext = context.getApplicationContext();
            ChatHelper.getInstance().init(mContext);
            SessionHelper.getInstance().init(mContext);
            mFlyChatManger = IFlyChatManager.getInstanceFor(this);
            mTeamManager = TeamManager.getInstanceFor(this);
            mContactManager = ContactManager.getInstanceFor(this);
            // The listener is attached to the current connection object only; a later connect
            // builds a new object that does not carry it.
            mAdaptee.addConnectionListener(connectionListener);
            reloadRoster();
            result = true;
        }
        return result;
    }
    
    /**
     * Not-logged-in and not-connected failures are printed and otherwise ignored, so callers get
     * no signal that the roster stayed empty.
     */
    private void reloadRoster()
    {
        try
        {
            Roster.getInstanceFor(mAdaptee).reload();
        }
        catch (SmackException.NotLoggedInException e)
        {
            e.printStackTrace();
        }
        catch (SmackException.NotConnectedException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public XMPPConnection connection()
    {
        return mAdaptee;
    }
    
    Context getContext()
    {
        return mContext;
    }
    
    /**
     * An existing connected session is reused as is. Otherwise a new connection is built, and
     * configFeasures is applied only if connecting succeeded.
     */
    @Override
    public boolean connect()
    {
        boolean ret = false;
        
        if (mAdaptee != null && mAdaptee.isConnected())
        {
            UnicLog.w(TAG, "!!! Has Already Connected !!!");
            ret = true;
        }
        else
        {
            ret = connectInternal();
            if(ret)
            {
                configFeasures();
            }
        }
        return ret;
    }
    
    /**
     * Return codes: -1 not connected, 2 already authenticated, 1 logged in now, -2 the failure
     * message contains not-authorized, 0 any other failure. Assumes connect has created a
     * connection.
     */
    @Override
    public int login()
    {
        int ret = 0; // -2 username or password err
        
        if (!mAdaptee.isConnected())
        {
            ret = -1;
        }
        else if (mAdaptee.isAuthenticated())
        {
            UnicLog.i(TAG, "Has Already Login!");
            ret = 2;
        }
        else
        {
            try
            {
                mAdaptee.login(mConfiguration.getUserName(), mConfiguration.getPassword());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (e.getMessage() != null && e.getMessage().contains(NOT_AUTHORIZED))
                {
                    return -2;
                }
                return 0;
            }
            mServiceName = mAdaptee.getServiceName();
            // Obtaining the ping manager instance creates it for this connection, which is the
            // only reason for this call.
            PingManager.getInstanceFor(mAdaptee);// load pingmanager
            ret = 1;
        }
        return ret;
    }
    
    /**
     * Tears down the managers bound in initialize and detaches the listener, but leaves the socket
     * open; logout pairs it with disconnect.
     */
    @Override
    public void release()
    {
        if (null != mFlyChatManger)
        {
            mFlyChatManger.destroy();
        }
        if (null != mTeamManager)
        {
            mTeamManager.destroy();
        }
        if (null != mContactManager)
        {
            mContactManager.destroy();
        }
        if (null != mAdaptee)
        {
            mAdaptee.removeConnectionListener(connectionListener);
        }
    }
    
    @Override
    public void logout()
    {
        // Disconnecting first closes the session before the managers are destroyed and the
        // listener is removed.
        disconnect();
        release();
    }
    
    @Override
    public void disconnect()
    {
        if (null != mAdaptee && mAdaptee.isConnected())
        {
            mAdaptee.disconnect();
        }
    }
    
    /**
     * Rejects null and any IConnectionConfig implementation other than MyConnectionConfiguration,
     * so mConfiguration is always of that type once set.
     */
    @Override
    public void prepare(IConnectionConfig config)
    {
        if (null == config)
        {
            throw new IllegalArgumentException("Config cannot be null!");
        }
        if (!(config instanceof MyConnectionConfiguration))
        {
            throw new IllegalArgumentException("WTF? The config is not support!");
        }
        
        mConfiguration = (MyConnectionConfiguration) config;
    }
    
    /**
     * On a not-connected failure the connection is told about the error before the exception is
     * rethrown to the caller.
     */
    @Override
    public void sendStanza(Stanza packet) throws SmackException.NotConnectedException
    {
        try
        {
            mAdaptee.sendStanza(packet);
        }
        catch (SmackException.NotConnectedException e)
        {
            mAdaptee.notifyConnectionErr(e);
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * The reply filter selects the response, and the callback or exceptionCallback is invoked
     * asynchronously. Not-connected failures are reported to the connection and then rethrown.
     */
    @Override
    public void sendStanzaWithCallback(Stanza stanza, StanzaFilter replyFilter, StanzaListener callback, ExceptionCallback exceptionCallback)
            throws SmackException.NotConnectedException
    {
        try
        {
            mAdaptee.sendStanzaWithResponseCallback(stanza, replyFilter, callback, exceptionCallback);
        }
        catch (SmackException.NotConnectedException e)
        {
            e.printStackTrace();
            mAdaptee.notifyConnectionErr(e);
            throw e;
        }
    }
    
    /**
     * Blocks until the matching reply arrives or the reply timeout passes. Returns null when there
     * is no connection, no response, an error reply, or no connection to the server.
     */
    @Override
    public IQ sendIQAndReply(IQ packet)
    {
        try
        {
            if (mAdaptee != null)
            {
                final PacketCollector collector = mAdaptee.createPacketCollectorAndSend(packet);
                return (IQ) collector.nextResultOrThrow();
            }
        }
        catch (SmackException.NoResponseException e)
        {
            e.printStackTrace();
        }
        catch (XMPPException.XMPPErrorException e)
        {
            e.printStackTrace();
        }
        catch (SmackException.NotConnectedException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Dereferences the connection directly, so it must exist before this is called.
     */
    @Override
    public String getUser()
    {
        return mAdaptee.getUser();
    }
    
    @Override
    public String getServiceName()
    {
        // Prefers the live connection's value and falls back to the name cached at the last
        // successful login.
        return null == mAdaptee ? mServiceName : mAdaptee.getServiceName();
    }
    
    /**
     * Shared by initialize and release so the same object can be added and removed.
     */
    private final ConnectionListener connectionListener = new AbstractConnectionListener()
    {
        @Override
        public void reconnectionSuccessful()
        {
            // After Smack reconnects, group and self data are reloaded on the executor pool, and
            // the roster is refreshed only once that task signals LOAD_OVER.
            UnicExecutorPool.getInstance().submit(new LoadGroupAndMe(new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        case LoadGroupAndMe.LOAD_OVER:
                            reloadRoster();
                            break;
                    
                        default:
                            break;
                    }
                    // Returning false marks the message as not consumed by this callback.
                    return false;
                }
            }));
        }
        
        @Override
        public void connectionClosed()
        {
        }
        
        @Override
        public void authenticated(XMPPConnection connection, boolean resumed)
        {
        }
        
        // Only stream errors are examined here; other closing exceptions are ignored.
        @Override
        public void connectionClosedOnError(Exception e)
        {
            if (e instanceof XMPPException.StreamErrorException)
            {
                XMPPException.StreamErrorException xmppEx = (XMPPException.StreamErrorException) e;
                StreamError error = xmppEx.getStreamError();
                UnicLog.i(TAG, error.toString());
                // A conflict stream error means the server ended this stream because another
                // session took its place, so the app is told through a local kick-out broadcast,
                // which relies on mContext set in initialize.
                if (StreamError.Condition.conflict == error.getCondition())
                {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.im.kickout"));
                }
            }
        }
    };
}
