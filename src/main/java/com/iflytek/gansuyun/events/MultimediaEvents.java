/*
 * Event subclass that hands its type code, and an optional payload, to BaseEvents.
 */
package com.iflytek.gansuyun.events;

public class MultimediaEvents extends  BaseEvents{
    public MultimediaEvents(int type) {
        super(type);
    }

    public MultimediaEvents(int type, Object object) {
        super(type, object);
    }
}
