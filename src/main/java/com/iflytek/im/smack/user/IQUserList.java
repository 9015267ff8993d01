/*
 * Requests a user search and decodes the reply's query text as a JSON array of UserDetailVO. The
 * search constructor builds a get IQ with an empty query element. UserListProvider reads the
 * response body with Gson and stores the result directly in mUsers. The provider returns null when
 * the body is empty or does not parse into a list.
 */
package com.iflytek.im.smack.user;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.vo.UserDetailVO;

import java.io.IOException;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQUserList extends IQ {
    public static final String NAMESPACE = "iflytek:iq:searchuser";// 命名空间
    public static final String ELEMENT = "query";// IQ包内容节点名
    /**
     * Filled by the provider directly because there is no setter; stays null on request packets.
     */
    private List<UserDetailVO> mUsers;

    public IQUserList() {
        super(ELEMENT,NAMESPACE);
    }

    /**
     * The search string goes to setTo, so it becomes the packet's to address rather than body
     * content.
     */
    public IQUserList(String search) {
        super(ELEMENT, NAMESPACE);
        setType(Type.get);
        setTo(search);
    }

    /**
     * Returns a raw List, so callers cast its elements to UserDetailVO themselves.
     */
    public List getUserList(){
        return mUsers;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Ends the start tag with no content, giving an empty query element.
        xml.rightAngleBracket();
        return xml;
    }

    public static class UserListProvider extends IQProvider<IQUserList> {
        private static final String TAG = UserListProvider.class.getSimpleName();

        @Override
        public IQUserList parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            IQUserList iq = null;
            boolean done = false;
            while (true) {
                int eventType = parser.getEventType();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = parser.getName();
                        switch (startTag) {
                            case ELEMENT:
                                String jsonStr = parser.nextText();
                                if (!TextUtils.isEmpty(jsonStr)) {
                                    UnicLog.v(TAG, "userDetail:" + jsonStr);
                                    try {
                                        // A body of [{...},{...}] yields a two-element list; the
                                        // literal JSON null yields null, which keeps iq null.
                                        List<UserDetailVO> users = new Gson().fromJson(jsonStr,new TypeToken<List<UserDetailVO>>(){}.getType());
                                        if (users != null) {
                                            iq = new IQUserList();
                                            iq.mUsers = users;
                                        }
                                    } catch (Exception e) {
                                        // Parse errors are printed and swallowed, so the caller
                                        // gets null.
                                        e.printStackTrace();
                                    }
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
                    // Reached from END_TAG by fall-through as well; it just breaks, and done
                    // decides the exit.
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
