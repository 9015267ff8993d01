/*
 * Builds the set-type IQ that sends a blacklist operation code to a JID, and through the nested
 * provider turns the server's reply into a boolean result. Outgoing packets come from the
 * two-argument constructor and are written as an empty query element that carries an op attribute.
 * Incoming packets are built by BlackListProvider on the no-argument constructor. The provider
 * reads the query element's text, so the parser must sit on the opening query tag when parse is
 * called.
 */
package com.iflytek.im.smack.user;

import com.iflytek.im.core.UnicLog;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQBlackList extends IQ {
    public static final String NAMESPACE = "iflytek:iq:blacklist";// 命名空间
    public static final String ELEMENT = "query";// IQ包内容节点名

    /**
     * Defaults to false, so a reply of "0", an empty body or any other text reads as false; only
     * "1" turns it true.
     */
    private boolean blackResult;// 操作结果

    /**
     * Operation code written out as the op attribute; on parsed replies it is never set and stays
     * 0.
     */
    private int mType;

    public IQBlackList() {
        super(ELEMENT, NAMESPACE);
    }

    public IQBlackList(String jid, int type) {
        super(ELEMENT, NAMESPACE);
        setType(Type.set);
        setTo(jid);
        mType = type;
    }

    public boolean getBlackResult() {
        return blackResult;
    }

    public void setBlackResult(boolean blackResult) {
        this.blackResult = blackResult;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {

        // optIntAttribute writes op only for a non-negative value, so type 1 gives op="1" while -1
        // leaves the attribute off.
        xml.optIntAttribute("op", mType);
        // Closes the element as a self-closing query, so no body text follows the attribute.
        xml.setEmptyElement();
        return xml;

    }

    public static class BlackListProvider extends IQProvider<IQBlackList> {
        private static final String TAG = BlackListProvider.class.getSimpleName();

        @Override
        public IQBlackList parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
            IQBlackList blackList = new IQBlackList();
            boolean done = false;
            // nextText() leaves the parser on the closing query tag, so no explicit next() is needed
            while (!done) {
                int eventType = parser.getEventType();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = parser.getName();
                        switch (startTag) {
                            case ELEMENT:
                                // Reads the whole body as one string; any text other than "0" or
                                // "1" leaves the result unchanged.
                                String blackListStr = parser.nextText();
                                UnicLog.v(TAG, "blackList:" + blackListStr);
                                try {
                                    if ("0".equals(blackListStr)) {
                                        blackList.setBlackResult(false);
                                    } else if ("1".equals(blackListStr)) {
                                        blackList.setBlackResult(true);
                                    }
                                } catch (Exception e) {
                                    // The equals checks cannot throw here, so the result simply
                                    // keeps its default false on any odd input.
                                    e.printStackTrace();
                                    UnicLog.e(TAG, e.getMessage(), e);
                                }
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = parser.getName();
                        switch (endTag) {
                            case ELEMENT:
                                done = true;
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (done) {
                    break;
                }
            }
            return blackList;
        }
    }


}
