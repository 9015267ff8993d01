/*
 * Sends a group operation as an IQ whose group element holds the JSON form of a GroupOperateVO,
 * and reads the reply. Callers set the VO before the packet is serialized. The serializer writes
 * only fields marked with @Expose. The nested Provider builds an empty instance and stores the
 * reply's element text in result as a raw string, without decoding it.
 */
package com.iflytek.im.smack.room;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.vo.GroupOperateVO;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * IQ package of group operation request and response.
 * Operation result will be set in "result" field.

 */
public class GroupOperate extends IQ {

	public static final String ELEMENT = "group";
	public static final String NAMESPACE = "iflytek:iq:group";
	private static final String TAG = GroupOperate.class.getSimpleName();
	private GroupOperateVO groupOperateVO = null;
	private Gson mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	private String result;

	public GroupOperate() {
		super(ELEMENT, NAMESPACE);
	}

	@Override
	protected
	IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
	    
	    // Ends the opening tag so the JSON lands as element text. Smack then appends the closing
	    // tag. Without this call the text would fall inside the start tag.
	    xml.rightAngleBracket();
	    
		// If setGroupOperateVO was never called, Gson serializes null as the text "null", and that
		// becomes the element body.
		String json = mGson.toJson(groupOperateVO);
		xml.append(json);
		
		return xml;
	}
	
	/**
	 * @param groupOperateVO the groupOperateVO to set
	 */
	public void setGroupOperateVO(GroupOperateVO groupOperateVO) {
		this.groupOperateVO = groupOperateVO;
	}

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}

	public static class Provider extends IQProvider<GroupOperate> {

		@Override
		public GroupOperate parse(XmlPullParser parser, int initialDepth)
				throws XmlPullParserException, IOException, SmackException {

			// A reply instance carries only result; groupOperateVO stays null.
			GroupOperate packet = new GroupOperate();
			loop: while (true) {
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					String startTag = parser.getName();
					switch (startTag) {
					case ELEMENT:
						// The text is stored as is, with no JSON decoding. nextText also moves the
						// parser to the end tag, which stops the loop.
						String result = parser.nextText();
						UnicLog.d(TAG, "groupOp result:" + result);
						packet.setResult(result);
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
