/*
 * Reads the xgroup extension of a groupchat message: the timestamp t and an optional c flag. When
 * the flag is 1 the event marks the group's creation, and the element body is ignored. The nested
 * Provider parses both attributes in one try block, then skips the body with nextText so the loop
 * can reach the closing tag.
 */
package com.iflytek.im.smack.room;

import android.text.TextUtils;

import com.iflytek.im.core.UnicLog;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SAMPLE:
 * 	<message id='112233' type='groupchat'>
        <xgroup xmlns='iflytek:x:xgroup' t='100'></xgroup>
	</message>
 *	
 *	NewVersion sample:
 *	<message id='112233' type='groupchat'>
        <xgroup xmlns='iflytek:x:xgroup' t='100' c='1'></xgroup>
	</message>
	
 *
 */
public class XGroupExt implements ExtensionElement{

	public static final String ELEMENT = "xgroup";
	public static final String NAMESPACE = "iflytek:x:xgroup";
	private long timestamp;
	/**
	 * False unless the c attribute is present and parses to exactly 1.
	 */
	private boolean isCreate = false;
	private static final String TAG = XGroupExt.class.getSimpleName();

	public long getTimeStamp(){
		return timestamp;
	}
	
	public boolean isCreate(){
		return isCreate;
	}
	
	/**
	 * Emits "<xgroup/>" only, without namespace, t or c.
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
		public XGroupExt parse(XmlPullParser parser, int initialDepth)
				throws XmlPullParserException, IOException, SmackException {

			XGroupExt ext = new XGroupExt();
			loop: while (true) {
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					String startTag = parser.getName();
					switch (startTag) {
					case ELEMENT:
						try {
							// Both attributes share one try block. If t is missing or bad, c is
							// never read, so isCreate stays false even with c='1'.
							ext.timestamp = Long.parseLong(parser.getAttributeValue("", "t"));
							String isCreate = parser.getAttributeValue("", "c");
							// Examples: t='100' c='1' gives 100 and true, and c='0' or no c gives
							// false. With c='x', parseInt throws; timestamp is already 100, and
							// isCreate stays false.
							ext.isCreate = !TextUtils.isEmpty(isCreate) && Integer.parseInt(isCreate) == 1;
							UnicLog.v(TAG, "timestamp:" + ext.timestamp + "&isCreate:" + ext.isCreate());
						} catch (NumberFormatException e) {
						    e.printStackTrace();
						    UnicLog.e(TAG, e.getMessage(), e);
						}
						// The text is discarded. The call is kept because it moves the parser to
						// the end tag. A child element inside xgroup would make nextText throw.
						parser.nextText();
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
