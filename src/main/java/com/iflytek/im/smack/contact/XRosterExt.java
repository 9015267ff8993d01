/*
 * Defines a roster extension element in namespace iflytek:x:roster with one numeric attribute t.
 * The Provider reads t as a long, skips the element text, and returns on the closing roster tag;
 * needNotify then reports whether t was 1. Serialization writes an empty roster element without
 * namespace or attribute.
 */
package com.iflytek.im.smack.contact;

import com.iflytek.im.core.UnicLog;
import com.iflytek.im.smack.room.XGroupExt;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XRosterExt implements ExtensionElement{
        private static final String TAG = XGroupExt.class.getSimpleName();
	
	public static final String NAMESPACE = "iflytek:x:roster";

	public static final String ELEMENT = "roster";

	/**
	 * Defaults to 0 when t is missing or not numeric, so needNotify is then false.
	 */
	private long type;
	
	public static final class Provider extends ExtensionElementProvider{

		@Override
		public XRosterExt parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException,
				IOException, SmackException {

			XRosterExt xRosterExt = new XRosterExt();
			
			while (true) {
				int eventType = parser.getEventType();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					String startTag = parser.getName();
					switch (startTag) {
					case ELEMENT:
						String t = parser.getAttributeValue("", "t");
						try{
							// A missing attribute yields null, which parseLong also rejects with
							// NumberFormatException, so both cases leave type at 0.
							Long _t = Long.parseLong(t);
							xRosterExt.type = _t;
						}catch(NumberFormatException e){
							e.printStackTrace();
							UnicLog.e(TAG, e.getMessage(), e);
						}
						// Moves the parser to the roster end tag, where the next pass of the loop
						// returns.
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
						return xRosterExt;

					default:
						break;
					}

					break;
				}
			}
		}
	}
	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public CharSequence toXML() {
		// Writes neither the namespace nor the t attribute, only an empty element.
		return "<" + getElementName() + "/>";
	}

	public boolean needNotify(){
		return type == 1; 
	}
	
	@Override
	public String toString(){
		return toXML().toString();
	}
}
