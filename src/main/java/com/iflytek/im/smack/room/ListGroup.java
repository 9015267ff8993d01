/*
 * Asks the server for the user's group list with an empty query element, and decodes the reply's
 * JSON text into GroupVO objects. The request has no attributes or body. The nested Provider fills
 * listGroup directly on a fresh instance and returns it even when decoding fails.
 */
package com.iflytek.im.smack.room;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.vo.GroupVO;

import java.io.IOException;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * IQ package of list group request and response. 
 */
public class ListGroup extends IQ {

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "iflytek:iq:grouplist";
	private List<GroupVO> listGroup;
	private static final String TAG = ListGroup.class.getSimpleName();

	/**
	 * Null on request instances, and on replies whose body could not be decoded.
	 */
	public List<GroupVO> getListGroup(){
		return listGroup;
	}
	
	public ListGroup() {
		super(ELEMENT, NAMESPACE);
	}

	@Override
	protected
	IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {

	    // Produces "<query xmlns='iflytek:iq:grouplist'></query>": an open-and-close pair with an
	    // empty body.
	    xml.rightAngleBracket();
		return xml;
	}
	
	public static class Provider extends IQProvider<ListGroup> {

		@Override
		public ListGroup parse(XmlPullParser parser, int initialDepth)
				throws XmlPullParserException, IOException, SmackException {

			ListGroup packet = new ListGroup();
			loop: while (true) {
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					String startTag = parser.getName();
					switch (startTag) {
					case ELEMENT:
						// Reads the JSON body and leaves the parser on the query end tag for the
						// next pass.
						String groupList = parser.nextText();
						UnicLog.d(TAG, groupList);
						try {
							// The TypeToken keeps the List<GroupVO> element type for Gson. On
							// failure listGroup stays null.
							List<GroupVO> listGroup = new Gson().fromJson(groupList, new TypeToken<List<GroupVO>>(){}.getType());
							packet.listGroup = listGroup;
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
			return packet;
		}
	}
}
