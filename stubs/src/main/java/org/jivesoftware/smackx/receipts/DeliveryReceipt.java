// Replacement of Smack 4.1.0's org.jivesoftware.smackx.receipts.DeliveryReceipt (it comes ahead of
// smack-extensions on the class path): the same members, written from the API of the 4.1.0 jar, and the
// two attributes the app's chat server adds to a receipt: t, the time (ms) the server took the message,
// and reject="1" when it refused it (the receiver is no friend, or the sender left the group).
package org.jivesoftware.smackx.receipts;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class DeliveryReceipt implements ExtensionElement {

    public static final String NAMESPACE = "urn:xmpp:receipts";
    public static final String ELEMENT = "received";

    private final String id;
    private final long timeStamp;
    private final boolean reject;

    public DeliveryReceipt(String id) {
        this(id, 0, false);
    }

    public DeliveryReceipt(String id, long timeStamp, boolean reject) {
        this.id = id;
        this.timeStamp = timeStamp;
        this.reject = reject;
    }

    public String getId() {
        return id;
    }

    /** The server's time of the message in ms, 0 when the receipt has none. */
    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isReject() {
        return reject;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute("id", id);
        xml.closeEmptyElement();
        return xml;
    }

    /** @deprecated use {@link #from(Message)} */
    @Deprecated
    public static DeliveryReceipt getFrom(Message message) {
        return from(message);
    }

    public static DeliveryReceipt from(Message message) {
        return message.getExtension(ELEMENT, NAMESPACE);
    }

    public static class Provider extends EmbeddedExtensionProvider<DeliveryReceipt> {

        @Override
        protected DeliveryReceipt createReturnExtension(String currentElement, String currentNamespace,
                Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            // Smack's provider builds the receipt from the id alone; this one also reads t, where
            // a value that is not a whole number makes Long.parseLong throw NumberFormatException,
            // and it counts reject as set for "true" as well as "1".
            String t = attributeMap.get("t");
            String reject = attributeMap.get("reject");
            return new DeliveryReceipt(attributeMap.get("id"), t == null ? 0 : Long.parseLong(t),
                    "1".equals(reject) || "true".equals(reject));
        }
    }
}
