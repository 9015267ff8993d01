/*
 * Event subclass that hands its type code, and an optional payload, to BaseEvents.
 */
package com.iflytek.gansuyun.events;

public class LoginnameEvents extends  BaseEvents{
    public LoginnameEvents(int type) {
        super(type);
    }

    public LoginnameEvents(int type, Object object) {
        super(type, object);
    }
}
