/*
 * Event subclass that hands its type code, and an optional payload, to BaseEvents.
 */
package com.iflytek.gansuyun.events;

public class UserFollowEvents extends BaseEvents {
    public UserFollowEvents(int type) {
        super(type);
    }

    public UserFollowEvents(int type, Object object) {
        super(type, object);
    }
}
