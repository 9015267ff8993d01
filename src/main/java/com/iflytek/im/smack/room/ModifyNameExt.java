/*
 * Reads a group's new name and its timestamp from the updatename extension of a groupchat message.
 * The nested Provider takes the t attribute as a long and the element text verbatim as newName.
 * toXML writes only a bare element, so the name and time reach this object only by parsing.
 */
package com.iflytek.im.smack.room;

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
        <updatename xmlns='iflytek:x:updatename' t='1452770513'>newName</updatename>
	</message>
 *
 */
public class ModifyNameExt implements ExtensionElement {

	public static final String ELEMENT = "updatename";
	public static final String NAMESPACE = "iflytek:x:updatename";
	private String newName;
	private long timestamp;
	private static final String TAG = ModifyNameExt.class.getSimpleName();

	public String getNewName(){
		return newName;
	}
	
	public long getTimeStamp(){
		return timestamp;
	}
	
	/**
	 * Emits "<updatename/>" only, without namespace, t or name.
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
		public ModifyNameExt parse(XmlPullParser parser, int initialDepth)
				throws XmlPullParserException, IOException, SmackException {

			ModifyNameExt ext = new ModifyNameExt();
			loop: while (true) {
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					String startTag = parser.getName();
					switch (startTag) {
					case ELEMENT:
						try {
							// For example, t='1452770513' gives 1452770513L. A missing or
							// non-numeric t is caught, leaves timestamp at 0 and parsing
							// continues.
							ext.timestamp = Long.parseLong(parser.getAttributeValue("", "t"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// Takes the text unchanged, so an element with no text gives an empty name
						// rather than null. The parser is left on the end tag.
						String newName = parser.nextText();
						UnicLog.v(TAG, "newName:" + newName);
						ext.newName = newName;
						break;
					default:
						break;
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = parser.getName();
					switch (endTag) {
						case ELEMENT:
							// The loop stops only on this end tag, which nextText has already
							// positioned the parser on.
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
