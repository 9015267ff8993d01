/*
 * Event subclass that hands its type code, and an optional payload, to BaseEvents.
 */
package com.iflytek.gansuyun.events;

public class LoginEvents extends BaseEvents {
    public LoginEvents(int type) {
        super(type);
    }

    public LoginEvents(int type, Object object) {
        super(type, object);
    }
}
