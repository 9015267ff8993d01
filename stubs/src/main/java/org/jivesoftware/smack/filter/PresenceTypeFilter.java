// Replacement of Smack 4.1.0's org.jivesoftware.smack.filter.PresenceTypeFilter (it comes ahead of
// smack-core on the class path): the same members, written from the API of the 4.1.0 jar, and filters for
// the four group presence types of the replacement Presence.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Presence;

public class PresenceTypeFilter extends FlexibleStanzaTypeFilter<Presence> {

    public static final PresenceTypeFilter AVAILABLE = new PresenceTypeFilter(Presence.Type.available);
    public static final PresenceTypeFilter UNAVAILABLE = new PresenceTypeFilter(Presence.Type.unavailable);
    public static final PresenceTypeFilter SUBSCRIBE = new PresenceTypeFilter(Presence.Type.subscribe);
    public static final PresenceTypeFilter SUBSCRIBED = new PresenceTypeFilter(Presence.Type.subscribed);
    public static final PresenceTypeFilter UNSUBSCRIBE = new PresenceTypeFilter(Presence.Type.unsubscribe);
    public static final PresenceTypeFilter UNSUBSCRIBED = new PresenceTypeFilter(Presence.Type.unsubscribed);
    public static final PresenceTypeFilter ERROR = new PresenceTypeFilter(Presence.Type.error);
    public static final PresenceTypeFilter PROBE = new PresenceTypeFilter(Presence.Type.probe);
    /**
     * Smack 4.1.0's PresenceTypeFilter has only the eight constants above, because its
     * Presence.Type has no values like these; the four below compile only against this class and
     * its Presence.
     */
    public static final PresenceTypeFilter NEWMEMBER = new PresenceTypeFilter(Presence.Type.newmember);
    public static final PresenceTypeFilter DELMEMBER = new PresenceTypeFilter(Presence.Type.delmember);
    public static final PresenceTypeFilter EXITMEMBER = new PresenceTypeFilter(Presence.Type.exitmember);
    public static final PresenceTypeFilter UPDATENAME = new PresenceTypeFilter(Presence.Type.updatename);

    private final Presence.Type type;

    private PresenceTypeFilter(Presence.Type type) {
        super(Presence.class);
        this.type = type;
    }

    @Override
    protected boolean acceptSpecific(Presence presence) {
        return presence.getType() == type;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": type=" + type;
    }
}
