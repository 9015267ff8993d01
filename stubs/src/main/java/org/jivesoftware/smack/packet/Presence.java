// Replacement of Smack 4.1.0's org.jivesoftware.smack.packet.Presence (it comes ahead of smack-core on the
// class path): the same members, written from the API of the 4.1.0 jar, and four more presence types that
// the app's group chat server sends (newmember, delmember, exitmember, updatename).
package org.jivesoftware.smack.packet;

import java.util.Locale;

import org.jivesoftware.smack.util.Objects;
import org.jivesoftware.smack.util.TypedCloneable;
import org.jivesoftware.smack.util.XmlStringBuilder;

public final class Presence extends Stanza implements TypedCloneable<Presence> {

    public static final String ELEMENT = "presence";

    private Type type = Type.available;
    private String status = null;
    private int priority = Integer.MIN_VALUE;
    private Mode mode = null;

    public Presence(Type type) {
        setType(type);
    }

    public Presence(Type type, String status, int priority, Mode mode) {
        setType(type);
        setStatus(status);
        setPriority(priority);
        setMode(mode);
    }

    public Presence(Presence other) {
        super(other);
        this.type = other.type;
        this.status = other.status;
        this.priority = other.priority;
        this.mode = other.mode;
    }

    public boolean isAvailable() {
        return type == Type.available;
    }

    public boolean isAway() {
        return type == Type.available && (mode == Mode.away || mode == Mode.xa || mode == Mode.dnd);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = Objects.requireNonNull(type, "Type cannot be null");
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        if (priority < -128 || priority > 128) {
            throw new IllegalArgumentException("Priority value " + priority
                    + " is not valid. Valid range is -128 through 128.");
        }
        this.priority = priority;
    }

    /** The mode, available when none is set. */
    public Mode getMode() {
        return mode == null ? Mode.available : mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder buf = new XmlStringBuilder();
        buf.halfOpenElement(ELEMENT);
        addCommonAttributes(buf);
        if (type != Type.available) {
            buf.attribute("type", type);
        }
        buf.rightAngleBracket();
        buf.optElement("status", status);
        if (priority != Integer.MIN_VALUE) {
            buf.element("priority", Integer.toString(priority));
        }
        if (mode != null && mode != Mode.available) {
            buf.element("show", mode);
        }
        buf.append(getExtensionsXML());
        appendErrorIfExists(buf);
        buf.closeElement(ELEMENT);
        return buf;
    }

    @Override
    public Presence clone() {
        return new Presence(this);
    }

    public enum Type {
        available,
        unavailable,
        subscribe,
        subscribed,
        unsubscribe,
        unsubscribed,
        error,
        probe,
        /** Members joined a group (the group server tells every member). */
        newmember,
        /** Members were removed from a group. */
        delmember,
        /** A member left a group. */
        exitmember,
        /** A group was renamed. */
        updatename;

        public static Type fromString(String string) {
            // Because Type also holds the four group types, fromString("newmember") and the like
            // return a constant here, where Smack's fromString throws IllegalArgumentException for
            // them; any other unknown name still throws, and a null string throws
            // NullPointerException in both.
            return Type.valueOf(string.toLowerCase(Locale.US));
        }
    }

    public enum Mode {
        chat,
        available,
        away,
        xa,
        dnd;

        public static Mode fromString(String string) {
            return Mode.valueOf(string.toLowerCase(Locale.US));
        }
    }
}
