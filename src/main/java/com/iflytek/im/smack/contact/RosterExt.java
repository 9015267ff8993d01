/*
 * Defines a custom IQ in namespace iflytek:iq:rosterext whose query element carries a JSON array
 * of roster entries. The nested Provider walks parser events, reads the text of the query element,
 * decodes it with Gson into a list of RosterVo, and returns when the closing query tag is reached;
 * getRosterExt then exposes that list. When the IQ is sent it writes an empty query child.
 */
package com.iflytek.im.smack.contact;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.vo.RosterVo;

import java.io.IOException;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 好友列表头的相关数据信息
 *
 */
public class RosterExt extends IQ {
	private static final String TAG = RosterExt.class.getSimpleName();
	
	public static final String NAMESPACE = "iflytek:iq:rosterext";
	
	public static final String ELEMENT = "query";
	
	/**
	 * Null until parsed, and stays null when the JSON cannot be decoded.
	 */
	private List<RosterVo> listRosterExt = null; 

	public static class Provider extends IQProvider<RosterExt>{

		public Provider() {
			super();
		}
		
		@Override
		public RosterExt parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException,
				IOException, SmackException {
			
			RosterExt rosterExt = new RosterExt();

			// getEventType does not advance the parser; after nextText consumes the query text the
			// parser sits on the query end tag, and the next pass returns there.
			while (true) {
				int eventType = parser.getEventType();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					String startTag = parser.getName();
					switch (startTag) {
					case ELEMENT:
						String message = parser.nextText();
						UnicLog.d(TAG, message);
						try {
							java.lang.reflect.Type type = new TypeToken<List<RosterVo>>() {
							}.getType();
							
							Gson gson = new Gson();
							rosterExt.listRosterExt = gson.fromJson(message, type);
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
						return rosterExt;

					default:
						break;
					}
					break;

				default:
					break;
				}
			}
		}
		
	}

	public RosterExt() {
		super(ELEMENT, NAMESPACE);
	}
	
	public List<RosterVo> getRosterExt(){
		return listRosterExt;
	}
	
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		
		// Closing the opening tag with no children leaves the query element empty.
		xml.rightAngleBracket();
		
		return xml;
	}

}
