/*
 * Marks a chat message as read by adding an empty read element in the urn:xmpp:receipts namespace,
 * with no attributes or content.
 */
package com.iflytek.im.smack.receipts;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 *SAMPLE:
 *<message type='chat'> 
  		<read xmlns='urn:xmpp:receipts'/> 
	</message>
 *
 */
public class ReadReceipt implements ExtensionElement{

	public static final String ELEMENT = "read";

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return "urn:xmpp:receipts";
	}

	@Override
	public String toXML() {
		return "<" + ELEMENT + " xmlns='" + getNamespace() + "'/>";
	}

}
