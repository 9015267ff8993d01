/*
 * Sends a get-type IQ whose query element carries a caller-supplied string of telephone numbers,
 * and parses the reply body as a JSON array of user details. The one-string constructor builds the
 * request. TelephoneMatchProvider reads the reply's query text with Gson into a List of
 * UserDetailVO. The provider returns null rather than an empty packet when the body is empty, does
 * not decode to a list, or fails to parse, so callers must check for null.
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

public class IQTelephoneMatch extends IQ {
    public static final String NAMESPACE = "iflytek:iq:telephonematch";// 命名空间
    public static final String ELEMENT = "query";// IQ包内容节点名

    private List<UserDetailVO> mUsers;
    /**
     * Raw text placed inside the query element when sending; a parsed reply holds "" here.
     */
    private String mTels;

    public IQTelephoneMatch() {
        super(ELEMENT, NAMESPACE);
    }

    public IQTelephoneMatch(String tels) {
        super(ELEMENT, NAMESPACE);
        setType(Type.get);
        mTels = tels;
    }

    public List<UserDetailVO> getUsers() {
        return mUsers;
    }

    public void setUsers(List<UserDetailVO> users) {
        this.mUsers = users;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Ends the start tag so mTels becomes the element's text; tels "123,456" gives a query
        // element whose body is 123,456.
        xml.rightAngleBracket();
        xml.append(mTels);
        return xml;
    }

    public static class TelephoneMatchProvider extends IQProvider<IQTelephoneMatch> {
        private static final String TAG = TelephoneMatchProvider.class.getSimpleName();

        @Override
        public IQTelephoneMatch parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            // Stays null unless the body decodes to a non-null list.
            IQTelephoneMatch iq = null;
            boolean done = false;
            while (!done) {
                int eventType = parser.getEventType();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = parser.getName();
                        switch (startTag) {
                            case ELEMENT:
                                String jsonStr = parser.nextText();
                                if (!TextUtils.isEmpty(jsonStr)) {
                                    UnicLog.v(TAG, "users:" + jsonStr);
                                    try {
                                        // The anonymous TypeToken keeps the List<UserDetailVO>
                                        // element type, so Gson builds UserDetailVO objects
                                        // instead of generic maps.
                                        List<UserDetailVO> users = new Gson().fromJson(jsonStr, new TypeToken<List<UserDetailVO>>() {
                                        }.getType());
                                        if (users != null) {
                                            // Reuses the request constructor with an empty number
                                            // string, so the parsed packet starts out typed get
                                            // and carries an empty mTels.
                                            iq = new IQTelephoneMatch("");
                                            iq.setUsers(users);
                                        }
                                    } catch (Exception e) {
                                        // Gson errors are printed and swallowed, so the provider
                                        // returns null for a malformed body.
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
                    // The END_TAG case has no break and falls into default, which only breaks; the
                    // done check below then ends the loop.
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
