/*
 * Carries the member ids and the timestamp from a groupchat message's delmember element. The
 * nested Provider reads the t attribute into timestamp and parses the element text, a JSON array
 * of strings, into memberList. Both are exposed through the getters. toXML writes only a bare
 * element without namespace or data, so these fields are filled only by parsing.
 */
package com.iflytek.im.smack.room;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.im.core.UnicLog;

import java.io.IOException;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SAMPLE:
 * <message id='112233' type='groupchat'>
        <delmember xmlns='iflytek:x:delmember' t='100'> //用户userid以逗号分隔
        	["id1","id2"]
        </delmember>
	</message>
 *
 */
public class DelMemberExt implements ExtensionElement{

	public static final String ELEMENT = "delmember";
	public static final String NAMESPACE = "iflytek:x:delmember";
	/**
	 * Null until a parse succeeds. For example, the text ["id1","id2"] becomes a two-element list.
	 */
	private List<String> memberList;
	private long timestamp;
	private static final String TAG = DelMemberExt.class.getSimpleName();

	public List<String> getMemberList(){
		return memberList;
	}
	
    public long getTimeStamp(){
        return timestamp;
    }
	  
	/**
	 * Emits "<delmember/>" with no xmlns, t or member ids, so sending this element does not carry
	 * the parsed data.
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
		public DelMemberExt parse(XmlPullParser parser, int initialDepth)
				throws XmlPullParserException, IOException, SmackException {

			DelMemberExt ext = new DelMemberExt();
			loop: while (true) {
				switch (parser.getEventType()) {
					case XmlPullParser.START_TAG:
						String startTag = parser.getName();
						switch (startTag) {
							case ELEMENT:
								try {
									// getAttributeValue returns null when t is absent. parseLong
									// then throws NumberFormatException, which is caught, so
									// timestamp stays 0 and the member list is still read.
									ext.timestamp = Long.parseLong(parser.getAttributeValue("", "t"));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								
								// Reads the body and leaves the parser on the end tag, which ends
								// the loop on the next pass.
								String removeMember = parser.nextText();
								UnicLog.v(TAG, "removeMember:" + removeMember);
								try {
									// The TypeToken supplies the generic List<String> type that
									// erasure would lose. A bad payload is logged and leaves
									// memberList null.
									ext.memberList = new Gson().fromJson(
											removeMember,
											new TypeToken<List<String>>() {
											}.getType());
								} catch (Exception e) {
									e.printStackTrace();
									UnicLog.e(TAG, e.getMessage(), e);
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
