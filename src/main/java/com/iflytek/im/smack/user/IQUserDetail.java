/*
 * Wraps a user-detail IQ in two request forms: a get that fetches details for a JID, and a set
 * that sends an action string to it. It parses replies into UserDetailVO. getIQChildElementBuilder
 * picks the body from the packet type, and UserDetailProvider decodes the reply's query text as
 * one JSON object. A reply without an op flag is treated as a plain lookup; a reply with an op
 * flag also fills detailResult from the operation's outcome. An empty or unparseable body makes
 * the provider return null.
 */
package com.iflytek.im.smack.user;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.vo.UserDetailVO;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQUserDetail extends IQ {
    public static final String NAMESPACE = "iflytek:iq:userdetail";// 命名空间
    public static final String ELEMENT = "query";// IQ包内容节点名

    /**
     * True only when a reply carries an op flag and reports success; lookup replies leave it
     * false.
     */
    private boolean detailResult;// 操作结果
    private UserDetailVO userDetailContent;
    /**
     * Body text for set requests; null for get requests and for parsed replies.
     */
    private String mAction;

    public IQUserDetail() {
        super(ELEMENT, NAMESPACE);
    }

    public IQUserDetail(String jid) {
        super(ELEMENT, NAMESPACE);
        setType(Type.get);
        setTo(jid);
    }

    /**
     * Set request whose action string is written as the query element's text.
     */
    public IQUserDetail(String jid,String action) {
        super(ELEMENT, NAMESPACE);
        setType(Type.set);
        setTo(jid);
        mAction = action;
    }

    public boolean getDetailResult() {
        return detailResult;
    }

    public void setDetailResult(boolean detailResult) {
        this.detailResult = detailResult;
    }

    public UserDetailVO getUserDetailContent() {
        return userDetailContent;
    }

    public void setUserDetailContent(UserDetailVO userDetailContent) {
        this.userDetailContent = userDetailContent;
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Get requests send an empty query and set requests send mAction as text; any other type
        // adds nothing here.
        if (getType() == Type.get) {
            xml.rightAngleBracket();
        } else if (getType() == Type.set) {
            xml.rightAngleBracket();
            xml.append(mAction);
        }
        return xml;
    }

    public static class UserDetailProvider extends IQProvider<IQUserDetail> {
        private static final String TAG = UserDetailProvider.class.getSimpleName();

        @Override
        public IQUserDetail parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            IQUserDetail iq = null;
            boolean done = false;
            // Exits only through the done check at the bottom, once the closing query tag has been
            // seen.
            while (true) {
                int eventType = parser.getEventType();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = parser.getName();
                        switch (startTag) {
                            case IQUserDetail.ELEMENT:
                                String jsonStr = parser.nextText();
                                if (!TextUtils.isEmpty(jsonStr)) {
                                    UnicLog.v(TAG, "userDetail:" + jsonStr);
                                    try {
                                        // A body that is not a single JSON object throws here, and
                                        // the catch below leaves iq null.
                                        UserDetailVO detailVO = new Gson().fromJson(jsonStr, UserDetailVO.class);
                                        if (detailVO != null) {
                                            iq = new IQUserDetail();
                                            // No op flag means a lookup: the content is kept and
                                            // detailResult stays false.
                                            if (detailVO.getOpFlag() == null) {
                                                iq.setUserDetailContent(detailVO);
                                            } else {
                                                // With an op flag, success keeps both the flag and
                                                // the content, while failure records false and drops
                                                // the content, so getUserDetailContent then returns
                                                // null.
                                                if (detailVO.isOpSuccess()) {
                                                    iq.setDetailResult(true);
                                                    iq.setUserDetailContent(detailVO);
                                                } else {
                                                    iq.setDetailResult(false);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Failures are printed and swallowed, and the caller
                                        // receives null.
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = parser.getName();
                        switch (endTag) {
                            case IQUserDetail.ELEMENT:
                                done = true;
                                break;
                        }
                    default:
                        break;
                }
                if (done) {
                    break;
                }
            }
            return iq;
        }
    }
}
