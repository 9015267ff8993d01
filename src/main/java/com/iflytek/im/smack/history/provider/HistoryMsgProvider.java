/*
 * Turns a chat-history reply into a HistoryMsg whose historyContent is decoded from the JSON text
 * inside the query element. The parser starts on the query start tag. nextText reads the body and
 * leaves the parser on the matching end tag, and the next pass of the loop sees that tag and
 * stops. Nothing else in the loop advances the parser. A body that fails to decode is logged and
 * still yields a packet, with null content.
 */
package com.iflytek.im.smack.history.provider;

import com.google.gson.Gson;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.smack.history.HistoryMsg;
import com.iflytek.im.vo.HistoryMsgVo;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HistoryMsgProvider extends IQProvider<HistoryMsg> {

	private static final String TAG = HistoryMsgProvider.class.getSimpleName();

	/**
	 * <iq type='result'>
	 *   <query xmlns='iflytek:iq:chatlogs'>
	 *   
	 *   </query>
	 * </iq>
	 */
	@Override
	public HistoryMsg parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		
		HistoryMsg historyMsg = new HistoryMsg();
		
		loop: while (true) {
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				String startTag = parser.getName();
				switch (startTag) {
				case HistoryMsg.ELEMENT:
					// nextText moves the parser onto the query end tag, which the next pass of the
					// loop matches to exit.
					String history = parser.nextText();
					UnicLog.v(TAG, "history:" + history);
					try {
						// A malformed body is caught here, leaving historyContent null, and the
						// packet is still returned. An empty body makes Gson return null as well.
						HistoryMsgVo historyVo = new Gson().fromJson(history,
								HistoryMsgVo.class);
						historyMsg.setHistoryContent(historyVo);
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
				case HistoryMsg.ELEMENT:
					// Exits with the parser on the closing query tag, which is where Smack expects
					// a provider to stop.
					break loop;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		return historyMsg;
	}

}
