/*
 * Reads the members added to a group, and the time of the change, from the newmember extension of
 * a groupchat message. The nested Provider parses the t attribute into timestamp and the element
 * text, a JSON array, into GroupMemberVO objects. A failure in either step is logged and leaves
 * that field at its default. toXML writes only a bare element, so the data reaches this object
 * only through parsing.
 */
package com.iflytek.im.smack.room;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.vo.GroupMemberVO;

import java.io.IOException;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SAMPLE:
 * 	<message id='112233' type='groupchat'>
        <newmember xmlns='iflytek:x:newmember' t='100'>[member list as JSON]</newmember>
	</message>
 *
 */
public class NewMemberExt implements ExtensionElement{

	public static final String ELEMENT = "newmember";
	public static final String NAMESPACE = "iflytek:x:newmember";
	/**
	 * Stays null when the payload is missing or is not a JSON array of member objects.
	 */
	private List<GroupMemberVO> memberList;
	private long timestamp;
	private static final String TAG = NewMemberExt.class.getSimpleName();

	public List<GroupMemberVO> getMemberList(){
		return memberList;
	}
	
    public long getTimeStamp(){
        return timestamp;
    }
	  
	/**
	 * Emits "<newmember/>" only, without namespace, timestamp or members.
	 */
	public CharSequence toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append("/>");
        return buf.toString();
    }

	public String toString(){
        return toXML().toString();
    }
	
	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}
	
	public static final class Provider extends ExtensionElementProvider {

		@Override
		public NewMemberExt parse(XmlPullParser parser, int initialDepth)
				throws XmlPullParserException, IOException, SmackException {

			NewMemberExt ext = new NewMemberExt();
			loop: while (true) {
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					String startTag = parser.getName();
					switch (startTag) {
					case ELEMENT:
						try {
							// An absent t makes parseLong(null) throw NumberFormatException, which
							// is caught and leaves timestamp 0. The member list is still read
							// afterwards.
							ext.timestamp = Long.parseLong(parser.getAttributeValue("", "t"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						// nextText reads the JSON and moves the parser to the end tag, so the next
						// pass reaches the END_TAG case.
						String newMember = parser.nextText();
						UnicLog.v(TAG, "newMember:" + newMember);
						try {
							// The TypeToken preserves the generic list type. A decode error is
							// logged, and the method still returns the extension, with a null
							// list.
							ext.memberList = new Gson().fromJson(newMember, new TypeToken<List<GroupMemberVO>>(){}.getType());
						} catch (Exception e) {
							e.printStackTrace();
							UnicLog.e(TAG, e.getMessage(),e);
						}
						
						break;
					default:
						break;
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = parser.getName();
					switch (endTag) {
						case ELEMENT:
							break loop;
						default:
							break;
					}
					break;
				default:
					break;
				}
			}
			return ext;
		}
	}
}
